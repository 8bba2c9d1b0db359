/*
 * Runs the device registration screen of a mobile banking app. The user types a customer or
 * account number twice, a mobile number and a five-digit captcha, and accepts the terms,
 * optionally adding debit card details; the form is only submitted once location permission, an
 * enabled provider and a first stored latitude are in place. Every server call is a ServiceTask
 * built from BASE_URL plus a service name, and all replies reach serviceListener, which branches
 * first on the reply's leading status word and then on that name. The usual chain is enquiry, OTP
 * request, OTP check, user save, then a success alert whose callback fetches user details and
 * routes onward. Each step leaves data for later ones in shared fields such as customerNumber,
 * mobileNumber, userStatus, otpRequestTime and registrationType, and alerts and activation
 * fragments report back through responseCallback by message-type string.
 */
package com.altetix.cedge.cedge.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.altetix.cedge.cedge.autologout1.MyApp1;
import com.altetix.mgb.mgb.R;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.AadharActivationFragment;
import unnamed.AlertActionListener;
import unnamed.AppUtils;
import unnamed.BankBranding;
import unnamed.CryptoHelper;
import unnamed.DebitCardActivationFragment;
import unnamed.DialogUtils;
import unnamed.InputValidator;
import unnamed.PrefsHelper;
import unnamed.ServiceRequest;
import unnamed.ServiceResponseListener;
import unnamed.ServiceTask;
import unnamed.UserActivationFragment;
import unnamed.UserDetailsHandler;

/**
 * Implements View.OnClickListener itself, so every clickable view that onCreate registers with
 * this is handled in the single switch of onClick, keyed by view id.
 */
public class RA extends Activity implements View.OnClickListener {
    /**
     * Public, static and mutable, so its contents are shared by every instance of this class. The
     * checks in this class only ask whether it contains "MGB"; that membership chooses the Aadhar
     * activation fragment and prompts over the plain user activation ones.
     */
    public static Set<String> supportedBankCodes = new HashSet<>(Arrays.asList("APGB", "TGB", "KVGB", "SRGB", "RMGB", "CRGB", "UTGB"));
    /**
     * Used both for the runtime location permission request and for the location-settings
     * resolution dialog, so onRequestPermissionsResult and onActivityResult each filter on this
     * same value. Request code 7, used for the app settings screen, is handled by neither.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    /**
     * Each request URL is this prefix plus the service name, and the same name is passed again as
     * a separate argument so serviceListener can tell replies apart; when adding a call, keep the
     * URL suffix and the name identical.
     */
    private static final String BASE_URL = "https://altetix.example/OnlineBanking/";

    /**
     * Shared instance used by onCreate to decrypt stored values; the other methods that encrypt
     * create their own CryptoHelper.
     */
    private CryptoHelper cipher = new CryptoHelper();
    private AppUtils styler;
    private BankBranding bankBackGroundFunctions;
    private AppUtils nca;
    /**
     * Source of captcha digits; each generateRandomDigit call draws one value in the range 0 to 9.
     */
    private final SecureRandom random = new SecureRandom();
    private String secondaryColor, primaryColor;
    private EditText cifNumberInput, confirmNumberInput, mobileNumberInput, otpInput, captchaInput;
    Button registrationOptionButton;
    private RadioButton debitCardOptionRadio, aadharOptionRadio;
    private RadioGroup activationRadioGroup;
    private Context context;
    RelativeLayout fragmentFrame;
    private LocationManager locationManager;
    private RelativeLayout accountRegisterLayout;
    RelativeLayout welcomeLayout, userActivationLayout;
    private LinearLayout otpRegisterLayout;
    /**
     * Written by both radio-group listeners; it only holds the index of the child checked last and
     * is read immediately after it is set, so the two groups do not interfere.
     */
    private int selectedOptionIndex;
    private CoordinatorLayout coordinatorLayout;
    private TextView captchaText;
    TextView confirmAccountLabel, accountLabel;
    /**
     * Both start empty and stay empty if decryption in onCreate throws before they are assigned;
     * deviceId is sent with most requests, and bankId selects logos, layouts and the terms screen.
     */
    private String bankId = "", deviceId = "";
    private AlertDialog alertDialog;
    private String customerNumber, mobileNumber;
    private RadioGroup typeRadioGroup;
    private CheckBox termsCheckBox;
    private Button accountRegisterButton, otpRegisterButton;
    TextView headerText;
    private EditText cardNumberInput, cardExpiryInput, cardCvvInput, cardPinInput;
    RelativeLayout cardValidationLayout;
    private RadioButton debitCardRadio, branchRadio;
    private LinearLayout resendOtpLayout;
    /**
     * Counts verifyOTP_MOB replies whose OtpSuccess is false; verifyOtp stops sending once it
     * reaches 3. It is only incremented in this class, so the limit lasts for the life of the
     * activity.
     */
    private int failedOtpAttempts = 0;
    /**
     * otpRequestTime is copied from the sendOTPServer_MOB reply and echoed by verifyOtp;
     * userStatus decides in saveMobileUser between a fresh save and the already-registered dialog;
     * termsText holds the raw reply shown by showTermsDialog.
     */
    private String otpRequestTime, userStatus, captcha, otpValue, enteredOtp, termsText;
    /**
     * loginType is read from preferences in onCreate and is compared without a null check in many
     * places; "CIFNUMBER" selects the customer-number flow and any other value the account-number
     * flow.
     */
    String loginType, accountNumber, cardNumber, cardPin, cardCvv, cardExpiry;
    FusedLocationProviderClient fusedLocationClient;
    Location lastLocation;
    /**
     * Kept so that a new OTP countdown can cancel the one still running and so that onDestroy can
     * stop it.
     */
    CountDownTimer countDownTimer = null;
    private TextView labelText;
    private TextView otpDescriptionText;
    private RelativeLayout mainContentLayout;
    RelativeLayout registrationOptionLayout;
    String userActivationFlag, featureFlag;
    /**
     * Starts true and is set false only when the server answers that the user is not enabled for
     * mobile banking; the account-number enquiry reply then shows the activation prompt instead of
     * requesting an OTP.
     */
    boolean userNotEnabled = true;
    ImageView showOtpIcon, hideOtpIcon;
    TextView timerText, privacyPolicyText;
    /**
     * Sent with the customer-number enquiry and the save requests; it becomes "ATM" after a passed
     * card check and "AADHAR" before the activation saves.
     */
    String registrationType = "BRANCH";
    /**
     * Switched between "ByDebitCard" and "ByAadharCard" by the activation radio group and read
     * when the registration option button is tapped.
     */
    String registrationOption = "ByDebitCard";
    private String storedLatitude = "";
    /**
     * Empty until saveLocation stores the first reading; the register button treats an empty value
     * as no location yet and asks for one instead of submitting.
     */
    private String latitude = "";
    private String longitude = "";
    private String registeredMobile = "";
    String warningMessage = "";
    /**
     * Becomes "isPresent" when a user-details reply contains MOB_NF_FingerPrint and is not reset
     * afterwards in this class.
     */
    private String fingerprintStatus = "notPresent";
    /**
     * Task used for the calls to the server.
     */
    private ServiceTask serviceTask;

    /**
     * Formats and checks the card expiry field as the user types, using the before count to tell
     * typing (nothing replaced, before is 0) from deleting or replacing.
     */
    private TextWatcher expiryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

            String expiryInput = text.toString();
            int length = expiryInput.length();
            boolean isValid = false;

            // When the second character is typed, both characters are parsed as a month and
            // parseInt throws if they are not digits. A month of 1 to 12 gets a slash, e.g. typing
            // "0" then "8" turns the text into "08/" with the cursor at the end. That setText runs
            // this watcher again with length 3, which sets the error, and the outer call then
            // clears it because isValid is true.
            if (length == 2 && before == 0) {

                int enteredMonth = Integer.parseInt(expiryInput);
                if (enteredMonth >= 1 && enteredMonth <= 12) {
                    expiryInput = expiryInput + "/";
                    cardExpiryInput.setText(expiryInput);
                    cardExpiryInput.setSelection(expiryInput.length());
                    isValid = true;
                }

            } else if (text.length() == 5 && before == 0) {

                // Completed MM/YY text: the two characters after the slash are compared with the
                // current two-digit year from the "yy" format, so any year equal to or later than
                // this one passes; the month is not checked again here.
                String afterSlashDigits = expiryInput.substring(3);
                DateFormat dateFormatter = new SimpleDateFormat("yy");
                Date todate = Calendar.getInstance().getTime();
                String todays_year = dateFormatter.format(todate);
                int year = Integer.parseInt(todays_year);
                todays_year.substring(2, 2);
                int last2Digits = Integer.parseInt(afterSlashDigits);

                if (last2Digits >= year) {
                    isValid = true;
                }

            } else if (text.length() == 5) {
                isValid = true;
            }


