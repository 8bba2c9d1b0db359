package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of a bank-gateway call: the endpoint's name, which ApiClient posts to, and the device's
 * IMEI in the payload encryption, which the server keys the SIM binding by ("" when the stored
 * IMEI does not decrypt).
 */
public class RequestHeaders {
    public static final String SERVICE_NAME = "serviceName";
    public static final String DEVICE_ID = "deviceId";

    public static Map<String, String> build(String api, Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put(SERVICE_NAME, api);
        String imei = "";
        try {
            imei = new CryptoHelper().decrypt(PrefsHelper.getImei(context),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
        } catch (RuntimeException ignored) {
        }
        headers.put(DEVICE_ID, CryptoHelper.encryptPayload(imei));
        return headers;
    }
}
