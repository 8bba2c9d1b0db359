/*
 * Launches the app through Phone against BankServer and checks where SS sends the user and what it
 * stores. setUp starts the server and prepares the phone as "ss-device" before every test.
 * Phone.launch fires the launcher intent, Phone.next returns the activity that was started, and
 * Phone.dialog returns the text of a shown dialog that contains the given words. Tests that change
 * a server reply either put the changed JSON field back or stop the server in a finally block, so
 * their change does not carry into later tests.
 */
package com.altetix.cedge.cedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.altetix.cedge.cedge.sim_binding.activity.SimBinding;
import com.altetix.mgb.mgb.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.BankServer;
import stubs.Phone;
import unnamed.AppUtils;
import unnamed.CryptoHelper;
import unnamed.PrefsHelper;

/** The start-up gate, SS, from the launcher intent against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
public class SSTest {
    /**
     * The application context is used for the preferences, the package manager, services and
     * string resources read below.
     */
    private final Context app = Phone.app();

    @Before
    public void setUp() throws Exception {
        BankServer.start();
        // The device id "ss-device" is the key that routeOf binds a mobile number to in the
        // startup section's bindings.
        Phone.setUp("ss-device");
    }

    /**
     * The key is built from the stored user key and the reduced signature hash. routeOf uses the
     * same pair to encrypt, so values written either way can be read back here.
     */
    private String decrypt(String value) {
        return new CryptoHelper().decrypt(value, CryptoHelper.buildKey(PrefsHelper.getUserKey(app),
                AppUtils.reduceKey(AppUtils.getSignatureHash(app))));
    }

    @Test
    public void newDeviceStoresBankDetailsAndReachesSimBinding() throws Exception {
        Phone.launch();
        assertEquals(SimBinding.class, Phone.next().getClass());
        // The bank name is stored encrypted and the theme colour in plain text.
        assertEquals("Maple Grameena Bank", decrypt(PrefsHelper.getBankName(app)));
        assertEquals("#0b5394", PrefsHelper.getThemeColor(app));
        // The dump of every stored preference must mention the Gold Loan entry and its URL but
        // must not contain Internet Banking anywhere.
        String prefs = PrefsHelper.getPreferences(app).getAll().toString();
        assertTrue(prefs.contains("Gold Loan") && prefs.contains("https://pp.bank.example/"));
        assertFalse(prefs.contains("Internet Banking"));
    }

    @Test
    public void warningMessageShowsFirstAndOkContinues() throws Exception {
        // The JsonObject from section is changed in place, so the next launch's reply carries the
        // warning. Each %20 in the value must appear as a space in the dialog.
        JsonObject bank = BankServer.section("startup").getAsJsonObject("bankDetails");
        bank.addProperty("warningMessageOnBank", "Service%20window%20tonight");
        try {
            Phone.launch();
            assertNotNull(Phone.dialog("Service window tonight"));
            // No activity may have started while the warning is up. Only pressing Ok lets the flow
            // go on to SimBinding.
            assertEquals(null, shadowOf(Phone.app()).peekNextStartedActivity());
            Phone.press("Ok");
            assertEquals(SimBinding.class, Phone.next().getClass());
        } finally {
            // Puts the field back to an empty value so later launches carry no warning.
            bank.addProperty("warningMessageOnBank", "");
        }
    }

    @Test
    public void remoteAccessAppShowsSecurityAlertWithItsLabel() throws Exception {
        // An installed package labelled AnyDesk is enough to make the launch raise a dialog naming
        // that label together with the app_security_message text.
        PackageInfo anyDesk = new PackageInfo();
        anyDesk.packageName = "com.anydesk.anydeskandroid";
        anyDesk.applicationInfo = new android.content.pm.ApplicationInfo();
        anyDesk.applicationInfo.packageName = anyDesk.packageName;
        anyDesk.applicationInfo.nonLocalizedLabel = "AnyDesk";
        shadowOf(app.getPackageManager()).installPackage(anyDesk);
        Phone.launch();
        String alert = Phone.dialog("AnyDesk");
        assertTrue(alert.contains(app.getString(R.string.app_security_message)));
    }

    @Test
    public void noNetworkShowsNetworkMessage() throws Exception {
        // With a null active network, the launch must show the netconnect string.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Phone.launch();
        assertNotNull(Phone.dialog(app.getString(R.string.netconnect)));
    }

    @Test
    public void failedBankDetailsCallLeavesOnlyItsErrorShowing() throws Exception {
        // A 503 reply with an ERROR: body must leave exactly one dialog showing, the error itself.
        // Counting isShowing over every dialog shown so far catches any other dialog that was left
        // open.
        BankServer.register("getBankDetails_MOB", ex -> BankServer.text(ex, 503, "ERROR: unavailable"));
        try {
            Phone.launch();
            assertNotNull(Phone.dialog("ERROR: unavailable"));
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        } finally {
            // Stops the server so the overridden getBankDetails_MOB handler does not outlive this
            // test.
            BankServer.stop();
        }
    }

    @Test
    public void sixCharacterBankDetailsReplyShowsIt() throws Exception {
        // A 200 reply whose whole body is just the six characters ERROR: must still be shown in a
        // dialog.
        BankServer.register("getBankDetails_MOB", ex -> BankServer.text(ex, 200, "ERROR:"));
        try {
            Phone.launch();
            assertNotNull(Phone.dialog("ERROR:"));
        } finally {
            BankServer.stop();
        }
    }

    /** A logged-in device whose SIM the server has bound to that mobile number. */
    private Activity routeOf(String mobile) throws Exception {
        // Marks the user logged in and registered, stores the number encrypted under the same key
        // that decrypt uses, and binds ss-device to that number on the server. The launch then
        // takes the route for an already bound device, and the number chosen decides where it
        // leads.
        PrefsHelper.getPreferences(app).edit().putBoolean("loggedIn", true).apply();
        PrefsHelper.setDeviceRegistered(app, true);
        PrefsHelper.setMobileNumber(app, new CryptoHelper().encrypt(mobile, CryptoHelper.buildKey(
                PrefsHelper.getUserKey(app), AppUtils.reduceKey(AppUtils.getSignatureHash(app)))));
        BankServer.section("startup").getAsJsonObject("bindings").addProperty("ss-device", mobile);
        Phone.launch();
        return Phone.next();
    }

    @Test
    public void boundLoggedInUserGoesToLogin() throws Exception {
        Activity login = routeOf("9876543210");
        assertEquals(LA.class, login.getClass());
        // The status extra fromothers and the server's login warning text must both travel in LA's
        // intent.
        assertEquals("fromothers", login.getIntent().getStringExtra("status"));
        assertEquals("Never share your MPIN.", login.getIntent().getStringExtra("warningMessageOnLogin"));
    }

    @Test
    public void userStatusOneGoesToMtpa() throws Exception {
        assertEquals(MTPA.class, routeOf("9876500001").getClass());
    }

    @Test
    public void userStatusThreeIsLoggedOutFirst() throws Exception {
        assertEquals(LA.class, routeOf("9876500003").getClass());
        // Index 2 is the third entry of the startup users array, the one this test expects for
        // 9876500003. Its loggedIn flag must read false once the launch has routed to LA.
        JsonObject user = BankServer.section("startup").getAsJsonArray("users").get(2).getAsJsonObject();
        assertFalse(user.get("loggedIn").getAsBoolean());
    }
}
