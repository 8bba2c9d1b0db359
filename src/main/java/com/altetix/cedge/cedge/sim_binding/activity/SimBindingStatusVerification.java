/*
 * Polls a server until it reports that this device's SIM binding is active, driving a progress bar
 * and then either opening RA or showing an error dialog. onCreate schedules the first poll after 5
 * s. Each verifyBinding call refreshes the stored encrypted location and posts the decrypted IMEI
 * and coordinates as an encrypted payload. Its Retrofit callback then finishes, reschedules itself
 * through the shared Handler, or gives up. attemptCount, progress and stopped are shared between
 * the polls, the callbacks and the lifecycle methods. Leaving the screen sets stopped, which
 * blocks the redirect and makes onResume show a failure dialog; onDestroy drops pending polls.
 */
package com.altetix.cedge.cedge.sim_binding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.altetix.cedge.cedge.activity.RA;
import com.altetix.cedge.cedge.activity.SS;
import com.altetix.mgb.mgb.R;

import java.util.HashMap;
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
import unnamed.UserSession;

public class SimBindingStatusVerification extends AppCompatActivity implements DialogActionListener {

    private Context context;
    private String headerToken;
    /**
     * Starts at 1 and is raised before each request is sent, so the first response sees 2 and the
     * limit of 3 allows three requests in all.
     */
    private int attemptCount = 1;
    private ProgressBar progressBar;
    private TextView verificationText;
    private final UserSession bindingState = new UserSession();
    /**
     * Shown on the next poll and then raised by 10, so the bar reads 50, 60 and 70 on the three
     * polls and 100 on success or failure.
     */
    private   int progress = 50;
    /**
     * Set in onStop and never cleared, so once the screen has gone to the background the redirect
     * is skipped and every later onResume shows the A1-109 dialog.
     */
    private boolean stopped = false;
    private  final  CryptoHelper cryptoHelper = new CryptoHelper();
    /**
     * Created with the activity on the main thread, so delayed polls and the redirect run on the
     * UI thread; onDestroy clears all of its pending callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_binding_status_screen);
        progressBar = findViewById(R.id.progress_bar_loading);
        verificationText = findViewById(R.id.verification_text);
        verificationText.setTextColor(getColor(R.color.black));
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        context = this;
        headerToken = getIntent().getStringExtra(getString(R.string.header_token));
        // Only the first check is scheduled here; later ones are scheduled from the response
        // callback.
        verifyAfterDelay(5000);
    }

    private void verifyBinding() {
        // The location result arrives on its own callback and is not awaited, so the request built
        // below does not wait for this fix.
        AppUtils.requestLocation(this, (isGranted, latitude, longitude) -> {
            if (isGranted) {
                try {
                    String strLatitude = cryptoHelper.encrypt(latitude,  cryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                    String strLongitude = cryptoHelper.encrypt(longitude,  cryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                    PrefsHelper.setEncryptedLatitude(this, strLatitude);
                    PrefsHelper.setEncryptedLongitude(this, strLongitude);

                } catch (Exception e) {
                    DialogUtils.showLocationError(this);
                    Log.e("Error", "Failed to encrypt and save location", e);
                }
            } else {
                DialogUtils.showLocationError(this);
            }
        });
        progressBar.setProgress(progress);
        progress = progress + 10;
        // Counted before the request goes out, so onResponse compares the already raised count
        // against the limit.
        attemptCount++;

        String strImei = "";
        String m_lat = "", m_long = "";
        try{
            // A value not yet decrypted when one of these calls throws stays an empty string, and
            // the request is still sent.
            strImei = cryptoHelper.decrypt(PrefsHelper.getImei(context),  cryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
            m_lat = cryptoHelper.decrypt(PrefsHelper.getLatitude(context),  cryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
            m_long = cryptoHelper.decrypt(PrefsHelper.getLongitude(context),  cryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
        }catch (Exception ignored){
        }
        ApiClient service = new ApiClient();
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.m_lat), m_lat);
        map.put(getString(R.string.m_long), m_long);
        map.put(getString(R.string.imei_number), strImei);
        String requestData = "";
        try {
            // If payload encryption fails, an empty body is posted.
            requestData = cryptoHelper.encryptPayload(new JSONObject(map).toString());
        } catch (Exception ignored) {
        }
        Map<String, String> headers = RequestHeaders.build("bindingStatus", context);
        Call<String> call = service.post(context, headers, requestData);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any code other than 200 ends polling with A1-107 and does not retry.
                if (response.code() == 200){
                    String body = response.body();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject element;
                    try {
                        // A body that fails to decrypt, or that parses to something other than a
                        // JSON object, ends polling with A1-107.
                        element = (JsonObject) jsonParser.parse(cryptoHelper.decryptPayload(body));
                    } catch (Exception e) {
                        showErrorDialog("A1-107 : ");
                        return;
                    }
                    // A missing status counts as not bound, and a missing mobileNumber becomes an
                    // empty string.
                    bindingState.setActive(element.get("status") != null && element.get("status").getAsBoolean());
                    bindingState.setMobileNumber(element.get("mobileNumber") != null ? element.get("mobileNumber").getAsString() : "");
                    if (bindingState.isActive()){
                        String mobileNumber = "";
                        // Bound with an empty number is not treated as success. It polls again
                        // after 3 s while attempts remain, as an unbound answer does, then gives up.
                        if(bindingState.getMobileNumber()!=null && !bindingState.getMobileNumber().isEmpty()){
                            progressBar.setProgress(100);
                            verificationText.setText(R.string.verification_complete);
                            verificationText.setTextColor(getColor(R.color.green));
                            try{
                                // If encryption fails, the empty string is stored as the mobile
                                // number and the redirect still happens.
                                mobileNumber = cryptoHelper.encrypt(bindingState.getMobileNumber(),  cryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            PrefsHelper.setMobileNumber(SimBindingStatusVerification.this,mobileNumber);
                            postRedirect();
                        }else if (attemptCount <= 3){
                            verifyAfterDelay(3000);
                        }else{
                            showErrorDialog("A1-106 : ");
                        }
                    }
                    // not bound yet: retry with a growing delay, then give up
                    else if (attemptCount <= 3) {
                        // The delays grow with each poll: the first response sees attemptCount 2
                        // and waits 10 s, the second sees 3 and waits 15 s, and the third sees 4
                        // and shows A1-106.
                        verifyAfterDelay(5000 * attemptCount);
                    } else {
                        showErrorDialog("A1-106 : ");
                    }
                }else {
                    showErrorDialog("A1-107 : ");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                showErrorDialog("A1-108 : ");
            }
        });
    }


    private void verifyAfterDelay(int ms) {
        // A poll can still run after the screen stops; onDestroy cancels what is pending.
        handler.postDelayed(this::verifyBinding, ms);
    }

    /**
     * Leaves the completed state on screen for 500 ms before moving on.
     */
    private void postRedirect() {
        handler.postDelayed(this::openNextScreen, 500);
    }

