/*
 * Runs the SIM binding screen for mobile banking. It shows the SIM state, and on Continue it
 * checks for mobile data, location and the needed permissions, then picks a subscription. It posts
 * encrypted device details as the "simTokenGeneration" request and reads back a token and a number
 * to text it to. Once the user proceeds, the token goes out as a multipart SMS from the saved
 * subscription. Two-second polls then read sentStatus and then deliveredStatus, which the
 * receivers' listeners fill in, before the screen hands over to SimBindingStatusVerification.
 * Dialog buttons come back through onDialogAction, keyed by their label string.
 */
package com.altetix.cedge.cedge.sim_binding.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.altetix.cedge.cedge.activity.SS;
import com.altetix.cedge.cedge.sim_binding.broadcast_receiver.SmsDeliveredReceiver;
import com.altetix.cedge.cedge.sim_binding.broadcast_receiver.SmsSentReceiver;
import com.altetix.mgb.mgb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.CryptoHelper;
import unnamed.DialogActionListener;
import unnamed.DialogUtils;
import unnamed.PrefsHelper;
import unnamed.RequestHeaders;
import unnamed.SimBindingBinding;
import unnamed.SimLoader;
import unnamed.SmsRequest;

/**
 * Activity that owns the whole binding flow and is its own click, dialog and SMS-status listener,
 * so every step of the flow reports back into the fields below.
 */
