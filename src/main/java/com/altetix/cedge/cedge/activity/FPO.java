package com.altetix.cedge.cedge.activity;

import android.app.Activity;

/** The screen SS and RA open when fingerPrintScreenUpdate is "0". */
public class FPO extends Activity {
}
