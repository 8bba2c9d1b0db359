package com.altetix.cedge.cedge.activity;

import android.app.Activity;

/** The screen SS and RA open for userStatus "1". */
public class MTPA extends Activity {
}