public class SimBinding extends AppCompatActivity implements
        View.OnClickListener, DialogActionListener,
        SmsSentReceiver.Listener,
        SmsDeliveredReceiver.Listener {
    /**
     * View binding of the layout, inflated in onCreate before updateSimUi touches any view.
     */
    private SimBindingBinding shb;
    /**
     * SIM serial decrypted from preferences in updateSimUi and passed to the SIM image loader; it
     * stays null if that decryption throws on the first call.
     */
    private String simSerial;
    /**
     * Built in onCreate from the bearer string resource, a space and the token extra of the
     * launching intent, and handed to the verification screen on a successful delivery.
     */
    private String bearerToken;
    /**
     * Number shown in numberText; decrypted in the same try as the serial, so one failure leaves
     * both unset.
     */
    private String displayNumber;
    /**
     * Always this activity, assigned in onCreate before updateSimUi, because the preference reads
     * and dialogs below need it; it is null before that.
     */
    private Context context;
    /**
     * Filled from the decrypted token response, with each missing field stored as an empty string;
     * sendVerificationSms reads its vmn and token.
     */
    private final SmsRequest smsRequest = new SmsRequest();
    private final SimLoader simLoader = new SimLoader();
    /**
     * Both receivers are built once in onCreate, registered in onResume and unregistered in
     * onPause.
     */
    private SmsSentReceiver sentReceiver;
    private SmsDeliveredReceiver deliveredReceiver;
    /**
     * Shared by every encrypt and decrypt here; each call rebuilds its key from the user key and
     * the reduced signature hash.
     */
    CryptoHelper cipher = new CryptoHelper();
    /**
     * Set in onStop unless openingSettings is true, read in onResume, and never set back to false.
     */
    private boolean stoppedInBackground = false;
    // Set while an alert of Continue sends the user to the permission or Wi-Fi settings.
    private boolean openingSettings = false;


    /**
     * The value "CHECKING" matches "checking" case-insensitively, so the polls keep waiting until
     * a receiver or the send failure path writes some other text.
     */
    private String sentStatus = "CHECKING";
    private String deliveredStatus = "CHECKING";

    /**
     * One poll round for the send result. While the status is still "CHECKING", progress is shown
     * again and another check is scheduled two seconds later, so this repeats every two seconds.
     * The exact text "SMS sent successfully!" moves on to delivery polling, and any other text,
     * such as "SMS sending failed", is put into the failure alert.
     */
    private void checkSentStatus() {
        DialogUtils.dismissProgress();
        if (sentStatus.equalsIgnoreCase("checking")) {
            DialogUtils.showProgress(this);
            postSentCheck();
        } else if (sentStatus.equalsIgnoreCase("SMS sent successfully!")) {
            // No progress is shown again on this branch; the first delivery check runs two seconds
            // later.
            postDeliveredCheck();
        } else {
            // The reinitiate button of this alert takes onDialogAction back to SS.
            DialogUtils.showAlert(context, "", "A1-121" + sentStatus + " : " + getString(R.string.sms_verification_message), getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
        }
    }

    /**
     * Delivery counterpart of checkSentStatus with the same two-second loop. Only the exact text
     * "SMS delivered successfully!" opens the verification screen; any other non-checking text
     * raises the failure alert.
     */
    private void checkDeliveredStatus() {
        DialogUtils.dismissProgress();
        if (deliveredStatus.equalsIgnoreCase("checking")) {
            DialogUtils.showProgress(this);
            postDeliveredCheck();
        } else if (deliveredStatus.equalsIgnoreCase("SMS delivered successfully!")) {
            Intent intent = new Intent(this, SimBindingStatusVerification.class);
            // The bearer token travels under the header_token key so the next screen can
            // authenticate its own requests.
            intent.putExtra(getString(R.string.header_token), this.bearerToken);
            // CLEAR_TOP drops activities above the target if it is already in the task, and
            // finish() then removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DialogUtils.dismissProgress();
            startActivity(intent);
            finish();
        } else {
            DialogUtils.showAlert(context, "", "A1-120" + deliveredStatus + " : " + getString(R.string.sms_verification_message), getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);

        }
    }

    /**
     * Passed as a method reference to the sent receiver's static listener in onCreate, so a
     * broadcast only replaces the status and the next poll acts on it.
     */
    private void setSentStatus(String status) {
        this.sentStatus = status;

    }

    private void setDeliveredStatus(String status) {
        this.deliveredStatus = status;
    }

    /**
     * Result callback of AppUtils.requestLocation. With a location, each coordinate is encrypted
     * under the same derived key and saved; progress is dismissed only when no location came back
     * or encryption threw.
     */
    private void storeEncryptedLocation(boolean locationFound, String m_lat, String m_lng) {

        if (locationFound) {
            try {
                String encryptedLat = cipher.encrypt(m_lat, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                String encryptedLon = cipher.encrypt(m_lng, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                PrefsHelper.setEncryptedLatitude(this, encryptedLat);
                PrefsHelper.setEncryptedLongitude(this, encryptedLon);
            } catch (Exception e) {

                DialogUtils.dismissProgress();
                Log.e("Error", "Failed to encrypt and save location", e);
            }
        } else {
            DialogUtils.dismissProgress();
        }

    }

    /**
     * SEND_SMS is checked again at send time because the permission can be revoked after Continue
     * passed its check.
     */
    private void sendVerificationSms() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            sendSms(smsRequest.getVmn(), smsRequest.getToken(), this.context);
        } else {
            // The permission_settings action of this alert opens the app's details page in
            // onDialogAction.
            DialogUtils.showActionAlert(this.context, getString(R.string.oops), "We Require SMS permission to send a verification message", getString(R.string.ok), R.drawable.ic_update_warning, getString(R.string.permission_settings));
        }
    }

    /**
     * Sends the token as a multipart text from the saved subscription, then starts the sent-status
     * poll.
     */
    private void sendSms(String vmn, String message, Context context) {
        DialogUtils.showProgress(this);
        ArrayList<PendingIntent> sentPIList = new ArrayList<>();
        ArrayList<PendingIntent> deliveredPIList = new ArrayList<>();
        Intent sentIntent = new Intent(this, SmsSentReceiver.class);
        // Every part shares this one sent PendingIntent and the one delivered PendingIntent below;
        // request code 0 with equal intents gives back the same PendingIntent on later calls.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent(context, SmsDeliveredReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        try {
            // The id is stored as text when Continue or the SIM chooser runs; a missing or
            // non-numeric value makes parseInt throw, which lands in the catch and marks the send
            // as failed.
            int subId = Integer.parseInt(PrefsHelper.getSubscriptionId(this));
            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);

            // divideMessage splits the text into pieces that each fit one SMS, and both intent
            // lists are sized to match, one entry per piece.
            ArrayList<String> parts = smsManager.divideMessage(message);
            for (int partCount = 0; partCount < parts.size(); partCount++) {
                sentPIList.add(partCount, sentPI);
                deliveredPIList.add(partCount, deliveredPI);
            }
            smsManager.sendMultipartTextMessage(vmn, null, parts, sentPIList, deliveredPIList);
        } catch (Exception ignored) {
            // This text is neither "checking" nor the success text, so the first poll shows it
            // straight away in the failure alert.
            setSentStatus("SMS sending failed");
        }
        // The poll starts whether or not the send above threw; a send that threw is reported as
        // failed, else the screen waits on whatever the receivers report.
        postSentCheck();
    }

    /**
     * Reads the SIM details from preferences, starts the SIM image load and then sets the screen
     * by SIM state. With no SIM, Continue is greyed and not clickable; otherwise it is active and
     * wired to onClick.
     */
    private void updateSimUi() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Made clickable first; the no-SIM branch below turns it off again.
        this.shb.continueButton.setClickable(true);
        try {
            String encryptedSerial = PrefsHelper.getSimSerial(context);
            this.simSerial = cipher.decrypt(encryptedSerial, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));

            String encryptedDisplayNumber = PrefsHelper.getSimSerial(context);
            this.displayNumber = cipher.decrypt(encryptedDisplayNumber, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));

        } catch (Exception ignored) {

        }

        simLoader.load(this.simSerial, this.shb.simImage, this.context, this.shb.loadingView);
        this.shb.numberText.setText(this.displayNumber);


        // Only SIM_STATE_ABSENT counts as missing; every other state, locked ones included, gets
        // the active layout.
        if (telManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            this.shb.titleText.setText(R.string.sim_card_not_detected);
            this.shb.titleText.setTextColor(getColor(R.color.red));
            this.shb.messageText.setText(R.string.please_insert_sim_card);
            this.shb.noteText.setVisibility(View.GONE);
            this.shb.messageText.setTextColor(getColor(R.color.red));
            this.shb.continueButton.setBackground(getDrawable(R.drawable.rounded_button_deactivate));
            this.shb.continueButton.setAlpha(0.3f);
            this.shb.continueButton.setClickable(false);
        } else {
            this.shb.titleText.setTextColor(getColor(R.color.black));
            this.shb.titleText.setText(R.string.sim_binding_for_mobile_banking);
            this.shb.messageText.setTextColor(getColor(R.color.black));
            this.shb.messageText.setText(R.string.security_initiative_message);
            this.shb.noteText.setVisibility(View.VISIBLE);
            this.shb.noteText.setTextColor(getColor(R.color.white));
            this.shb.noteText.setText(R.string.an_sms_will_be_send);
            this.shb.continueButton.setBackground(getDrawable(R.drawable.rounded_button_active));
            this.shb.continueButton.setAlpha(1f);
            this.shb.continueButton.setClickable(true);
            this.shb.continueButton.setOnClickListener(this);
        }
    }

    /**
     * Starts an asynchronous location request whose result is saved by storeEncryptedLocation, but
     * the request body does not wait for it. The body uses whatever coordinates, IMEI and IP
     * address are already in preferences. The response either raises an alert or, through the
     * proceed button, leads to sendVerificationSms.
     */
    private void submitSimBinding() {

        AppUtils.requestLocation(this, (locationFound, m_lat, m_lng) -> {
            storeEncryptedLocation(locationFound, m_lat, m_lng);
        });
        // Each value defaults to an empty string, so a failed decryption sends that key empty
        // rather than dropping it.
        String m_lat = "";
        String m_lng = "";
        String imeiValue = "";
        String ipAddValue = "";

        try {
            AppUtils.startLocationUpdates(this);
            // These decryptions share one try, so if the IMEI fails the latitude and longitude are
            // skipped and stay empty too.
            try {
                String encryptImei = PrefsHelper.getImei(context);
                imeiValue = cipher.decrypt(encryptImei, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));

                m_lat = cipher.decrypt(PrefsHelper.getLatitude(context), CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                m_lng = cipher.decrypt(PrefsHelper.getLongitude(context), CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));

            } catch (Exception ignored) {
            }
            try {
                String encryptedIp = PrefsHelper.getIpAddress(context);
                ipAddValue = cipher.decrypt(encryptedIp, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
            } catch (Exception ignored) {
            }
            ApiClient request = new ApiClient();
            Map<String, String> hBody = new HashMap<>();
            hBody.put(getString(R.string.m_lat), m_lat);
            hBody.put(getString(R.string.m_long), m_lng);
            hBody.put(getString(R.string.imei_number), imeiValue);
            hBody.put(getString(R.string.ip_address), ipAddValue);
            // If payload encryption throws, an empty body is posted.
            String encryptedBody = "";
            try {
                String jsonBody = new JSONObject(hBody).toString();
                encryptedBody = cipher.encryptPayload(jsonBody);
            } catch (Exception ignored) {
            }
            // The call runs asynchronously; the progress shown by the caller stays on screen until
            // one of the callbacks below dismisses it.
            Call<String> call = request.post(this.context, RequestHeaders.build("simTokenGeneration", this.context), encryptedBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    DialogUtils.dismissProgress();
                    Log.i("simTokenGeneration_noDecy", response.body() + "");

                    // Only status 200 counts as success; every other code, other 2xx ones
                    // included, gets the A1-104 alert.
                    if (response.code() == 200) {

                        String encryptedToken = response.body();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject body = null;
                        try {
                            // Decryption and parsing share this try; a payload that is not a JSON
                            // object makes the cast throw, and it ends here with the A1-100 alert.
                            String data = cipher.decryptPayload(encryptedToken);
                            Log.i("simTokenGeneration_Decy", data.length() + " chars");
                            body = (JsonObject) jsonParser.parse(data);
                        } catch (Exception ex) {
                            DialogUtils.showAlert(SimBinding.this, SimBinding.this.getString(R.string.oops), "A1-100 : " + SimBinding.this.getString(R.string.we_are_experiencing_a_technical_difficulty_please_reattempt_after_sometime), SimBinding.this.getString(R.string.retry_later), R.drawable.ic_update_warning);
                            return;
                        }

                        // An absent field becomes an empty string, so the emptiness checks below
                        // and the vmn check in onDialogAction read strings rather than missing
                        // values.
                        smsRequest.setToken(body.get(getString(R.string.token_message)) != null ? body.get(getString(R.string.token_message)).getAsString() : "");
                        smsRequest.setVmn(body.get(getString(R.string.vmn)) != null ? body.get(getString(R.string.vmn)).getAsString() : "");
                        smsRequest.setMessage(body.get(getString(R.string.message)) != null ? body.get(getString(R.string.message)).getAsString() : "");
                        smsRequest.setError(body.get(getString(R.string.err_message)) != null ? body.get(getString(R.string.err_message)).getAsString() : "");

                        // A server error message takes priority over a returned number; with no
                        // error and no number, the response counts as a technical failure.
                        if (smsRequest.getError() != null && !smsRequest.getError().isEmpty()) {
                            DialogUtils.showAlert(SimBinding.this, getString(R.string.oops), smsRequest.getError() != null && !smsRequest.getError().isEmpty() ? smsRequest.getError() : getString(R.string.sim_binding_failed_please_try_again), getString(R.string.retry_later), R.drawable.ic_update_warning);
                        } else {
                            if (smsRequest.getVmn() != null && !smsRequest.getVmn().isEmpty()) {
                                // The proceed button of this alert makes onDialogAction call
                                // sendVerificationSms.
                                DialogUtils.showAlert(SimBinding.this, "", smsRequest.getMessage() != null && !smsRequest.getMessage().isEmpty() ? smsRequest.getMessage() : getString(R.string.dear_customer_to_verify), getString(R.string.proceed), 0);

                            } else {
                                DialogUtils.showAlert(SimBinding.this, getString(R.string.oops), "A1-103 : " + getString(R.string.we_are_experiencing_a_technical_difficulty_please_reattempt_after_sometime), getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
                            }
                        }
                    } else {
                        Log.i("response_code", response.code() + " code");
                        DialogUtils.showAlert(context, getString(R.string.sim_bind_failed), "A1-104 : " + getString(R.string.we_are_experiencing_a_technical_difficulty_please_reattempt_after_sometime), getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.i("erroroncheckSImBinding", t.getMessage());

                    DialogUtils.dismissProgress();
                    DialogUtils.showAlert(context, getString(R.string.sim_bind_failed), "A1-111 : " + getString(R.string.we_are_experiencing_a_technical_difficulty_please_reattempt_after_sometime) + "...", getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
                }
            });
        } catch (Exception ignored) {
        }

    }

    /**
     * Asks for phone state, SMS and location together at start-up; onClick checks each of them
     * again before any request is made.
     */
    private void requestPermissions() {
        String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
        String SEND_SMS = Manifest.permission.SEND_SMS;
        String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
        String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
        String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
        String[] requiredPermissions = {PHONE_STATE, SEND_SMS, LOCATION, COARSE_LOCATION, FINE_LOCATION};
        int requestCode = 0;
        ActivityCompat.requestPermissions(this, requiredPermissions, requestCode);
    }

    // Re-checks the status reported by the SMS receivers after two seconds
    private void postSentCheck() {
        // The Handler binds to the looper of the calling thread, the main thread here, so the
        // check runs on the UI thread.
        new Handler().postDelayed(this::checkSentStatus, 2000);
    }

    private void postDeliveredCheck() {
        new Handler().postDelayed(this::checkDeliveredStatus, 2000);
    }

    /**
     * True only for a connected active network of mobile type; Wi-Fi, or no active network at all,
     * gives false and blocks Continue.
     */
    public boolean isMobileDataConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public void onDialogAction(String type) {
        Intent intent;
        // Both labels restart at SS; finishAffinity closes every activity of this affinity, not
        // just this one.
        if (type.equalsIgnoreCase(getString(R.string.reinitiate_the_process)) || type.equalsIgnoreCase(getString(R.string.retry_later))) {
            intent = new Intent(this, SS.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            finishAffinity();
        } else if (type.equalsIgnoreCase(getString(R.string.proceed))) {
            DialogUtils.showProgress(this);
            // The number was filled when the token response arrived; an empty one sends the user
            // back to SS instead of texting.
            if (!smsRequest.getVmn().isEmpty()) {
                sendVerificationSms();
            } else {
                intent = new Intent(this, SS.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                finishAffinity();
            }
        } else if (type.equalsIgnoreCase(getString(R.string.sim_selected))) {
            DialogUtils.showProgress(this.context);
            submitSimBinding();
        } else if (type.equalsIgnoreCase(getString(R.string.permission_settings))) {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI points the details screen at this app so the user can grant the
            // missing permissions.
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            settingsIntent.setData(uri);
            startActivity(settingsIntent);
        } else if (type.equalsIgnoreCase(getString(R.string.wifi_settings))) {
            // Re-enables Continue, which the Wi-Fi branch of onClick left disabled, and opens
            // Wi-Fi settings only while mobile data is still not the active network.
            this.shb.continueButton.setClickable(true);
            if (!isMobileDataConnected()) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (type.equalsIgnoreCase(getString(R.string.enable_location))) {
            AppUtils.checkLocationSettings(this, this);
        }

    }

    @Override
    public void onSmsSent(String sentMessage) {
        this.sentStatus = sentMessage;
    }

    @Override
    public void onSmsDelivered(String deliveredMessage) {
        this.deliveredStatus = deliveredMessage;
    }

    @Override
    public void onClick(View v) {
        // Disabled at once so repeated taps do not start overlapping submissions. It is re-enabled
        // by the Wi-Fi settings action, by updateSimUi and before the permission, SIM and location
        // alerts below.
        this.shb.continueButton.setClickable(false);
        if (v.getId() == R.id.continue_button) {
            // The gates run in this order: mobile data, GPS, permissions, then subscriptions; the
            // first that fails shows its alert and stops the flow.
            if (isMobileDataConnected()) {
                if (AppUtils.isGpsEnabled(this)) {

                    // Coarse location is the location permission checked here, along with SMS and
                    // phone state.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        this.shb.continueButton.setClickable(true);
                        // Keeps the next onStop, on the way to app settings, from marking the
                        // screen as left.
                        this.openingSettings = true;
                        DialogUtils.showActionAlert(this.context, getString(R.string.oops), "Registration needs Phone, SMS and Location permission, please provide the required permission and reinitiate the Application", getString(R.string.ok), R.drawable.ic_update_warning, getString(R.string.permission_settings));
                        return;
                    }
                    // Listing the active subscriptions needs READ_PHONE_STATE, which the check
                    // above has just confirmed.
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                    if (null != subscriptionManager) {
                        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                        // More than one active subscription lets the user choose. With exactly
                        // one, its id is saved and used for sending. With none there is no SIM to
                        // bind.
                        if (subscriptions == null || subscriptions.isEmpty()) {
                            this.shb.continueButton.setClickable(true);
                            DialogUtils.showAlert(this.context, getString(R.string.sim_card_not_detected), getString(R.string.please_insert_sim_card), getString(R.string.ok), R.drawable.ic_update_warning);
                        } else if (subscriptions.size() > 1) {
                            DialogUtils.showSimChooser(this, subscriptions);
                        } else {
                            // One SIM whose subscription id is 1 stores "1", which sendSms later
                            // parses back to pick that SIM's SmsManager.
                            PrefsHelper.saveSubscriptionId(this, String.valueOf(subscriptions.get(0).getSubscriptionId()));
                            DialogUtils.showProgress(this.context);
                            submitSimBinding();
                        }
                    } else {
                        // The alert offers app settings; Continue stays disabled on this path.
                        DialogUtils.showActionAlert(this.context, getString(R.string.oops), getString(R.string.somethingwrongnet4), getString(R.string.ok), R.drawable.ic_update_warning, getString(R.string.permission_settings));
                    }
                } else {
                    this.shb.continueButton.setClickable(true);
                    // The enable_location action hands over to AppUtils.checkLocationSettings.
                    DialogUtils.showActionAlert(this.context, getString(R.string.oops), "Please Enable location data to proceed", getString(R.string.ok), R.drawable.ic_update_warning, getString(R.string.enable_location));
                }
            } else {
                // Continue stays disabled on this path until the wifi_settings action turns it
                // back on.
                this.openingSettings = true;
                DialogUtils.showActionAlert(this.context, getString(R.string.oops), "Registration is not allowed on Wi-Fi, please change to mobile data to proceed", getString(R.string.ok), R.drawable.ic_update_warning, getString(R.string.wifi_settings));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
        this.shb = SimBindingBinding.inflate(getLayoutInflater());
        setContentView(shb.getRoot());

        // A missing token extra yields "null" after the space, since string concatenation turns a
        // null into that text.
        this.bearerToken = getString(R.string.bearer) + " " + getIntent().getStringExtra(getString(R.string.sim_binding_token));
        this.context = this;

        String rawToken = AppUtils.getRawToken(this);
        // Marks the binding as started before any step that can fail.
        PrefsHelper.setSimBindingStarted(this, true);

        try {
            // A failed encryption is swallowed and nothing new is stored.
            String encryptedToken = cipher.encrypt(rawToken, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
            PrefsHelper.saveEncryptedToken(context, encryptedToken);
        } catch (Exception ignored) {

        }

        updateSimUi();
        // The listeners are static fields, so the activity created most recently takes over the
        // status callbacks from any earlier one.
        SmsSentReceiver.listener = this::setSentStatus;
        sentReceiver = new SmsSentReceiver();
        SmsDeliveredReceiver.listener = this::setDeliveredStatus;
        deliveredReceiver = new SmsDeliveredReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.unregisterReceiver(sentReceiver);
            this.unregisterReceiver(deliveredReceiver);

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 the platform call accepts the export flag directly and keeps the receivers
        // not exported. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"), RECEIVER_NOT_EXPORTED);
            this.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"), RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
            this.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));
        }
        // Returning after the screen was left aborts the binding
        if (stoppedInBackground) {
            // Shown on every resume after any onStop but one on the way to the settings that an
            // alert of Continue opens, since the flag is only ever set to true.
            DialogUtils.showAlert(context, "", "A1-110 : " + getString(R.string.sim_binding_failed_on_back_press), getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
        }
        // Cleared after each resume so that a later stop counts as leaving the screen again.
        this.openingSettings = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set on every stop, including when another app or dialog covers the screen, but not on
        // the way to the settings an alert of Continue opened.
        if (!this.openingSettings) {
            this.stoppedInBackground = true;
        }
    }

}
