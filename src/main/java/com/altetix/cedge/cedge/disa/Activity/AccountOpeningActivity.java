/*
 * Sets the account-opening layout and, only on a fresh start, puts a new BranchSelectionFragment
 * in the main frame.
 */
package com.altetix.cedge.cedge.disa.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altetix.mgb.mgb.R;

import unnamed.BranchSelectionFragment;

/** Starts account opening: hosts its fragments in fl_Main_mainFrame, beginning with the branch choice. */
public class AccountOpeningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_opening);
        // After recreation the fragment manager restores the fragment already shown, and a second
        // replace would discard it and restart the flow.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_Main_mainFrame, new BranchSelectionFragment()).commit();
        }
    }
}
