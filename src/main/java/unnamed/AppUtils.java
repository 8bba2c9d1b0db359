/*
 * Gathers device data (location, geocoded address, device id, public IP) and writes it to
 * PrefsHelper encrypted under a key that CryptoHelper.buildKey forms from the stored user key and
 * reduceKey(getSignatureHash(...)). Tamper probes for root tools, debug build flags, su binaries
 * and instrumentation traces are combined by short-circuit OR in isDeviceCompromised and isRooted.
 * The pinning methods and useDefaultTrustStore replace the process-wide HttpsURLConnection
 * defaults, so whichever runs last decides later connections. Static state is shared:
 * startLocationUpdates must set appContext before the location listener fires, and
 * currentSignature caches the last hash computed.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mixes static helpers with instance methods; the email, network, pinning, date and view helpers
 * need an AppUtils instance, and RunAgainstPinnedHost, being an inner class, can only be created
 * from one.
 */
public class AppUtils {

    private final String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$";

    /**
     * Set only by startLocationUpdates; it stays null until that has run, and locationListener
     * reads it for every preference write.
     */
    private static Context appContext;
    /**
     * Written by the location listener through setLastLocation and read straight back to encrypt
     * the coordinates.
     */
    private static Location lastLocation;
    /**
     * Hash from the most recent successful signature lookup; a failed lookup leaves the earlier
     * value in place, and it is null if no lookup has ever succeeded.
     */
    private static String currentSignature;