    private void openNextScreen() {
        // Skipped once the activity has been stopped; the user gets the A1-109 dialog from
        // onResume instead.
        if (!stopped) {
            Intent intent = new Intent(this, RA.class);
            startActivity(intent);
            finish();
            // finishAffinity also closes the activities below this one in the task, so going back
            // from RA does not return to the binding flow.
            finishAffinity();
        }
    }

    private void showErrorDialog(String message) {
        // Marks the screen as failed only when the views exist; the alert is shown either way.
        if (verificationText != null && progressBar != null) {
            verificationText.setText(R.string.verification_failed);
            verificationText.setTextColor(getColor(R.color.red));
            progressBar.setProgress(100);
        }
        // The message is the error code prefix followed by the generic text, for example "A1-106 :
        // " plus the advice to retry later.
        DialogUtils.showAlert(SimBindingStatusVerification.this,  getString(R.string.oops), message + getString(R.string.we_are_experiencing_a_technical_difficulty_please_reattempt_after_sometime), getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays false on the first resume after onCreate, because only onStop sets it.
        if(stopped){
            String message = "A1-109 : " + getString(R.string.sim_binding_failed_on_back_press);
            DialogUtils.showAlert(context,"", message, getString(R.string.reinitiate_the_process), R.drawable.ic_update_warning);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polls and the redirect. A request that is already in flight is not
        // cancelled, and its callback can still show a dialog.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDialogAction(String value) {
        // The reinitiate button restarts at SS, clearing any activities above SS if it is already
        // in the stack, and then also falls through to finishAffinity.
        if (value.equalsIgnoreCase(getString(R.string.reinitiate_the_process))){
            Intent intent = new Intent(this, SS.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if (!value.equalsIgnoreCase(getString(R.string.retry_later))){
            return;
        }
        finishAffinity();
    }
}
