/*
 * Lets the user pick a primary ID type from a spinner, type the ID number, check it against the
 * PAN format and send it to the server, moving to DocumentUploadFragment when the server reports
 * success. initViews wires the spinner and buttons, and onResume then rebinds the submit button;
 * both paths run isValidPan before submitPrimaryId. A second path, for a type whose code is
 * "form60", shows a dialog that opens Form60Activity for a result. A result code of 1 turns the
 * Form 60 button into a submit button that calls submitPrimaryId without PAN validation.
 * Selections and values are written to the default SharedPreferences through the shared
 * prefsEditor field.
 */
package com.altetix.cedge.cedge.disa.Fragment.primaryId;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altetix.cedge.cedge.activity.SS;
import com.altetix.cedge.cedge.disa.Activity.form60.Form60Activity;
import com.altetix.cedge.cedge.disa.Fragment.documentUpload.DocumentUploadFragment;
import com.altetix.mgb.mgb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.CryptoHelper;
import unnamed.PrefsHelper;
import unnamed.SpinnerItem;
import unnamed.StatusToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrimaryIdFragment extends Fragment{
    /**
     * Read from the "param1" and "param2" fragment arguments in onCreate; left null when no
     * arguments are set.
     */
    private String argParam1;
    private String argParam2;

    View rootView;

    private Spinner idTypeSpinner;
    private TextView idHeadingView;
    int inputMaxLength=0;
    private Button submitButton, form60Button;
    private EditText primaryIdInput;
    /**
     * Maps each spinner label to the ID type code sent to the server as first_id_type; because it
     * is a TreeMap, the spinner lists labels in ascending key order.
     */
    TreeMap<String,String> idTypeCodes;
    /**
     * Holds the "form60id" extra returned by Form60Activity; null until that activity returns
     * result code 1.
     */
    String form60Id;
    SharedPreferences prefs;
    /**
     * Shared by initViews, the spinner listener and the response callback; each block of puts ends
     * with apply, which writes asynchronously.
     */
    SharedPreferences.Editor prefsEditor;
    PrefsHelper helper;
    public PrimaryIdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_primary_id, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // Must be set before the listeners are wired, because the spinner listener and
        // submitPrimaryId both read and write these preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        helper = new PrefsHelper(getActivity());
        idTypeSpinner = rootView.findViewById(R.id.spin_primaryID_primaryID);
        idHeadingView = rootView.findViewById(R.id.tv_primaryID_primaryID);
        primaryIdInput = rootView.findViewById(R.id.edit_primaryID_enterPrimaryID);
        submitButton = rootView.findViewById(R.id.btn_primaryID_Submit);
        form60Button = rootView.findViewById(R.id.btn_primaryID_Form60);
        form60Button.setVisibility(View.GONE);
        idTypeCodes = new TreeMap<String, String>() {{
            put("Pan Card","07");
        }};

        // One SpinnerItem per map entry, pairing the label with its code, in the TreeMap's key
        // order.
        List<SpinnerItem> spinnerIdTypeList = new ArrayList<>();
        for (Map.Entry<String, String> entry : idTypeCodes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            spinnerIdTypeList.add(new SpinnerItem(key, value));
        }

        ArrayAdapter<SpinnerItem> dataAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), android.R.layout.simple_spinner_item, spinnerIdTypeList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        prefsEditor = prefs.edit();
        // Stores the list's string form (its elements' toString values in brackets), not a
        // structured list, under "idProofListPrimaryId".
        prefsEditor.putString("idProofListPrimaryId", String.valueOf(spinnerIdTypeList));
        prefsEditor.apply();

        idTypeSpinner.setAdapter(dataAdapter);
        int selectA= spinnerIdTypeList.indexOf(getResources().getString(R.string.selectidproof));
        int selectionPosition=indexOfKey(idTypeCodes,String.valueOf(selectA));
        idTypeSpinner.setSelection(selectionPosition);
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Chooses the layout by the selected item's text: the select prompt hides the
                // input, code "07" shows the number field, and code "form60" swaps the submit
                // button for the Form 60 button.
                if (idTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.selectidproof)))
                {
                    idHeadingView.setVisibility(View.GONE);
                    primaryIdInput.setVisibility(View.GONE);
                }else if ( idTypeCodes.get(idTypeSpinner.getSelectedItem().toString()).equalsIgnoreCase("07")) {
                        switch (idTypeSpinner.getSelectedItem().toString()) {
                            case "Pan Card":
                                idHeadingView.setText(getResources().getString(R.string.pancardnumber));
                                primaryIdInput.requestFocus();
                                form60Button.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                // Ten is the length isValidPan accepts: five letters, four digits
                                // and one letter.
                                inputMaxLength=10;
                                prefsEditor.putString("primaryIDHeading", idHeadingView.getText().toString());
                                // Captured when the type is selected, before the user types, so
                                // this holds whatever the field contained at that moment.
                                prefsEditor.putString("primaryIDValue", primaryIdInput.getText().toString());
                                prefsEditor.apply();
                                break;
                        }
                        idHeadingView.setVisibility(View.VISIBLE);
                        primaryIdInput.setVisibility(View.VISIBLE);
                } else if (idTypeCodes.get(idTypeSpinner.getSelectedItem().toString()).equalsIgnoreCase("form60"))
                {
                        idHeadingView.setVisibility(View.GONE);
                        primaryIdInput.setVisibility(View.GONE);
                        form60Button.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                        // Here the Form 60 button only opens the confirmation dialog;
                        // onActivityResult later replaces this listener.
                        form60Button.setOnClickListener(v -> {
                            onForm60Clicked(v);
                        });
                } else {
                    idHeadingView.setVisibility(View.GONE);
                    primaryIdInput.setVisibility(View.GONE);
                }
            }

            private void onForm60Clicked(View view) {
                    showForm60Dialog();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Replaced in onResume, which runs after onCreateView; the replacement performs the same
        // validation.
        submitButton.setOnClickListener(view -> {
            validateAndSubmit(view);
        });
    }


    /**
     * The single positive button launches Form60Activity through openForm60Activity; closing the
     * dialog any other way leaves the screen as it was.
     */
    private void showForm60Dialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Form 60");
        alertDialog.setIcon(R.drawable.ic_docverified );
        alertDialog.setMessage(getResources().getString(R.string.noPanCard));

        alertDialog.setButton(getResources().getString(R.string.continues), (dialogInterface, i) -> {
            openForm60Activity(dialogInterface, i);
        });
        alertDialog.show();
    }

    /**
     * Posts the selected type code, branch and ID number, and shows a loading dialog until the
     * callback runs. On a status_code of "1" it replaces this fragment with DocumentUploadFragment
     * and saves the submitted values.
     */
    private void submitPrimaryId() {
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(getActivity());
        customBuilder.setCancelable(true);
        customBuilder.setView(R.layout.layout_loading_dialog);
        final AlertDialog dialog = customBuilder.create();
        // A transparent window background leaves only the custom loading layout visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ApiClient apiClient = new ApiClient();
        // The stored mobile number is passed to ApiClient.post as the token argument; it is null
        // if it was never saved.
        String token = prefs.getString("mobile_no", null);
        String strBranchcode=prefs.getString("spinnerSelectBranchCode","");
        Map<String, String> params = new HashMap<>();
        params.put("first_id_type", idTypeCodes.get(idTypeSpinner.getSelectedItem().toString()));
        params.put("branch_id", strBranchcode);
        // When the selected code is "form60", a fixed string is sent in place of the input text,
        // because the input field is hidden on that path.
        params.put("primary_id_number", idTypeCodes.get(idTypeSpinner.getSelectedItem().toString()).equalsIgnoreCase("form60") ? "ABCDE1234k": primaryIdInput.getText().toString() );
        Map<String, String> requestParams = new HashMap<>();
        // The whole parameter map is serialised to JSON, encrypted by CryptoHelper and sent as the
        // single "data" field.
        requestParams.put("data", CryptoHelper.encryptPayload(new JSONObject(params).toString()));

        Call<String> call = apiClient.post(requestParams,token);

        call.enqueue(new Callback<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The callback can arrive after the fragment is detached, when getResources and
                // getActivity can no longer be used, so it returns without touching the UI.
                if (!isAdded()) return;
                dialog.dismiss();
                int statusCode = response.code();
                // HTTP 200 still needs the decrypted status_code check; 401 returns to SS; any
                // other code shows the generic error.
                switch (statusCode) {
                    case 200:
                        String res = response.body();
                        try {
                            JSONObject resObj = new JSONObject(res);
                            // The response mirrors the request: an outer JSON object whose "data"
                            // string decrypts to the JSON carrying status_code and message.
                            String data = CryptoHelper.decryptPayload(resObj.getString("data"));
                            JSONObject dataObj = new JSONObject(data);

                            if (dataObj.getString("status_code").equalsIgnoreCase("1")) {
                                // commitAllowingStateLoss lets the transaction run even if the
                                // activity state was saved while the request was pending.
                                getFragmentManager().beginTransaction().replace(R.id.fl_Main_mainFrame, new DocumentUploadFragment()).addToBackStack(null).commitAllowingStateLoss();
                                prefsEditor = prefs.edit();
                                prefsEditor.putString("spinnerSelectedPrimaryID", idTypeSpinner.getSelectedItem().toString());
                                prefsEditor.putString("spinnerSelectedPrimaryIDCode", idTypeCodes.get(idTypeSpinner.getSelectedItem().toString()));
                                prefsEditor.putString("selectedIDPrimaryIDValue", primaryIdInput.getText().toString());
                                prefsEditor.apply();
                            }   else {
                                StatusToast.makeText(getActivity(), dataObj.getString("message"), Toast.LENGTH_LONG,true).show();
                            }
                        } catch (JSONException ex) {
                            // A body that is not JSON, or a decrypted payload missing status_code
                            // or message, ends here with the generic error.
                            StatusToast.makeText(getActivity(), getResources().getString(R.string.generalApiErrorMsg), Toast.LENGTH_LONG,true).show();
                        }
                        break;
                    case 401:
                        // Session expired: send the user back to the entry screen
                        prefsEditor.apply();
                        Intent splashActivityIntent = new Intent(getActivity(), SS.class);
                        // If SS is already in the back stack, CLEAR_TOP removes the activities
                        // above it, including the one hosting this fragment.
                        splashActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(splashActivityIntent);
                        break;
                    default:
                        StatusToast.makeText(getActivity(), getResources().getString(R.string.generalApiErrorMsg), Toast.LENGTH_LONG,true).show();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                // On a network or conversion failure the loading dialog is closed and the generic
                // error is shown.
                dialog.dismiss();
                StatusToast.makeText(getActivity(), getResources().getString(R.string.generalApiErrorMsg), Toast.LENGTH_LONG,true).show();
            }
        });

    }
    /**
     * Linear scan that returns the first key whose mapped value equals value, or null if none
     * does; with a TreeMap, first means the smallest key.
     */
    public static Object findKeyByValue(Map map, Object value) {
        for (Object key : map.keySet())
            if (map.get(key).equals(value))
                return key;
        return null;
    }
    /**
     * The second argument is compared with the map's values. For example, indexOfKey(idTypeCodes,
     * "07") finds "Pan Card" at sorted position 0, while an unmatched value gives indexOf(null),
     * which is -1.
     */
    public int indexOfKey(TreeMap map, String key) {
        ArrayList<String> keys = new ArrayList<String>(map.keySet());
        return keys.indexOf(findKeyByValue(map,key));
    }
    /**
     * Called from the rebound Form 60 button; it submits without running isValidPan.
     */
    private void submitForm60(View view) {

        submitPrimaryId();
    }
    /**
     * Same check as validateAndSubmit; on failure the field shows an error and takes focus instead
     * of submitting.
     */
    private void validateAndSubmitOnResume(View view) {
        if (isValidPan(primaryIdInput.getText().toString()))
        {
            submitPrimaryId();

        }else {
            primaryIdInput.setError(getString(R.string.invalidinput));
            primaryIdInput.requestFocus();}

    
    }
    private void validateAndSubmit(View view) {
        if (isValidPan(primaryIdInput.getText().toString()))
        {
            submitPrimaryId();
            
        }else {
            primaryIdInput.setError(getString(R.string.invalidinput));
            primaryIdInput.requestFocus();}

        
    }
    private void openForm60Activity(DialogInterface dialogInterface, int i) {
        // Request code 2 is the one onActivityResult matches on.
        startActivityForResult(new Intent(getActivity(), Form60Activity.class),2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 2:
                // Only the custom result code 1 counts; RESULT_OK (-1) or a cancel (0) leaves the
                // button unchanged.
                if (resultCode==1)
                {
                    form60Id = data.getStringExtra("form60id");
                    form60Button.setText(R.string.Submit);
                    form60Button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitForm60(view);
                        }
                    });

                }
        }
    }
    public boolean isValidPan(String pan)
    {
        // Requires a whole-string match of five uppercase letters, four digits and one uppercase
        // letter. "ABCDE1234F" passes, while "abcde1234f" or an 11-character value fails, because
        // matches() checks the full input and the pattern is case-sensitive.
        Pattern p = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
         // regular expression
        if(pan == null) {
            // The null check sets the field error itself; callers set the same error again on a
            // false result.
            primaryIdInput.setError(getString(R.string.invalidinput));
            primaryIdInput.requestFocus();
            return false;
        }
        Matcher m = p.matcher(pan);

        // Return if the pan
        // matched the ReGex
        return m.matches();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the fragment, so this listener overrides the one from
        // initViews each time.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmitOnResume(view);
            }
        });
    }
}
