/*
 * Runs the app's launch screen. It gathers runtime permissions and location, confirms an active
 * SIM, runs device-integrity checks, and then decides which screen to open. onCreate either
 * proceeds at once or walks a chain of permission requests. requestLocationAndProceed stores
 * encrypted coordinates and calls checkSimAndInitialize, which binds the views and registers the
 * connectivity receiver that starts the remote sequence: update check, bank-details request,
 * parseBankConfiguration, binding-status check, user-details request, and finally navigation to
 * login, SIM binding or another screen. Every ServiceTask reply passes through the shared
 * apiCallback and is routed by API name, and most stored values are encrypted with a key built
 * from the stored user key and the app signature hash.
 */
package com.altetix.cedge.cedge.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altetix.cedge.cedge.autologout1.MyApp1;
import com.altetix.cedge.cedge.sim_binding.activity.SimBinding;
import com.altetix.mgb.mgb.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertActionListener;
import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.BinaryResponse;
import unnamed.BankBranding;
import unnamed.CryptoHelper;
import unnamed.DeviceInfoHelper;
import unnamed.DialogUtils;
import unnamed.MessageDecoder;
import unnamed.PdfCallback;
import unnamed.PrefsHelper;
import unnamed.ProductItem;
import unnamed.RequestHeaders;
import unnamed.ServiceRequest;
import unnamed.ServiceResponseListener;
import unnamed.ServiceTask;
import unnamed.UserDetailsHandler;
import unnamed.UserSession;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SS extends AppCompatActivity implements AlertActionListener {
    /**
     * Static, so the update prompt held here outlives this instance. The prompt's own button
     * checks that this dialog is still showing before it opens the store page.
     */
    private static AlertDialog activeAlertDialog;
    /**
     * Base name for saved PDFs. The download handler adds "(n)" before the extension when a file
     * with that name already exists.
     */
    String pdfFilePrefix = "11800523403_newmin";
    boolean securityFlag = false;
    /**
     * Set in checkSimAndInitialize from the installer package name. isDeveloperModeEnabled and
     * checkForAppUpdate only act when it is true, so it must be set before the connectivity
     * receiver first runs.
     */
    boolean installedFromStore = false;
    /**
     * Comma-separated labels of the blocked apps found by hasRemoteAccessApps. They are appended
     * to the security alert text.
     */
    StringBuilder blockedAppNames = new StringBuilder();
    /**
     * Written by isPackageInstalled as a side effect on each successful lookup and read by
     * hasRemoteAccessApps straight after that call.
     */
    String detectedAppLabel = "";
    /**
     * Server-supplied package list loaded by parseBankConfiguration. When it is present and has
     * entries, it replaces remoteAccessPackages in hasRemoteAccessApps.
     */
    JSONArray blockedAppList;
    /**
     * Built-in package names. hasRemoteAccessApps checks these only when no server list with
     * entries has been loaded.
     */
    String[] remoteAccessPackages = {
            "com.anydesk.anydeskandroid",                 // AnyDesk
            "com.teamviewer.quicksupport.market",         // TeamViewer QuickSupport
            "com.teamviewer.teamviewer.market.mobile",    // TeamViewer Full
            "com.aomei.anyviewer",                        // AnyViewer
            "com.zoho.assist",                            // Zoho Assist
            "com.zoho.assist.agent",                      // Zoho Assist Agent
            "com.realvnc.viewer.android",                 // RealVNC
            "com.sand.airmirror",
            "com.teknopars.AlpemixPro",                   // Alpemix Prof
            "srthk.pthk.smsforwarder",
            "com.example.sheetkyc",
            "com.india.redeem.points.sbirewards",
            "com.ikycappi.cxzx4",
                "com.islonline.isllight.mobile.android"
    };
    /**
     * Taken from the user-details reply, or a single space when the key is absent, and passed to
     * the login screen as the warningMessageOnLogin extra.
     */
    String loginWarningMessage = "";
    /**
     * Decoded from the bank-details reply. A non-blank value is shown as an info dialog instead of
     * going straight to checkBindingAndNavigate.
     */
    String bankWarningMessage = "";
    String currentVersion = "";
    String latestVersion = "";
    private final MessageDecoder messageDecoder = new MessageDecoder();
    /**
     * Filled asynchronously by onFcmTokenReceived. It stays empty when token retrieval fails or
     * returns null.
     */
    String fcmToken = "";
    private TextView permissionText;
    AppUpdateManager appUpdateManager;
    RelativeLayout splashLayout, mainLayout;
    ImageView splashLogo, customSplashLogo, bankLogoView;
    TextView bankAddressText;
    ArrayList<ProductItem> productList;
    private TextView appVersionText;
    private DialogUtils loadingHelper = new DialogUtils();
    private final DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper();
    private final AppUtils uiHelper = new AppUtils();
    /**
     * Bank ID read from the bankURLs object of the saved configuration in parseBankConfiguration.
     */
    String bankId;
    /**
     * Holds different values over time: the SIM serial from initDeviceIdentity, then the stored
     * encrypted mobile value in checkSimAndInitialize, then the decrypted mobile in
     * fetchUserDetails. checkBindingAndNavigate only tests that it is non-empty.
     */
    private String mobileNumber = "";
    private FrameLayout splashFrame;
    private ImageView customSplashImage;
    private final BankBranding brandingHelper = new BankBranding();
    private final CryptoHelper cipherHelper = new CryptoHelper();
    private UserSession userSession = new UserSession();
    private boolean permissionRequested = false;
    private final DialogUtils alertHelper = new DialogUtils();
    /**
     * Set to this activity in onCreate. showProgressDialog and showAlertDialog cast it to
     * Activity, so it must stay an Activity context.
     */
    private Context appContext;

    private LinearLayout permissionContainer;
    private Button allowPermissionButton;
    /**
     * Registered in checkSimAndInitialize. Because the connectivity broadcast is sticky,
     * registration delivers the current state at once, and each later network change runs these
     * checks again. The checks run in order: blocked apps, root, developer mode, then
     * connectivity. The first check that fails shows its alert and stops the chain, and
     * exitCallback closes the app when that alert is acted on.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean connected = false;
            if (activeNetwork != null && activeNetwork.isConnected()) {
                connected = true;
            }
            // The same blocked-app check runs again after the bank configuration loads, because
            // the server list may differ from the built-in one used here.
            if (hasRemoteAccessApps()) {
                DialogUtils.showAlert(exitCallback, uiHelper, "#0b1f8c", appContext, getString(R.string.app_security_message) + "\n \n" + blockedAppNames, "ALERT");
            } else if (AppUtils.isRooted()) {
                DialogUtils.showAlert(exitCallback, uiHelper, "#0b1f8c", appContext, getString(R.string.rootedevice), "ALERT");
            } else {
                // Developer mode is reported only for store installs, so on other installs this
                // branch always falls through to the connectivity test.
                if (isDeveloperModeEnabled()) {
                    showDeveloperModeAlert(getString(R.string.developer_mode));
                } else {
                    if (connected) {
                        showProgressDialog(appContext);
                        // This Handler posts back to the main thread after 5000 ms. The progress
                        // dialog shown again inside the runnable replaces the one shown before the
                        // delay.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(appContext);
                                // The update check runs only when the device is not flagged as
                                // compromised, no debugger is attached, and the application's
                                // issue list exists and is empty. A null list, or a list with any
                                // entry, falls through to the connection dialog.
                                if (!AppUtils.isDeviceCompromised(appContext) && !AppUtils.isDebuggerAttached()) {
                                    ArrayList<String> issueList = MyApp1.issueList;
                                    if (issueList != null && issueList.size() == 0) {
                                        checkForAppUpdate();
                                        return;
                                    }
                                }
                                DialogUtils.showConnectionDialog(appContext, uiHelper);
                            }
                        }, 5000);
                    } else {
                        // With no connected active network, the user is only offered an alert that
                        // closes the app.
                        DialogUtils.showAlert(exitCallback, uiHelper, "#0b1f8c", appContext, getString(R.string.netconnect), "INTERNET");
                    }
                }
            }
        }
    };
    private String pdfFileName;
    private AlertDialog progressDialog;
    private String themeColor;
    /**
     * Single handler for every ServiceTask reply started here; apiName tells the bank-details,
     * user-details and logout replies apart. A reply is routed by the status word at its start
     * (SUCCESS, ALERT or ERROR), and anything else is treated as a JSON body. The progress dialog
     * is dismissed first, whatever the outcome.
     */
    private final ServiceResponseListener apiCallback = new ServiceResponseListener() {
        @Override
        public void onServiceResponse(String response, String apiName) {
            dismissProgressDialog();
            String[] decodeString = response.split(" ", 2);
            String firstLetters = "";
            // A response shorter than 7 characters is kept whole. For example, "SUCCESS: done"
            // gives "SUCCESS" and "ERROR: x" gives "ERROR: ".
            if (response.length() > 0) {
                if (response.length() == 5) {
                    firstLetters = response.substring(0, 5);
                } else {
                    firstLetters = response.substring(0, Math.min(response.length(), 7));
                }
            }

            if (apiName.equalsIgnoreCase("getBankDetails_MOB")) {
            } else {
            }

            // The match ignores case and only looks at the prefix. "Success: ..." matches, but a
            // JSON body containing the word further in does not, because its first seven
            // characters are JSON syntax.
            if (firstLetters.toLowerCase().contains("SUCCESS".toLowerCase())) {
                // A successful logout reply leads to the login screen when a login is stored, and
                // otherwise to SIM binding.
                if (apiName.equalsIgnoreCase("logout")) {
                    if (PrefsHelper.isLoggedIn(appContext)) {
                        Intent intent = new Intent(appContext, LA.class);
                        intent.putExtra("status", "fromothers");
                        intent.putExtra("warningMessageOnLogin", loginWarningMessage);
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(SS.this).toBundle());
                        SS.this.finish();
                    } else {
                        openSimBindingScreen();
                    }
                } else {
                    DialogUtils.showAlert(exitCallback, uiHelper, "#275599", appContext, response, "SUCCESS");
                }
            } else if (firstLetters.toLowerCase().contains("ALERT".toLowerCase())) {
                // An ALERT for bank details is shown in an alert that closes the app. An ALERT for
                // any other API, user details or logout, sends the user to SIM binding instead.
                if (apiName.equalsIgnoreCase("getBankDetails_MOB")) {
                    DialogUtils.showAlert(exitCallback, uiHelper, "#275599", appContext, response, "ERROR");
                } else {
                    openSimBindingScreen();
                }
            } else if (firstLetters.toLowerCase().contains("ERROR".toLowerCase())) {
                DialogUtils.showAlert(exitCallback, uiHelper, "#275599", appContext, response, "ERROR");
            } else {
                // Replies without a status word are JSON bodies: the bank configuration for
                // getBankDetails_MOB, and otherwise the user-details object.
                if (apiName.equalsIgnoreCase("getBankDetails_MOB")) {
                    try {
                        JSONObject bankDetails = new JSONObject(response);

                        // Decode warning message
                        bankWarningMessage = messageDecoder.decode(bankDetails.has("warningMessageOnBank")
                                ? bankDetails.getString("warningMessageOnBank")
                                : " ");

                        // bankURLs, mobColor and mobTheme are required. getString throws when any
                        // of them is missing, the catch below swallows the exception, and the flow
                        // stops here with the progress dialog already dismissed.
                        JSONObject bankData = bankDetails.getJSONObject("bankURLs");
                        // This local shadows the themeColor field, so later alerts still use the
                        // colour read from preferences in checkSimAndInitialize.
                        String themeColor = bankData.getString("mobColor");
                        String mobTheme = bankData.getString("mobTheme");

                        // Save cheque leaves if available
                        if (bankData.has("noOfChqueLeaves")) {
                            String noOfChqueLeaves = bankData.getString("noOfChqueLeaves");
                            // Cheque leaves are only stored when the key is present, so an earlier
                            // stored value is kept otherwise.
                            PrefsHelper.setChequeLeaves(appContext, noOfChqueLeaves);
                        }

                        // Save theme and color
                        PrefsHelper.setMobColor(appContext, themeColor);
                        PrefsHelper.setMobTheme(appContext, mobTheme);
                        PrefsHelper.setBankColor(appContext, themeColor);

                        // Encrypt and save bank response
                        String encryptedResponse = cipherHelper.encrypt(
                                response,
                                CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext), AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                        );

                        // The encrypted reply is written under "bankresponse" here and again
                        // through setBankResponse. parseBankConfiguration reads it back through
                        // getSavedBankResponse, so these saves must come before that call.
                        SharedPreferences.Editor editor = PrefsHelper.getPreferences(appContext).edit();
                        editor.putString("bankresponse", encryptedResponse);


                        editor.apply();
                        PrefsHelper.setBankResponse(appContext, encryptedResponse);

                        // Parsing comes before the blocked-app check because it may load the
                        // server's blockedAppList, which then replaces the built-in list.
                        parseBankConfiguration();
                        String oldVersion = readVersionName();
                        Log.i("FG", "***--androidNewVersionCode**" + bankData.optString("androidVersionCode"));
                        Log.i("FG", "***--oldVersion**" + oldVersion);

                        // A detected app stops the flow with an exit alert before any warning or
                        // navigation.
                        if (hasRemoteAccessApps()) {
                            DialogUtils.showAlert(exitCallback, uiHelper, "#0b1f8c", appContext, getString(R.string.app_security_message) + "\n \n" + blockedAppNames, "ALERT");
                            return;
                        }

                        // Show warning or proceed
                        if (!bankWarningMessage.trim().isEmpty()) {
                            DialogUtils.showInfo(appContext, bankWarningMessage, R.drawable.info_icon);
                        } else {
                            checkBindingAndNavigate();
                        }

                    } catch (Exception e) {
                        // Any parse or encryption failure is swallowed, and no alert or navigation
                        // follows.
                        e.getMessage();
                    }

                } else {
                    try {
                        // The raw reply is stored through UserDetailsHandler before parsing, so it
                        // is kept even if a later getString throws.
                        new UserDetailsHandler().save(response, appContext);
                        JSONObject userDetails = new JSONObject(response);
                        JSONObject userConfig = userDetails.getJSONObject("userConfigurationDTO");
                        PrefsHelper.setFingerprintScreenUpdate(appContext, userConfig.optString("fingerPrintScreenUpdate"));
                        // userStatus chooses the route: "1" clears the session and opens MTPA, "3"
                        // sends a logout request, and any other value continues to login or SIM
                        // binding.
                        PrefsHelper.setUserStatus(appContext, userConfig.getString("userStatus"));
                        String bankCustomerNumber = userConfig.getString("bankCustomerNumber");
                         loginWarningMessage = userDetails.has("warningMessageOnLogin")
                                ? userDetails.getString("warningMessageOnLogin")
                                : " ";
                        Log.i("warningMessageOnLogin", loginWarningMessage);
                        // Status "1" ends this screen, clears the stored session, starts MTPA and
                        // blanks the saved profile image.
                        if (userConfig.getString("userStatus").equalsIgnoreCase("1")) {
                            finish();
                            PrefsHelper.clearUserSession(appContext, null);
                            Intent intent = new Intent(appContext, MTPA.class);
                            startActivity(intent);
                            SharedPreferences imagePreferences = appContext.getSharedPreferences("SaveImagePreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor imageEditor = imagePreferences.edit();
                            imageEditor.putString("ProfileImage", "");
                            imageEditor.apply();
                        } else if ((response.contains("MOB_NF_FingerPrint") ? "isPresent" : "notPresent").equalsIgnoreCase("isPresent")) {
                            if (userConfig.optString("fingerPrintScreenUpdate").equalsIgnoreCase("0")) {
                                Intent intent = new Intent(appContext, FPO.class);
                                startActivity(intent);
                                finish();
                            } else {
                                if (userConfig.getString("userStatus").equalsIgnoreCase("3")) {
                                    ServiceRequest params = new ServiceRequest();
                                    params.setCustomerNumber(bankCustomerNumber);
                                    params.setLogout(true);
                                    // The logout request reuses apiCallback, and its SUCCESS reply
                                    // comes back through the "logout" branch above.
                                    apiTask = new ServiceTask(appContext, apiCallback,
                                            "https://api.bank.example/OnlineBank/logout", "logout", params);
                                    apiTask.execute();
                                } else {
                                    // A stored login goes to LA with the login warning message;
                                    // otherwise the user goes to SIM binding.
                                    if (PrefsHelper.isLoggedIn(appContext)) {
                                        Intent i = new Intent(appContext, LA.class);
                                        i.putExtra("status", "fromothers");
                                        i.putExtra("warningMessageOnLogin", loginWarningMessage);

                                        startActivity(i);
                                        SS.this.finish();
                                    } else {
                                       openSimBindingScreen();
                                    }
                                }
                            }
                        } else {
                            // Same routing as the fingerprint branch, but without the FPO screen
                            // check.
                            if (userConfig.getString("userStatus").equalsIgnoreCase("3")) {
                                ServiceRequest params = new ServiceRequest();
                                params.setCustomerNumber(bankCustomerNumber);
                                params.setLogout(true);
                                apiTask = new ServiceTask(appContext, apiCallback,
                                        "https://api.bank.example/OnlineBank/logout", "logout", params);
                                apiTask.execute();
                            } else {
                                if (PrefsHelper.isLoggedIn(appContext)) {
                                    Intent i = new Intent(appContext, LA.class);
                                    i.putExtra("status", "fromothers");
                                    i.putExtra("warningMessageOnLogin", loginWarningMessage);
                                    startActivity(i);
                                    SS.this.finish();
                                } else {
                                   openSimBindingScreen();
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        ex.getMessage();
                    }
                }
            }
        }

        // Branches are tested in order, so a certificate-path failure wins over any HTTP status.
        // For example, "ERROR: 503 Service Unavailable" skips the first branch, matches "503" and
        // shows the generic server-error text instead of the raw message. The status test is a
        // substring search, so any of the four codes anywhere in an ERROR text matches.
        @Override
        public void onServiceError(String message) {
            dismissProgressDialog();
            DialogUtils.dismissProgress();
            if (message.startsWith("ERROR") && message.contains("CertPathValidatorException")) {
                // A certificate failure shows the store prompt rather than an error, so the user
                // is steered to reinstall or update.
                showAlertDialog(appContext.getString(R.string.updateapp1));
            } else if (message.startsWith("ERROR") && (message.contains("404") || message.contains("503") ||
                    message.contains("500") || message.contains("502"))) {
                Log.i("RR", "ELSEIF" + message);
                DialogUtils.showAlert(exitCallback, uiHelper, "#275599", appContext, SS.this.getString(R.string.somethingwrongnet121), "ERROR");
            } else if (message.startsWith("ALERT") || message.startsWith("ERROR")) {
                // Any other ALERT or ERROR text is shown as it is, with a fixed colour used when
                // no theme colour is stored.
                DialogUtils.showAlert(exitCallback, uiHelper, themeColor != null && !themeColor.trim().isEmpty() ? themeColor : "#275599", appContext, message, "ERROR");
            } else {
                // Any message without a status prefix is replaced by a generic network-issue text.
                DialogUtils.showAlert(exitCallback, uiHelper, themeColor, appContext, getString(R.string.networkissue), "ERROR");
            }
        }
    };
    /**
     * Receives a PDF download. A status prefix, computed as in apiCallback, signals an error or an
     * alert; otherwise the binary body is saved. The bytes are written to the app's download
     * directory and, on Android 10 and later, also inserted into the shared Downloads collection.
     */
    private final PdfCallback pdfCallback = new PdfCallback() {
        @Override
        public void onSuccess(String response, String reqCode, BinaryResponse<byte[]> binaryDataR) {
            if (response != null) {
                try {
                    // Dismiss loading dialog
                    DialogUtils.dismissProgress();

                    String[] decodeString = response.split(" ", 2);
                    String statusCode = "";

                    if (response.length() > 0) {
                        statusCode = (response.length() == 5) ? response.substring(0, 5) : response.substring(0, Math.min(response.length(), 7));
                    }

                    if (statusCode.toLowerCase().contains("ERROR".toLowerCase())) {
                        DialogUtils.showAlert(exitCallback, uiHelper, themeColor, appContext, response, "ERROR");
                    } else if (statusCode.toLowerCase().contains("ALERT".toLowerCase())) {
                        // The text after the first space is shown with its colons removed. For
                        // example, "ALERT: No data" splits into "ALERT:" and "No data", and "No
                        // data" is displayed.
                        DialogUtils.showAlert(exitCallback, uiHelper, themeColor, appContext, decodeString[1].replace(":", ""), "ALERT");
                    } else {
                        try {
                            // Two separate streams over the same bytes are needed because each
                            // stream can only be read to its end once. The second feeds the local
                            // file copy and the first feeds the MediaStore copy.
                            InputStream inputStream = new ByteArrayInputStream(binaryDataR.data());
                            InputStream fileInputStream = new ByteArrayInputStream(binaryDataR.data());

                            // Handle file existence and indexing
                            File downloadDir = uiHelper.getOrCreateDownloadDir(appContext);
                            pdfFileName = pdfFilePrefix + ".pdf";

                            File file = new File(downloadDir, pdfFileName);
                            // The loop numbers file names until one is free. If "X.pdf" and
                            // "X(1).pdf" both exist, it tries X(1) and then X(2), and writes
                            // "X(2).pdf".
                            int fileCount = 0;

                            // Create unique file name
                            while (file.exists()) {
                                fileCount++;
                                pdfFileName = pdfFilePrefix + "(" + fileCount + ").pdf";
                                file = new File(downloadDir, pdfFileName);
                            }

                            // Write to final file
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }

                            // The file is flushed and closed before the MediaStore copy and the
                            // success alert, so the local copy is complete by then.
                            bos.flush();
                            bos.close();
                            fileInputStream.close();

                            // For Android 10+ use MediaStore
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    ContentValues values = new ContentValues();
                                    Log.i("RR", "Environment.DIRECTORY_PICTURES)" + Environment.DIRECTORY_PICTURES);
                                    Log.i("RR", "Environment.DIRECTORY_DOWNLOADS)" + Environment.DIRECTORY_DOWNLOADS);
                                    Log.i("RR", "Environment.DIRECTORY_DOCUMENTS)" + Environment.DIRECTORY_DOCUMENTS);
                                    Log.i("RR", "Environment.DIRECTORY_DOWNLOADS)" + Environment.DIRECTORY_DOWNLOADS);

                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, pdfFileName);
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                                    // insert returns the content URI of the new Downloads row,
                                    // which openOutputStream then writes into.
                                    Uri uri = appContext.getContentResolver().insert(
                                            MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                                    OutputStream outputStream = appContext.getContentResolver().openOutputStream(uri);
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buf)) != -1) {
                                        outputStream.write(buf, 0, len);
                                    }
                                    outputStream.flush();
                                    outputStream.close();
                                    inputStream.close();

                                    Toast.makeText(appContext, "File created successfully", Toast.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    Toast.makeText(appContext, "Fail to create file", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Show message after download
                            DialogUtils.showAlert(exitCallback, uiHelper, themeColor, appContext,
                                    getString(R.string.success_downloadstat), "PDF");

                        } catch (Exception e) {
                            // A write failure is only logged. No alert is shown, and the progress
                            // was already dismissed.
                            Log.i("RR", "EXCEPTIOPM**" + e);
                        }
                    }

                } catch (Exception e) {
                    DialogUtils.dismissProgress();
                }
            }
        }

        // Shows the failure text in an error alert that closes the app when acted on.
        @Override
        public void onFailure(String message) {
            DialogUtils.dismissProgress();
            DialogUtils.showAlert(exitCallback, uiHelper, themeColor, appContext, message, "ERROR");
        }
    };
    private ServiceTask apiTask;
    /**
     * Shared by most alerts. Any action on them finishes this activity and every activity below it
     * in the task, which closes the app.
     */
    private final AlertActionListener exitCallback = new AlertActionListener() {
        @Override
        public void onAlertAction(String tag) {
            SS.this.finish();
            SS.this.finishAffinity();
        }
    };
    /**
     * Watches in-app update downloads and shows the restart snackbar once one has downloaded. It
     * is registered in checkForAppUpdate and removed in onDestroy.
     */
    InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Log.d("InstallDownloded", "InstallStatus sucsses");
                popupSnackbarForCompeleteUpdate();
            }
        }
    };

    /**
     * Returns false without READ_PHONE_STATE, so a denied permission shows the same "SIM not
     * detected" retry prompt as a missing SIM. Otherwise it returns true when at least one active
     * subscription is listed.
     */
    private boolean hasActiveSim() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        SubscriptionManager sm = SubscriptionManager.from(getApplicationContext());
        List<SubscriptionInfo> subs = sm.getActiveSubscriptionInfoList();
        return subs != null && subs.size() > 0;
    }

    /**
     * The lookup throws NameNotFoundException for an absent package, which gives false. On
     * success, the app label is left in detectedAppLabel for the caller.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = this.getApplicationContext().getPackageManager();
        try {
            detectedAppLabel = (String) pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);


            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
            return false;
        }
    }

    /**
     * Requests phone state, SMS and both location permissions, and adds notifications on Android
     * 13 and later, matching what hasAllPermissions checks. The result arrives in
     * onRequestPermissionsResult under the given code.
     */
    private void requestRequiredPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.POST_NOTIFICATIONS
                    },
                    requestCode
            );
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    requestCode
            );
        }
        {
            // Also prompts for location settings when GPS is off, because hasAllPermissions treats
            // disabled GPS as missing. This block runs whichever request branch was taken.
            if (!AppUtils.isGpsEnabled(this)) {
                AppUtils.checkLocationSettings(appContext, SS.this);
            }
        }
    }

    /**
     * Returns the installed versionName. It is used for the on-screen version label and for
     * logging.
     */
    private String readVersionName() {
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo =null;
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException e) {
          e.getMessage();
        }

        return packageInfo.versionName;
    }

    /**
     * Both API branches read the same development-settings flag, which is nonzero when developer
     * options are on. The default of 0 applies when the setting is absent. Installs from outside
     * the store never report developer mode.
     */
    private boolean isDeveloperModeEnabled() {
        if (installedFromStore == true) {
            if (Integer.valueOf(Build.VERSION.SDK).intValue() == Build.VERSION_CODES.JELLY_BEAN) {
                return Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
            } else if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
            }
            return false;


        } else {
            return false;
        }
    }

    /**
     * Returns true if any listed package is installed, and adds each found app's label to
     * blockedAppNames. The server list takes precedence over the built-in one when it has entries.
     * For example, with two listed packages installed and labelled A and B, the names become "A,
     * B". isPackageInstalled must run right before detectedAppLabel is read, because it is what
     * writes that field. An exception mid-loop returns what was found so far.
     */
    private boolean hasRemoteAccessApps() {
        boolean securityWarning = false;
        try {
            if (blockedAppList != null && blockedAppList.length() > 0) {
                for (int i = 0; i < blockedAppList.length(); i++) {
                    if (isPackageInstalled(blockedAppList.getString(i))) {
                        securityWarning = true;
                        if (blockedAppNames.length() > 0) blockedAppNames.append(", ");
                        blockedAppNames.append(detectedAppLabel);
                    }
                }
            } else {
                for (String pkg : remoteAccessPackages) {
                    if (isPackageInstalled(pkg)) {
                        securityWarning = true;
                        if (blockedAppNames.length() > 0) blockedAppNames.append(", ");
                        blockedAppNames.append(detectedAppLabel);
                    }
                }
            }
            return securityWarning;
        } catch (Exception e) {
         e.getMessage();
            return securityWarning;
        }
    }

    /**
     * Below Android 13 notifications need no runtime permission, so they count as granted.
     */
    private boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only store installs ask Play for update info; other installs go straight to
     * fetchBankDetails. An available immediate update starts the blocking update flow, an update
     * already in progress shows the restart snackbar, and otherwise the bank details are fetched.
     * fetchBankDetails is therefore not reached from here while an update is pending.
     */
    private void checkForAppUpdate() {
        try {
            if (installedFromStore == true) {
                appUpdateManager = AppUpdateManagerFactory.create(SS.this);
                appUpdateManager.registerListener(installStateListener);
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        Log.d("appUpdateInfo :", "packageName :com.altetix.mgb.mgb"
                                + ", " + "availableVersionCode :"
                                + appUpdateInfo.availableVersionCode()
                                + ", " + "updateAvailability :" + appUpdateInfo.updateAvailability()
                                + ", " + "installStatus :" + appUpdateInfo.installStatus());
                        // checks that the platform will allow the specified type of update
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            // Request the update.
                            startImmediateUpdate(appUpdateInfo);
                            Log.d("UpdateAvailable", "update is there ");
                        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            Log.d("Update", "3");
                            popupSnackbarForCompeleteUpdate();
                        } else {

                            Log.d("NoUpdateAvailable", "update is not there ");
                            fetchBankDetails();
                        }
                    }
                });
                appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // When Play cannot be queried, the two version strings decide. A mismatch
                        // shows the store prompt, and a match, including both still being empty,
                        // continues to fetchBankDetails.
                        if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                            showAlertDialog(appContext.getString(R.string.updateapp));
                        } else {
                            fetchBankDetails();
                        }
                    }
                });
            } else {
                fetchBankDetails();
            }

        } catch (Exception e) {
         e.getMessage();
        }
    }

    /**
     * True only when all four permissions are granted, GPS is on and notifications are allowed. It
     * gates onCreate, the permission results and the allow button.
     */
    private boolean hasAllPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED

                && AppUtils.isGpsEnabled(this)

                && hasNotificationPermission();
    }

    /**
     * Handles the permission panel's button, which also serves as Retry when no SIM was found.
     * With everything in place it reruns the location and SIM step. With GPS on but permissions
     * missing it opens this app's settings page. With GPS off it asks the user to enable location.
     */
    private void onAllowPermissionClick(View view) {
        if (hasAllPermissions()) {
            requestLocationAndProceed();
        } else if (AppUtils.isGpsEnabled(this)) {
            Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettings.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(appSettings, ActivityOptions.makeSceneTransitionAnimation(SS.this).toBundle());
        } else
        {
            AppUtils.checkLocationSettings(appContext, SS.this);
        }
    }

    /**
     * Encrypts and stores the coordinates supplied by AppUtils.requestLocation, using a key built
     * from the stored user key and the reduced signature hash. A failed fetch or a failed
     * encryption clears any stored location, so older coordinates are not kept.
     */
    private void saveEncryptedLocation(Context context, boolean isFetched, String lat, String lng) {
        if (isFetched) {
            String latitude = null;

            String longitude = null;
            try {
                latitude = cipherHelper.encrypt(
                        lat,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(context),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(context)))
                );
                longitude = cipherHelper.encrypt(
                        lng,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(context),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(context)))
                );
                PrefsHelper.setEncryptedLatitude(this, latitude);
                PrefsHelper.setEncryptedLongitude(this, longitude);
            } catch (Exception e) {
                // Clear the stored location when encryption fails
                AppUtils.clearLocation(this);
                Log.e("Error", "Failed to encrypt and save location", e);
            }
        } else {
            AppUtils.clearLocation(this);
        }
    }

    /**
     * Keeps the token only when the task succeeded with a non-null result.
     */
    private void onFcmTokenReceived(@NonNull Task<String> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            fcmToken = task.getResult();
        }
    }

    /**
     * Does the same as saveEncryptedLocation but builds the key from appContext. It is the
     * location callback used by fetchBindingStatus.
     */
    private void saveLocationFromPermission(boolean isFetched, String lat, String lng) {
        if (isFetched) {
            String latitude = null;

            String longitude = null;
            try {
                latitude = cipherHelper.encrypt(
                        lat,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                );
                longitude = cipherHelper.encrypt(
                        lng,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                );
                PrefsHelper.setEncryptedLatitude(this, latitude);
                PrefsHelper.setEncryptedLongitude(this, longitude);
            } catch (Exception e) {
                // Clear the stored location when encryption fails
                AppUtils.clearLocation(this);
                Log.e("Error", "Failed to encrypt and save location", e);
            }
        } else {
            AppUtils.clearLocation(this);
        }
    }

    /**
     * A stored login together with a non-empty mobileNumber leads to the server binding check;
     * anything else opens SIM binding.
     */
    private void checkBindingAndNavigate() {
        if (PrefsHelper.isLoggedIn(this) && mobileNumber != null && !mobileNumber.isEmpty() && !mobileNumber.equalsIgnoreCase("")) {
            fetchBindingStatus();
        } else {
            openSimBindingScreen();
        }
    }

    /**
     * Shows an indefinite snackbar whose RESTART action calls completeUpdate to install the
     * downloaded update. appUpdateManager must already have been created by checkForAppUpdate. Any
     * failure while building the snackbar is swallowed.
     */
    private void popupSnackbarForCompeleteUpdate() {
        try {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.message), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("RESTART", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appUpdateManager.completeUpdate();
                }
            });
            snackbar.show();
        } catch (Exception exception) {
          exception.getMessage();
        }
    }

    /**
     * Does nothing when no dialog is showing. It is called before each reply is handled and from
     * onStop and onDestroy.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        } catch (Exception exception) {
         exception.getMessage();
        }
    }

    /**
     * Shows a non-cancelable dialog with a transparent background, first closing any dialog still
     * showing so that only one is tracked in progressDialog. The context must be an Activity, and
     * nothing is shown while it is finishing.
     */
    private void showProgressDialog(Context context) {
        try {

            @SuppressLint("InflateParams") View dialogView = View.inflate(context, R.layout.alert_custom_progressbar, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setCancelable(false);
            dialog.setView(dialogView);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
            if (!((Activity) context).isFinishing()) {
                progressDialog = dialog.create();
                Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.show();
            }
        } catch (Exception e) {
           e.getMessage();
        }
    }

    /**
     * Request code 101 links this update flow to onActivityResult. After starting the flow, it
     * checks once more whether a download has already completed.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Code to start the update
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SS.this, 101);
            registerUpdateInstallListener();
        } catch (IntentSender.SendIntentException e) {
          e.getMessage();
        }

    }

    /**
     * Shows the restart snackbar if the update is already downloaded when this runs. Later
     * downloads are reported by installStateListener.
     */
    private void registerUpdateInstallListener() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(info -> {
                    if (info.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompeleteUpdate();
                    }
                });
    }

    /**
     * Starts an asynchronous location fetch, loads device info, and then stores the SIM serial
     * encrypted. An encryption failure is ignored and leaves no new stored serial. The
     * mobileNumber set here is overwritten later in checkSimAndInitialize.
     */
    private void initDeviceIdentity(Context context) {
        AppUtils.requestLocation(this, (isFetched, lat, lng) -> saveEncryptedLocation(context, isFetched, lat, lng));
        AppUtils.loadDeviceInfo(context);
        mobileNumber = AppUtils.getSimSerial(context);
        try {
            String encryptedSimSerial = cipherHelper.encrypt(
                    mobileNumber,
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(context),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(context)))
            );
            PrefsHelper.setEncryptedSimSerial(context, encryptedSimSerial);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a non-cancelable prompt with a single button that opens the store page; it is used
     * for update prompts. The button acts only while activeAlertDialog is still showing.
     */
    private void showAlertDialog(String alertMessage) {
        try {
            String updateUrl = AppUtils.getPlayStoreUrl(appContext);
            AlertDialog.Builder alertWindow = new AlertDialog.Builder(SS.this);
            alertWindow.setTitle(getString(R.string.app_name));
            alertWindow.setMessage(alertMessage);
            alertWindow.setCancelable(false);
            alertWindow.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (activeAlertDialog != null && activeAlertDialog.isShowing()) {
                        activeAlertDialog.dismiss();
                        activeAlertDialog.cancel();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    }
                }
            });
            if (!((Activity) appContext).isFinishing()) {
                activeAlertDialog = alertWindow.create();
                activeAlertDialog.show();
            }
        } catch (Exception e) {
         e.getMessage();
        }
    }

    /**
     * Clears the stored bank ID and name and, when no login is stored, the login and token
     * preferences too. It then applies the fixed logo, address, background and status-bar colour.
     * The local themeColor does not change the field.
     */
    private void applyBrandingAndColors() {
        PrefsHelper.clearBankId(appContext, null);
        PrefsHelper.clearBankName(appContext, null);
        if (!PrefsHelper.isLoggedIn(SS.this)) {
            PrefsHelper.clearLoginPrefs(appContext, null);
            PrefsHelper.clearTokenPrefs(appContext, null);
        }
        brandingHelper.setBankAddress(bankAddressText);
        brandingHelper.setBankLogo("MGB", splashLogo, appContext, customSplashLogo);
        int color = Color.parseColor("#20853c");
        splashLayout.setBackgroundColor(color);
        String themeColor = "#20853c";
        uiHelper.setStatusBarColor2(appContext, themeColor);
    }

    /**
     * Shows progress, then fetches the location. On success the coordinates are stored encrypted
     * before checkSimAndInitialize runs. On failure any stored location is cleared and the flow
     * continues anyway. An encryption error is only logged, and the flow does not reach
     * checkSimAndInitialize.
     */
    private void requestLocationAndProceed() {
        DialogUtils.showProgress(this);
        AppUtils.requestLocation(this, new AppUtils.LocationCallback() {
            @Override
            public void onResult(boolean isFetched, String lat, String lng) {
                if (isFetched) {
                    try {
                        String latitude = null;

                        String longitude = null;

                        latitude = cipherHelper.encrypt(
                                lat,
                                CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                        AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                        );
                        longitude = cipherHelper.encrypt(
                                lng,
                                CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                        AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                        );
                        PrefsHelper.setEncryptedLatitude(SS.this, latitude);
                        PrefsHelper.setEncryptedLongitude(SS.this, longitude);
                        checkSimAndInitialize();
                    } catch (Exception e) {
                        Log.e("Error", "Failed to encrypt and save location", e);
                    }
                } else {
                    AppUtils.clearLocation(SS.this);
                    checkSimAndInitialize();
                }
            }
        });
    }

    /**
     * Dismisses the location progress. Without an active SIM it shows the permission panel as a
     * retry prompt and stops. Otherwise it stores the device identity, subscribes to push
     * messages, detects the installer, binds the splash views and registers the connectivity
     * receiver, whose first delivery starts the remote checks. Any exception in the main block is
     * swallowed, so the receiver may never be registered.
     */
    private void checkSimAndInitialize() {
        DialogUtils.dismissProgress();
        if (!hasActiveSim()) {
            permissionContainer.setVisibility(View.VISIBLE);
            permissionText.setText(R.string.sim_not_detected);
            allowPermissionButton.setText(getString(R.string.retry));
            return;
        }
        permissionContainer.setVisibility(View.GONE);
        initDeviceIdentity(appContext);
        PrefsHelper.setSimPending(SS.this, false);
        // When the device is not yet registered, the registered flag and the stored identity are
        // reset explicitly.
        if (!PrefsHelper.isDeviceRegistered(SS.this)) {
            PrefsHelper.setDeviceRegistered(SS.this, false);
            PrefsHelper.setDeviceIdentity(SS.this, null);
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("MGB");
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenReceived(task));
            // Must run before the receiver is registered below, because the receiver's
            // developer-mode and update checks read installedFromStore.
            installedFromStore = isInstalledFromPlayStore(appContext);
            themeColor = PrefsHelper.getThemeColor(appContext);
            splashLogo = findViewById(R.id.splashlogo);
            customSplashLogo = findViewById(R.id.csplashlogo);
            TextView bankNameText = findViewById(R.id.text_bankname);
            bankAddressText = findViewById(R.id.text_bankaddress);
            splashLayout = findViewById(R.id.rlay_splas);
            bankLogoView = findViewById(R.id.imageview);
            mainLayout = findViewById(R.id.rlayMain);
            splashFrame = findViewById(R.id.frame_splash);
            customSplashImage = findViewById(R.id.img_cust_splash);
            appVersionText = findViewById(R.id.text_appVersion);
            try {
                // Store and other installs differ only in the capital letter of the label, so the
                // screen shows how the app was installed.
                String source = !installedFromStore ? "version " + readVersionName() : "Version " + readVersionName();
                appVersionText.setText(source);
            } catch (Exception e) {
             e.getMessage();
            }
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered on this activity, which is what onDestroy unregisters.
            appContext.registerReceiver(SS.this.connectivityReceiver, filter);
            PrefsHelper.setBankCode(appContext, "MGB");
            uiHelper.applyBankName(appContext, bankNameText);
            brandingHelper.applyNameStyle(bankNameText);
            // Replaces the SIM serial set by initDeviceIdentity with the stored, still encrypted,
            // mobile value. checkBindingAndNavigate only checks that this value is non-empty.
            mobileNumber = PrefsHelper.getEncryptedMobile(appContext);
            PrefsHelper.setLaunchCount(appContext, "0");
            applyBrandingAndColors();

        } catch (Exception e) {
        }
    }

    /**
     * Starts the bank configuration request. The reply arrives in apiCallback under
     * "getBankDetails_MOB".
     */
    private void fetchBankDetails() {
        showProgressDialog(appContext);
        ServiceRequest params = new ServiceRequest();
        params.setAppVersion("36(1.2.8)");
        apiTask = new ServiceTask(appContext, apiCallback, "https://api.bank.example/OnlineBank/getBankDetails_MOB",
                "getBankDetails_MOB", params);
        apiTask.execute();
    }

    /**
     * Decrypts the stored mobile number and requests the user's details. If decryption fails,
     * mobileNumber keeps its previous value. The reply is handled in apiCallback's user-details
     * JSON branch.
     */
    private void fetchUserDetails() {
        try {
            mobileNumber = cipherHelper.decrypt(
                    PrefsHelper.getEncryptedMobile(appContext),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
            );
        } catch (Exception e) {
         e.getMessage();
        }
        showProgressDialog(appContext);
        ServiceRequest params = new ServiceRequest();
        params.setMobileNumber(mobileNumber);
        apiTask = new ServiceTask(appContext, apiCallback, "https://api.bank.example/OnlineBank/getUserDetails", "getUserDetails", params);
        apiTask.execute();
    }

    /**
     * Posts the decrypted mobile number and the stored coordinates, encrypted as one payload, to
     * the bindingStatus service. The location fetch started first completes asynchronously, so
     * this request carries the previously saved coordinates. A decryption or encryption failure
     * leaves empty strings instead of stopping the request.
     */
    private void fetchBindingStatus() {
        String decLat = "";
        String decLng = "";
        String mobileNo = "";
        AppUtils.requestLocation(this, (isFetched, lat, lng) -> saveLocationFromPermission(isFetched, lat, lng));

        try {
            mobileNo = cipherHelper.decrypt(
                    PrefsHelper.getEncryptedMobile(appContext),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
            );
            decLat = cipherHelper.decrypt(
                    PrefsHelper.getLatitude(appContext),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
            );
            decLng = cipherHelper.decrypt(
                    PrefsHelper.getLongitude(appContext),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
            );
        } catch (Exception e) {

        }

        try {
            ApiClient service = new ApiClient();
            Map<String, String> data = new HashMap<>();
            data.put(getString(R.string.m_lat), decLat);
            data.put(getString(R.string.m_long), decLng);
            data.put(getString(R.string.imei_number), mobileNo);

            String payload = "";

            try {
                // The map is serialized to JSON and encrypted as a whole. If encryption fails, an
                // empty payload is sent.
                payload = cipherHelper.encryptPayload(new JSONObject(data).toString());
            } catch (Exception e) {

            }

            String api = "bindingStatus";
            // Headers are built for the "bindingStatus" API name.
            Map<String, String> map = RequestHeaders.build(api, this);
            service.post(appContext, map, payload).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Only HTTP 200 is read. Any other code, like a transport failure, sends the
                    // user to SIM binding.
                    if (response.code() == 200) {
                        String resp = response.body();
                        JsonParser jsonParser = new JsonParser();
                        String decoded = cipherHelper.decryptPayload(resp);
                        // A decrypted reply containing ERROR anywhere is shown in an alert that
                        // closes the app.
                        if (decoded.contains("ERROR")) {
                            DialogUtils.showAlert(exitCallback, uiHelper, themeColor, appContext, decoded, "ERROR");
                        } else {
                            JsonObject jsonObject = (JsonObject) jsonParser.parse(decoded);
                            // populate userSession
                            userSession.setActive(jsonObject.get("status") != null && jsonObject.get("status").getAsBoolean());

                            if (!userSession.isActive()) {
                                openSimBindingScreen();
                            } else {
                                // A missing mobileNumber becomes an empty string, which only
                                // matches an empty stored number.
                                userSession.setMobileNumber(jsonObject.get("mobileNumber") != null ? jsonObject.get("mobileNumber").getAsString() : "");
                                String registeredMobile = "";

                                try {
                                    registeredMobile = cipherHelper.decrypt(
                                            PrefsHelper.getEncryptedMobile(appContext),
                                            CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                                    AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                                    );
                                } catch (Exception e) {

                                }
                                // The server's number must match the stored one, ignoring case. A
                                // different number sends the user to SIM binding.
                                if (!userSession.getMobileNumber().equalsIgnoreCase(registeredMobile)) {
                                    openSimBindingScreen();
                                } else if (!PrefsHelper.isDeviceRegistered(SS.this)) {
                                    // device not registered: nothing more to do
                                } else {
                                    // Only a matching number on a registered device continues to
                                    // the user-details request.
                                    fetchUserDetails();
                                }
                            }
                        }
                    } else {
                        openSimBindingScreen();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    openSimBindingScreen();
                }
            });
        } catch (Exception e) {

        }


    }

    /**
     * Clears the SIM-binding-required flag, opens SimBinding on a cleared back stack, and finishes
     * this screen. Every path that cannot confirm an existing binding ends here.
     */
    private void openSimBindingScreen() {
        PrefsHelper.setSimBindingRequired(this, false);
        Intent simBinding = new Intent(SS.this, SimBinding.class);
        simBinding.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(simBinding, ActivityOptions.makeSceneTransitionAnimation(SS.this).toBundle());
        SS.this.finish();
    }

    /**
     * Routes alert actions by tag: restart the splash, close the app, or, for "Ok", continue with
     * checkBindingAndNavigate.
     */
    @Override
    public void onAlertAction(String tag) {
        if (tag.equalsIgnoreCase(getString(R.string.reinitiate_the_process))) {
            // Restarts this screen from the beginning, so permissions, SIM and remote checks run
            // again.
            Intent intent = new Intent(this, SS.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            finishAffinity();
        } else if (tag.equalsIgnoreCase(getString(R.string.retry_later))) {
            finishAffinity();
        } else if (tag.equalsIgnoreCase("Ok")) {
            // On success, continue: check existing login/account and open next screen
            checkBindingAndNavigate();
        }
    }

    /**
     * Reads the saved configuration back from preferences, so it must run after the reply is
     * stored. It stores the bank name, ID and URLs encrypted, and writes feature flags, OTP
     * settings, session timeout, push count, welcome text, product list, disabled APIs, blocked
     * apps and advertisements, with defaults for missing keys. Any exception stops it silently,
     * and settings written before the failure stay in place.
     */
    public void parseBankConfiguration() {
        String encryptedResponse = PrefsHelper.getSavedBankResponse(SS.this.appContext);

        try {

            String decryptedResponse = cipherHelper.decrypt(
                    encryptedResponse,
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(SS.this.appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(SS.this.appContext)))
            );

            JSONObject decRes = new JSONObject(decryptedResponse);
            JSONObject bankData = decRes.getJSONObject("bankURLs");
            String bankname = "";
            bankId = bankData.optString("bankID");
            String encryptedBankName;
            // Three bank IDs get fixed display names, and any other ID uses the bankName from the
            // reply. For the first of the three, the name is encrypted directly and bankname stays
            // empty.
            if (bankId.equalsIgnoreCase("MPAB")) {
                encryptedBankName = cipherHelper.encrypt(
                        "Northfield Online Services",
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(SS.this.appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(SS.this.appContext)))
                );
            } else if (bankId.equalsIgnoreCase("RDCB")) {
                bankname = "Lakeview Credit Society";

                encryptedBankName = cipherHelper.encrypt(
                        bankname,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(SS.this.appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(SS.this.appContext)))
                );
            } else if (bankId.equalsIgnoreCase("SRGB")) {
                bankname = "Hillcrest Rural Credit\nOnline Services";
                encryptedBankName = cipherHelper.encrypt(
                        bankname,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(SS.this.appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(SS.this.appContext)))
                );
            } else {
                bankname = bankData.optString("bankName");
                encryptedBankName = cipherHelper.encrypt(
                        bankname,
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(SS.this.appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(SS.this.appContext)))
                );
            }
            String registrationType;
            // "ACCOUNT_NUMBER", in any case, gives ACCOUNTNUMBER. Any other value, or a missing
            // key, gives CIFNUMBER.
            if (bankData.has("MobileRegistration")) {
                if (bankData.getString("MobileRegistration").equalsIgnoreCase("ACCOUNT_NUMBER")) {
                    registrationType = "ACCOUNTNUMBER";
                    PrefsHelper.setMobileRegistrationType(appContext, registrationType);
                } else {
                    registrationType = "CIFNUMBER";
                    PrefsHelper.setMobileRegistrationType(appContext, registrationType);
                }
            } else {
                registrationType = "CIFNUMBER";
                PrefsHelper.setMobileRegistrationType(appContext, registrationType);
            }
            // Each optional flag below is stored either from the reply or as a fixed default, so
            // later screens always find a value.
            if (bankData.has("isRateofInterestPDF")) {
                PrefsHelper.setRateOfInterestPdf(appContext, bankData.optString("isRateofInterestPDF"));
            } else {
                PrefsHelper.setRateOfInterestPdf(appContext, "No");
            }
            if (bankData.has("cbsRegion")) {
                PrefsHelper.setCbsRegion(appContext, bankData.optString("cbsRegion"));
            } else {
                PrefsHelper.setCbsRegion(appContext, "NABARD");
            }
            if (bankData.has("supportMailId")) {
                PrefsHelper.setSupportMail(appContext, bankData.optString("supportMailId"));
            } else {
                PrefsHelper.setSupportMail(appContext, "-");
            }
            if (bankData.has("otpValidity")) {
                PrefsHelper.setOtpValidity(appContext, bankData.optString("otpValidity"));
            } else {
                PrefsHelper.setOtpValidity(appContext, "12000");
            }
            if (bankData.has("otpTimer")) {
                PrefsHelper.setOtpTimer(appContext, bankData.optString("otpTimer"));
            } else {
                PrefsHelper.setOtpTimer(appContext, "No");
            }
            if (bankData.has("mobRegistrationByCard")) {
                PrefsHelper.setRegistrationByCard(appContext, bankData.optString("mobRegistrationByCard"));
            } else {
                PrefsHelper.setRegistrationByCard(appContext, "No");
            }
            if (bankData.has("mobSecurityQuestionByCard")) {
                PrefsHelper.setSecurityQuestionByCard(appContext, bankData.optString("mobSecurityQuestionByCard"));
            } else {
                PrefsHelper.setSecurityQuestionByCard(appContext, "No");
            }
            if (bankData.has("mobRegistrationByAadhar")) {
                PrefsHelper.setRegistrationByAadhar(appContext, bankData.optString("mobRegistrationByAadhar"));
            } else {
                PrefsHelper.setRegistrationByAadhar(appContext, "No");
            }
            if (bankData.has("mobSecurityQuestionByAadhar")) {
                PrefsHelper.setSecurityQuestionByAadhar(appContext, bankData.optString("mobSecurityQuestionByAadhar"));
            } else {
                PrefsHelper.setSecurityQuestionByAadhar(appContext, "No");
            }
            // The name must be stored before encryptedBankName is reused below to hold the
            // encrypted bank ID.
            PrefsHelper.setBankName(appContext, encryptedBankName);
            encryptedBankName = cipherHelper.encrypt(
                    bankData.optString("bankID"),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(SS.this.appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(SS.this.appContext)))
            );
            PrefsHelper.setBankId(appContext, encryptedBankName);

            String encryptedHomePageUrl = cipherHelper.encrypt(bankData.optString("homePageUrl"),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(appContext))));
            String encryptedContactUrl = cipherHelper.encrypt(bankData.optString("contactUsUrl"),
                    CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                            AppUtils.reduceKey(AppUtils.getSignatureHash(appContext))));

            PrefsHelper.setContactUrl(appContext, encryptedContactUrl);
            PrefsHelper.setHomePageUrl(appContext, encryptedHomePageUrl);
            // optString returns "" for a missing key, so a missing, empty or "0" value gives 5.
            // Any other value is parsed; for example, "10" gives 10. A non-numeric value throws
            // and ends the method through the catch, before the push count and the later settings
            // are written.
            long timeout = (bankData.optString("customerSessionTimeOut") == null || bankData.optString("customerSessionTimeOut").equalsIgnoreCase("") || bankData.optString("customerSessionTimeOut").equalsIgnoreCase("0")) ? 5 : Long.parseLong(bankData.optString("customerSessionTimeOut"));

            // The stored count changes, and unread is reset, only when the server count differs.
            // Stored "4" and server "6" store "6" and reset unread to "0". With nothing stored,
            // the server count is saved as the initial count. Without the key, the initial count
            // is "0".
            if (bankData.has("mobPushNotificationListCount")) {

                if (PrefsHelper.getPushNotificationCount(appContext) != null) {
                    if (!PrefsHelper.getPushNotificationCount(appContext).equalsIgnoreCase(bankData.optString("mobPushNotificationListCount"))) {
                        PrefsHelper.setPushNotificationCount(appContext, bankData.optString("mobPushNotificationListCount"));
                        PrefsHelper.resetUnreadPushCount(appContext, "0");
                    }
                } else {
                    PrefsHelper.setInitialPushCount(appContext, bankData.optString("mobPushNotificationListCount"));
                }
            } else {
                PrefsHelper.setInitialPushCount(appContext, "0");
            }

            // An empty or missing news text falls back to the built-in welcome message, and
            // non-empty text is stored trimmed.
            if (bankData.optString("mobNews") != null && !bankData.optString("mobNews").isEmpty()) {
                PrefsHelper.setWelcomeMessage(appContext, bankData.optString("mobNews").trim());
            } else {
                PrefsHelper.setWelcomeMessage(appContext, getString(R.string.welcomemsg));
            }

            PrefsHelper.setSessionTimeout(appContext, timeout);

            // Keeps only entries whose Mode_Of_Channel is ANDROID after trimming, ignoring case;
            // three entries with two ANDROID ones give a two-item list. The positive-pay URL
            // starts as "0" and is replaced by the URL of any product whose name contains
            // "POSITIVE PAY". The list is saved as JSON only when the array has entries.
            if (bankData.has("productsCountAndroid")) {
                PrefsHelper.setProductsCount(appContext, bankData.optString("productsCountAndroid"));
                productList = new ArrayList<ProductItem>();
                PrefsHelper.setPositivePayUrl(appContext, "0");
                JSONArray jsonarray = decRes.getJSONArray("bankProductMasterListAndroid");
                if (jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        ProductItem ob = new ProductItem();

                        JSONObject proObject = jsonarray.getJSONObject(i);

                        if (proObject.optString("Mode_Of_Channel").trim().equalsIgnoreCase("ANDROID")) {
                            ob.setProductName(proObject.optString("Product_Name").trim());
                            ob.setProductUrl(proObject.optString("Product_URL").trim());

                            if (proObject.optString("Product_Name").contains("POSITIVE PAY")) {
                                PrefsHelper.setPositivePayUrl(appContext, proObject.optString("Product_URL"));
                            }
                            productList.add(ob);
                        }

                    }
                    String result = new Gson().toJson(productList);
                    PrefsHelper.setProductList(appContext, result);

                }


            } else {
                PrefsHelper.setProductsCount(appContext, "0");
                PrefsHelper.setPositivePayUrl(appContext, "0");
            }
            // The disabled-API array is stored encrypted as its JSON text. When the key is absent,
            // any earlier stored value is left as it is.
            if (decRes.has("disableapi")) {
                JSONArray disabledApiList = decRes.getJSONArray("disableapi");
                String encryptedDisabledApis = cipherHelper.encrypt(
                        String.valueOf(disabledApiList),
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                );
                PrefsHelper.setDisabledApis(appContext, encryptedDisabledApis);
            }
            if (decRes.has("blockedAppList")) {
                // Also sets the field, so the blocked-app check in apiCallback uses the server
                // list. The encrypted copy goes to preferences.
                blockedAppList = decRes.getJSONArray("blockedAppList");
                Log.i("RES", "rest_BlockedApp *** " + blockedAppList);
                String encryptedBlockedApps = cipherHelper.encrypt(
                        String.valueOf(blockedAppList),
                        CryptoHelper.buildKey(PrefsHelper.getUserKey(appContext),
                                AppUtils.reduceKey(AppUtils.getSignatureHash(appContext)))
                );
                PrefsHelper.setBlockedApps(appContext, encryptedBlockedApps);
            }
            // Once the count key is present, the advertisement array is required. Its strings are
            // saved as a JSON list.
            if (bankData.has("bankAdvisetmentCount")) {
                ArrayList<String> bankAdvertisementList = new ArrayList<String>();


                PrefsHelper.setAdvertisementCount(appContext, bankData.optString("bankAdvisetmentCount"));

                JSONArray jsonarray = decRes.getJSONArray("bankAdvertisement");
                for (int i = 0; i < jsonarray.length(); i++) {
                    String ob = jsonarray.getString(i);
                    bankAdvertisementList.add(ob);
                }


                String result = new Gson().toJson(bankAdvertisementList);
                PrefsHelper.setAdvertisements(appContext, result);
            } else {
                PrefsHelper.setAdvertisementCount(appContext, "0");
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Handles the result of the immediate update flow that startImmediateUpdate starts with code
     * 101.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // handle user's approval
            if (resultCode == RESULT_OK) {
                // never reached: the inner check contradicts the outer one
                if (resultCode != RESULT_OK) {
                    Toast.makeText(SS.this, "RESULT_OK" + resultCode, Toast.LENGTH_LONG).show();
                    Log.d("RESULT_OK  :", "" + resultCode);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Declining the update closes all of the app's activities, so the app cannot be
                // used without updating.
                Log.d("RESULT_CANCELED  :", "" + resultCode);
                finishAffinity();
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Log.d("RESULT_IN_APP_FAILED:", "" + resultCode);
            }
        }
    }

    /**
     * Proceeds at once when the permissions and GPS are ready. Otherwise it starts the permission
     * chain with code 1113 and waits for onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the GPS prompt, the dialogs and the helpers all take
        // appContext.
        appContext = this;
        if (!AppUtils.isGpsEnabled(this)) {
            AppUtils.checkLocationSettings(this, this);
        }

        setContentView(R.layout.activity_splashscreen);


        permissionContainer = findViewById(R.id.permission_container);
        permissionText = findViewById(R.id.permission_text);
        allowPermissionButton = findViewById(R.id.button_allow_permission);
        // The same button serves for granting permissions and for retrying after a missing SIM.
        allowPermissionButton.setOnClickListener(this::onAllowPermissionClick);
        ((MyApp1) getApplication()).registerContext(appContext);
        if (hasAllPermissions()) {
            requestLocationAndProceed();
        } else {
            requestRequiredPermissions(1113);
        }
    }

    /**
     * Dismisses the dialog and stops update callbacks before teardown. Unregistering throws
     * IllegalArgumentException when the receiver was never registered, for example when no SIM was
     * found, and that exception is only logged.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
        super.onDestroy();

        if (SS.this.connectivityReceiver != null) {
            try {
                unregisterReceiver(SS.this.connectivityReceiver);
            } catch (IllegalArgumentException e) {
                Log.i("unregisterReceiver", e.toString());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Only the first result, phone state, is checked, and then hasAllPermissions decides. The
     * codes form a chain: a denial under 1113 re-requests under 1001, any result for 1001
     * re-requests under 104, and a failure under 104 shows the permission panel. For example,
     * denying three times in a row ends with the panel visible.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1113) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If all permissions granted, proceed to the next step
                if (hasAllPermissions()) {
                    requestLocationAndProceed();
                } else {
                    requestRequiredPermissions(104);
                }
            } else {
                // Permission denied: request again
                requestRequiredPermissions(1001);
            }
        } else if (requestCode == 1001) {
            requestRequiredPermissions(104);
        } else if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasAllPermissions()) {
                    requestLocationAndProceed();
                } else {
                    permissionContainer.setVisibility(View.VISIBLE);
                }
            } else {
                permissionContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses the progress dialog so none is left attached after the screen stops.
     */
    @Override
    protected void onStop() {
        dismissProgressDialog();
        super.onStop();
    }

    /**
     * Both buttons finish this screen; "Disable" first opens the developer settings.
     */
    public void showDeveloperModeAlert(String warningMessage) {
        AlertDialog.Builder dialogClose = new AlertDialog.Builder(this);
        dialogClose.setTitle("Alert!");
        dialogClose.setMessage(warningMessage);
        dialogClose.setCancelable(false);
        dialogClose.setPositiveButton("Disable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                startActivity(intent);
                SS.this.finish();
            }
        });
        dialogClose.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SS.this.finish();
            }
        });
        AlertDialog alert = dialogClose.create();
        // The dialog is non-cancelable, so the user must choose one of the two buttons.
        alert.show();
    }

    /**
     * True only when the installer package is one of the two listed names. A null installer, where
     * no installer is recorded, gives false.
     */
    boolean isInstalledFromPlayStore(Context context) {
        final List<String> validInstallers =
                new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
        final String installer = context.getPackageManager()
                .getInstallerPackageName(context.getPackageName());
        return installer != null && validInstallers.contains(installer);
    }
}
