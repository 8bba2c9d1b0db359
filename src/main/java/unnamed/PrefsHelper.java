/*
 * Wraps the default shared preferences with one static setter or getter per setting. Most string
 * values go through the private put and get helpers, so an unset string reads as "" and an unset
 * flag as false; a few getters pass their own default instead. Writes use apply, so they are
 * queued in the background, except getUserKey, which commits its secret at once. Several keys are
 * written by more than one method, such as pushCount, bankId, userId and simToken, so those calls
 * overwrite each other.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.SecureRandom;

/**
 * The app's stored settings, one key per value, in the default shared preferences. Values that
 * the callers encrypt are stored as given; only the key secret is made here.
 */
public class PrefsHelper {

    /**
     * The constructor keeps nothing; every method is static and takes its Context on each call.
     */
    public PrefsHelper(Context context) {
    }

    /**
     * Every read and write here goes through this one preferences file, so two methods using the
     * same key name share one stored value.
     */
    public static SharedPreferences getPreferences(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    private static void put(Context c, String key, String value) {
        // apply updates the in-memory copy at once, so a read right after it in the same process
        // sees the new value even before it is on disk.
        getPreferences(c).edit().putString(key, value).apply();
    }

    private static void put(Context c, String key, boolean value) {
        getPreferences(c).edit().putBoolean(key, value).apply();
    }

    private static String get(Context c, String key) {
        // An unset key reads as "", not null, so a caller cannot tell an unset value from one
        // stored as empty.
        return getPreferences(c).getString(key, "");
    }

    private static boolean flag(Context c, String key) {
        // An unset flag reads as false, the same as one stored false.
        return getPreferences(c).getBoolean(key, false);
    }

    /** The key secret of the device key: made once per install, at random, and kept. */
    public static synchronized String getUserKey(Context c) {
        // A null default here, unlike get's "", marks a secret that has never been made.
        String key = getPreferences(c).getString("userKey", null);
        if (key == null) {
            // 16 random bytes are each written as two lowercase hex digits, giving a 32-character
            // string; a byte of -1 formats as "ff".
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            key = sb.toString();
            // commit writes synchronously, so the secret is on disk before it is returned;
            // together with the class-level synchronized, two callers in the process cannot each
            // make a different secret.
            getPreferences(c).edit().putString("userKey", key).commit();
        }
        return key;
    }

    // Location, stored encrypted
    public static void setEncryptedLatitude(Context c, String v) { put(c, "latitude", v); }
    public static void setEncryptedLongitude(Context c, String v) { put(c, "longitude", v); }
    /**
     * Both return the stored text exactly as the setters were given it, which is still encrypted,
     * or "" when unset.
     */
    public static String getLatitude(Context c) { return get(c, "latitude"); }
    public static String getLongitude(Context c) { return get(c, "longitude"); }
    public static void setAddress(Context c, String v) { put(c, "address", v); }
    public static void setStoredLocation(Context c, String v) { put(c, "storedLocation", v); }

    // Device and SIM, stored encrypted
    public static void setImei(Context c, String v) { put(c, "imei", v); }
    /**
     * Returns the encrypted IMEI; RequestHeaders decrypts it with the key built from getUserKey.
     */
    public static String getImei(Context c) { return get(c, "imei"); }
    public static void setPublicIp(Context c, String v) { put(c, "publicIp", v); }
    /**
     * Reads the "publicIp" key that setPublicIp writes.
     */
    public static String getIpAddress(Context c) { return get(c, "publicIp"); }
    public static void setEncryptedSimSerial(Context c, String v) { put(c, "simSerial", v); }
    public static String getSimSerial(Context c) { return get(c, "simSerial"); }
    public static void setDeviceIdentity(Context c, String v) { put(c, "deviceIdentity", v); }

    /** Null when no SIM is bound. */
    public static void saveSubscriptionId(Context c, String v) { put(c, "subscriptionId", v); }
    /**
     * Uses its own null default instead of get's "", so an unset id reads as null.
     */
    public static String getSubscriptionId(Context c) { return getPreferences(c).getString("subscriptionId", null); }

    // SIM binding
    public static void setSimBindingStarted(Context c, boolean v) { put(c, "simBound", v); }
    /**
     * Reads the "simBound" flag that setSimBindingStarted writes; it is false until that is called
     * with true.
     */
    public static boolean isSimBindingEnabled(Context c) { return flag(c, "simBound"); }
    public static void setSimBindingRequired(Context c, boolean v) { put(c, "simBindingRequired", v); }
    public static void setSimPending(Context c, boolean v) { put(c, "simPending", v); }
    public static void saveEncryptedToken(Context c, String v) { put(c, "simToken", v); }
    /**
     * Writes the given value under "simToken", the same key saveEncryptedToken uses.
     */
    public static void clearTokenPrefs(Context c, String v) { put(c, "simToken", v); }
    public static void setMobileNumber(Context c, String v) { put(c, "boundMobile", v); }
    public static String getEncryptedMobile(Context c) { return get(c, "boundMobile"); }

    // Registration and login
    public static void setDeviceRegistered(Context c, boolean v) { put(c, "registered", v); }
    public static boolean isDeviceRegistered(Context c) { return flag(c, "registered"); }
    public static boolean isLoggedIn(Context c) { return flag(c, "loggedIn"); }
    /**
     * Removes "loggedIn" instead of storing a value, so isLoggedIn then falls back to false.
     */
    public static void clearLoginPrefs(Context c, String v) { getPreferences(c).edit().remove("loggedIn").apply(); }
    /**
     * Read from "reRegistration"; RATest writes this key straight into the preferences.
     */
    public static boolean isReRegistration(Context c) { return flag(c, "reRegistration"); }
    public static void setReRegistered(Context c, boolean v) { put(c, "reRegistered", v); }
    public static boolean isFingerprintEnabled(Context c) { return flag(c, "fingerprintEnabled"); }
    public static void setFingerprintScreenUpdate(Context c, String v) { put(c, "fingerPrintScreenUpdate", v); }
    public static void setUserStatus(Context c, String v) { put(c, "userStatus", v); }
    public static void setCustomerNumber(Context c, String v) { put(c, "customerNumber", v); }
    public static void setUserId(Context c, String v) { put(c, "userId", v); }
    /**
     * Writes under "userId", the key setUserId uses; passing "" leaves a value that get reads the
     * same as unset.
     */
    public static void clearUserSession(Context c, String v) { put(c, "userId", v); }
    public static void setProfileImagePath(Context c, String v) { put(c, "profileImagePath", v); }
    // RA's activation flags are SS's registration-by-Aadhar and by-card settings
    public static String getUserActivationFlag(Context c) { return get(c, "registrationByAadhar"); }
    /**
     * Reads "registrationByCard", the key setRegistrationByCard writes.
     */
    public static String getFeatureFlag(Context c) { return get(c, "registrationByCard"); }

    // Bank configuration (from getBankDetails_MOB)
    public static void setBankResponse(Context c, String v) { put(c, "bankresponse", v); }
    public static String getSavedBankResponse(Context c) { return get(c, "bankresponse"); }
    public static void setBankId(Context c, String v) { put(c, "bankId", v); }
    public static void clearBankId(Context c, String v) { put(c, "bankId", v); }
    /**
     * RATest stores the bank id encrypted, so this returns the encrypted text and the caller must
     * decrypt it.
     */
    public static String getBankId(Context c) { return get(c, "bankId"); }
    public static void setBankName(Context c, String v) { put(c, "bankName", v); }
    public static void clearBankName(Context c, String v) { put(c, "bankName", v); }
    public static String getBankName(Context c) { return get(c, "bankName"); }
    public static void setBankCode(Context c, String v) { put(c, "bankCode", v); }
    public static void setMobColor(Context c, String v) { put(c, "mobColor", v); }
    public static void setMobTheme(Context c, String v) { put(c, "mobTheme", v); }
    public static void setBankColor(Context c, String v) { put(c, "bankColor", v); }
    /**
     * All three color getters fall back to the same literal instead of "". getThemeColor reads
     * mobColor, getPrimaryColor reads bankColor and getSecondaryColor reads mobTheme.
     */
    public static String getThemeColor(Context c) { return getPreferences(c).getString("mobColor", "#20853c"); }
    public static String getPrimaryColor(Context c) { return getPreferences(c).getString("bankColor", "#20853c"); }
    public static String getSecondaryColor(Context c) { return getPreferences(c).getString("mobTheme", "#20853c"); }
    public static void setMobileRegistrationType(Context c, String v) { put(c, "registrationType", v); }
    /**
     * Reads the key setMobileRegistrationType writes; RATest stores "CIFNUMBER" or "ACCOUNTNUMBER"
     * here.
     */
    public static String getLoginType(Context c) { return get(c, "registrationType"); }
    public static void setOtpTimer(Context c, String v) { put(c, "otpTimer", v); }
    /**
     * Reads "otpTimer"; the validity length is kept separately under "otpValidity".
     */
    public static String getOtpTimerFlag(Context c) { return get(c, "otpTimer"); }
    public static void setOtpValidity(Context c, String v) { put(c, "otpValidity", v); }
    /**
     * Reads "otpValidity", the key setOtpValidity writes.
     */
    public static String getOtpTimerDuration(Context c) { return get(c, "otpValidity"); }
    public static void setWelcomeMessage(Context c, String v) { put(c, "welcomeMessage", v); }
    public static String getWelcomeMessage(Context c) { return get(c, "welcomeMessage"); }
    public static void setDisabledApis(Context c, String v) { put(c, "disabledApis", v); }
    /**
     * Reads "disabledApis", the key setDisabledApis writes.
     */
    public static String getBankConfig(Context c) { return get(c, "disabledApis"); }
    public static void setBlockedApps(Context c, String v) { put(c, "blockedApps", v); }
    public static void setChequeLeaves(Context c, String v) { put(c, "chequeLeaves", v); }
    public static void setLaunchCount(Context c, String v) { put(c, "launchCount", v); }
    public static void setContactUrl(Context c, String v) { put(c, "contactUrl", v); }
    public static void setHomePageUrl(Context c, String v) { put(c, "homePageUrl", v); }
    public static void setRateOfInterestPdf(Context c, String v) { put(c, "rateOfInterestPdf", v); }
    public static void setCbsRegion(Context c, String v) { put(c, "cbsRegion", v); }
    public static void setSupportMail(Context c, String v) { put(c, "supportMail", v); }
    public static void setRegistrationByCard(Context c, String v) { put(c, "registrationByCard", v); }
    public static void setSecurityQuestionByCard(Context c, String v) { put(c, "securityQuestionByCard", v); }
    public static void setRegistrationByAadhar(Context c, String v) { put(c, "registrationByAadhar", v); }
    public static void setSecurityQuestionByAadhar(Context c, String v) { put(c, "securityQuestionByAadhar", v); }
    /**
     * The only value stored as a long, so reading it back needs getLong and not the string
     * helpers.
     */
    public static void setSessionTimeout(Context c, long v) { getPreferences(c).edit().putLong("sessionTimeout", v).apply(); }
    public static void setProductsCount(Context c, String v) { put(c, "productsCount", v); }
    public static void setProductList(Context c, String v) { put(c, "productList", v); }
    public static void setPositivePayUrl(Context c, String v) { put(c, "positivePayUrl", v); }
    public static void setAdvertisementCount(Context c, String v) { put(c, "advertisementCount", v); }
    public static void setAdvertisements(Context c, String v) { put(c, "advertisements", v); }

    /** Null until a count has been stored. */
    public static String getPushNotificationCount(Context c) { return getPreferences(c).getString("pushCount", null); }
    /**
     * setPushNotificationCount and setInitialPushCount both write "pushCount", so whichever runs
     * later wins.
     */
    public static void setPushNotificationCount(Context c, String v) { put(c, "pushCount", v); }
    public static void setInitialPushCount(Context c, String v) { put(c, "pushCount", v); }
    public static void resetUnreadPushCount(Context c, String v) { put(c, "unreadPushCount", v); }
}
