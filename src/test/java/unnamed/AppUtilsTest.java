/*
 * Tests AppUtils helpers under Robolectric, mostly one area per test. sign installs a PackageInfo
 * that carries a signature, which the signature hash depends on. decrypt rebuilds the key from the
 * user key and the reduced signature hash, so values AppUtils stores encrypted, such as
 * coordinates and the public IP, can be read back as plain text. BankServer runs only for the
 * public IP lookup and is stopped in finally. The TLS test saves and restores the JVM-wide HTTPS
 * defaults that pinning replaces.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altetix.mgb.mgb.R;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import stubs.BankServer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device key needs the app's PackageInfo to carry a signature. */
    private byte[] sign() throws Exception {
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // A fixed hex string serves as the signature; installPackage replaces the package entry,
        // so later getPackageInfo calls see it.
        pi.signatures = new Signature[]{new Signature("3082010aa0030201020204deadbeef")};
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Returned so keyMaterial can hash the very same bytes for its expected value.
        return pi.signatures[0].toByteArray();
    }

    private String decrypt(String stored) {
        // Needs sign to have run first, because the key is built from the signature hash.
        return new CryptoHelper().decrypt(stored,
                CryptoHelper.buildKey(PrefsHelper.getUserKey(app), AppUtils.reduceKey(AppUtils.getSignatureHash(app))));
    }

    @Test
    public void masking() {
        // Expected: ten digits become six x's while three characters stay as they are; maskMiddle
        // hides positions five and six of ten but leaves seven characters alone; in the pattern, x
        // hides a position and # keeps it.
        assertEquals("xxxxxx", AppUtils.maskDigits("1234567890"));
        assertEquals("123", AppUtils.maskDigits("123"));
        assertEquals("1234XX7890", AppUtils.maskMiddle("1234567890"));
        assertEquals("1234567", AppUtils.maskMiddle("1234567"));
        assertEquals("xxxxxx7890", AppUtils.applyMaskPattern("1234567890", "xxxxxx####"));
    }

    @Test
    public void keyMaterial() throws Exception {
        byte[] signature = sign();
        // Expected hash: uppercase hex of SHA-256 over the signature bytes, zero-padded to 64
        // characters.
        String expected = String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signature)));
        assertEquals(expected, AppUtils.getSignatureHash(app));
        assertEquals("ABC", AppUtils.reduceKey("A1B2C3"));
        assertEquals("AABAB", AppUtils.reduceKey("A1B2A3"));
    }

    @Test
    public void validationAndFormats() {
        AppUtils utils = new AppUtils();
        assertTrue(utils.isValidEmail("a.b@bank.example"));
        assertFalse(utils.isValidEmail(""));
        // An empty string and an address without a dotted domain must both be rejected.
        assertFalse(utils.isValidEmail("a@b"));
        DateTimeFormatter ddMMyyyy = DateTimeFormatter.ofPattern("ddMMyyyy");
        LocalDate eighteen = LocalDate.now().minusYears(18);
        // Birth dates are ddMMyyyy strings: exactly 18 years ago counts as adult, one day later
        // does not.
        assertTrue(utils.isAdult(eighteen.format(ddMMyyyy)));
        assertFalse(utils.isAdult(eighteen.plusDays(1).format(ddMMyyyy)));
        assertTrue(AppUtils.isBlank("  ") && AppUtils.isBlank(null) && !AppUtils.isBlank("a"));
        assertEquals("120", AppUtils.stripLeadingZeros("000120"));
        // All zeros strip to an empty string, not to 0.
        assertEquals("", AppUtils.stripLeadingZeros("000"));
        assertEquals("def", AppUtils.substringAfter(app, "abc-def", "-"));
        // Without the separator the whole input comes back.
        assertEquals("abc", AppUtils.substringAfter(app, "abc", "-"));
        // Pure red is lightened: each channel at 0 rises to 0x4D, and FF stays.
        assertEquals("#FF4D4D", AppUtils.muteColor("#FF0000"));
    }

    @Test
    public void unparseableBirthDateIsNotAdult() {
        // A slashed date does not fit the ddMMyyyy form, and isAdult must return false rather than
        // throw.
        assertFalse(new AppUtils().isAdult("01/01/1990"));
    }

    @Test
    public void deviceSecurity() {
        // The default Robolectric build must not be flagged.
        assertFalse(AppUtils.isDeviceCompromised(app));
        ShadowBuild.setTags("test-keys");
        assertTrue(AppUtils.isDeviceCompromised(app));
        // Tags are reset to release-keys, so the next check depends on the installed package
        // alone.
        ShadowBuild.setTags("release-keys");
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        magisk.applicationInfo = new ApplicationInfo();
        magisk.applicationInfo.packageName = magisk.packageName;
        shadowOf(app.getPackageManager()).installPackage(magisk);
        // Installing a package with that name must flag the device even with release-keys tags.
        assertTrue(AppUtils.isDeviceCompromised(app));
    }

    @Test
    public void location() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] got = new String[3];
        AppUtils.requestLocation(activity, (flag, lat, lon) -> got[0] = flag + " " + lat + " " + lon);
        // Without location permission, requestLocation asks for it with request code 1001 and must
        // not call the callback.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(got[0]);

        // Signing here provides the key that the coordinates are later stored under.
        sign();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.07);
        here.setLongitude(72.87);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppUtils.requestLocation(activity, (flag, lat, lon) -> got[0] = flag + " " + lat + " " + lon);
        // Idling the main looper delivers the queued location result to the callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true 19.07 72.87", got[0]);

        AppUtils.startLocationUpdates(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // startLocationUpdates stores the coordinates encrypted, and decrypt must read them back
        // as the plain strings.
        assertEquals("19.07", decrypt(PrefsHelper.getLatitude(app)));
        assertEquals("72.87", decrypt(PrefsHelper.getLongitude(app)));
    }

    @Test
    public void locationSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.checkLocationSettings(activity, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With the GPS provider enabled, no resolution request may be sent.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppUtils.checkLocationSettings(activity, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Disabling the GPS provider makes checkLocationSettings launch a resolution with request
        // code 100.
        assertEquals(100, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void deviceInfo() throws Exception {
        sign();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // getDeviceImei must return the ANDROID_ID secure setting.
        assertEquals("a1b2c3d4", AppUtils.getDeviceImei(app));

        BankServer.start();
        try {
            AppUtils.fetchPublicIp(app);
            // The stored IP is filled in later, so this polls up to 100 times at 100 ms, about ten
            // seconds, idling the looper each round so posted work runs.
            for (int i = 0; i < 100 && PrefsHelper.getIpAddress(app).isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // BankServer's ip route answers with the caller's address, which is loopback here.
            assertEquals("127.0.0.1", decrypt(PrefsHelper.getIpAddress(app)));
        } finally {
            BankServer.stop();
        }

        AppUtils utils = new AppUtils();
        assertTrue(utils.isNetworkAvailable(app));
        // A null active network must count as no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(utils.isNetworkAvailable(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // One active subscription with id 7: a saved id of 8 must fail the check and 7 must pass,
        // with binding marked as started.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).buildSubscriptionInfo());
        PrefsHelper.setSimBindingStarted(app, true);
        PrefsHelper.saveSubscriptionId(app, "8");
        assertFalse(AppUtils.isDefaultSimActive(app));
        PrefsHelper.saveSubscriptionId(app, "7");
        assertTrue(AppUtils.isDefaultSimActive(app));
    }

    @Test
    public void tlsPinning() throws Exception {
        // The JVM-wide defaults are saved because pinning replaces them, and finally restores them
        // so other tests are not affected.
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            new AppUtils().pinCedgembCertificate(app);
            assertPinned("bankhost.example", R.raw.prod_nabard_new);
            new AppUtils().pinPositivePayCertificate(app);
            assertPinned("payhost.example", R.raw.positivepay);
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        }
    }

    private void assertPinned(String domain, int pem) throws Exception {
        // Loads the PEM resource the pin is expected to use.
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(app.getResources().openRawResource(pem));
        // The proxy answers every SSLSession call with an array holding that certificate, which is
        // enough for the verifier to read the peer certificates.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) -> new Certificate[]{cert});
        HostnameVerifier pinned = HttpsURLConnection.getDefaultHostnameVerifier();
        // Exactly one label before the domain is accepted; two labels or the bare domain must be
        // rejected.
        assertTrue(pinned.verify("api." + domain, session));
        assertFalse(pinned.verify("a.b." + domain, session));
        assertFalse(pinned.verify(domain, session));
    }

    @Test
    public void uiHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText text = new EditText(activity);
        Button button = new Button(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(text);
        layout.addView(button);
        activity.setContentView(layout);
        AppUtils utils = new AppUtils();

        utils.disableTextSelection(text);
        assertFalse(text.isLongClickable());
        // The selection action mode must refuse to start, and long click must be off.
        assertFalse(text.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));

        utils.setButtonColor(button, "#123456");
        // setButtonColor must replace the background with a GradientDrawable of that color.
        assertEquals(Color.parseColor("#123456"), ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field takes focus and the soft input is shown first, so hideKeyboard has a visible
        // keyboard to hide.
        shadowOf(activity).setCurrentFocus(text);
        imm.showSoftInput(text, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        utils.hideKeyboard(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void foldersAndStoreLink() {
        java.io.File dir = new AppUtils().getOrCreateDownloadDir(app);
        // The directory must exist after the call and be named Download.
        assertTrue(dir.isDirectory());
        assertEquals("Download", dir.getName());
        // The store URL carries the package name as id and a fixed English language parameter.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName() + "&hl=en",
                AppUtils.getPlayStoreUrl(app));
    }
}
