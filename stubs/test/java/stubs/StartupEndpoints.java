// Stand-in for the bank server's start-up and SIM-binding endpoints (section "startup" of bank-data.json).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StartupEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Token sent to a device, to the device (its id, the deviceId header). */
    private static final Map<String, String> PENDING = new ConcurrentHashMap<>();

    private StartupEndpoints() {
    }

    static void register() {
        PENDING.clear();
        BankServer.register("getBankDetails_MOB", StartupEndpoints::getBankDetails);
        BankServer.register("getUserDetails", StartupEndpoints::getUserDetails);
        BankServer.register("logout", StartupEndpoints::logout);
        BankServer.register("simTokenGeneration", StartupEndpoints::simTokenGeneration);
        BankServer.register("bindingStatus", StartupEndpoints::bindingStatus);
    }

    private static JsonObject data() {
        return BankServer.section("startup");
    }

    /** The bank's configuration, for the app version the request names. */
    private static void getBankDetails(HttpExchange ex) throws IOException {
        JsonObject request = BankServer.jsonBody(ex);
        if (!request.has("appVersion")) {
            BankServer.text(ex, 200, "ERROR: app version missing");
            return;
        }
        BankServer.json(ex, 200, data().getAsJsonObject("bankDetails"));
    }

    /** The mobile user of that mobile number (or device id): its configuration and login warning. */
    private static void getUserDetails(HttpExchange ex) throws IOException {
        JsonObject request = BankServer.jsonBody(ex);
        JsonObject user = findUser("mobileNumber", request);
        if (user == null) {
            user = findUser("deviceId", request);
        }
        if (user == null) {
            BankServer.text(ex, 200, "ERROR: No mobile banking user is registered with these details");
            return;
        }
        JsonObject dto = new JsonObject();
        for (String key : new String[]{"userStatus", "bankCustomerNumber", "fingerPrintScreenUpdate"}) {
            dto.add(key, user.get(key));
        }
        JsonObject answer = new JsonObject();
        answer.add("userConfigurationDTO", dto);
        answer.add("features", user.get("features"));
        answer.add("warningMessageOnLogin", user.get("warningMessageOnLogin"));
        BankServer.json(ex, 200, answer);
    }

    /** Ends the customer's session; a forced logout is asked for by the app for userStatus "3". */
    private static void logout(HttpExchange ex) throws IOException {
        JsonObject user = findUser("customerNumber", BankServer.jsonBody(ex), "bankCustomerNumber");
        if (user == null) {
            BankServer.text(ex, 200, "ERROR: Customer not found");
            return;
        }
        user.addProperty("loggedIn", false);
        BankServer.text(ex, 200, "SUCCESS: Logged out");
    }

    /** Issues the device a token, which the device must send by SMS to the VMN. */
    private static void simTokenGeneration(HttpExchange ex) throws IOException {
        BankServer.decrypt(BankServer.body(ex));
        String device = deviceId(ex);
        JsonObject answer = new JsonObject();
        if (device.isEmpty()) {
            answer.addProperty("err_message", "The device could not be identified. Please allow the phone permission.");
        } else {
            String token = String.format("%08d", RANDOM.nextInt(100_000_000));
            PENDING.values().remove(device);
            PENDING.put(token, device);
            answer.addProperty("token_message", data().get("smsPrefix").getAsString() + " " + token);
            answer.addProperty("vmn", data().get("vmn").getAsString());
        }
        BankServer.text(ex, 200, BankServer.encrypt(answer));
    }

    /** Whether an SMS with the device's token has come in, and from which number. */
    private static void bindingStatus(HttpExchange ex) throws IOException {
        BankServer.decrypt(BankServer.body(ex));
        JsonElement mobile = bindings().get(deviceId(ex));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", mobile != null);
        if (mobile != null) {
            answer.add("mobileNumber", mobile);
        }
        BankServer.text(ex, 200, BankServer.encrypt(answer));
    }

    /**
     * An SMS that reached the VMN from a phone (the SMS network's part): a pending token in it binds
     * the sender's number to the device the token was issued to.
     */
    public static boolean receiveSms(String from, String to, String text) {
        String[] words = text.trim().split("\\s+");
        if (!to.equals(data().get("vmn").getAsString()) || words.length != 2
                || !words[0].equals(data().get("smsPrefix").getAsString())) {
            return false;
        }
        String device = PENDING.remove(words[1]);
        if (device != null) {
            bindings().addProperty(device, from);
        }
        return device != null;
    }

    /** Device id to the mobile number whose SMS carried its token. */
    private static JsonObject bindings() {
        return data().getAsJsonObject("bindings");
    }

    private static String deviceId(HttpExchange ex) {
        String header = BankServer.header(ex, "deviceId");
        return header == null ? "" : BankServer.decrypt(header);
    }

    private static JsonObject findUser(String key, JsonObject request) {
        return findUser(key, request, key);
    }

    private static JsonObject findUser(String key, JsonObject request, String field) {
        JsonElement value = request.get(key);
        if (value == null || value.getAsString().isEmpty()) {
            return null;
        }
        JsonArray users = data().getAsJsonArray("users");
        for (JsonElement user : users) {
            JsonElement own = user.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equals(value.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }
}
