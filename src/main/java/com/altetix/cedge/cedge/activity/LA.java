package com.altetix.cedge.cedge.activity;

import android.app.Activity;

/** The screen SS and RA open for a bound, logged-in user (extras "status", "warningMessageOnLogin"). */
public class LA extends Activity {
}