            // Every other state, such as a single digit, an invalid month or "08/" alone, leaves
            // the field flagged until the text is complete.
            if (!isValid) {
                cardExpiryInput.setError("Enter a valid date: MM/YY");
            } else {
                cardExpiryInput.setError(null);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Receives the message type of every alert and activation fragment and branches on that
     * string. Types that hit no earlier return, "FingerPrintSUCCESS" and "OTP", fall through to
     * the finish() at the end.
     */
    private final AlertActionListener responseCallback = new AlertActionListener() {
        @Override
        public void onAlertAction(String msgType) {

            // After the registration success alert: a re-registration is marked as done, then user
            // details are requested, and their reply decides which screen comes next.
            if (msgType.equalsIgnoreCase("SUCCESS")) {
                if (PrefsHelper.isReRegistration(RA.this)) {
                    PrefsHelper.setReRegistered(RA.this, true);
                }

                fetchUserDetails();
                return;

            } else if (msgType.equalsIgnoreCase("FingerPrintSUCCESS")) {
                Log.i("Rest_Status_2", "rest_ 1195");
                Intent in = new Intent(context, LA.class);
                in.putExtra("warningMessageOnLogin", warningMessage);
                // NEW_TASK with CLEAR_TOP opens LA; because this branch has no return, finish()
                // below then closes this screen.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);

            } else if (msgType.equalsIgnoreCase("LOGOUT")) {
                navigateToLogin();
                return;

            } else if ((msgType.equalsIgnoreCase("yes+" + context.getString(R.string.user_activation_msg_2)) || msgType.equalsIgnoreCase("yes+" + context.getString(R.string.user_activation_msg)) || msgType.equalsIgnoreCase("yes+" + context.getString(R.string.user_activation_msg_1))) && (userActivationFlag.equalsIgnoreCase("Yes") || supportedBankCodes.contains("MGB"))) {
                // With both conditions true, the user first chooses between debit card and Aadhar
                // in userActivationLayout; that choice is carried out by the registration option
                // button in onClick.
                if (userActivationFlag.equalsIgnoreCase("Yes") && supportedBankCodes.contains("MGB")) {
                    userActivationLayout.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.user_activation));
                    accountRegisterLayout.setVisibility(View.GONE);
                    return;
                }
                headerText.setText(getString(R.string.user_activation));
                mainContentLayout.setVisibility(View.GONE);
                Fragment fragment;
                FragmentTransaction transaction;
                // Aadhar variant: customer-number logins pass step "one" and replace the frame
                // without a back-stack entry, while account-number logins pass step "two" with the
                // account number under the same cif_id_intent key and can be popped with Back.
                if (supportedBankCodes.contains("MGB")) {
                    registrationType = "AADHAR";
                    fragment = new AadharActivationFragment(responseCallback);
                    Bundle bundle = new Bundle();
                    if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                        bundle.putString("stepNumber", "one");
                        bundle.putString("cif_id_intent", customerNumber);
                        bundle.putString("str_mob_number", mobileNumber);
                        fragment.setArguments(bundle);
                        transaction = getFragmentManager().beginTransaction()
                                .replace(R.id.frame1, fragment);
                    } else {
                        bundle.putString("stepNumber", "two");
                        bundle.putString("cif_id_intent", accountNumber);
                        bundle.putString("str_mob_number", mobileNumber);
                        fragment.setArguments(bundle);
                        transaction = getFragmentManager().beginTransaction()
                                .replace(R.id.frame1, fragment).addToBackStack(null);
                    }
                } else {
                    // Plain activation fragment: the identifier goes under cif_id_intent for
                    // customer-number logins and under account_intent otherwise, and in both cases
                    // the transaction joins the back stack.
                    fragment = new UserActivationFragment(responseCallback);
                    Bundle bundle = new Bundle();
                    if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                        bundle.putString("stepNumber", "one");
                        bundle.putString("cif_id_intent", customerNumber);
                    } else {
                        bundle.putString("stepNumber", "two");
                        bundle.putString("account_intent", accountNumber);
                    }

                    bundle.putString("str_mob_number", mobileNumber);
                    fragment.setArguments(bundle);
                    transaction = getFragmentManager().beginTransaction()
                            .replace(R.id.frame1, fragment).addToBackStack(null);
                }

