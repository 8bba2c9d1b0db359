package com.altetix.cedge.cedge.activity;

import android.app.Activity;
import android.os.Bundle;

import com.altetix.mgb.mgb.R;

/**
 * The privacy policy screen that RA opens for some banks.
 */
public class PriPolicyAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
    }
}
