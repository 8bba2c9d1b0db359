package com.altetix.cedge.cedge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altetix.mgb.mgb.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.BankServer;
import stubs.RegistrationEndpoints;
import unnamed.AppUtils;
import unnamed.CryptoHelper;
import unnamed.PrefsHelper;
import unnamed.UserActivationFragment;

/** RA opened as SimBindingStatusVerification opens it, on a device that SS has set up, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RATest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RA ra;

    @Before
    public void prepareDevice() throws Exception {
        BankServer.start();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[]{new Signature("3082017a30820123a003020102")};
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(17.385);
        here.setLongitude(78.486);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PrefsHelper.setBankId(app, encrypt("TGB"));
        PrefsHelper.setBankName(app, encrypt("Telangana Grameena Bank"));
        PrefsHelper.setMobileRegistrationType(app, "CIFNUMBER");
        PrefsHelper.setRegistrationByAadhar(app, "No");
    }

    private String encrypt(String value) {
        return new CryptoHelper().encrypt(value, CryptoHelper.buildKey(PrefsHelper.getUserKey(app), AppUtils.reduceKey(AppUtils.getSignatureHash(app))));
    }

    private void open(String imei, String boundMobile) {
        PrefsHelper.setImei(app, encrypt(imei));
        PrefsHelper.setMobileNumber(app, encrypt(boundMobile));
        ra = Robolectric.buildActivity(RA.class, new Intent(app, RA.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private EditText field(int id) {
        return ra.findViewById(id);
    }

    private void enquire(String cif, String mobile, String captcha) {
        field(R.id.edit_cifnumber).setText(cif);
        field(R.id.edit_confirmNo).setText(cif);
        field(R.id.edit_MobileNo).setText(mobile);
        field(R.id.edit_captcha).setText(captcha != null ? captcha : ((TextView) ra.findViewById(R.id.captcha)).getText().toString());
        ra.<android.widget.CheckBox>findViewById(R.id.check_tconditons).setChecked(true);
        ra.findViewById(R.id.btn_accno_register).performClick();
    }

    private void enterOtp(String otp) {
        field(R.id.edit_otp).setText(otp);
        ra.findViewById(R.id.btn_otp_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.text_confirmmsg);
        return text == null ? "" : text.getText().toString();
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next screen RA starts, once it is that screen. */
    private Intent waitForScreen(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(ra).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    @Test
    public void registersWithTheIssuedOtpAndGoesToLogin() throws Exception {
        open("356938035643810", "9866001001");
        enquire("300100100", "9866001001", null);
        waitFor(() -> ra.findViewById(R.id.llay_otpregister).getVisibility() == View.VISIBLE);
        String sms = RegistrationEndpoints.lastSms("9866001001");
        enterOtp(sms.substring(sms.length() - 6));
        waitFor(() -> dialogText().equals(ra.getString(R.string.succ_newregsister)));
        assertTrue(PrefsHelper.isDeviceRegistered(app));
        assertEquals("356938035643810", RegistrationEndpoints.userOf("300100100").get("deviceId").getAsString());
        press(R.id.btn_ok);
        assertEquals("fromsplash", waitForScreen(LA.class).getStringExtra("status"));
    }

    @Test
    public void otpIsCheckedAndLimitedToThreeTries() throws Exception {
        open("356938035643813", "9866001001");
        enquire("300100100", "9866001001", null);
        waitFor(() -> ra.findViewById(R.id.llay_otpregister).getVisibility() == View.VISIBLE);
        int verifications = RegistrationEndpoints.calls("verifyOTP_MOB");
        enterOtp("");
        assertEquals(ra.getString(R.string.err_msg_otp), field(R.id.edit_otp).getError().toString());
        String sms = RegistrationEndpoints.lastSms("9866001001");
        String wrong = sms.endsWith("000000") ? "111111" : "000000";
        for (int i = 1; i <= 3; i++) {
            enterOtp(wrong);
            final int expected = verifications + i;
            waitFor(() -> RegistrationEndpoints.calls("verifyOTP_MOB") == expected && dialogText().equals(ra.getString(R.string.err_msg_sameotp)));
            press(R.id.btn_ok);
        }
        enterOtp(sms.substring(sms.length() - 6));
        assertEquals(ra.getString(R.string.err_otp_attemt), dialogText());
        assertEquals(verifications + 3, RegistrationEndpoints.calls("verifyOTP_MOB"));
    }

    @Test
    public void captchaAndMobileNumberMustMatch() throws Exception {
        open("356938035643814", "9866001001");
        int enquiries = RegistrationEndpoints.calls("userRegistrationEnquiryNew_MOB");
        enquire("300100100", "9866001001", "99999x");
        assertNotNull(field(R.id.edit_captcha).getError());
        assertEquals(enquiries, RegistrationEndpoints.calls("userRegistrationEnquiryNew_MOB"));
        enquire("300100100", "9000000001", null);
        waitFor(() -> dialogText().equals(ra.getString(R.string.somethingwrongdata)));
    }

    @Test
    public void reRegistrationOfARegisteredDeviceGoesThroughUserDetailsToLogin() throws Exception {
        PrefsHelper.getPreferences(app).edit().putBoolean("reRegistration", true).commit();
        PrefsHelper.setDeviceRegistered(app, true);
        open("356938035643812", "9866001003");
        assertEquals("9866001003", field(R.id.edit_MobileNo).getText().toString());
        enquire("300100300", "9866001003", null);
        assertEquals("fromsplash", waitForScreen(LA.class).getStringExtra("status"));
    }

    @Test
    public void userNotEnabledIsActivatedThenSaved() throws Exception {
        PrefsHelper.setRegistrationByAadhar(app, "Yes");
        open("356938035643811", "9866001002");
        enquire("300100200", "9866001002", null);
        waitFor(() -> dialogText().endsWith(ra.getString(R.string.user_activation_msg_1)));
        press(R.id.btn_ok);
        UserActivationFragment fragment = (UserActivationFragment) ra.getFragmentManager().findFragmentById(R.id.frame1);
        fragment.getView().findViewById(R.id.btn_activate).performClick();
        waitFor(() -> dialogText().equals(ra.getString(R.string.succ_newregsister)));
        assertTrue(RegistrationEndpoints.customer("300100200").get("enabled").getAsBoolean());
        assertEquals("356938035643811", RegistrationEndpoints.userOf("300100200").get("deviceId").getAsString());
    }
}
