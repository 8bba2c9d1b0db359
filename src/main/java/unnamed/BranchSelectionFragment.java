/*
 * Lets the user pick a branch from a list fetched for the stored mobile number, saves the choice
 * to default shared preferences and opens the next screen. onCreateView inflates the layout and
 * calls initViews, which binds views, starts fetchBranches and wires the submit button by the
 * stored "appFlow" value. The network callback decrypts and parses the reply, then
 * populateBranches fills branchCodes and the spinner. The spinner listener keeps selectedBranch
 * current, and both submit handlers read it and branchCodes to write "spinnerSelectBranch" and
 * "spinnerSelectBranchCode".
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altetix.cedge.cedge.disa.Fragment.primaryId.PrimaryIdFragment;
import com.altetix.mgb.mgb.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchSelectionFragment extends Fragment {

    /**
     * Read from the "param1" argument in onCreate.
     */
    private String firstParam;

    private String secondParam;

    SharedPreferences preferences;

    SharedPreferences.Editor prefsEditor;

    View rootView;

    String appFlow;

    DialogUtils progressHelper;

    private Button submitButton;

    ArrayList<String> branchNames = new ArrayList<>();

    private String branchNo;

    private String branchName;

    /**
     * Text of the current spinner choice; starts as the "Select a branch" placeholder, which the
     * submit handlers reject.
     */
    private String selectedBranch;

    /**
     * Only branchSpinner gets an adapter; the other four are titled in initViews and the last
     * three are disabled there.
     */
    private SearchableSpinner branchSpinner, stateSpinner, districtSpinner, mandalSpinner, mandalBranchSpinner;

    private String stateHint, districtHint, mandalHint, branchHint;

    LinearLayout districtLayout, branchLayout;

    /**
     * Maps branch name to branch number, sorted by name; it sets the spinner order and turns the
     * chosen label back into a number. Stays null until a non-empty list arrives.
     */
    private TreeMap<String, String> branchCodes;


    private void fetchBranches() {

        // Loading dialog shown for the length of the request; setCancelable(true) lets the user
        // close it with Back.
        final AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(getActivity());
        loadingDialogBuilder.setCancelable(true);
        loadingDialogBuilder.setView(R.layout.layout_loading_dialog);

        final AlertDialog loadingDialog = loadingDialogBuilder.create();
        // Clears the window background so only the loading layout itself is drawn.
        Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadingDialog.show();
        ApiClient apiService = new ApiClient();

        // Null when no mobile number was stored; it is passed to getBranches unchanged.
        String mobileNumber = preferences.getString("mobile_no", null);

        Map<String, String> params = new HashMap<>();
        apiService.getBranches(mobileNumber).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // The reply can come after the fragment has been removed; returning here keeps
                // getResources and getActivity from being used without an attached activity.
                if (!isAdded()) return;
                loadingDialog.dismiss();

                if (response.isSuccessful()) {

                    String responseStr = response.body();

                    try {

                        JSONObject jsonResponse = new JSONObject(responseStr);

                        // The outer JSON carries an encrypted "data" string; its decrypted text is
                        // parsed as a second JSON object holding status and branches.
                        String dataStr = CryptoHelper.decryptPayload(jsonResponse.getString("data"));

                        JSONObject responseObj = new JSONObject(dataStr);

                        // Success is the string "1" compared case-insensitively; any other code
                        // shows the server's "message" text.
                        if (responseObj.getString("status_code").equalsIgnoreCase("1")) {

                            JSONArray branchesArr = responseObj.getJSONArray("branches");

                            populateBranches(branchesArr);
                        } else {
                            StatusToast.makeText(getActivity(),
                                    responseObj.getString("message"),
                                    3, true).show();
                        }
                    } catch (JSONException e) {
                        StatusToast.makeText(getActivity(),
                                getResources().getString(R.string.generalApiErrorMsg),
                                Toast.LENGTH_LONG, true).show();
                    }
                } else {
                    // Non-2xx HTTP status.
                    StatusToast.makeText(getActivity(),
                            getResources().getString(R.string.generalApiErrorMsg),
                            Toast.LENGTH_LONG, true).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (!isAdded()) return;
                loadingDialog.dismiss();
                // Network or conversion failure; same generic message after dismissing the dialog.
                StatusToast.makeText(getActivity(),
                        getResources().getString(R.string.generalApiErrorMsg),
                        Toast.LENGTH_LONG, true).show();
            }
        });

    }

    /**
     * Expects objects with "branch_no" and "name"; an empty array changes nothing, so the spinner
     * keeps no adapter.
     */
    private void populateBranches(JSONArray branchesArr) throws JSONException {

        if (branchesArr.length() > 0) {
            branchCodes = new TreeMap<>();

                for (int i = 0; i < branchesArr.length(); i++) {

                    JSONObject branchObj = branchesArr.getJSONObject(i);

                    branchNo = branchObj.getString("branch_no");

                    branchName = branchObj.getString("name");
                    branchNames.add(branchName);

                    // A name that appears twice keeps the branch number of its last entry, because
                    // the later put overwrites it.
                    branchCodes.put(branchName, branchNo);

                }
            // One extra slot for the placeholder at position 0. For example, branches North→12 and
            // East→7 give the items "Select a branch", East (7), North (12).
            List<SpinnerItem> spinnerArray = new ArrayList<>(branchCodes.size()+1);
            spinnerArray.add(new SpinnerItem("Select a branch", 0));
            for(Map.Entry<String, String> entry : branchCodes.entrySet()){
                String label = entry.getKey();
                String key = entry.getValue();
                spinnerArray.add(new SpinnerItem(label, key));
            }
            ArrayAdapter<SpinnerItem> spinnerArrayAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                branchSpinner.setAdapter(spinnerArrayAdapter);

                branchSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {

                        // Stores the chosen item's string form; picking position 0 yields the
                        // placeholder again, which submit refuses.
                        selectedBranch = branchSpinner.getSelectedItem().toString();

                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> parent) {

                    }
                });
        }
    }

    /**
     * Replaces this fragment with PrimaryIdFragment; the back stack entry lets Back return here.
     */
    private void onSubmitBranch(final View v) {

        if (selectedBranch.equalsIgnoreCase("Select a branch")) {
            StatusToast.makeText(getActivity(),
                    getResources().getString(R.string.pleaseSelectBranch),
                    Toast.LENGTH_LONG, true).show();
        } else {
            prefsEditor = preferences.edit();

            prefsEditor.putString("spinnerSelectBranch", branchSpinner.getSelectedItem().toString());
            // The number comes from branchCodes using the item's string form as the name key.
            prefsEditor.putString("spinnerSelectBranchCode",
                    branchCodes.get(branchSpinner.getSelectedItem().toString()));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next fragment can read the values right away.
            prefsEditor.apply();

            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_Main_mainFrame, new PrimaryIdFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Saves the same two keys as onSubmitBranch, but adds BranchContinueFragment on top of this
     * fragment in the container instead of replacing it.
     */
    private void onContinueBranch(final View v) {

        if (selectedBranch.equalsIgnoreCase("Select a branch")) {
            StatusToast.makeText(getActivity(),
                    getResources().getString(R.string.pleaseSelectBranch),
                    Toast.LENGTH_LONG, true).show();
        } else {
            prefsEditor = preferences.edit();

            prefsEditor.putString("spinnerSelectBranch", branchSpinner.getSelectedItem().toString());
            prefsEditor.putString("spinnerSelectBranchCode",
                    branchCodes.get(branchSpinner.getSelectedItem().toString()));
            prefsEditor.apply();

            getFragmentManager().beginTransaction()
                    .add(R.id.fl_Main_mainFrame, new BranchContinueFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Needs rootView already inflated, so it runs from onCreateView after inflation.
     */
    private void initViews() {

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = preferences.edit();

        progressHelper = new DialogUtils(getActivity());

        branchSpinner = (SearchableSpinner) rootView.findViewById(R.id.spin_SelectBranch_chooseBranch);
        stateSpinner = (SearchableSpinner) rootView.findViewById(R.id.spin_SelectBranch_chooseState);
        districtSpinner = (SearchableSpinner) rootView.findViewById(R.id.spin_SelectBranch_chooseDistrict);
        mandalSpinner = (SearchableSpinner) rootView.findViewById(R.id.spin_SelectBranch_chooseMandal);
        mandalBranchSpinner = (SearchableSpinner) rootView.findViewById(R.id.spin_SelectBranch_chooseMandalBranch);

        districtLayout = (LinearLayout) rootView.findViewById(R.id.ll_districtWiseBranch);
        branchLayout = (LinearLayout) rootView.findViewById(R.id.ll_chooseBranch);

        submitButton = (Button) rootView.findViewById(R.id.btn_SelectBranch_Submit);

        branchLayout.setVisibility(View.VISIBLE);
        districtLayout.setVisibility(View.GONE);

        // Starts the request before the rest of setup; its callback runs later on the main thread,
        // so selectedBranch below is set before any response is handled.
        fetchBranches();

        branchSpinner.setTitle("Select a branch");
        stateSpinner.setTitle("Select a state");
        districtSpinner.setTitle("Select a district");
        mandalSpinner.setTitle("Select a mandal");
        mandalBranchSpinner.setTitle("Select a branch");

        stateHint = "Select a state";
        districtHint = "Select a district";
        mandalHint = "Select a mandal";
        branchHint = "Select a branch";

        // Before the list arrives, a tap on submit matches this placeholder and shows the "select
        // a branch" message.
        selectedBranch = "Select a branch";

        districtSpinner.setEnabled(false);
        mandalSpinner.setEnabled(false);
        mandalBranchSpinner.setEnabled(false);

        appFlow = preferences.getString("appFlow", "");

        // appFlow "3" leads to onSubmitBranch; any other value, including the "" default, leads to
        // onContinueBranch.
        if (appFlow.equalsIgnoreCase("3")) {
            submitButton.setOnClickListener(v -> onSubmitBranch(v));
        } else {
            submitButton.setOnClickListener(v -> onContinueBranch(v));
        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            firstParam = getArguments().getString("param1");

            secondParam = getArguments().getString("param2");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_select_branch, container, false);


        initViews();

        return rootView;
    }

    @Override
    public void onDetach() {

        super.onDetach();

    }
}