                transaction.commit();
                return;
            } else {
                // The bare prompt text, without the "yes+" prefix, reopens SS with CLEAR_TOP and
                // closes this screen.
                if (msgType.equalsIgnoreCase(context.getString(R.string.user_activation_msg)) || msgType.equalsIgnoreCase(context.getString(R.string.user_activation_msg_2))) {
                    Intent in = new Intent(context, SS.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    finish();
                    return;

                } else if (msgType.equalsIgnoreCase("yes+" + context.getString(R.string.user_activation_success))) {
                    userActivationLayout.setVisibility(View.GONE);
                    fragmentFrame.setVisibility(View.GONE);
                    mainContentLayout.setVisibility(View.VISIBLE);

                    if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                        saveAadharUser();
                    } else {
                        saveAccountNumberUser();
                    }
                    return;

                } else if (!msgType.equalsIgnoreCase("OTP")) {
                    termsCheckBox.setChecked(false);
                    captchaText.setText("");
                    captchaInput.setText("");
                    captcha = generateCaptchaString();
                    showCaptcha(captcha);
                    return;
                }
            }

            // Only "FingerPrintSUCCESS" and "OTP" reach this point, and both close the screen.
            finish();

        }
    };

    /**
     * Fills the OTP field with the "message" extra of any local broadcast whose action is "otp";
     * it is registered in onResume and removed in onPause, so it only acts while this screen is in
     * front.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                otpInput.setText(message);
            }
        }
    };

    /**
     * Single reply handler for every ServiceTask started here; mServiceName is the name passed
     * when the task was built.
     */
    private final ServiceResponseListener serviceListener = new ServiceResponseListener() {

        @Override
        public void onServiceResponse(String str, String mServiceName) {
            String statusPrefix = str;
            // Buttons are re-enabled and the progress dialog is dismissed before any branching, so
            // every reply, matched or not, leaves the form usable again.
            accountRegisterButton.setEnabled(true);
            otpRegisterButton.setEnabled(true);
            DialogUtils.dismissProgress();
            String modifyStr = " ";
            // Splits at the first space, e.g. "ALERT: Wrong data" gives parts[1] "Wrong data" once
            // the colons are removed in the alert calls; a reply without any space leaves parts
            // with a single element.
            String[] parts = str.split(" ", 2);

            // Only the first seven characters are searched for status words, ignoring case, e.g.
            // "SUCCESS: saved" gives "SUCCESS" and "OTP:123456" gives "OTP:123". The order
            // matters: SUCCESS first, then the specific not-enabled ALERT before the general
            // ALERT, then OTP and ERROR; only replies whose prefix holds none of these words reach
            // the service-name branches.
            if (str.length() > 0) {
                statusPrefix = str.length() < 7 ? str : str.substring(0, 7);
            }
            if (statusPrefix.toLowerCase().contains("SUCCESS".toLowerCase())) {

                // A passed card check continues with the enquiry for the login type;
                // registrationType is set to "ATM" first so the customer-number enquiry sends it.
                if (mServiceName.equalsIgnoreCase("cardValdiationEnquiryNew_MOB")) {
                    registrationType = "ATM";
                    if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                        requestRegistrationEnquiry();
                    } else {
                        requestAccountNumberEnquiry();
                    }
                } else if (mServiceName.equalsIgnoreCase("updateIMEINumber")) {
                    PrefsHelper.setDeviceRegistered(RA.this, true);
                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.succ_newregsister), "SUCCESS");
                } else if (mServiceName.equalsIgnoreCase("saveFingerPrintEnabled")) {
                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, statusPrefix, "FingerPrintSUCCESS");
                } else {
                    PrefsHelper.setDeviceRegistered(RA.this, true);
                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.succ_newregsister), "SUCCESS");
                }

            } else if (statusPrefix.toLowerCase().contains("ALERT".toLowerCase()) && str.contains("User Not Enabled for Mobile Banking") && (userActivationFlag.equalsIgnoreCase("Yes") || supportedBankCodes.contains("MGB"))) {
                userNotEnabled = false;
                Log.i("Rest_User ACtivation", "Rest_ " + supportedBankCodes.contains("MGB") + (userActivationFlag.equalsIgnoreCase("Yes")));
                if (supportedBankCodes.contains("MGB") && userActivationFlag.equalsIgnoreCase("Yes")) {
                    DialogUtils.showConfirmAlert(responseCallback, styler, primaryColor, context, parts[1].replace(":", ""), context.getString(R.string.user_activation_msg_2));
                } else if (supportedBankCodes.contains("MGB")) {
                    DialogUtils.showConfirmAlert(responseCallback, styler, primaryColor, context, parts[1].replace(":", ""), context.getString(R.string.user_activation_msg));
                } else {
                    DialogUtils.showConfirmAlert(responseCallback, styler, primaryColor, context, parts[1].replace(":", ""), context.getString(R.string.user_activation_msg_1));
                }

            } else if (statusPrefix.toLowerCase().contains("OTP".toLowerCase())) {
                // The code after the first colon becomes otpValue, e.g. "OTP:123456" stores
                // "123456", and the OTP form replaces the register form with a fresh countdown.
                String[] otp = str.split(":");
                otpValue = otp[1].trim();

                accountRegisterLayout.setVisibility(View.GONE);
                otpRegisterLayout.setVisibility(View.VISIBLE);
                startOtpTimer();
                otpInput.setText("");
            } else if (statusPrefix.toLowerCase().contains("ALERT".toLowerCase())) {
                // During re-registration an already-registered device is not treated as an error:
                // the flow goes on as after a successful registration.
                if (str.toLowerCase().contains("device is already registered") && PrefsHelper.isReRegistration(RA.this)) {
                    fetchUserDetails();
                } else {
                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, parts[1].replace(":", ""), "ALERT");
                }

            } else if (statusPrefix.toLowerCase().contains("ERROR".toLowerCase())) {

                DialogUtils.showAlert(responseCallback, styler, primaryColor, context, str, "ERROR");
            } else if (mServiceName.equalsIgnoreCase("userRegistrationEnquiryNew_MOB")) {
                try {
                    new JSONObject(str);
                    try {
                        JSONObject result;
                        JSONObject res = new JSONObject(str);
                        String RESULT = "userConfigurationDTO";
                        result = res.getJSONObject(RESULT);
                        if (customerNumber.equalsIgnoreCase(result.optString("bankCustomerNumber"))) {
                            if (result.optString("mobileNumber") != null && !result.optString("mobileNumber").isEmpty() && !result.optString("mobileNumber").equalsIgnoreCase("")) {
                                if (mobileNumber.equalsIgnoreCase(result.optString("mobileNumber"))) {
                                    // userStatus is read from the top-level reply object, not from
                                    // userConfigurationDTO.
                                    userStatus = res.optString("userStatus");
                                    sendOtpRequest();
                                } else {
                                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongdata), "LOGOUT");
                                }
                            } else {
                                sendOtpRequest();
                            }
                        } else {
                            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongdata), "LOGOUT");
                        }


                    } catch (Exception e) {
                        DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongnet121), "ERROR");
                    }
                } catch (Exception e) {
                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongnet121), "ERROR");
                }


            } else if (mServiceName.equalsIgnoreCase("userRegistrationEnquiryAccountNumber_MOB")) {

                try {
                    JSONObject result;
                    new JSONObject(str);
                    JSONObject res = new JSONObject(str);
                    String RESULT = "userConfigurationDTO";

                    result = res.getJSONObject(RESULT);

                    customerNumber = result.optString("bankCustomerNumber");
                    if ((result.optString("mobileNumber") != null && !result.optString("mobileNumber").isEmpty() && !result.optString("mobileNumber").equalsIgnoreCase(""))) {
                        if (mobileNumber.equalsIgnoreCase(result.optString("mobileNumber"))) {
                            userStatus = res.optString("userStatus");
                            // An earlier not-enabled reply cleared userNotEnabled, so the
                            // activation prompt is shown instead of the OTP request; without "MGB"
                            // in the code set nothing is shown and the method returns.
                            if (!userNotEnabled) {
                                Log.i("rest_status_1", supportedBankCodes + " : " + userActivationFlag);
                                if (supportedBankCodes.contains("MGB") && userActivationFlag.equalsIgnoreCase("Yes")) {
                                    DialogUtils.showConfirmAlert(responseCallback, styler, primaryColor, context, parts[1].replace(":", ""), context.getString(R.string.user_activation_msg_2));
                                } else if (supportedBankCodes.contains("MGB")) {
                                    DialogUtils.showConfirmAlert(responseCallback, styler, primaryColor, context, parts[1].replace(":", ""), context.getString(R.string.user_activation_msg));
                                }
                                return;
                            }
                            sendOtpRequest();
                        } else if (PrefsHelper.isReRegistration(RA.this)) {

                            // Native dialog with two buttons: OK only closes it and leaves the
                            // form as it is, while the negative button restarts registration
                            // through reinitiateRegistration.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setTitle("Alert");
                            builder.setMessage("Account Number Doesnt match the provided mobile number, check your account number or reinitiate the process");
                            builder.setNeutralButton("OK", (dialog, which) -> {

                            });
                            builder.setNegativeButton("Reinitiate the Process", (dialog, which) -> reinitiateRegistration(dialog, which));
                            builder.setIcon(R.drawable.ic_red_alert);

                            builder.setCancelable(false);

                            android.app.AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongdata), "LOGOUT");
                        }
                    } else {
                        sendOtpRequest();
                    }

                } catch (Exception e) {
                    DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongnet121), "ERROR");
                }
            } else if (mServiceName.equalsIgnoreCase("sendOTP_New_MOB")) {
                try {

                    JSONObject object = new JSONObject(str);
                    JSONObject otpObject = object.getJSONObject("mobUserOTP");
                    if (customerNumber.equalsIgnoreCase(otpObject.optString("bankCustomerNumber"))) {
                        otpValue = otpObject.optString("userOtp");
                        accountRegisterLayout.setVisibility(View.GONE);
                        otpRegisterLayout.setVisibility(View.VISIBLE);
                        startOtpTimer();
                        otpInput.setText("");

                    } else {
                        DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongdata), "LOGOUT");
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

            } else if (mServiceName.equalsIgnoreCase("getUserDetails")) {
                try {
                    UserDetailsHandler s = new UserDetailsHandler();
                    // The full reply is stored first; the login warning is kept, or a single space
                    // when the key is absent, and is passed to LA on navigation.
                    s.save(str, context);
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("warningMessageOnLogin")) {
                        warningMessage = jo.getString("warningMessageOnLogin");
                    } else {
                        warningMessage = modifyStr;
                    }

                    JSONObject objOn = jo.getJSONObject("userConfigurationDTO");
                    PrefsHelper.setFingerprintScreenUpdate(context, objOn.optString("fingerPrintScreenUpdate"));
                    PrefsHelper.setUserStatus(context, objOn.getString("userStatus"));
                    CryptoHelper cipher = new CryptoHelper();
                    customerNumber = objOn.getString("bankCustomerNumber");

                    try {
                        // The customer number is encrypted with the key derived from the stored
                        // user key and the reduced app signature hash, the same derivation
                        // onCreate uses to decrypt, and saved as both customer number and user id;
                        // a failure here is swallowed and the routing below still runs.
                        String mc = PrefsHelper.getUserKey(context);
                        String encryptMc = AppUtils.reduceKey(AppUtils.getSignatureHash(context));
                        String desKey = CryptoHelper.buildKey(mc, encryptMc);

                        String cusNum = cipher.encrypt(customerNumber, desKey);

                        PrefsHelper.setCustomerNumber(context, cusNum);
                        PrefsHelper.setUserId(context, cusNum);

                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // A registered device leaves this screen: userStatus "1" clears the saved
                    // profile image and opens MTPA, and otherwise the fingerprint configuration
                    // decides between FPO, an OTP request or LA. An unregistered device requests
                    // an OTP instead.
                    if (PrefsHelper.isDeviceRegistered(RA.this)) {

                        String label_fp = objOn.getString("userStatus");
                        if (label_fp.equalsIgnoreCase("1")) {
                            PrefsHelper.setProfileImagePath(context, null);
                            Intent in = new Intent(context, MTPA.class);
                            SharedPreferences appsharedPrefs = context.getSharedPreferences("SaveImagePreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = appsharedPrefs.edit();
                            prefsEditor.putString("ProfileImage", "");
                            prefsEditor.apply();
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                        } else {
                            // The marker is searched in the whole raw reply, not in a specific
                            // field.
                            if (str.contains("MOB_NF_FingerPrint")) {
                                fingerprintStatus = "isPresent";
                            }


                            if (fingerprintStatus.equalsIgnoreCase("isPresent")) {

                                String fPrintScreenUpdate = objOn.optString("fingerPrintScreenUpdate");
                                // fingerPrintScreenUpdate "0" opens FPO and returns before
                                // finish(), so this screen stays underneath it.
                                if (fPrintScreenUpdate.equalsIgnoreCase("0")) {
                                    Intent in = new Intent(context, FPO.class);
                                    startActivity(in);
                                    return;
                                }

                                String userStatus = objOn.getString("userStatus");
                                // userStatus "3" also sends a logout request through this same
                                // listener, while the code below still goes on to navigate.
                                if (userStatus.equalsIgnoreCase("3")) {
                                    ServiceRequest request = new ServiceRequest();
                                    request.setCustomerNumber(customerNumber);
                                    request.setLogout(true);

                                    serviceTask = new ServiceTask(
                                            context, serviceListener, BASE_URL + "logout", "logout",
                                            request);

                                    serviceTask.execute();
                                }

                                // Without fingerprint login enabled on this device an OTP is
                                // requested and this screen stays open.
                                if (!PrefsHelper.isFingerprintEnabled(RA.this)) {
                                    sendOtpRequest();
                                    return;
                                }
                                Intent in = new Intent(context, LA.class);
                                in.putExtra("status", "fromsplash");
                                in.putExtra("warningMessageOnLogin", warningMessage);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);


                            } else {
                                String userStatus = objOn.getString("userStatus");
                                if (userStatus.equalsIgnoreCase("3")) {
                                    ServiceRequest request = new ServiceRequest();
                                    request.setCustomerNumber(customerNumber);
                                    request.setLogout(true);

                                    serviceTask = new ServiceTask(
                                            context, serviceListener, BASE_URL + "logout", "logout",
                                            request);

                                    serviceTask.execute();
                                }
                                Intent in = new Intent(context, LA.class);
                                in.putExtra("status", "fromsplash");
                                in.putExtra("warningMessageOnLogin", warningMessage);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(in);
                            }
                        }
                        finish();
                        return;
                    }
                    // Device not yet registered: the flow continues with the OTP request.
                    sendOtpRequest();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else if (mServiceName.equalsIgnoreCase("sendOTPServer_MOB")) {

                try {
                    JSONObject object = new JSONObject(str);
                    JSONObject otpObject = object.getJSONObject("mobUserOTP");

                    if (customerNumber.equalsIgnoreCase(otpObject.optString("bankCustomerNumber"))) {
                        otpRequestTime = otpObject.optString("requestOTPTime");
                        accountRegisterLayout.setVisibility(View.GONE);
                        otpRegisterLayout.setVisibility(View.VISIBLE);
                        startOtpTimer();
                        otpInput.setText("");
                    } else {
                        DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.somethingwrongdata), "LOGOUT");
                    }

                } catch (Exception e) {
                    e.getMessage();
                }

            } else if (mServiceName.equalsIgnoreCase("verifyOTP_MOB")) {

                try {
                    JSONObject verifyOtpObject = new JSONObject(str);
                    boolean otpSuccess = verifyOtpObject.getBoolean("OtpSuccess");
                    // A correct code clears the field and saves the user; a wrong one counts
                    // towards the limit of three checked by verifyOtp.
                    if (otpSuccess) {
                        otpInput.setText("");
                        saveMobileUser();
                    } else {
                        failedOtpAttempts += 1;

                        DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.err_msg_sameotp), "ERROR");
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                // Any other service name, which includes getTermsAndConditionsMob sent from
                // onCreate, stores the raw reply as the terms text.
                termsText = str;
            }

        }


        @Override
        public void onServiceError(String exception) {

            DialogUtils.dismissProgress();
            accountRegisterButton.setEnabled(true);
            otpRegisterButton.setEnabled(true);
            // During re-registration an already-registered device error continues to user details,
            // the same as the alert branch above.
            if (exception.toLowerCase().contains("device is already registered") && PrefsHelper.isReRegistration(RA.this)) {
                fetchUserDetails();
            } else {
                DialogUtils.showAlert(responseCallback, styler, primaryColor, context, exception, "ERROR");
            }


        }

        // Restarts at SS: CLEAR_TOP removes the activities above it, and finishAffinity closes the
        // remaining activities of this task.
        private void reinitiateRegistration(DialogInterface dialog, int which) {

            Intent in = new Intent(RA.this, SS.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            finishAffinity();
        }


    };

    /**
     * Receives the single update requested by requestLocationUpdates when no cached location
     * existed, then stores and geocodes it the same way fetchLastLocation does.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            lastLocation = locationResult.getLastLocation();
            Log.i("Location_Details_2", " Latitude : " + lastLocation.getLatitude() + "  Longitude:  " + lastLocation.getLongitude());
            saveLocation(lastLocation);
            AppUtils.getAddressFromLocation(RA.this, lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    };

    /**
     * Account-number enquiry: copies the typed account and mobile numbers into the shared fields
     * used by the OTP and save steps, disables the register button until the reply arrives, and
     * prepares the OTP description with a masked number.
     */
    private void requestAccountNumberEnquiry() {
        if (nca.isNetworkAvailable(context)) {
            accountNumber = cifNumberInput.getText().toString().trim();
            mobileNumber = mobileNumberInput.getText().toString().trim();
            DialogUtils.showProgress(context);
            accountRegisterButton.setEnabled(false);
            ServiceRequest request = new ServiceRequest();
            request.setAccountNumber(accountNumber);
            request.setMobileNumber(mobileNumber);
            request.setDeviceId(deviceId);

            // Create the service.
            serviceTask = new ServiceTask(
                    context, serviceListener, BASE_URL + "userRegistrationEnquiryAccountNumber_MOB", "userRegistrationEnquiryAccountNumber_MOB",
                    request);

            // Start the task.
            serviceTask.execute();

            // Masks six digits after the first two, e.g. 9876543210 has middle 765432 and shows
            // 98xxxxxx10; the number needs at least eight characters, and replaceAll treats the
            // middle digits as a pattern and replaces every occurrence of them.
            String middleDigits = mobileNumber.substring(2, 8);
            String maskedNumber = mobileNumber.replaceAll(middleDigits, "xxxxxx");
            otpDescriptionText.setText(context.getString(R.string.full_otp, maskedNumber));
            styler.hideKeyboard(context);
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }
    }

    /**
     * Customer-number enquiry: like the account-number one, but it sends the customer number and
     * the current registrationType, "ATM" after a card check or "BRANCH" by default.
     */
    private void requestRegistrationEnquiry() {
        if (nca.isNetworkAvailable(context)) {
            customerNumber = cifNumberInput.getText().toString().trim();
            mobileNumber = mobileNumberInput.getText().toString().trim();
            DialogUtils.showProgress(context);
            accountRegisterButton.setEnabled(false);
            ServiceRequest request = new ServiceRequest();
            request.setCustomerNumber(customerNumber);
            request.setMobileNumber(mobileNumber);
            request.setDeviceId(deviceId);
            request.setRegistrationType(registrationType);

            // Create the service.
            serviceTask = new ServiceTask(
                    context, serviceListener, BASE_URL + "userRegistrationEnquiryNew_MOB", "userRegistrationEnquiryNew_MOB",
                    request);

            // Start the task.
            serviceTask.execute();

            String middleDigits = mobileNumber.substring(2, 8);
            String maskedNumber = mobileNumber.replaceAll(middleDigits, "xxxxxx");
            otpDescriptionText.setText(context.getString(R.string.full_otp, maskedNumber));
            styler.hideKeyboard(context);
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }
    }

    /**
     * Checks network, then the attempt limit, then the code length; each failure returns before
     * any request is sent.
     */
    private void verifyOtp() {


        if (nca.isNetworkAvailable(context)) {
            // Fewer than three recorded failures allow a check; at three an "OTP" alert is shown,
            // and its callback closes the screen.
            if (failedOtpAttempts < 3) {
                enteredOtp = otpInput.getText().toString().trim();

                if (enteredOtp.isEmpty()) {
                    InputValidator.highlightField(otpInput, context);
                    otpInput.setError(getString(R.string.err_msg_otp));
                    return;
                }
                // At least six characters are required, e.g. "12345" is rejected in the form with
                // the digit-count error.
                if (enteredOtp.length() >= 6) {

                    ServiceRequest request = new ServiceRequest();
                    request.setMobileNumber(mobileNumber);
                    request.setCustomerNumber(customerNumber);
                    DialogUtils.showProgress(context);
                    request.setOtp(enteredOtp);
                    request.setOtpType("OTHER");
                    request.setDeviceId(deviceId);
                    // Echoes the time from the last sendOTPServer_MOB reply, so the check is tied
                    // to that OTP request.
                    request.setRequestTime(otpRequestTime);

                    // Create the service.
                    serviceTask = new ServiceTask(
                            context, serviceListener, BASE_URL + "verifyOTP_MOB", "verifyOTP_MOB",
                            request);

                    // Start the task.
                    serviceTask.execute();
                } else {
                    InputValidator.highlightField(otpInput, context);
                    otpInput.setError(getString(R.string.err_msg_otpdigit));
                    return;
                }
            } else {
                DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.err_otp_attemt), "OTP");
            }

        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }
    }

    /**
     * Closes this screen and opens LA in a new, cleared task, passing on the login warning from
     * the last user-details reply.
     */
    private void navigateToLogin() {
        finish();
        Log.i("Rest_Status_3", "rest_ 1320");
        Intent in = new Intent(context, LA.class);
        in.putExtra("warningMessageOnLogin", warningMessage);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    /**
     * Shown after a correct OTP when userStatus is not "newreg". Yes sends updateIMEINumber with
     * the current customer number, mobile and device id; Cancel only re-enables the OTP button
     * that saveMobileUser disabled.
     */
    private void showRegisteredAlreadyDialog() {
        View view = View.inflate(context, R.layout.alert_custom_2button_, null);

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setView(view);
        alertdialog.setCancelable(false);

        TextView confirmationMsg;
        Button cancel, ok;


        ok = (Button) view.findViewById(R.id.btn_ok);
        confirmationMsg = (TextView) view.findViewById(R.id.text_confirmmsg);
        cancel = (Button) view.findViewById(R.id.btn_cancel);
        styler.setButtonColor(ok, secondaryColor);
        ok.setText(getString(R.string.yes));
        confirmationMsg.setText(getString(R.string.registeredalreadymsg));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is still showing, so a second tap after the dismissal
                // sends nothing.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();

                    DialogUtils.showProgress(context);
                    ServiceRequest request = new ServiceRequest();
                    request.setCustomerNumber(customerNumber);
                    request.setMobileNumber(mobileNumber);
                    request.setDeviceId(deviceId);

                    serviceTask = new ServiceTask(
                            context, serviceListener, BASE_URL + "updateIMEINumber", "updateIMEINumber",
                            request);

                    // Start the task.
                    serviceTask.execute();

                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                }

                otpRegisterButton.setEnabled(true);
            }
        });

        // alertDialog holds one dialog at a time, so one still open is closed before the field is
        // replaced; nothing is shown if the activity is already finishing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
        if (!((Activity) context).isFinishing()) {
            alertDialog = alertdialog.create();
            alertDialog.show();
        }
    }

    /**
     * Confirmation used by Back while a debit card activation fragment fills the frame; OK closes
     * the whole screen and Cancel only closes the dialog.
     */
    private void showCancelRegistrationDialog() {
        View view = View.inflate(context, R.layout.alert_custom_2button_, null);

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        alertdialog.setView(view);
        alertdialog.setCancelable(false);

        TextView confirmationMsg;
        Button cancel, ok;

        ok = (Button) view.findViewById(R.id.btn_ok);
        confirmationMsg = (TextView) view.findViewById(R.id.text_confirmmsg);
        cancel = (Button) view.findViewById(R.id.btn_cancel);
        styler.setButtonColor(ok, primaryColor);

        confirmationMsg.setText("Are you sure want to cancel the registration? ");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                    finish();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                }

            }
        });

        alertDialog = alertdialog.create();
        alertDialog.show();
    }

    /**
     * Colours each captcha character by its position with one of five fixed colours, so the string
     * may have at most five characters or the colors lookup fails; generateCaptchaString returns
     * exactly five.
     */
    private void showCaptcha(String str) {
        String caSt = str;
        int[] colors = new int[5];
        colors[0] = Color.parseColor("#D32F2F");
        colors[1] = Color.parseColor("#512DA8");
        colors[2] = Color.parseColor("#00796B");
        colors[3] = Color.parseColor("#C2185B");
        colors[4] = Color.parseColor("#275599");

        // Each captcha digit gets its own color.
        SpannableString ss = new SpannableString(caSt);
        for (int i = 0; i < ss.length(); i++) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(colors[i]);
            ss.setSpan(fcs, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        captchaText.setText(ss);
    }

    /**
     * Both fine and coarse location must be granted; either one missing counts as no permission.
     */
    private boolean hasLocationPermission() {
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationSettings() {
        checkLocationSettings(context, this);
    }

    /**
     * Uses the cached last location when there is one; a null result asks for one fresh update
     * instead. Without permission the permission is requested, and a grant restarts from
     * initLocationServices in onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        if (hasLocationPermission()) {
            Task<Location> locationTask = fusedLocationClient.getLastLocation();
            locationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {

                    lastLocation = task.getResult();
                    if (lastLocation == null) {
                        requestLocationUpdates();
                    } else {
                        Log.i("Location_Details_1", " Latitude : " + lastLocation.getLatitude() + "  Longitude:  " + lastLocation.getLongitude());
                        saveLocation(lastLocation);
                        AppUtils.getAddressFromLocation(RA.this, lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                }
            });
        } else {
            requestLocationPermission();
        }
    }

    /**
     * SecureRandom.nextInt(10) gives a value from 0 to 9 inclusive.
     */
    private int generateRandomDigit() {
        final int n =
                random.nextInt(10);
        return n;
    }

    /**
     * Appends five drawn digits as text, e.g. draws 4, 0, 7, 7, 1 give "40771"; leading zeros are
     * kept because the result is a string.
     */
    private String generateCaptchaString() {
        final String captchaChars = "1234567890";
        final StringBuilder randStr = new StringBuilder();

        for (int i = 0; i < 5; i++) {
            int number = generateRandomDigit();
            Log.i("RR", " number" + number);
            captchaChars.charAt(number);
            randStr.append(number);
        }
        Log.i("RR", " randStr.toString()" + randStr.toString());
        return randStr.toString();
    }

    /**
     * Asks for user details by device id only; called after a registration success alert and when
     * a re-registering device turns out to be registered already.
     */
    private void fetchUserDetails() {

        if (nca.isNetworkAvailable(context)) {

            DialogUtils.showProgress(context);
            ServiceRequest request = new ServiceRequest();
            request.setDeviceId(deviceId);

            // Create the service.
            serviceTask = new ServiceTask(
                    context, serviceListener, BASE_URL + "getUserDetails", "getUserDetails",
                    request);

            // Start the task.
            serviceTask.execute();

        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }


    }

    /**
     * Creates the fused client before fetching, because fetchLastLocation reads
     * fusedLocationClient.
     */
    private void initLocationServices() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        fetchLastLocation();
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled, networkEnabled;
        gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;


    }

    /**
     * Opens the policy page only if some installed app handles the view intent, otherwise shows a
     * toast; checking first keeps startActivity from throwing when no app matches.
     */
    private void openPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bank-policy.example/mobile-banking/privacy-policy/"));
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        } else {
            Toast.makeText(context, "No application can handle this request.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only when the OTP timer flag is "YES". The stored duration is parsed as an int and
     * passed straight to CountDownTimer as milliseconds, and a non-numeric value throws. A running
     * timer is cancelled first, so a resent OTP restarts the count instead of running two.
     */
    private void startOtpTimer() {
        if (PrefsHelper.getOtpTimerFlag(context).equalsIgnoreCase("YES")) {

            long sec = Integer.parseInt(PrefsHelper.getOtpTimerDuration(context));
            otpInput.setError(null);
            if (countDownTimer != null) countDownTimer.cancel();
            timerText.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(sec, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows minutes and seconds within the hour, e.g. 90500 ms gives 1 minute and
                    // 90 - 60 = 30 seconds, displayed as "01:30".
                    timerText.setText("" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    // On expiry otpValue is set to "1" and the timer text is hidden.
                    otpValue = "1";
                    timerText.setVisibility(View.GONE);
                }
            }.start();
        }

    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE
        );
    }

    /**
     * Asks the fused provider for exactly one high-accuracy update, delivered to locationCallback
     * on the looper of the calling thread; setNumUpdates(1) ends the request after that update.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Stores latitude and longitude as text, each encrypted with the key built from the user key
     * and signature hash. latitude is assigned before it is encrypted, so the register button's
     * empty check passes even if encryption then throws; an exception skips the remaining writes
     * and is swallowed.
     */
    private void saveLocation(Location location) {
        CryptoHelper cryptoHelper = new CryptoHelper();
        try {
            if (!storedLatitude.isEmpty()) {
                String encryptedStored = cryptoHelper.encrypt(storedLatitude, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
                PrefsHelper.setStoredLocation(context, encryptedStored);
            }

            latitude = String.valueOf(location.getLatitude());
            String encryptedLatitude = cryptoHelper.encrypt(latitude, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
            PrefsHelper.setEncryptedLatitude(context, encryptedLatitude);

            longitude = String.valueOf(location.getLongitude());
            String encryptedLongitude = cryptoHelper.encrypt(longitude, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));
            PrefsHelper.setEncryptedLongitude(context, encryptedLongitude);

        } catch (Exception e1) {

        }
    }

    /**
     * Shows whatever termsText holds at that moment, normally the raw getTermsAndConditionsMob
     * reply, in a dialog that only closes through its close icon.
     */
    private void showTermsDialog() {
        View view = View.inflate(context, R.layout.alert_custom_termscondition, null);
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setView(view);
        alertdialog.setCancelable(false);

        ImageView close;
        final TextView termsTextView;

        close = (ImageView) view.findViewById(R.id.img_close);
        termsTextView = (TextView) view.findViewById(R.id.text_terms);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                }
            }
        });

        termsTextView.setText(termsText);
        // Same single-dialog rule as the other dialogs: an open one is closed before the field is
        // replaced, and nothing is shown while finishing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.cancel();
        }
        if (!((Activity) context).isFinishing()) {
            alertDialog = alertdialog.create();
            alertDialog.show();
        }
    }

    /**
     * Used for logins other than CIFNUMBER: validates mobile, account number, its confirmation,
     * captcha and terms in that order, stopping at the first failure. With the debit card option
     * it also validates the card fields and sends a card check whose success continues with the
     * account-number enquiry; otherwise that enquiry is sent directly.
     */
    private void validateCifRegistration() {
        if (nca.isNetworkAvailable(context)) {
            boolean validate = InputValidator.validateMobileNumber(mobileNumberInput, context, coordinatorLayout, "Mobile Number");
            if (!validate) return;

            validate = InputValidator.validateAccountNumber(cifNumberInput, context, coordinatorLayout);
            if (!validate) return;

            validate = InputValidator.validateConfirmAccountNumber(cifNumberInput, confirmNumberInput, context, coordinatorLayout);
            if (!validate) return;

            validate = InputValidator.validateCaptcha(captchaInput, captchaText, context, coordinatorLayout);
            if (!validate) return;

            if (!termsCheckBox.isChecked()) {
                Toast.makeText(context, getString(R.string.err_msg_termscondit), Toast.LENGTH_LONG).show();
                return;
            }
            if (debitCardRadio.isChecked()) {
                validate = InputValidator.validateRequiredField(cardNumberInput, "Debit Card Number", context, coordinatorLayout);
                if (!validate) return;

                validate = InputValidator.validateExpiryDate(cardExpiryInput, context, coordinatorLayout);
                if (!validate) return;

                validate = InputValidator.validateCvv(cardCvvInput, context, coordinatorLayout);
                if (!validate) return;

                validate = InputValidator.validateRequiredField(cardPinInput, "Debit Card Pin", context, coordinatorLayout);
                if (!validate) return;

                accountNumber = cifNumberInput.getText().toString().trim();
                mobileNumber = mobileNumberInput.getText().toString().trim();
                cardNumber = cardNumberInput.getText().toString().trim();
                cardExpiry = cardExpiryInput.getText().toString().trim();
                // e.g. "08/27" becomes "0827" here and then "2708" after the reorder below.
                cardExpiry = cardExpiry.replaceAll("/", "");
                // Reorder MMYY to YYMM
                String MM = cardExpiry.substring(0, 2);
                String YY = cardExpiry.substring(2, 4);
                cardExpiry = YY + MM;

                cardCvv = cardCvvInput.getText().toString().trim();
                cardPin = cardPinInput.getText().toString().trim();
                // The typed number is stored as both account number and customer number for the
                // card check.
                customerNumber = cifNumberInput.getText().toString().trim();

                DialogUtils.showProgress(context);
                accountRegisterButton.setEnabled(false);
                ServiceRequest request = new ServiceRequest();
                request.setCustomerNumber(customerNumber);
                request.setCardNumber(cardNumber);
                request.setCardExpiry(cardExpiry);
                request.setCardCvv(cardCvv);
                request.setCardPin(cardPin);
                request.setAccountNumber(accountNumber);
                request.setMobileNumber(mobileNumber);

                serviceTask = new ServiceTask(
                        context, serviceListener, BASE_URL + "cardValdiationEnquiryNew_MOB", "cardValdiationEnquiryNew_MOB",
                        request);

                // Start the task.
                serviceTask.execute();

                styler.hideKeyboard(context);
            } else {
                requestAccountNumberEnquiry();
            }
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }
    }

    /**
     * Used for CIFNUMBER logins: validates mobile, customer number, its confirmation, captcha and
     * terms in that order. The debit card option adds the card fields and a card check whose
     * success continues with the customer-number enquiry; otherwise that enquiry is sent directly.
     */
    private void validateAccountNumberRegistration() {

        if (nca.isNetworkAvailable(context)) {
            boolean validate = InputValidator.validateMobileNumber(mobileNumberInput, context, coordinatorLayout, "Mobile Number ");
            if (!validate) return;

            validate = InputValidator.validateCifNumber(cifNumberInput, context, coordinatorLayout);
            if (!validate) return;

            validate = InputValidator.validateConfirmCifNumber(cifNumberInput, confirmNumberInput, context, coordinatorLayout);
            if (!validate) return;

            validate = InputValidator.validateCaptcha(captchaInput, captchaText, context, coordinatorLayout);
            if (!validate) return;

            if (!termsCheckBox.isChecked()) {
                Toast.makeText(context, getString(R.string.err_msg_termscondit), Toast.LENGTH_LONG).show();
                return;
            }

            if (debitCardRadio.isChecked()) {
                validate = InputValidator.validateRequiredField(cardNumberInput, "Debit Card Number", context, coordinatorLayout);
                if (!validate) return;

                validate = InputValidator.validateExpiryDate(cardExpiryInput, context, coordinatorLayout);
                if (!validate) return;

                validate = InputValidator.validateCvv(cardCvvInput, context, coordinatorLayout);
                if (!validate) return;

                validate = InputValidator.validateRequiredField(cardPinInput, "Debit Card Pin", context, coordinatorLayout);
                if (!validate) return;

                mobileNumber = mobileNumberInput.getText().toString().trim();
                cardNumber = cardNumberInput.getText().toString().trim();
                cardExpiry = cardExpiryInput.getText().toString().trim();
                // Same MM/YY to YYMM reordering as in validateCifRegistration.
                cardExpiry = cardExpiry.replaceAll("/", "");
                // Reorder MMYY to YYMM
                String MM = cardExpiry.substring(0, 2);
                String YY = cardExpiry.substring(2, 4);
                cardExpiry = YY + MM;
                cardCvv = cardCvvInput.getText().toString().trim();
                cardPin = cardPinInput.getText().toString().trim();
                customerNumber = cifNumberInput.getText().toString().trim();

                DialogUtils.showProgress(context);
                accountRegisterButton.setEnabled(false);
                ServiceRequest request = new ServiceRequest();
                request.setCustomerNumber(customerNumber);
                request.setCardNumber(cardNumber);
                request.setCardExpiry(cardExpiry);
                request.setCardCvv(cardCvv);
                request.setCardPin(cardPin);
                request.setAccountNumber(accountNumber);
                request.setMobileNumber(mobileNumber);

                // Create the service.
                serviceTask = new ServiceTask(
                        context, serviceListener, BASE_URL + "cardValdiationEnquiryNew_MOB", "cardValdiationEnquiryNew_MOB",
                        request);

                // Start the task.
                serviceTask.execute();

                styler.hideKeyboard(context);
            } else {
                requestRegistrationEnquiry();
            }

        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }
    }

    /**
     * Called after a correct OTP. userStatus "newreg" saves a new user through saveTheNewMobUser;
     * any other value, including null, asks whether to move the registration to this device. The
     * OTP button stays disabled until a reply arrives or Cancel re-enables it.
     */
    private void saveMobileUser() {
        boolean status = nca.isNetworkAvailable(context);
        if (status) {
            styler.hideKeyboard(context);
            otpRegisterButton.setEnabled(false);
            if (userStatus != null && userStatus.equalsIgnoreCase("newreg")) {
                DialogUtils.showProgress(context);
                ServiceRequest request = new ServiceRequest();
                request.setCustomerNumber(customerNumber);
                request.setMobileNumber(mobileNumber);
                request.setDeviceId(deviceId);
                request.setRegistrationType(registrationType);

                serviceTask = new ServiceTask(
                        context, serviceListener, BASE_URL + "saveTheNewMobUser", "saveTheNewMobUser",
                        request);

                serviceTask.execute();
            } else {
                showRegisteredAlreadyDialog();
            }
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }

    }

    /**
     * Saves an activated customer-number user: registrationType is forced to "AADHAR" and the
     * customer number is placed in the request's account number field.
     */
    private void saveAadharUser() {
        registrationType = "AADHAR";
        boolean status = nca.isNetworkAvailable(context);
        if (status) {
            styler.hideKeyboard(context);
            otpRegisterButton.setEnabled(false);
            DialogUtils.showProgress(context);
            ServiceRequest request = new ServiceRequest();
            request.setAccountNumber(customerNumber);
            request.setMobileNumber(mobileNumber);
            request.setDeviceId(deviceId);
            request.setRegistrationType(registrationType);

            serviceTask = new ServiceTask(
                    context, serviceListener, BASE_URL + "saveTheNewMobUser", "saveTheNewMobUser",
                    request);

            serviceTask.execute();
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }

    }

    /**
     * Saves an activated account-number user; the account number is read again from the form
     * rather than taken from the earlier enquiry.
     */
    private void saveAccountNumberUser() {

        registrationType = "AADHAR";
        boolean status = nca.isNetworkAvailable(context);
        accountNumber = cifNumberInput.getText().toString().trim();
        if (status) {
            styler.hideKeyboard(context);
            otpRegisterButton.setEnabled(false);
            DialogUtils.showProgress(context);
            ServiceRequest request = new ServiceRequest();
            request.setAccountNumber(accountNumber);
            request.setMobileNumber(mobileNumber);
            request.setDeviceId(deviceId);
            request.setRegistrationType(registrationType);

            serviceTask = new ServiceTask(
                    context, serviceListener, BASE_URL + "saveTheNewMobUserByAccountNumber", "saveTheNewMobUserByAccountNumber",
                    request);

            serviceTask.execute();
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }

    }

    /**
     * Requests a server-generated OTP for the current mobile and customer number, stamped with the
     * local time; the reply's requestOTPTime is what verifyOtp later sends back. The field is
     * cleared first so no stale code remains.
     */
    private void sendOtpRequest() {
        if (nca.isNetworkAvailable(context)) {
            otpInput.setText("");
            ServiceRequest request = new ServiceRequest();
            request.setMobileNumber(mobileNumber);
            request.setCustomerNumber(customerNumber);
            DialogUtils.showProgress(context);
            request.setOtpType("OTHER");
            request.setDeviceId(deviceId);
            request.setRequestTime(AppUtils.currentTimestamp());

            // Create the service.
            serviceTask = new ServiceTask(
                    context, serviceListener, BASE_URL + "sendOTPServer_MOB", "sendOTPServer_MOB",
                    request);

            // Start the task.
            serviceTask.execute();
        } else {
            DialogUtils.showAlert(responseCallback, styler, primaryColor, context, getString(R.string.netconnect), "INTERNET");
        }
    }

    /**
     * Asks Play services whether the current settings meet a high-accuracy request. Satisfied
     * settings start location services; settings the user can change show the system dialog, whose
     * answer arrives in onActivityResult under LOCATION_PERMISSION_REQUEST_CODE; settings that
     * cannot be changed are only logged.
     */
    public void checkLocationSettings(Context context, final Activity activity) {
        // Build and connect the API client
        GoogleApiClient gac = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        gac.connect();

        // Request used to check the location settings
        LocationRequest request_gac = LocationRequest.create();
        request_gac.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request_gac.setInterval(10000);
        request_gac.setFastestInterval(5000);

        LocationSettingsRequest.Builder request_settings_gac = new LocationSettingsRequest.Builder().addLocationRequest(request_gac);

        // Let the user be asked to change the location settings
        request_settings_gac.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(gac, request_settings_gac.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResponse) {
                // The API client is only needed for this one check, so it is disconnected as soon
                // as the answer arrives.
                gac.disconnect();
                Status status = locationSettingsResponse.getStatus();
                int statusCode = status.getStatusCode();

                switch (statusCode) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        initLocationServices();
                        Log.i("location_Permission", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but the user can fix them in a dialog.
                        try {
                            Log.i("Permission", "Location settings are not satisfied. Show the user a dialog to " + "upgrade location settings ");
                            // The result arrives in onActivityResult().
                            status.startResolutionForResult(activity, LOCATION_PERMISSION_REQUEST_CODE);


                        } catch (IntentSender.SendIntentException e) {
                            Log.i("Location", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("Location", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }

            }

        });

    }

    /**
     * Only the settings dialog result is handled: after OK the providers are checked again, and if
     * location is still off the settings check repeats, otherwise location services start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && resultCode == RESULT_OK) {
            if (!isLocationEnabled()) {
                requestLocationSettings();
            } else {
                initLocationServices();
            }

        }
    }

    /**
     * Back asks for confirmation only while a DebitCardActivationFragment fills the frame; any
     * other state uses the default behaviour, which first pops fragment back-stack entries.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = getFragmentManager().findFragmentById(R.id.frame1);
        if (fragment instanceof DebitCardActivationFragment) {
            showCancelRegistrationDialog();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction;
        switch (v.getId()) {
            // Aadhar is used only when its radio is checked and registrationOption agrees;
            // otherwise the debit card fragment is shown and joins the back stack under
            // "ByDebitCard".
            case R.id.btn_registration_option:
                if (aadharOptionRadio.isChecked() && registrationOption.equalsIgnoreCase("ByAadharCard")) {
                    registrationType = "AADHAR";
                    userActivationLayout.setVisibility(View.GONE);
                    Fragment aadharFragment = new AadharActivationFragment(responseCallback);
                    Bundle bundle = new Bundle();
                    // Same arguments and back-stack rule as the Aadhar branch of responseCallback.
                    if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                        bundle.putString("stepNumber", "one");
                        bundle.putString("cif_id_intent", customerNumber);
                        bundle.putString("str_mob_number", mobileNumber);
                        aadharFragment.setArguments(bundle);
                        fragmentTransaction = getFragmentManager().beginTransaction()
                                .replace(R.id.frame1, aadharFragment);
                    } else {
                        bundle.putString("stepNumber", "two");
                        bundle.putString("cif_id_intent", accountNumber);
                        bundle.putString("str_mob_number", mobileNumber);
                        aadharFragment.setArguments(bundle);
                        fragmentTransaction = getFragmentManager().beginTransaction()
                                .replace(R.id.frame1, aadharFragment).addToBackStack(null);
                    }


                } else {
                    userActivationLayout.setVisibility(View.GONE);
                    Fragment userActivityFragment = new DebitCardActivationFragment(responseCallback);
                    Bundle bundle1 = new Bundle();
                    if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                        bundle1.putString("stepNumber", "one");
                        bundle1.putString("cif_id_intent", customerNumber);
                    } else {
                        bundle1.putString("stepNumber", "two");
                        bundle1.putString("account_intent", accountNumber);
                    }


                    bundle1.putString("str_mob_number", mobileNumber);
                    userActivityFragment.setArguments(bundle1);
                    fragmentTransaction = getFragmentManager().beginTransaction()
                            .replace(R.id.frame1, userActivityFragment).addToBackStack("ByDebitCard");
                }


                fragmentTransaction.commit();

                break;

            // Submission is gated step by step: permission, then an enabled provider, then a
            // stored latitude. Each missing piece starts its own request and the user has to tap
            // again once it is in place. CIFNUMBER logins validate through
            // validateAccountNumberRegistration and others through validateCifRegistration.
            case R.id.btn_accno_register:
                if (!hasLocationPermission()) {
                    requestLocationPermission();
                } else {
                    if (isLocationEnabled()) {
                        if (!latitude.isEmpty()) {
                            if (loginType.equalsIgnoreCase("CIFNUMBER")) {
                                validateAccountNumberRegistration();
                            } else {
                                validateCifRegistration();
                            }
                        } else {
                            initLocationServices();
                        }
                    } else {
                        requestLocationSettings();
                    }
                }
                break;
            case R.id.btn_otp_register:
                verifyOtp();
                break;
            // Replaces the captcha and clears the typed answer so the old one cannot be reused.
            case R.id.resend_captcha:
                captchaText.setText("");
                captchaInput.setText("");
                captcha = generateCaptchaString();
                showCaptcha(captcha);
                break;
            case R.id.text_terms_conditons:
                // These bank ids open PriPolicyAct for the privacy policy; every other bank sees
                // the terms dialog filled from termsText.
                if (bankId.equalsIgnoreCase("MDCCB") || bankId.equalsIgnoreCase("TGCCB") || bankId.equalsIgnoreCase("VCCB") || bankId.equalsIgnoreCase("MUGB") || bankId.equalsIgnoreCase("HDCCB") || bankId.equalsIgnoreCase("NDCCB")) {
                    Intent in = new Intent(context, PriPolicyAct.class);
                    in.putExtra("FromWhichPage", "PRIVACY_POLICY");
                    startActivity(in);
                } else {
                    showTermsDialog();
                }
                break;
            case R.id.btn_otpcancel:
            case R.id.img_back:
                finish();
                break;
            case R.id.text_resendotp:
                sendOtpRequest();
                // The resend link is hidden after one use.
                resendOtpLayout.setVisibility(View.GONE);
                break;
            case R.id.otp_eyeshow:

                hideOtpIcon.setVisibility(View.VISIBLE);
                showOtpIcon.setVisibility(View.GONE);
                // Shows the OTP as plain digits and swaps which eye icon is visible.
                otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;
            case R.id.otp_eyehide:

                hideOtpIcon.setVisibility(View.GONE);
                showOtpIcon.setVisibility(View.VISIBLE);
                // Masks the OTP again as a numeric password.
                otpInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                break;
            case R.id.privacy_policy_tv:
                openPrivacyPolicy();
                break;
        }
    }

    /**
     * Sets context before anything else because the helpers, preferences and the terms request all
     * use it. The terms request is sent before the views are looked up, and its reply fills
     * termsText through the last branch of serviceListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        styler = new AppUtils();
        bankBackGroundFunctions = new BankBranding();
        nca = new AppUtils();
        secondaryColor = PrefsHelper.getSecondaryColor(context);
        primaryColor = PrefsHelper.getPrimaryColor(context);

        userActivationFlag = PrefsHelper.getUserActivationFlag(context);
        featureFlag = PrefsHelper.getFeatureFlag(context);

        ((MyApp1) getApplication()).setActivityContext(context);

        AppUtils.registerIfEnabled(context, styler);

        ServiceRequest request = new ServiceRequest();
        serviceTask = new ServiceTask(
                context, serviceListener, BASE_URL + "getTermsAndConditionsMob", "getTermsAndConditionsMob",
                request);

        // Start the task.
        serviceTask.execute();
        TextView textWelcomeMsg;
        RelativeLayout rlayHeader, rlayBack;
        ImageView captchaVwSend;
        RelativeLayout rlay2, rlay1;


        textWelcomeMsg = (TextView) findViewById(R.id.textwelcomemsg);
        welcomeLayout = (RelativeLayout) findViewById(R.id.rlay_welcomeText);
        rlayHeader = (RelativeLayout) findViewById(R.id.rlay_header);
        rlayBack = (RelativeLayout) findViewById(R.id.img_back);
        accountRegisterLayout = (RelativeLayout) findViewById(R.id.llay_accno_register);
        otpRegisterLayout = (LinearLayout) findViewById(R.id.llay_otpregister);
        cifNumberInput = (EditText) findViewById(R.id.edit_cifnumber);
        confirmNumberInput = (EditText) findViewById(R.id.edit_confirmNo);
        mobileNumberInput = (EditText) findViewById(R.id.edit_MobileNo);
        otpInput = (EditText) findViewById(R.id.edit_otp);
        fragmentFrame = (RelativeLayout) findViewById(R.id.frame1);
        captchaInput = (EditText) findViewById(R.id.edit_captcha);

        termsCheckBox = (CheckBox) findViewById(R.id.check_tconditons);
        accountRegisterButton = (Button) findViewById(R.id.btn_accno_register);
        otpRegisterButton = (Button) findViewById(R.id.btn_otp_register);
        labelText = findViewById(R.id.text_label);
        privacyPolicyText = findViewById(R.id.privacy_policy_tv);
        privacyPolicyText.setOnClickListener(this);
        privacyPolicyText.setTextColor(Color.parseColor(primaryColor));
        // The registration label is hidden when either user activation or the feature flag is
        // "Yes".
        if (userActivationFlag.equalsIgnoreCase("Yes") || featureFlag.equalsIgnoreCase("Yes")) {
            labelText.setVisibility(View.GONE);
        }

        if (supportedBankCodes.contains("MGB")) {
            labelText.setText(getString(R.string.lable_registration2));
        }

        captchaVwSend = (ImageView) findViewById(R.id.resend_captcha);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        captchaText = (TextView) findViewById(R.id.captcha);
        TextView termsAndConditionsVw;
        termsAndConditionsVw = (TextView) findViewById(R.id.text_terms_conditons);
        otpDescriptionText = (TextView) findViewById(R.id.text_otp_descrption);
        TextView resendOtpService = (TextView) findViewById(R.id.text_resendotp);
        headerText = (TextView) findViewById(R.id.text_header);
        ImageView logo = (ImageView) findViewById(R.id.img_logo);
        ImageView cimg_logo = (ImageView) findViewById(R.id.cimg_logo);
        Button otpCancel;
        otpCancel = (Button) findViewById(R.id.btn_otpcancel);
        TextView bankname;
        bankname = (TextView) findViewById(R.id.text_bankname);
        resendOtpLayout = (LinearLayout) findViewById(R.id.llay_resend_otp);
        timerText = (TextView) findViewById(R.id.timer);
        ImageView imgNewLog = findViewById(R.id.imgnewlogo);
        rlay2 = (RelativeLayout) findViewById(R.id.rlay2);
        rlay1 = (RelativeLayout) findViewById(R.id.rlay1);
        showOtpIcon = (ImageView) findViewById(R.id.otp_eyeshow);
        hideOtpIcon = (ImageView) findViewById(R.id.otp_eyehide);
        accountLabel = (TextView) findViewById(R.id.text_acc_num);
        confirmAccountLabel = (TextView) findViewById(R.id.text_confirm_acc_num);
        cardValidationLayout = (RelativeLayout) findViewById(R.id.lay_cardvalidation);
        cardNumberInput = (EditText) findViewById(R.id.edit_cardNo);
        cardExpiryInput = (EditText) findViewById(R.id.edit_cardExpiryDate);
        // The expiry watcher is attached once here; it reads cardExpiryInput, so the field must be
        // bound first.
        cardExpiryInput.addTextChangedListener(expiryWatcher);
        cardCvvInput = (EditText) findViewById(R.id.edit_cardCvvNumber);
        cardPinInput = (EditText) findViewById(R.id.edit_cardPin);
        final TextView addressTextView = (TextView) findViewById(R.id.text_bankaddress);
        registrationOptionLayout = (RelativeLayout) findViewById(R.id.rlay_registrationoption);
        userActivationLayout = (RelativeLayout) findViewById(R.id.rl_optionUserActivation);
        activationRadioGroup = (RadioGroup) findViewById(R.id.activation_radioGroupType);
        debitCardOptionRadio = (RadioButton) findViewById(R.id.radio_by_debit_card);
        aadharOptionRadio = (RadioButton) findViewById(R.id.radio_by_aadhar_card);
        registrationOptionButton = (Button) findViewById(R.id.btn_registration_option);
        registrationOptionButton.setOnClickListener(this);
        debitCardRadio = (RadioButton) findViewById(R.id.radio_bydebitcard);
        branchRadio = (RadioButton) findViewById(R.id.radio_bybracnh);
        typeRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mainContentLayout = (RelativeLayout) findViewById(R.id.main_content_rlay);

        // The first captcha is created at start-up; later ones come from the resend icon and from
        // error alerts.
        captcha = generateCaptchaString();
        showCaptcha(captcha);

        termsCheckBox.setText("");

        headerText.setText(getString(R.string.btn_register));
        bankname.setTextColor(Color.parseColor(primaryColor));
        termsAndConditionsVw.setTextColor(Color.parseColor(primaryColor));
        addressTextView.setTextColor(Color.parseColor(primaryColor));
        loginType = PrefsHelper.getLoginType(context);
        // Decrypts bank id, bank name, device id and registered mobile with one key derived from
        // the stored user key and the app signature hash. If any step throws, the later values
        // keep their defaults, so bankId, deviceId and registeredMobile can stay empty.
        try {
            String mc = PrefsHelper.getUserKey(context);
            String encryptMc = AppUtils.reduceKey(AppUtils.getSignatureHash(context));
            String desKey = CryptoHelper.buildKey(mc, encryptMc);

            String bId = PrefsHelper.getBankId(context);
            bId = cipher.decrypt(bId, desKey);
            bankId = bId;

            bankBackGroundFunctions.setBankLogo(bId, logo, context, cimg_logo);

            bankname.setText(cipher.decrypt(PrefsHelper.getBankName(context), desKey));

            deviceId = PrefsHelper.getImei(context);
            deviceId = cipher.decrypt(deviceId, desKey);

            registeredMobile = PrefsHelper.getEncryptedMobile(context);
            registeredMobile = cipher.decrypt(registeredMobile, desKey);

        } catch (Exception e) {
            e.getMessage();
        }

        // Hide the mobile number field when the bank configuration asks for it
        String str_flg_hidefromCustomer = PrefsHelper.getBankConfig(this);
        // The mobile field and its label are hidden only when the decrypted bank configuration
        // contains MOB_HideRegistrationMobileNumber; a decryption failure shows both.
        try {
            str_flg_hidefromCustomer = cipher.decrypt(str_flg_hidefromCustomer, CryptoHelper.buildKey(PrefsHelper.getUserKey(context), AppUtils.reduceKey(AppUtils.getSignatureHash(context))));

            if (str_flg_hidefromCustomer != null && str_flg_hidefromCustomer.contains("MOB_HideRegistrationMobileNumber")) {
                mobileNumberInput.setVisibility(View.GONE);
                View lbl_mobile_no = findViewById(R.id.text_mobile_num);
                lbl_mobile_no.setVisibility(View.GONE);
            } else {
                mobileNumberInput.setVisibility(View.VISIBLE);
                View lbl_mobile_no = findViewById(R.id.text_mobile_num);
                lbl_mobile_no.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            mobileNumberInput.setVisibility(View.VISIBLE);
            View lbl_mobile_no = findViewById(R.id.text_mobile_num);
            lbl_mobile_no.setVisibility(View.VISIBLE);
        }

        otpCancel.setOnClickListener(this);
        captchaVwSend.setOnClickListener(this);


        // Re-registration locks the mobile field to the stored number and hides the back button,
        // so the user cannot leave through it.
        if (PrefsHelper.isReRegistration(RA.this)) {

            rlayBack.setVisibility(View.GONE);
            mobileNumberInput.setText(registeredMobile);
            mobileNumberInput.setClickable(false);
            mobileNumberInput.setEnabled(false);


        } else {
            rlayBack.setVisibility(View.VISIBLE);
            rlayBack.setOnClickListener(this);
            mobileNumberInput.setClickable(true);
            mobileNumberInput.setEnabled(true);

        }
        accountRegisterButton.setOnClickListener(this);
        otpRegisterButton.setOnClickListener(this);
        termsAndConditionsVw.setOnClickListener(this);
        resendOtpService.setOnClickListener(this);
        showOtpIcon.setOnClickListener(this);
        hideOtpIcon.setOnClickListener(this);

        textWelcomeMsg.setSelected(true);

        styler.applyTextStyle(context, bankname);

        welcomeLayout.setBackgroundColor(Color.parseColor(primaryColor));
        resendOtpService.setTextColor(Color.parseColor(primaryColor));
        styler.setButtonColor(accountRegisterButton, primaryColor);
        styler.setButtonColor(otpRegisterButton, primaryColor);
        styler.setButtonColor(registrationOptionButton, primaryColor);

        // This bank id swaps the header layouts and hides the bank name behind a dedicated logo.
        if (bankId.equalsIgnoreCase("APGVB")) {
            rlay2.setVisibility(View.VISIBLE);
            rlay1.setVisibility(View.GONE);
            bankname.setVisibility(View.GONE);
            imgNewLog.setImageResource(R.drawable.apgvbhomelogo);
        }


        styler.disableTextSelection(cifNumberInput);
        styler.disableTextSelection(confirmNumberInput);

        styler.setStatusBarColor2(context, primaryColor);

        rlayHeader.setBackgroundColor(Color.parseColor(primaryColor));

        // Customer or account numbers are typed as numeric passwords, and selection is disabled on
        // both number fields above.
        cifNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        if (bankId.equalsIgnoreCase("SRGB")) {
            welcomeLayout.setVisibility(View.VISIBLE);

        }


        String userManualMsg = PrefsHelper.getWelcomeMessage(context);
        textWelcomeMsg.setText(userManualMsg != null && !userManualMsg.isEmpty() ? userManualMsg.trim() : getString(R.string.welcomemsg));
        bankBackGroundFunctions.setBankAddress(addressTextView);

        // Labels follow loginType, matching which validator and enquiry the register button will
        // use.
        if (loginType.equalsIgnoreCase("CIFNUMBER")) {
            accountLabel.setText(getText(R.string.text_cif1_no));
            confirmAccountLabel.setText(getText(R.string.text_confirmcifno1));
        } else {
            accountLabel.setText(getText(R.string.account_no));
            confirmAccountLabel.setText(getText(R.string.text_confirm_acc_num));
        }

        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Child index 1 selects debit card: the card fields are shown and validated on
                // submit. Any other index selects branch and hides them.
                selectedOptionIndex = typeRadioGroup.indexOfChild(findViewById(checkedId));
                switch (selectedOptionIndex) {
                    case 1:
                        branchRadio.setChecked(false);
                        debitCardRadio.setChecked(true);
                        cardValidationLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        branchRadio.setChecked(true);
                        debitCardRadio.setChecked(false);
                        cardValidationLayout.setVisibility(View.GONE);
                }


            }
        });


        activationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Child index 1 selects Aadhar activation; any other index selects debit card
                // activation.
                selectedOptionIndex = activationRadioGroup.indexOfChild(findViewById(checkedId));
                switch (selectedOptionIndex) {
                    case 1:
                        debitCardOptionRadio.setChecked(false);
                        aadharOptionRadio.setChecked(true);
                        registrationOption = "ByAadharCard";
                        break;

                    default:
                        debitCardOptionRadio.setChecked(true);
                        aadharOptionRadio.setChecked(false);
                        registrationOption = "ByDebitCard";
                }


            }
        });

        // Location work starts at once, so a latitude may already be stored by the time the user
        // taps register.
        AppUtils.secureScreen(this);

        // Location updates
        initLocationServices();


    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and closes any open dialog and progress indicator so none outlive
        // the window.
        if (countDownTimer != null) countDownTimer.cancel();
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }
        }

        DialogUtils.dismissProgress();
        DialogUtils.clearProgress();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registered here and removed in onPause, so an OTP broadcast only fills the field while
        // the screen is visible.
        LocalBroadcastManager.getInstance(context).registerReceiver(otpReceiver, new IntentFilter("otp"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (otpReceiver != null) {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(otpReceiver);
        }
    }


    /**
     * Only the first result, fine location, is checked. A denial with a rationale available shows
     * an explanation that asks again; a denial without one offers the app settings screen; a grant
     * starts location services.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean permission1Granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!permission1Granted) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    DialogUtils.showPermissionAlert(context, getString(R.string.needalloper), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                        }
                    });

                } else {
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
                    alertdialog.setTitle(R.string.permission_required);
                    alertdialog.setMessage(R.string.imp_permisson).setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                alertDialog.cancel();
                            }

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            // Request code 7 is not handled by onActivityResult, so returning from
                            // settings does not retry on its own; the next register tap checks the
                            // permission again.
                            startActivityForResult(intent, 7);
                        }
                    });

                    alertDialog = alertdialog.create();
                    alertDialog.show();
                }
            } else {
                initLocationServices();
            }
        }
    }

}
