/*
 * Runs the bindingStatus polling through SimBindingTest.verification, given a device id and a
 * flag, and checks its outcome. A bound answer stores the mobile number encrypted and starts RA.
 * An unbound answer, or one without a number, ends in dialog A1-106, and an empty answer ends in
 * A1-107.
 */
package com.altetix.cedge.cedge.sim_binding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.altetix.cedge.cedge.activity.RA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BankServer;
import stubs.Phone;
import unnamed.AppUtils;
import unnamed.CryptoHelper;
import unnamed.PrefsHelper;

/** The binding verification polls bindingStatus after the SMS went out. */
@RunWith(RobolectricTestRunner.class)
public class SimBindingStatusVerificationTest {
    private final Context app = Phone.app();

    @Before
    public void setUp() throws Exception {
        BankServer.start();
    }

    @Test
    public void boundAnswerStoresMobileNumberAndOpensRegistration() throws Exception {
        SimBindingTest.verification("sv-bound", true);
        assertEquals(RA.class.getName(), Phone.started().getComponent().getClassName());
        // Decrypting with the key built from the user key and the reduced signature hash must give
        // back Phone.NUMBER.
        assertEquals(Phone.NUMBER, new CryptoHelper().decrypt(PrefsHelper.getEncryptedMobile(app), CryptoHelper.buildKey(
                PrefsHelper.getUserKey(app), AppUtils.reduceKey(AppUtils.getSignatureHash(app)))));
    }

    @Test
    public void threeUnboundAnswersEndInA1106() throws Exception {
        // When the answers stay unbound, the flow ends in A1-106, no activity starts and the
        // stored mobile number stays empty.
        SimBindingTest.verification("sv-unbound", false);
        assertNotNull(Phone.dialog("A1-106"));
        assertEquals(null, shadowOf(Phone.app()).getNextStartedActivity());
        assertEquals("", PrefsHelper.getEncryptedMobile(app));
    }

    @Test
    public void boundWithoutNumberEndsInA1106() throws Exception {
        // An answer of status true that carries no number must end the same way as an unbound one.
        BankServer.register("bindingStatus", ex -> BankServer.text(ex, 200, BankServer.encrypt("{\"status\":true}")));
        try {
            SimBindingTest.verification("sv-nonumber", true);
            assertNotNull(Phone.dialog("A1-106"));
        } finally {
            // Stops the server so the overridden bindingStatus handler does not outlive this test.
            BankServer.stop();
        }
    }

    @Test
    public void emptyAnswerShowsA1107() throws Exception {
        // An empty reply body gets its own code, A1-107, rather than the unbound code.
        BankServer.register("bindingStatus", ex -> BankServer.text(ex, 200, ""));
        try {
            SimBindingTest.verification("sv-empty", true);
            assertNotNull(Phone.dialog("A1-107"));
        } finally {
            BankServer.stop();
        }
    }
}
