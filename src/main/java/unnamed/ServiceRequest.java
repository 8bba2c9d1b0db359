/*
 * Collects call parameters into one JSONObject, one fixed key per setter, and toJson turns it into
 * the text ServiceTask posts.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of a server call; {@link ServiceTask} posts them as a JSON object whose keys
 * are the names of the setters below (customerNumber, mobileNumber, ...).
 */
public class ServiceRequest {
    /**
     * Setting the same parameter twice replaces the earlier value, and parameters never set are
     * left out of the JSON.
     */
    private final JSONObject body = new JSONObject();

    /**
     * JSONObject.put only throws for values such as non-finite numbers, which these setters never
     * pass. A null value removes the key instead of storing it.
     */
    private void put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void setCustomerNumber(String value) { put("customerNumber", value); }

    public void setAccountNumber(String value) { put("accountNumber", value); }

    public void setMobileNumber(String value) { put("mobileNumber", value); }

    public void setDeviceId(String value) { put("deviceId", value); }

    public void setRegistrationType(String value) { put("registrationType", value); }

    public void setCardNumber(String value) { put("cardNumber", value); }

    public void setCardExpiry(String value) { put("cardExpiry", value); }

    public void setCardCvv(String value) { put("cardCvv", value); }

    public void setCardPin(String value) { put("cardPin", value); }

    public void setOtp(String value) { put("otp", value); }

    public void setOtpType(String value) { put("otpType", value); }

    public void setRequestTime(String value) { put("requestTime", value); }

    /**
     * Stored as a JSON boolean, not a string, so the body carries "logout":true.
     */
    public void setLogout(boolean value) { put("logout", value); }

    public void setAppVersion(String value) { put("appVersion", value); }

    /**
     * Package-private; ServiceTask calls it once per execute to build the request body.
     */
    String toJson() {
        return body.toString();
    }
}
