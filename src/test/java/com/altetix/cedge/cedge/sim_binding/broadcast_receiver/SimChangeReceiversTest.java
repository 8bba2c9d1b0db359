/*
 * Checks that taking out the SIM during binding resets it. Continue first saves the binding flag
 * and subscription id. A SIM_STATE_CHANGED broadcast whose ss extra is ABSENT must then raise the
 * reinitiation alert, and pressing its restart button must clear both preferences and start SS in
 * a fresh task.
 */
package com.altetix.cedge.cedge.sim_binding.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.altetix.cedge.cedge.activity.SS;
import com.altetix.mgb.mgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BankServer;
import stubs.Phone;
import unnamed.PrefsHelper;

/** The SIM is taken out during binding. */
@RunWith(RobolectricTestRunner.class)
public class SimChangeReceiversTest {

    @Test
    public void simAbsentAlertClearsBindingAndRestartsInNewTask() throws Exception {
        BankServer.start();
        Phone.setUp("sc-device");
        Phone.launch();
        Activity binding = Phone.next();
        binding.findViewById(R.id.continue_button).performClick();
        assertNotNull(Phone.dialog(binding.getString(R.string.proceed)));
        // Precondition: binding is enabled and a subscription id is stored, so the later asserts
        // prove that both were cleared.
        assertTrue(PrefsHelper.isSimBindingEnabled(binding) && PrefsHelper.getSubscriptionId(binding) != null);

        Phone.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"));
        assertNotNull(Phone.dialog("SIM Binding Process will be reinitiated"));
        Phone.press("Restart SIM Binding");
        assertFalse(PrefsHelper.isSimBindingEnabled(binding));
        assertNull(PrefsHelper.getSubscriptionId(binding));
        Intent restart = Phone.started();
        assertEquals(SS.class.getName(), restart.getComponent().getClassName());
        // The flags are compared as a whole, so exactly NEW_TASK and CLEAR_TASK must be set, which
        // discards the old back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
