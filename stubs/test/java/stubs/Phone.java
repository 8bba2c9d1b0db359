// Stand-in for the phone around the app under Robolectric (the host's part): SIM, permissions, signing key, device id, GPS fix, network broadcast, SMS network and screen starts.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Phone {
    public static final String NUMBER = "9876543210";
    public static final int SUBSCRIPTION = 1;

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with the app installed (signed), its permissions granted, one SIM, a device id and a GPS fix. */
    public static void setUp(String deviceId) throws Exception {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(SUBSCRIPTION).setSimSlotIndex(0).setNumber(NUMBER).setDisplayName("SIM 1")
                .buildSubscriptionInfo());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2a00302010202")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.385);
        fix.setLongitude(78.4867);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Starts the app with its launcher intent, then delivers the sticky network state, as a phone does. */
    public static Activity launch() {
        Activity first = start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return first;
    }

    /** Creates and shows the screen an intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, the clock going on in 100 ms steps, until done holds (false after 60 s of real time). */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /** Waits for the next screen of the app it starts and starts it; null if none. */
    public static Activity next() throws InterruptedException {
        Intent intent = started();
        return intent == null ? null : start(intent);
    }

    /** Waits for the next intent that starts a screen of the app (the system's own are passed by); null if none. */
    public static Intent started() throws InterruptedException {
        Intent[] started = new Intent[1];
        return until(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && started[0].getComponent() != null) ? started[0] : null;
    }

    /** Waits for a showing dialog whose text contains part; returns that text or null. */
    public static String dialog(String part) throws InterruptedException {
        return until(() -> text().contains(part)) ? text() : null;
    }

    /** The text of the dialog on top, "" if none shows. */
    public static String text() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(view instanceof Button ? " [button]\n" : "\n");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Presses the button of that label in the dialog on top. */
    public static void press(String label) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean press(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The app's last SMS, or null. */
    public static ShadowSmsManager.TextMultipartParams sms() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SUBSCRIPTION)).getLastSentMultipartTextMessageParams();
    }

    /**
     * The SMS network: reports the last SMS sent and delivered (its PendingIntents fired with
     * RESULT_OK) and, when it reaches the bank, hands it to the server from this phone's number.
     */
    public static void deliverSms(boolean toBank) throws PendingIntent.CanceledException {
        ShadowSmsManager.TextMultipartParams sms = sms();
        for (PendingIntent sent : sms.getSentIntents()) {
            sent.send(app(), Activity.RESULT_OK, null);
        }
        if (toBank) {
            StartupEndpoints.receiveSms(NUMBER, sms.getDestinationAddress(), String.join("", sms.getParts()));
        }
        for (PendingIntent delivered : sms.getDeliveryIntents()) {
            delivered.send(app(), Activity.RESULT_OK, null);
        }
    }
}
