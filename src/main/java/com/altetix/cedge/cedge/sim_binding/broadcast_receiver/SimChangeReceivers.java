package com.altetix.cedge.cedge.sim_binding.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altetix.cedge.cedge.activity.SS;
import com.altetix.mgb.mgb.R;

import unnamed.DialogActionListener;
import unnamed.DialogUtils;
import unnamed.PrefsHelper;

/**
 * On a SIM "absent" broadcast, shows an alert. Its button clears the binding preferences and
 * restarts SIM binding at SS in a fresh task.
 */
public class SimChangeReceivers extends BroadcastReceiver implements DialogActionListener {

    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null){
            String simStatus = intent.getStringExtra("ss");
            // Expects the "ss" extra to be present whenever an intent is delivered.
            if (simStatus.equalsIgnoreCase("absent")){
                // Kept for onDialogAction, which does nothing until an "absent" broadcast has set
                // it.
                this.context = context;
                String             message = "SIM Binding Process will be reinitiated";
                DialogUtils.showAlert(context,  "SIM CHANGE DETCTED", message, "Restart SIM Binding", R.drawable.ic_update_warning, this);
            }
        }
    }

    @Override
    public void onDialogAction(String value) {
        if (!value.isEmpty() && value.equalsIgnoreCase("Restart SIM Binding")){
            if (this.context!=null){
                PrefsHelper.setSimBindingStarted(this.context, false);
                PrefsHelper.saveSubscriptionId(this.context, null);
                PrefsHelper.saveSubscriptionId(this.context, null);
                Intent intent = new Intent(context, SS.class);
                // NEW_TASK is required when starting from a non-Activity context. CLEAR_TASK drops
                // the existing back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
    }
}
