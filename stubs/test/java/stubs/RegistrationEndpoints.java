// Stand-in for the bank's registration service (RA): terms, enquiries, card check, OTPs, saving mobile users, activation, user details.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Works on the "customers" section of bank-data.json (the terms text and the bank's customer
 * records: cif, accountNumber, mobileNumber, enabled, userStatus, card) and saves the mobile users
 * into the "startup" section's users, which StartupEndpoints' getUserDetails and logout serve.
 */
public final class RegistrationEndpoints {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The last SMS the bank sent to each mobile number: what the customer reads on the phone. */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> CALLS = new ConcurrentHashMap<>();

    private RegistrationEndpoints() {
    }

    static void register() {
        route("getTermsAndConditionsMob", ex -> BankServer.text(ex, 200, section().get("termsAndConditions").getAsString()));
        route("userRegistrationEnquiryNew_MOB", ex -> enquiry(ex, "customerNumber", "cif"));
        route("userRegistrationEnquiryAccountNumber_MOB", ex -> enquiry(ex, "accountNumber", "accountNumber"));
        route("cardValdiationEnquiryNew_MOB", RegistrationEndpoints::validateCard);
        route("sendOTPServer_MOB", RegistrationEndpoints::sendOtp);
        route("verifyOTP_MOB", RegistrationEndpoints::verifyOtp);
        route("saveTheNewMobUser", RegistrationEndpoints::saveUser);
        route("saveTheNewMobUserByAccountNumber", RegistrationEndpoints::saveUser);
        route("updateIMEINumber", RegistrationEndpoints::updateDevice);
        route("userActivation_MOB", RegistrationEndpoints::activate);
    }

    /** How many times the endpoint was called. */
    public static int calls(String endpoint) {
        return CALLS.getOrDefault(endpoint, 0);
    }

    public static String lastSms(String mobileNumber) {
        return SMS.get(mobileNumber);
    }

    /** The mobile banking user of the customer with that CIF, or null. */
    public static JsonObject userOf(String cif) {
        JsonObject c = customer(cif);
        return c == null ? null : mobileUser(c);
    }

    /** The customer record whose CIF or account number is that id, or null. */
    public static JsonObject customer(String id) {
        for (JsonElement e : section().getAsJsonArray("records")) {
            JsonObject c = e.getAsJsonObject();
            if (!id.isEmpty() && (id.equals(str(c, "cif")) || id.equals(str(c, "accountNumber")))) {
                return c;
            }
        }
        return null;
    }

    private static void route(String name, HttpHandler handler) {
        BankServer.register(name, ex -> {
            CALLS.merge(name, 1, Integer::sum);
            handler.handle(ex);
        });
    }

