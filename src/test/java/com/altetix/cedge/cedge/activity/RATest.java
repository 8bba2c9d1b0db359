/*
 * Robolectric tests that drive RA through registration against the local BankServer. open starts
 * the server, sets up the phone and stores the settings RA reads, then launches RA and waits for
 * its terms request. Each test fills the enquiry form through enquire and follows the OTP,
 * activation or error dialogs through the Phone helpers. It then checks both the screen and what
 * RegistrationEndpoints recorded; every test opens with its own device id.
 */
package com.altetix.cedge.cedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.altetix.mgb.mgb.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.BankServer;
import stubs.Phone;
import stubs.RegistrationEndpoints;
import unnamed.AppUtils;
import unnamed.CryptoHelper;
import unnamed.PrefsHelper;

/** RA opened as SimBindingStatusVerification opens it, on the device SS has set up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RATest {
    /**
     * Settings are written into this application's default preferences, the same ones RA reads.
     */
    private final Application app = Phone.app();
    private RA ra;
    /**
     * A test that needs "ACCOUNTNUMBER" changes this before open, which stores it as the
     * registration type.
     */
    private String loginType = "CIFNUMBER";

    /**
     * Encrypts with the same key RequestHeaders builds for decryption: the stored key secret
     * combined with the reduced signature hash, so the app can read back what open stores.
     */
    private String encrypt(String value) {
        return new CryptoHelper().encrypt(value, CryptoHelper.buildKey(PrefsHelper.getUserKey(app), AppUtils.reduceKey(AppUtils.getSignatureHash(app))));
    }

    /** The settings SS and SimBindingStatusVerification store, then RA. */
    private void open(String deviceId, String boundMobile, String registrationByAadhar) throws Exception {
        // The server and phone come first, then device info, then the settings, so all of them are
        // in place when RA starts.
        BankServer.start();
        Phone.setUp(deviceId);
        AppUtils.loadDeviceInfo(app);
        PrefsHelper.setBankId(app, encrypt("TGB"));
        PrefsHelper.setBankName(app, encrypt("Telangana Grameena Bank"));
        PrefsHelper.setMobileRegistrationType(app, loginType);
        PrefsHelper.setRegistrationByAadhar(app, registrationByAadhar);
        PrefsHelper.setMobileNumber(app, encrypt(boundMobile));
        // The count is read before launch, so the wait below ends only on a terms call made after
        // RA starts.
        int termsCalls = RegistrationEndpoints.calls("getTermsAndConditionsMob");
        ra = (RA) Phone.start(new Intent(app, RA.class));
        Phone.until(() -> RegistrationEndpoints.calls("getTermsAndConditionsMob") > termsCalls);
    }

    private EditText field(int id) {
        return ra.findViewById(id);
    }

    /**
     * Types the same value into CIF and its confirmation. A null captcha copies the captcha RA
     * shows, so that check passes; any other text is typed as given.
     */
    private void enquire(String cif, String mobile, String captcha) {
        field(R.id.edit_cifnumber).setText(cif);
        field(R.id.edit_confirmNo).setText(cif);
        field(R.id.edit_MobileNo).setText(mobile);
        field(R.id.edit_captcha).setText(captcha != null ? captcha : ((TextView) ra.findViewById(R.id.captcha)).getText());
        // The terms box is ticked so the register click is not stopped by it.
        ra.<CheckBox>findViewById(R.id.check_tconditons).setChecked(true);
        ra.findViewById(R.id.btn_accno_register).performClick();
    }

    /** Waits for the OTP screen and returns the OTP the bank sent to that mobile number. */
    private String otpSentTo(String mobile) throws InterruptedException {
        // Fails the test if the OTP layout does not become visible while Phone.until waits.
        assertTrue(Phone.until(() -> ra.findViewById(R.id.llay_otpregister).getVisibility() == View.VISIBLE));
        String sms = RegistrationEndpoints.lastSms(mobile);
        // The OTP is the last six characters of the last SMS the server sent to that number.
        return sms.substring(sms.length() - 6);
    }

    private void enterOtp(String otp) {
        field(R.id.edit_otp).setText(otp);
        ra.findViewById(R.id.btn_otp_register).performClick();
        // Idling the main looper runs the posted callbacks, so dialogs and errors are in place
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only when the next started activity is LA with the status extra "fromsplash".
     */
    private static void assertLoginFromUserDetails() throws InterruptedException {
        Activity next = Phone.next();
        assertTrue(next instanceof LA);
        assertEquals("fromsplash", next.getIntent().getStringExtra("status"));
    }

    @Test
    public void registersWithTheIssuedOtpAndGoesThroughUserDetailsToLogin() throws Exception {
        open("a1b2c3d4e5f60010", "9866001001", "No");
        enquire("300100100", "9866001001", null);
        enterOtp(otpSentTo("9866001001"));
        assertNotNull(Phone.dialog(ra.getString(R.string.succ_newregsister)));
        assertTrue(PrefsHelper.isDeviceRegistered(app));
        // The server's user record for this CIF must hold the device id given to open, which shows
        // that RA sent it.
        assertEquals("a1b2c3d4e5f60010", RegistrationEndpoints.userOf("300100100").get("deviceId").getAsString());
        // Pressing OK on the success dialog is what moves on to LA.
        Phone.press(ra.getString(R.string.ok));
        assertLoginFromUserDetails();
    }

    @Test
    public void otpIsRequiredCheckedAndLimitedToThreeTries() throws Exception {
        open("a1b2c3d4e5f60013", "9866001001", "No");
        enquire("300100100", "9866001001", null);
        String otp = otpSentTo("9866001001");
        int verifications = RegistrationEndpoints.calls("verifyOTP_MOB");
        // An empty OTP is refused with a field error and does not reach the server, which the
        // final call count confirms.
        enterOtp("");
        assertEquals(ra.getString(R.string.err_msg_otp), field(R.id.edit_otp).getError().toString());
        for (int i = 1; i <= 3; i++) {
            // Picks an OTP that surely differs from the issued one: 111111 when the issued OTP is
            // 000000, otherwise 000000.
            enterOtp(otp.equals("000000") ? "111111" : "000000");
            assertNotNull(Phone.dialog(ra.getString(R.string.err_msg_sameotp)));
            Phone.press(ra.getString(R.string.ok));
        }
        // After three wrong tries even the correct OTP is refused with the attempts message, and
        // the server saw exactly three verifications, not a fourth.
        enterOtp(otp);
        assertEquals(ra.getString(R.string.err_otp_attemt), Phone.text().split("\n")[0]);
        assertEquals(verifications + 3, RegistrationEndpoints.calls("verifyOTP_MOB"));
    }

    @Test
    public void captchaAndMobileNumberMustMatch() throws Exception {
        open("a1b2c3d4e5f60014", "9866001001", "No");
        int enquiries = RegistrationEndpoints.calls("userRegistrationEnquiryNew_MOB");
        // A wrong captcha is caught on the screen: the field shows an error and the enquiry count
        // stays the same.
        enquire("300100100", "9866001001", "99999x");
        assertNotNull(field(R.id.edit_captcha).getError());
        assertEquals(enquiries, RegistrationEndpoints.calls("userRegistrationEnquiryNew_MOB"));
        // With the right captcha but a mobile number other than the bound one, the enquiry ends in
        // the somethingwrongdata dialog.
        enquire("300100100", "9000000001", null);
        assertNotNull(Phone.dialog(ra.getString(R.string.somethingwrongdata)));
    }

    @Test
    public void reRegistrationOfTheRegisteredDeviceGoesThroughUserDetailsToLogin() throws Exception {
        // Committed before open, so both the re-registration and registered flags are stored when
        // RA starts.
        PrefsHelper.getPreferences(app).edit().putBoolean("reRegistration", true).commit();
        PrefsHelper.setDeviceRegistered(app, true);
        open("a1b2c3d4e5f60012", "9866001003", "No");
        // RA fills the mobile field with the bound number that open stored.
        assertEquals("9866001003", field(R.id.edit_MobileNo).getText().toString());
        enquire("300100300", "9866001003", null);
        // No OTP step is driven here; the enquiry alone leads on to LA.
        assertLoginFromUserDetails();
    }

    @Test
    public void userNotEnabledIsActivatedThenSaved() throws Exception {
        open("a1b2c3d4e5f60011", "9866001002", "Yes");
        enquire("300100200", "9866001002", null);
        assertNotNull(Phone.dialog(ra.getString(R.string.user_activation_msg_1)));
        Phone.press(ra.getString(R.string.yes));
        // After yes, UserActivationFragment sits in frame1, and its button is clicked directly.
        ra.getFragmentManager().findFragmentById(R.id.frame1).getView().findViewById(R.id.btn_activate).performClick();
        assertNotNull(Phone.dialog(ra.getString(R.string.succ_newregsister)));
        // Checks both server records: the customer is now enabled, and the user is tied to this
        // device id.
        assertTrue(RegistrationEndpoints.customer("300100200").get("enabled").getAsBoolean());
        assertEquals("a1b2c3d4e5f60011", RegistrationEndpoints.userOf("300100200").get("deviceId").getAsString());
    }

    @Test
    public void accountNumberWithDebitCardIsEnquiredByAccountNumber() throws Exception {
        loginType = "ACCOUNTNUMBER";
        open("a1b2c3d4e5f60015", "9866001001", "No");
        // The debit-card option and all four card fields are set before enquire presses register.
        ra.<RadioButton>findViewById(R.id.radio_bydebitcard).setChecked(true);
        field(R.id.edit_cardNo).setText("6071520012345678");
        field(R.id.edit_cardExpiryDate).setText("12/29");
        field(R.id.edit_cardCvvNumber).setText("123");
        field(R.id.edit_cardPin).setText("1234");
        enquire("30012345678", "9866001001", null);
        // The only check is that the OTP screen appears and an SMS was sent to that number.
        assertNotNull(otpSentTo("9866001001"));
    }

    @Test
    public void termsShorterThanSevenCharactersAreShown() throws Exception {
        // The server is started first so its customers section exists to edit before open runs.
        BankServer.start();
        JsonObject customers = BankServer.section("customers");
        JsonElement terms = customers.get("termsAndConditions");
        // A four-character text, so it is shorter than the seven characters the test name refers
        // to.
        customers.addProperty("termsAndConditions", "None");
        try {
            open("a1b2c3d4e5f60016", "9866001001", "No");
            ra.findViewById(R.id.text_terms_conditons).performClick();
            assertNotNull(Phone.dialog("None"));
        } finally {
            // The saved terms are put back even when the test fails, because the customers section
            // is shared server data.
            customers.add("termsAndConditions", terms);
        }
    }

    @Test
    public void declinedLocationSettingsAreNotAskedAgainAtOnce() throws Exception {
        open("a1b2c3d4e5f60017", "9866001001", "No");
        // With both location providers off, pressing register makes RA ask for the location
        // settings.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ra.findViewById(R.id.btn_accno_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest asked = shadowOf(ra).getLastIntentSenderRequest();
        // Request code 100 is how RA tells the location-settings answer apart in onActivityResult.
        assertEquals(100, asked.requestCode);
        // Declining is delivered as RESULT_CANCELED with the same request code 100.
        shadowOf(ra).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that no new IntentSender request was made after the decline.
        assertSame(asked, shadowOf(ra).getLastIntentSenderRequest());
    }
}
