package com.altetix.cedge.cedge.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.altetix.mgb.mgb.R;

/**
 * The privacy policy screen that RA opens for some banks.
 */
public class PriPolicyAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_policy);
        TextView policy = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policy.setPadding(padding, padding, padding, padding);
        policy.setText(R.string.privacy_policy_text);
        setContentView(policy);
    }
}