    // Stores each location update encrypted in the preferences
    private static com.google.android.gms.location.LocationCallback locationListener = new com.google.android.gms.location.LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A fresh CryptoHelper is made per update; an exception anywhere in the try discards
            // that update, and if it is thrown before the first write the stored coordinates stay
            // as they were.
            CryptoHelper cryptoHelper = new CryptoHelper();
            try {
                // Must run first, because the next lines read the coordinates back through
                // getLastLocation.
                setLastLocation(locationResult.getLastLocation());
                // The key is rebuilt from the user key and the reduced signature hash for each
                // coordinate, so an app signed with another certificate derives a different key
                // and cannot decrypt values stored earlier.
                String encLatitude = cryptoHelper.encrypt(String.valueOf(getLastLocation().getLatitude()),
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(getAppContext()), reduceKey(getSignatureHash(getAppContext()))));
                String encLongitude = cryptoHelper.encrypt(String.valueOf(getLastLocation().getLongitude()),
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(getAppContext()), reduceKey(getSignatureHash(getAppContext()))));
                PrefsHelper.setEncryptedLatitude(getAppContext(), encLatitude);
                PrefsHelper.setEncryptedLongitude(getAppContext(), encLongitude);
            } catch (Exception e) {
            }
        }
    };

    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    /**
     * Shifts a colour towards a paler tone in HSV space and leaves the hue alone; for example a
     * colour with saturation 0.75 and value 0.8 becomes saturation 0.525 and value 1.0 (0.8 × 1.3
     * = 1.04, capped).
     */
    public static String muteColor(String c) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, and that
        // exception is not caught here.
        int color = Color.parseColor(c);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] *= 0.7f; // Reduce saturation by 30%
        hsv[2] = Math.min(1.0f, hsv[2] * 1.3f); // Increase raw brightness by 30%, cap at 100%
        int newColor = Color.HSVToColor(hsv);
        // The mask drops the alpha byte, so translucent input comes back opaque, and %06X pads to
        // six uppercase digits, e.g. 0x0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & newColor));
    }

    public static String currentTimestamp() {

        // Day, month and four-digit year, then 24-hour time, formatted with the default locale and
        // time zone.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    /**
     * Reverse-geocodes one result, stores an encrypted one-line summary in preferences as a side
     * effect, and returns the raw list; Geocoder.getFromLocation blocks, so the calling thread
     * waits on the lookup.
     */
    public static List<Address> getAddressFromLocation(Context c, double lati, double longi) {
        Geocoder mGeocoder = new Geocoder(c, Locale.getDefault());
        CryptoHelper cryptoHelper = new CryptoHelper();

        // Stays null when the geocoder throws, and that case is handled the same way as an empty
        // result below.
        List<Address> addressList = null;
        try {
            // Call the synchronous getFromLocation() method
            addressList = mGeocoder.getFromLocation(lati, longi, 1);
        } catch (Exception e) {
            // catch network or other I/O problems
            Log.e("", "Error in getting address for the location");
        }

        String finalAddress = "";
        // In both the null and the empty case the "No address found" text is itself encrypted and
        // stored, replacing any earlier address.
        if (addressList == null || addressList.size() == 0) {
            // No address found
            finalAddress = "No address found for the location";
            Log.i("Location_Address", finalAddress);


        } else {
            // Take the first address, log its parts and build a short summary.
            Address address = addressList.get(0);

            String postalCode = address.getPostalCode();
            String country = address.getCountryName();
            String state = address.getAdminArea();
            String district = address.getSubAdminArea();
            String locality = address.getLocality();
            String subLoc = address.getSubLocality();

            Log.i("Location_Address: ", "PinCode: " + postalCode + ", Address: " + address.getFeatureName()
                    + ", Locality: " + locality + ", Sub-Locality: " + subLoc + ", District: " + district
                    + ", State: " + state + ", Country: " + country);

            // Fields are joined with " | " in the order postal code, sub-locality, admin area,
            // country, and string concatenation turns a missing field into the text "null", e.g.
            // "<postal> | null | <state> | <country>".
            finalAddress = (address.getPostalCode() + " | " + address.getSubLocality() + " | " + address.getAdminArea() + " | " + address.getCountryName());

        }

        // Encryption or storage failures are swallowed, and the list (possibly null) is returned
        // either way.
        try {
            String encAddress = cryptoHelper.encrypt(String.valueOf(finalAddress),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(c), reduceKey(getSignatureHash(c))));
            PrefsHelper.setAddress(c, encAddress);
        } catch (Exception e) {
        }
        return addressList;
    }

    /**
     * Below API 29, a missing READ_PHONE_STATE permission returns a single space rather than an
     * empty string. A null getDeviceId falls back to ANDROID_ID. A non-null one is replaced by
     * getImei on API 26 and above. From API 29 on, ANDROID_ID is the result.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceImei(Context c) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT < 29) {
            TelephonyManager telephonyManager = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
            if (c.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return " ";
            }

            if (telephonyManager.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = telephonyManager.getImei();
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            } else {
                deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

        } else {
            deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        Log.d("IMEI_NUMBER", deviceId);
        return deviceId;

    }

    /**
     * Asynchronous: the method returns at once, and the encrypted IP reaches preferences only when
     * the response arrives, so a read made right after this call can still see the previous value.
     */
    public static void fetchPublicIp(Context c) {
        CryptoHelper cryptoHelper = new CryptoHelper();
        IpLookupClient apiInterface = new IpLookupClient();
        apiInterface.getPublicIp().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only status 200 is handled; the body string is stored as the IP unchanged, and
                // any other status or a network failure leaves the stored value untouched.
                if (response.code() == 200) {
                    String jsonString = response.body();

                    Log.i("RES_API_IP", jsonString);
                    String ip = jsonString;

                    try {
                        String encIp = cryptoHelper.encrypt(ip, CryptoHelper.buildKey(PrefsHelper.getUserKey(c), reduceKey(getSignatureHash(c))));
                        PrefsHelper.setPublicIp(c, encIp);
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    static void setLastLocation(Location location) {
        lastLocation = location;
    }

    static Context getAppContext() {
        return appContext;
    }

    static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Requests the device's last known location.
     * <p>
     * If neither the fine nor the coarse location permission is granted, the permissions are requested
     * (request code 1001). Otherwise the last location is fetched asynchronously and passed to
     * {@link LocationCallback#onResult(boolean, String, String)} with {@code true}, latitude and longitude.
     * If no location is available or an error occurs, {@code onResult(false, "", "")} is called.
     *
     * @param context  The Android {@link Context}; must be an {@link Activity} when permissions are requested.
     * @param callback A {@link LocationCallback} instance to deliver the result.
     */
    public static void requestLocation(Context context, LocationCallback callback) {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        try {
            // Request last location

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // This branch never calls the callback; the caller must request again after the
                // permission result. A context that is not an Activity makes this cast throw, and
                // the outer catch then reports onResult(false, "", "").
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1001);

            } else {

                // The listener runs later on the task's thread, so exceptions inside it are
                // outside the outer try/catch.
                fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {

                        Location location = task.getResult();

                        if (location != null) {
                            String lat = String.valueOf(location.getLatitude());
                            String lng = String.valueOf(location.getLongitude());
                            if ((!lat.isEmpty()) && (!lng.isEmpty())) {
                                try {
                                    callback.onResult(true, lat, lng);
                                    return;
                                } catch (Exception e) {
                                }
                            }
                        }
                        callback.onResult(false, "", "");

                    }
                });

            }
        } catch (Exception e) {
            callback.onResult(false, "", "");
        }
    }

    /**
     * Requests one high-accuracy fix delivered to locationListener; appContext is stored first
     * because the listener needs it to reach preferences.
     */
    public static void startLocationUpdates(Context context) {
        appContext = context.getApplicationContext();
        LocationServices.getFusedLocationProviderClient(context);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A 5 ms interval and zero fastest interval ask for the fix as soon as possible;
        // setNumUpdates(1) ends the request after the first result.
        locationRequest.setInterval(5L);
        locationRequest.setFastestInterval(0L);
        locationRequest.setNumUpdates(1);
        // Callbacks are delivered on the calling thread's Looper, so that thread needs one.
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, locationListener, Looper.myLooper());
    }

    /**
     * Drops the last four characters and then turns every remaining digit into "x", e.g.
     * "1234567890" becomes "xxxxxx".
     */
    public static String maskDigits(String _input) {
        // Input shorter than four characters makes substring throw, and null throws as well;
        // either way the catch returns the input unchanged.
        try {
            _input = _input.substring(0, _input.length() - 4);
            _input = _input.replaceAll("[0-9]", "x");
        } catch (Exception e) {
        }
        return _input;
    }

    /**
     * Keeps the first and last four characters and replaces each character between them with "X",
     * e.g. "1234567890AB" becomes "1234XXXX90AB"; strings shorter than 8 come back unchanged, and
     * null throws.
     */
    public static String maskMiddle(String _input) {
        String masked = _input;
        int len = masked.length();
        if (len >= 8) {
            String _m = masked.substring(4, len - 4).replaceAll(".", "X");
            masked = masked.substring(0, 4) + _m + masked.substring(len - 4);
        }
        return masked;
    }


    /**
     * Walks the pattern: "#" copies the next value character, a lowercase "x" is written as is and
     * skips one value character, and any other pattern character is written without consuming
     * input.
     */
    public static String applyMaskPattern(String value, String maskPattern) {
        StringBuilder masked = new StringBuilder();
        int valueIndex = 0;

        for (int i = 0; i < maskPattern.length(); i++) {
            char maskChar = maskPattern.charAt(i);
            if (maskChar == '#') {
                // Throws StringIndexOutOfBoundsException when the pattern consumes more characters
                // than the value has. Trace: value "123456" with pattern "xx-xx-##" skips 1 to 4
                // and gives "xx-xx-56".
                masked.append(value.charAt(valueIndex++));
            } else {
                masked.append(maskChar);
                if (maskChar == 'x') {
                    valueIndex++;
                }
            }
        }
        return masked.toString();
    }


    /**
     * Returns the digest as 64 uppercase hex characters produced by toHexString.
     */
    public static String sha256Hex(byte[] message) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA256");
        } catch (NoSuchAlgorithmException e) {
        }
        digest.update(message);
        return toHexString(digest.digest());
    }

    /**
     * Hashes the app's own signing certificates; with several signatures the loop keeps only the
     * last one's hash.
     */
    public static String getSignatureHash(Context c) {
        Signature[] signatures = null;
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;

            // Any exception leaves currentSignature as it was, so a failure returns the previously
            // cached hash or null.
            for (Signature sig : signatures)
                currentSignature = sha256Hex(sig.toByteArray());
        } catch (Exception e) {
        }

        return currentSignature;
    }

    /**
     * Build.TAGS containing "test-keys" marks a build signed with test keys; hasTestKeys runs the
     * same check for isRooted.
     */
    private static boolean isTestBuild() {
        final String TAGS = Build.TAGS;
        return TAGS != null && TAGS.contains("test-keys");
    }

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, e.g. 0x0A gives "0A" and -1
     * gives "FF".
     */
    private static String toHexString(byte[] buf) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();

        char[] hexChars = new char[buf.length * 2];
        for (int j = 0; j < buf.length; j++) {
            // The 0xFF mask undoes sign extension; without it a negative byte shifted right would
            // index outside the 16-entry table.
            int _v = buf[j] & 0xFF;
            hexChars[j * 2] = hexArray[_v >>> 4];
            hexChars[j * 2 + 1] = hexArray[_v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Each name is checked both as an installed package and as a file name in the paths of
     * existsInSystemPaths, by hasRootPackages.
     */
    private static final String[] rootPackageNames = {
            "eu.chainfire.supersu",         // SuperSU
            "stericson.busybox",            // BusyBox
            "com.frida.server",             // Frida Server
            "com.devadvance.rootcloak2",    // RootCloak
            "de.robv.android.xposed.installer", // Xposed Installer
            "com.saurik.substrate",         // Cydia Substrate
            "com.topjohnwu.magisk"          // Magisk
    };

    /**
     * True when ro.debuggable reads "1" or ro.secure reads "0"; comparing with the literal on the
     * left also handles a null read.
     */
    private static boolean hasDebuggableProperty() {
        String[] props = {
                "ro.debuggable",
                "ro.secure"
        };

        for (String prop : props) {
            String value = getSystemProperty(prop);
            if (prop.equals("ro.debuggable") && "1".equals(value)) {
                return true;
            }
            if (prop.equals("ro.secure") && "0".equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemWritable() {
        // Checks only whether this process may write to /system, which it normally cannot.
        return new File("/system").canWrite();
    }

    /**
     * Runs getprop and returns its first output line. That line is null when the command prints
     * nothing. The result is "" when the command cannot be started. The process is destroyed in
     * finally whatever the result.
     */
    private static String getSystemProperty(String propName) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + propName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine();
        } catch (Exception e) {
            Log.e("TamperCheck", "Error reading system property: " + propName, e);
            return "";
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, and that exception
     * is the only "not installed" signal used.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Joins each directory directly with the name, e.g. "/sbin/" + name, so a file with exactly
     * that name in any of the eight directories counts.
     */
    private static boolean existsInSystemPaths(String packageName) {
        String[] paths = {
                "/system/bin/",
                "/system/xbin/",
                "/sbin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/data/local/"
        };
        for (String path : paths) {
            if (new File(path + packageName).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first package found installed or as a file.
     */
    public static boolean hasRootPackages(Context context) {
        for (String packageName : rootPackageNames) {
            if (isPackageInstalled(context, packageName) || existsInSystemPaths(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * exec throws IOException when no executable of that name can be started, so returning true
     * means the binary was found and launched.
     */
    private static boolean hasFridaBinary() {
        try {
            Runtime.getRuntime().exec("frida");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean hasMagiskBinary() {
        try {
            Runtime.getRuntime().exec("magisk");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isBusyboxExecutable() {
        try {
            Runtime.getRuntime().exec("busybox");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks the class up through this class's loader; it resolves only if that framework's bridge
     * is visible in this process.
     */
    private static boolean isXposedLoaded() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true as soon as one name loads; UnsatisfiedLinkError means it could not be resolved,
     * and other errors are not caught.
     */
    public static boolean hasFridaLibrary() {
        String[] fridaLibs = {
                "libfrida-gadget.so",  // Common Frida Gadget library name
                "frida-agent"
        };

        for (String lib : fridaLibs) {
            try {
                System.loadLibrary(lib);
                return true;
            } catch (UnsatisfiedLinkError e) {
                continue;
            }
        }
        return false;
    }

    /**
     * Scans the ps output for lines containing "frida" or "gadget", case-sensitive; any exception
     * gives false.
     */
    public static boolean hasFridaProcess() {
        try {
            Process process = Runtime.getRuntime().exec("ps");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("frida") || line.contains("gadget")) {
                    return true;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Plain substring match over whole netstat lines for either number, so the digits count
     * wherever they appear in a line.
     */
    public static boolean hasFridaPort() {
        try {
            Process process = Runtime.getRuntime().exec("netstat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("27042") || line.contains("27043")) {
                    return true;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * listFiles can return null; that and any other exception inside the try give false.
     */
    public static boolean hasFridaDataFile() {
        try {
            File dataDir = new File("/data/local/tmp");
            if (dataDir.exists() && dataDir.canRead()) {
                File[] files = dataDir.listFiles();
                for (File file : files) {
                    if (file.getName().contains("frida")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Looks at the names of all live threads in this VM for either substring.
     */
    public static boolean hasFridaThread() {
        Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        for (Thread thread : threads) {
            if (thread.getName().contains("gmain") || thread.getName().contains("gum-js-loop")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists this process's open descriptors under /proc and matches entry names against "frida".
     */
    public static boolean hasFridaFd() {
        try {
            File fdDir = new File("/proc/" + android.os.Process.myPid() + "/fd");
            if (fdDir.exists() && fdDir.canRead()) {
                File[] fds = fdDir.listFiles();
                for (File fd : fds) {
                    if (fd.getName().contains("frida")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Short-circuit OR, so the netstat probe runs first and the later probes run only when the
     * earlier ones find nothing.
     */
    public static boolean hasFridaPresent(Context context) {
        return hasFridaPort() || hasFridaLibrary() || hasFridaProcess() ||
                hasFridaFd() || hasFridaThread() || hasFridaDataFile();
    }

    /**
     * The words are looked up as exact package names, so "busybox" matches only a package with
     * that exact name; when none match, the result comes from isSuCommandAvailable.
     */
    public static boolean hasRootArtifacts(Context context) {
        String[] artifacts = {
                "supersu.apk", "busybox", "frida",
                "rootcloak", "xposed", "cydia", "substrat", "magisk"
        };
        for (String artifact : artifacts) {
            if (hasApplicationInfo(artifact, context)) return true;
        }
        return isSuCommandAvailable();
    }

    private static boolean isSuCommandAvailable() {
        try {
            // su's input is closed at once, so its shell exits; only exit status 0 counts.
            Process process = Runtime.getRuntime().exec("su");
            process.getOutputStream().close();
            // waitFor blocks until su exits; a missing binary makes exec throw and gives false.
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasApplicationInfo(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Mixes package lookups, exec probes and a class lookup; each exec probe launches a process
     * when its binary exists.
     */
    private static boolean hasRootTools(Context context) {
        return hasPackageInfo(context, "eu.chainfire.supersu")
                || isBusyboxExecutable()
                || hasFridaBinary()
                || hasPackageInfo(context, "com.devadvance.rootcloak")
                || isXposedLoaded()
                || hasPackageInfo(context, "com.saurik.cydia")
                || hasPackageInfo(context, "com.saurik.substrate")
                || hasMagiskBinary();
    }

    private static boolean hasPackageInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_ACTIVITIES only widens the returned info; presence is decided by the absence of
            // NameNotFoundException.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean hasDebugBuildSignals(Context context) {
        return hasDebuggableProperty()
                || isTestBuild()
                || isSystemWritable();
    }

    /**
     * True if any group reports a hit. On a device where nothing is found every probe runs,
     * including several process launches and the blocking su wait, so that is the slowest case.
     */
    public static boolean isDeviceCompromised(Context context) {
        return hasRootTools(context)
                || hasDebugBuildSignals(context)
                || hasRootPackages(context)
                || hasRootArtifacts(context)
                || hasFridaPresent(context);
    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a fix exists or location
     * permission is granted.
     */
    public static boolean isGpsEnabled(Context c) {
        LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = false;
        if (locationManager != null) {
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        }
        return isGpsEnabled;
    }

    private static boolean hasTestKeys() {
        final String TAGS = Build.TAGS;
        return TAGS != null && TAGS.contains("test-keys");
    }

    /**
     * Any one of the listed su or Superuser paths existing is enough.
     */
    private static boolean hasSuFiles() {
        final String[] suPaths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"
        };
        for (String path : suPaths) {
            final File file = new File(path);
            if (file.exists()) return true;
        }
        return false;
    }

    /**
     * which prints a path only when su is on its search path, so any first output line means
     * found; any Throwable gives false.
     */
    private static boolean hasWhichSu() {
        Process process = null;
        boolean su = false;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            su = in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
        return su;
    }

    /**
     * Returns what follows the first occurrence of the delimiter, e.g. "ACC:12345" with ":" gives
     * "12345"; without a match the input comes back unchanged, and an empty delimiter matches at
     * index 0 and also returns the whole input.
     */
    public static String substringAfter(Context c, String input, String delimiter) {
        int index = input.indexOf(delimiter);
        if (index != -1) {
            String modifiedString = input.substring(index + delimiter.length());
            return modifiedString;
        }
        return input;
    }

    /**
     * Removes leading '0' characters only, e.g. "000120" becomes "120"; an all-zero string such as
     * "0000" becomes "".
     */
    public static String stripLeadingZeros(String amount) {
        int i = 0;
        for (i = 0; i < amount.length(); i++) {
            if (amount.charAt(i) != '0') {
                break;
            }
        }
        StringBuffer sb = new StringBuffer(amount);
        sb.replace(0, i, "");
        amount = sb.toString();
        return amount;
    }

    /**
     * A null context, a missing ConnectivityManager or no active network all give false.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        }
        return false;
    }

    /**
     * trim removes characters up to U+0020, so a string of spaces or tabs counts as blank.
     */
    public static boolean isBlank(String yourText) {
        return yourText == null || yourText.trim().isEmpty();
    }

    /**
     * Requires SIM binding to be enabled, a stored subscription id and READ_PHONE_STATE; the
     * stored id is compared with each active subscription id written in decimal, and any missing
     * condition gives false.
     */
    public static boolean isDefaultSimActive(Context c) {
        if (PrefsHelper.isSimBindingEnabled(c) && PrefsHelper.getSubscriptionId(c) != null) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(c);
            if (ContextCompat.checkSelfPermission(c, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptionInfos == null) {
                    return false;
                }

                for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
                    if (PrefsHelper.getSubscriptionId(c).equalsIgnoreCase(String.valueOf(subscriptionInfo.getSubscriptionId())))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * A separate, lighter check from isDeviceCompromised, using only build tags, su paths and
     * which.
     */
    public static boolean isRooted() {
        return hasTestKeys() || hasSuFiles() || hasWhichSu();
    }

    public boolean isValidEmail(String strEmail) {
        Pattern EMAIL_PATTERN = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:" + "\\.[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$");
        if (strEmail == null) {
            return false;
        } else if (strEmail.isEmpty()) {
            return false;
        }
        return EMAIL_PATTERN.matcher(strEmail).matches();
    }

    public static void registerIfEnabled(Context c, AppUtils appController) {
        // Registration happens only when FeatureSettings reports the feature enabled; otherwise
        // nothing is done.
        if (new FeatureSettings(c).isEnabled()) {
            AppRegistry.register(c, appController);
        }
    }

    // Concatenates, in sorted order, every distinct palindromic substring (Manacher's algorithm)
    public static String collectPalindromes(String S) {
        // Sorted map used as a set: keys deduplicate palindromes and the stored values are never
        // read.
        TreeMap<String, Integer> total = new TreeMap<String, Integer>();
        int n = S.length();
        // p[0] holds radii of even-length palindromes centred between two characters, p[1] radii
        // of odd-length ones centred on a character.
        int[][] p = new int[2][n + 1];
        // The sentinels mismatch every letter, so expansion stops at both ends without bounds
        // checks; reduceKey passes only letters, so they never match.
        S = "@" + S + "#";
        for (int j = 0; j <= 1; j++) {
            p[j][0] = 0;
            // i jumps ahead by s, reusing mirrored radii from inside the current palindrome
            // instead of expanding each centre again.
            for (int i = 1, k = 0, s; i <= n; i += s) {
                while (S.charAt(i - k - 1) == S.charAt(i + j + k))
                    k++;
                p[j][i] = k;
                // Copies a mirrored radius while it stays strictly inside the current palindrome;
                // at the first one that reaches the edge, s stops and k keeps the overlap to
                // resume from.
                for (s = 1; p[j][i - s] != k - s && s < k; s++)
                    p[j][i + s] = Math.min(p[j][i - s], k - s);
                k = Math.max(k - s, 0);
            }
        }
        // Removes the sentinels; an empty input leaves an empty string here, and the next line
        // then throws StringIndexOutOfBoundsException.
        S = S.substring(1, S.length() - 1);
        total.put(S.substring(0, 1), 1);
        // Every radius k yields the palindromes of radius k down to 1 at that centre, so all
        // distinct palindromic substrings are added; e.g. "aba" yields "a", "aba", "b",
        // concatenated in sorted order as "aababa"… precisely "a"+"aba"+"b" = "aabab".
        for (int i = 1, j; i < n; i++) {
            for (j = 0; j <= 1; j++)
                for (int k = p[j][i]; k > 0; k--)
                    total.put(S.substring(i - k - 1, i + k - 1 + j), 1);
            total.put(S.substring(i, i + 1), 1);
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, Integer> entry : total.entrySet()) {
            result.append(entry.getKey());
        }
        return result.toString();
    }

    /**
     * Keeps the characters at even indices, drops non-letters, and returns collectPalindromes of
     * the rest, e.g. "A1B2A3" gives "ABA" and then "AABAB"; with no letters left the call throws,
     * and the callers catch it.
     */
    public static String reduceKey(String p) {
        int len = p.length();
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < len; i = i + 2) {
            pin.append(p.charAt(i));
        }
        return collectPalindromes(pin.toString().replaceAll("[^a-zA-Z]", ""));
    }

    public static void vibrate(Context c) {
        //Get instance of Vibrator from current Context
        Vibrator vb = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 500 ms at default amplitude; before API 26 the plain duration overload is used,
                // and any exception, including a missing vibrator service, is only printed.
                vb.vibrate(VibrationEffect.createOneShot(500, //time in milliseconds
                        VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vb.vibrate(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkLocationSettings(Context c, Activity activity) {
        // The client is connected here and disconnected in the result callback, so each call opens
        // and closes its own connection.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(c).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the resolution dialog to be shown when settings need changing.
        builder.setAlwaysShow(true);
        // Check whether location settings are satisfied
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                googleApiClient.disconnect();
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS: // All location settings are satisfied.
                        Log.i("Permission", "All location settings are satisfied.");
                        break;
                    // Request code 100 is what the Activity's onActivityResult receives, so it
                    // must match the code handled there.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("Permission", "Location settings are not satisfied. " +
                                "Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog; the result arrives in onActivityResult().
                            status.startResolutionForResult(activity, 100);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("Location", "PendingIntent unable to execute request.");
                        }
                        break;
                    // Nothing can be resolved from here; other status codes are ignored without a
                    // log entry.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("Location", "Location settings are inadequate, and cannot be " +
                                "fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Accepts a host only when the leaf certificate's first subject component is a CN equal to the
     * pinned wildcard and the hostname matches it by matchesWildcardHost; a peer that cannot be
     * verified gives false.
     */
    public class RunAgainstPinnedHost implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            try {
                X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
                String[] certNames = cert.getSubjectDN().getName().split(",");
                // Only the first comma-separated part of the subject DN string is examined, so a
                // CN placed later in the DN is not found.
                String commName = certNames[0].trim();

                if (commName.startsWith("CN=") && "*.bankhost.example".equalsIgnoreCase(commName.substring(3))
                        && matchesWildcardHost(hostname, "*.bankhost.example")) {
                    return true;
                }
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }

            return false;
        }
    }

    /**
     * The pattern's leading "*" is cut off and the rest must end the host, with exactly one
     * non-empty, dot-free label before it; e.g. pattern "*.a.b" accepts "Api.A.B" (label "api")
     * but rejects "x.api.a.b" and "a.b".
     */
    private static boolean matchesWildcardHost(String hostname, String pattern) {
        if (hostname == null) {
            return false;
        }
        String host = hostname.toLowerCase(Locale.ROOT);
        String suffix = pattern.substring(1).toLowerCase(Locale.ROOT);
        if (!host.endsWith(suffix)) {
            return false;
        }
        String label = host.substring(0, host.length() - suffix.length());
        return !label.isEmpty() && label.indexOf('.') < 0;
    }

    /**
     * Trusts only the certificate in the bundled raw resource and installs it, with the
     * pinned-host verifier, as the process-wide default for every later HttpsURLConnection; any
     * failure is only logged and leaves the existing defaults in place.
     */
    public void pinCedgembCertificate(Context context) {
        try {

            // creating a CertificateFactory for X.509 certificates
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // loading and adding certificate from InputStream
            InputStream inputStream = context.getResources().openRawResource(com.altetix.mgb.mgb.R.raw.prod_nabard_new);

            Certificate certificate;
            try (InputStream pathStream = new BufferedInputStream(inputStream)) {
                certificate = certificateFactory.generateCertificate(pathStream);
            }

            // creating a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use; loading from null creates an empty store for
            // the single "ca" entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);


            // creating a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);

            trustManagerFactory.init(keyStore);

            // creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom uses
            // the default source.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            // Both defaults are set only after every earlier step succeeded, so a failure never
            // leaves just one of them replaced.
            HttpsURLConnection.setDefaultHostnameVerifier(new RunAgainstPinnedHost());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());



        } catch (Exception e) {
            Log.i("RR", "EXCEPTION ****" + e);
        }


    }

    /**
     * Same steps as pinCedgembCertificate for another bundled certificate and wildcard, but
     * failures propagate to the caller; calling either method replaces the defaults the other set.
     */
    public void pinPositivePayCertificate(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // creating a CertificateFactory for X.509 certificates
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        // loading and adding certificate from InputStream
        InputStream inputStream = context.getResources().openRawResource(com.altetix.mgb.mgb.R.raw.positivepay);

        Certificate certificate;
        try (InputStream pathStream = new BufferedInputStream(inputStream)) {
            certificate = certificateFactory.generateCertificate(pathStream);
        }

        // creating a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", certificate);


        // creating a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);

        trustManagerFactory.init(keyStore);

        // creating an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                try {
                    X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
                    String[] certNames = cert.getSubjectDN().getName().split(",");
                    String commName = certNames[0].trim();

                    if (commName.startsWith("CN=") && "*.payhost.example".equalsIgnoreCase(commName.substring(3))
                            && matchesWildcardHost(hostname, "*.payhost.example")) {
                        return true;
                    }
                } catch (SSLPeerUnverifiedException e) {
                    return false;
                }

                return false;
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

    }


    /**
     * Parses "ddMMyyyy" with the default lenient DateFormat, so an out-of-range day or month rolls
     * over instead of failing; a parse failure or an age under 18 full years gives false.
     */
    public boolean isAdult(String strDob) {
        boolean adult = true;
        DateFormat df = new SimpleDateFormat("ddMMyyyy");
        Date birthDate = null;
        try {
            birthDate = df.parse(strDob);
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthDate);
            // Calendar fields are copied into a LocalDate, adding 1 because Calendar months start
            // at 0, and Period.between counts only completed years.
            if (Period.between(LocalDate.of(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)),
                    LocalDate.now()).getYears() < 18)
                adult = false;
        } catch (ParseException e) {
            e.getMessage();
            adult = false;
        }
        return adult;
    }

    //    Click listener to hide keyboard
    public void hideKeyboardOnSpinnerTouch(Spinner sp, final Context c) {
        // Returning false lets the spinner's own touch handling still run, so the dropdown opens
        // after the keyboard is hidden.
        sp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                    hideKeyboard(c);
                }
                return false;
            }
        });
    }

    public void hideKeyboard(Context c) {
        InputMethodManager inputMethodManager = (InputMethodManager) c.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // c must be an Activity, or the cast throws.
        View focusedView = ((Activity) c).getCurrentFocus();
        if (focusedView != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * c must be an Activity, and an unparseable colour string throws IllegalArgumentException.
     */
    public void setStatusBarColor2(Context c, String color) {
        ((Activity) c).getWindow().setStatusBarColor(Color.parseColor(color));
    }

    //    Installs the platform's default trust store for HTTPS connections
    public void useDefaultTrustStore() {
        try {

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            // Replaces only the socket factory; a hostname verifier installed earlier by a pinning
            // method stays the default.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    //    Disabling the copy paste
    public void disableTextSelection(EditText text){
        // Returning false from onCreateActionMode stops the cut/copy/paste action mode from
        // appearing.
        text.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        // Turning off long-click and selection also blocks the long-press path to the selection
        // handles.
        text.setLongClickable(false);
        text.setTextIsSelectable(false);
    }

    //    Set Button Background Color
    public void setButtonColor(Button btn, String color){
        // The rounded-corner drawable is set first so that getBackground returns it; the cast
        // below fails if that resource is not a shape drawable.
        btn.setBackgroundResource(com.altetix.mgb.mgb.R.drawable.tags_rounded_corners);
        GradientDrawable gradientDrawable = (GradientDrawable) btn.getBackground();
        gradientDrawable.setColor(Color.parseColor(color)); // Changes this drawable to use a single color instead of a gradient
    }

    public void applyTextStyle(Context c, TextView text){
    }


//    To Get Download Directory With respective android version
    public File getDownloadDir(Context context){
        File sfpd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the app-specific external files directory is used, otherwise the
            // external cache directory; the directory is not created here.
            sfpd = new File(context.getExternalFilesDir(null) + "/" + Environment.DIRECTORY_DOWNLOADS);
        } else {
            sfpd = new File(context.getExternalCacheDir() + "/" + Environment.DIRECTORY_DOWNLOADS);
        }
        return sfpd;
    }

//    Get or create Download directory with respective android version
    public File getOrCreateDownloadDir(Context context){
        File sfpd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sfpd = new File(context.getExternalFilesDir(null) + "/" + Environment.DIRECTORY_DOWNLOADS);
            if (!sfpd.exists()){
                // mkdirs creates missing parent directories too; its result is not checked, so the
                // returned File may not exist.
                sfpd.mkdirs();
            }

        } else {
            sfpd = new File(context.getExternalCacheDir() + "/" + Environment.DIRECTORY_DOWNLOADS);

            if (!sfpd.exists()){
                sfpd.mkdirs();
            }
        }
        return sfpd;
    }

//    Play Store link of this app
    public static String getPlayStoreUrl(Context context) {
        // Builds the store listing address from this app's package name with a fixed English
        // language parameter.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName() +"&hl=en";
    }

    public static void secureScreen(Activity activity) {
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays; it
        // affects only this Activity's window.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** The SIM binding token that started this screen, without the bearer prefix. */
    public static String getRawToken(Activity activity) {
        return activity.getIntent().getStringExtra(activity.getString(com.altetix.mgb.mgb.R.string.sim_binding_token));
    }

    public static void clearLocation(Context c) {
        // Both coordinates are cleared together, so a later read sees neither old value.
        PrefsHelper.setEncryptedLatitude(c, null);
        PrefsHelper.setEncryptedLongitude(c, null);
    }

    /** Stores the device id encrypted and starts the public IP lookup. */
    public static void loadDeviceInfo(Context c) {
        try {
            // A failure in the device-id lookup or in encryption only skips this write; the IP
            // lookup below is still started.
            PrefsHelper.setImei(c, new CryptoHelper().encrypt(getDeviceImei(c),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(c), reduceKey(getSignatureHash(c)))));
        } catch (Exception e) {
        }
        fetchPublicIp(c);
    }

    /** The number of the first active SIM; "" without READ_PHONE_STATE or a SIM. */
    @SuppressLint("MissingPermission")
    public static String getSimSerial(Context c) {
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        List<SubscriptionInfo> subscriptionInfos = SubscriptionManager.from(c).getActiveSubscriptionInfoList();
        if (subscriptionInfos == null || subscriptionInfos.isEmpty() || subscriptionInfos.get(0).getNumber() == null) {
            return "";
        }
        return subscriptionInfos.get(0).getNumber();
    }

    public static boolean isDebuggerAttached() {
        // True when a debugger is attached or the app is waiting for one to attach.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /** Shows the stored bank name, decrypted with the device key. */
    public void applyBankName(Context c, TextView text) {
        try {
            // Decryption needs the same user key and signature hash that were used to encrypt; on
            // any failure the TextView keeps its current text.
            text.setText(new CryptoHelper().decrypt(PrefsHelper.getBankName(c),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(c), reduceKey(getSignatureHash(c)))));
        } catch (Exception e) {
        }
    }

    /**
     * Shares its simple name with the Play services LocationCallback, which is why
     * locationListener spells out that type's full name.
     */
    public interface LocationCallback {
        void onResult(boolean flag, String lat, String lon);
    }
}
