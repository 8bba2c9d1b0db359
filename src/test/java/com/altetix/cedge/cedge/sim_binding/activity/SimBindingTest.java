/*
 * Drives the SIM binding flow through the Phone and BankServer test helpers: each test sets up a
 * phone under its own device id, launches the app, presses Continue on the binding screen, and
 * checks the dialog, SMS, log or next activity that follows. setUp starts BankServer before every
 * test, and start returns at once while the server runs. Tests that swap the simTokenGeneration
 * handler therefore stop the server in finally, so the next start reloads the data file and
 * re-registers the routes. pressContinue feeds verification, so later steps reuse the earlier
 * ones.
 */
package com.altetix.cedge.cedge.sim_binding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionManager;

import com.altetix.mgb.mgb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.BankServer;
import stubs.Phone;
import unnamed.PrefsHelper;

/** SIM binding, from SS's launch to the verification screen. */
@RunWith(RobolectricTestRunner.class)
public class SimBindingTest {

    @Before
    public void setUp() throws Exception {
        // Must run before Phone.launch, since start sets the bank.server system property to the
        // loopback server's address; repeated calls just return the running server.
        BankServer.start();
    }

    /** Launches the app on a new phone and presses Continue on the SIM binding screen. */
    static Activity pressContinue(String deviceId) throws Exception {
        Phone.setUp(deviceId);
        Phone.launch();
        // Phone.next returns the activity the launch started, which is the SIM binding screen
        // here.
        Activity binding = Phone.next();
        binding.findViewById(R.id.continue_button).performClick();
        return binding;
    }

    /** Goes on to Proceed, and the SMS network reports the SMS sent and delivered. */
    static Activity verification(String deviceId, boolean smsReachesBank) throws Exception {
        Activity binding = pressContinue(deviceId);
        // The Proceed dialog must be showing before it can be pressed, so this fails early if
        // Continue led anywhere else.
        assertNotNull(Phone.dialog(binding.getString(R.string.proceed)));
        Phone.press(binding.getString(R.string.proceed));
        // The SMS may not be sent at once, so Phone.until polls until one is recorded; a false
        // return fails the test here rather than inside deliverSms.
        assertTrue(Phone.until(() -> Phone.sms() != null));
        Phone.deliverSms(smsReachesBank);
        // After delivery the app moves on, and Phone.next returns that activity for the caller to
        // check.
        return Phone.next();
    }

    @Test
    public void proceedSendsTokenSmsAndOpensVerification() throws Exception {
        Activity verification = verification("sb-device", true);
        // The token SMS must go to the fixed destination, and its text, joined from all parts,
        // must be MGBBIND followed by exactly eight digits.
        assertEquals("9223366110", Phone.sms().getDestinationAddress());
        assertTrue(String.join("", Phone.sms().getParts()).matches("MGBBIND \\d{8}"));
        assertEquals(SimBindingStatusVerification.class, verification.getClass());
        // The verification screen must receive a header_token extra in Bearer form.
        assertTrue(verification.getIntent().getStringExtra("header_token").startsWith("Bearer "));
    }

    @Test
    public void wifiShowsWifiAlertInstead() throws Exception {
        Phone.setUp("sb-wifi");
        Phone.launch();
        Activity binding = Phone.next();
        // The active network is replaced by a connected Wi-Fi one after the screen is up and
        // before Continue, so the check run on click sees Wi-Fi.
        shadowOf(binding.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        binding.findViewById(R.id.continue_button).performClick();
        assertNotNull(Phone.dialog("not allowed on Wi-Fi"));
    }

    @Test
    public void tokenAnswerIsNotLogged() throws Exception {
        Activity binding = pressContinue("sb-log");
        assertNotNull(Phone.dialog(binding.getString(R.string.proceed)));
        // The SMS text begins with MGBBIND, and once the Proceed dialog is up the token answer has
        // arrived, so no log message may contain that word.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("MGBBIND")));
    }

    @Test
    public void failedSendShowsA1121() throws Exception {
        Activity binding = pressContinue("sb-send");
        assertNotNull(Phone.dialog(binding.getString(R.string.proceed)));
        // The saved subscription id is set to an empty string before Proceed, so sending fails and
        // error code A1-121 must be shown.
        PrefsHelper.saveSubscriptionId(binding, "");
        Phone.press(binding.getString(R.string.proceed));
        assertNotNull(Phone.dialog("A1-121"));
    }

    @Test
    public void missingPermissionLeavesContinueClickable() throws Exception {
        Phone.setUp("sb-permission");
        Phone.launch();
        Activity binding = Phone.next();
        // SEND_SMS is denied after launch, so Continue runs without it, and the button must still
        // be clickable afterwards.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.SEND_SMS);
        binding.findViewById(R.id.continue_button).performClick();
        assertTrue(binding.findViewById(R.id.continue_button).isClickable());
    }

    @Test
    public void backFromSettingsOpenedByContinueShowsNoA1110() throws Exception {
        Phone.setUp("sb-settings");
        Phone.launch();
        // SimBinding is built straight from the intent the launch started, so the test holds the
        // ActivityController and can drive the lifecycle itself.
        ActivityController<SimBinding> binding = Robolectric.buildActivity(SimBinding.class, Phone.started()).setup();
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.SEND_SMS);
        binding.get().findViewById(R.id.continue_button).performClick();
        Phone.press(binding.get().getString(R.string.ok));
        // Pause, stop, restart and resume stand for coming back to the screen after OK; resuming
        // must not show A1-110, so Phone.text must be empty.
        binding.pause().stop().restart().resume();
        assertEquals("", Phone.text());
    }

    @Test
    public void noActiveSubscriptionAsksForSim() throws Exception {
        Phone.setUp("sb-nosim");
        Phone.launch();
        Activity binding = Phone.next();
        // Calling setActiveSubscriptionInfos with no arguments leaves no active subscription, so
        // Continue must ask for a SIM card.
        shadowOf(Phone.app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        binding.findViewById(R.id.continue_button).performClick();
        assertNotNull(Phone.dialog(binding.getString(R.string.please_insert_sim_card)));
    }

    @Test
    public void emptyTokenAnswerShowsA1100() throws Exception {
        // The token endpoint is overridden to answer 200 with an empty body, which must show
        // A1-100.
        BankServer.register("simTokenGeneration", ex -> BankServer.text(ex, 200, ""));
        try {
            pressContinue("sb-empty");
            assertNotNull(Phone.dialog("A1-100"));
        } finally {
            // Stopping drops this override: the next start clears ROUTES and registers the
            // defaults again, whereas a running server would keep this handler for later tests.
            BankServer.stop();
        }
    }

    @Test
    public void serverErrorShowsA1104() throws Exception {
        // A 503 answer with an ERROR: body must show A1-104.
        BankServer.register("simTokenGeneration", ex -> BankServer.text(ex, 503, "ERROR: unavailable"));
        try {
            pressContinue("sb-error");
            assertNotNull(Phone.dialog("A1-104"));
        } finally {
            BankServer.stop();
        }
    }
}