    private static JsonObject section() {
        return BankServer.section("customers");
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject customer(JsonObject request) {
        JsonObject c = customer(str(request, "customerNumber"));
        return c != null ? c : customer(str(request, "accountNumber"));
    }

    private static void alert(HttpExchange ex, String message) throws IOException {
        BankServer.text(ex, 200, "ALERT: " + message);
    }

    private static void enquiry(HttpExchange ex, String field, String recordKey) throws IOException {
        JsonObject req = BankServer.jsonBody(ex);
        JsonObject c = customer(str(req, field));
        if (c == null || !str(c, recordKey).equals(str(req, field))) {
            alert(ex, "No customer found with the given details");
        } else if (!c.get("enabled").getAsBoolean()) {
            alert(ex, "User Not Enabled for Mobile Banking");
        } else if (mobileUser(c) != null && str(mobileUser(c), "deviceId").equals(str(req, "deviceId"))) {
            alert(ex, "This device is already registered for Mobile Banking");
        } else {
            JsonObject dto = new JsonObject();
            dto.addProperty("bankCustomerNumber", str(c, "cif"));
            dto.addProperty("mobileNumber", str(c, "mobileNumber"));
            JsonObject answer = new JsonObject();
            answer.add("userConfigurationDTO", dto);
            answer.addProperty("userStatus", mobileUser(c) != null ? "registered" : "newreg");
            BankServer.json(ex, 200, answer);
        }
    }

    private static void validateCard(HttpExchange ex) throws IOException {
        JsonObject req = BankServer.jsonBody(ex);
        JsonObject card = customer(req) == null ? null : customer(req).getAsJsonObject("card");
        if (card != null && str(card, "number").equals(str(req, "cardNumber")) && str(card, "expiry").equals(str(req, "cardExpiry"))
                && str(card, "cvv").equals(str(req, "cardCvv")) && str(card, "pin").equals(str(req, "cardPin"))) {
            BankServer.text(ex, 200, "SUCCESS: Debit card validated");
        } else {
            alert(ex, "Invalid debit card details");
        }
    }

    /** Issues a 6-digit OTP and sends it to the customer's mobile number held by the bank. */
    private static void sendOtp(HttpExchange ex) throws IOException {
        JsonObject c = customer(BankServer.jsonBody(ex));
        if (c == null) {
            alert(ex, "No customer found with the given details");
            return;
        }
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        c.addProperty("issuedOtp", otp);
        SMS.put(str(c, "mobileNumber"), "Your OTP for Mobile Banking registration is " + otp);
        JsonObject otpInfo = new JsonObject();
        otpInfo.addProperty("bankCustomerNumber", str(c, "cif"));
        otpInfo.addProperty("requestOTPTime", time);
        JsonObject answer = new JsonObject();
        answer.add("mobUserOTP", otpInfo);
        BankServer.json(ex, 200, answer);
    }

    /** OtpSuccess is true only for the OTP last issued to the customer, which it then uses up. */
    private static void verifyOtp(HttpExchange ex) throws IOException {
        JsonObject req = BankServer.jsonBody(ex);
        JsonObject c = customer(req);
        boolean ok = c != null && !str(req, "otp").isEmpty() && str(c, "issuedOtp").equals(str(req, "otp"));
        if (ok) {
            c.remove("issuedOtp");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("customerNumber", str(c, "cif"));
        answer.addProperty("OtpSuccess", ok);
        BankServer.json(ex, 200, answer);
    }

    /** The customer, if the request's mobile number is the one the bank holds for it, or null after an alert. */
    private static JsonObject matchingCustomer(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject c = customer(req);
        if (c == null) {
            alert(ex, "No customer found with the given details");
        } else if (!str(c, "mobileNumber").equals(str(req, "mobileNumber"))) {
            alert(ex, "Mobile number does not match the bank's records");
        } else {
            return c;
        }
        return null;
    }

    private static JsonArray users() {
        return BankServer.section("startup").getAsJsonArray("users");
    }

    /** The customer's mobile banking user, or null before registration. */
    private static JsonObject mobileUser(JsonObject c) {
        for (JsonElement e : users()) {
            if (str(e.getAsJsonObject(), "bankCustomerNumber").equals(str(c, "cif"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Registers this device for the user; a device serves one user at a time. */
    private static void bindDevice(JsonObject user, String deviceId) {
        for (JsonElement e : users()) {
            if (str(e.getAsJsonObject(), "deviceId").equals(deviceId)) {
                e.getAsJsonObject().remove("deviceId");
            }
        }
        user.addProperty("deviceId", deviceId);
    }

    private static void saveUser(HttpExchange ex) throws IOException {
        JsonObject req = BankServer.jsonBody(ex);
        JsonObject c = matchingCustomer(ex, req);
        if (c == null) {
            return;
        }
        if (!c.get("enabled").getAsBoolean()) {
            alert(ex, "User Not Enabled for Mobile Banking");
        } else if (mobileUser(c) != null) {
            alert(ex, "Customer is already registered for Mobile Banking");
        } else {
            JsonObject user = new JsonObject();
            user.addProperty("mobileNumber", str(c, "mobileNumber"));
            user.addProperty("bankCustomerNumber", str(c, "cif"));
            user.addProperty("userStatus", str(c, "userStatus"));
            user.addProperty("fingerPrintScreenUpdate", "1");
            user.add("features", new JsonArray());
            user.addProperty("warningMessageOnLogin", "");
            user.addProperty("registrationType", str(req, "registrationType"));
            bindDevice(user, str(req, "deviceId"));
            users().add(user);
            BankServer.text(ex, 200, "SUCCESS: Registered for Mobile Banking");
        }
    }

    private static void updateDevice(HttpExchange ex) throws IOException {
        JsonObject req = BankServer.jsonBody(ex);
        JsonObject c = matchingCustomer(ex, req);
        if (c == null) {
            return;
        }
        if (mobileUser(c) == null) {
            alert(ex, "Customer is not registered for Mobile Banking");
        } else {
            bindDevice(mobileUser(c), str(req, "deviceId"));
            BankServer.text(ex, 200, "SUCCESS: Device updated for Mobile Banking");
        }
    }

    private static void activate(HttpExchange ex) throws IOException {
        JsonObject c = matchingCustomer(ex, BankServer.jsonBody(ex));
        if (c != null) {
            c.addProperty("enabled", true);
            BankServer.text(ex, 200, "SUCCESS: User activated for Mobile Banking");
        }
    }
}
