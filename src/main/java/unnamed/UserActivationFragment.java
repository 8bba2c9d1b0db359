/*
 * Shows one activate button. A click builds a ServiceRequest from the fragment's arguments, shows
 * a progress dialog and posts the request to userActivation_MOB. The answer arrives on the main
 * thread: text starting with "SUCCESS" is reported to the listener RA passed in, and anything
 * else, like a failed call, is shown as an error alert.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altetix.mgb.mgb.R;

/**
 * Activates mobile banking for the customer RA hands over (stepNumber "one": cif_id_intent,
 * else account_intent; str_mob_number) and reports "yes+" + user_activation_success to RA.
 */
public class UserActivationFragment extends Fragment implements ServiceResponseListener {
    private static final String ACTIVATION_URL = "https://altetix.example/OnlineBanking/userActivation_MOB";
    /**
     * Both the success report and the error alert go through this listener.
     */
    private final AlertActionListener listener;

    public UserActivationFragment(AlertActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_activation, container, false);
        view.findViewById(R.id.btn_activate).setOnClickListener(v -> activate());
        return view;
    }

    private void activate() {
        // The arguments must be set before the button is clicked; stepNumber decides whether the
        // customer number or the account number is sent.
        Bundle args = getArguments();
        ServiceRequest request = new ServiceRequest();
        // Calling equals on the literal means a missing stepNumber (null) takes the account branch
        // instead of throwing.
        if ("one".equals(args.getString("stepNumber"))) {
            request.setCustomerNumber(args.getString("cif_id_intent"));
        } else {
            request.setAccountNumber(args.getString("account_intent"));
        }
        request.setMobileNumber(args.getString("str_mob_number"));
        DialogUtils.showProgress(getActivity());
        new ServiceTask(getActivity(), this, ACTIVATION_URL, "userActivation_MOB", request).execute();
    }

    @Override
    public void onServiceResponse(String response, String serviceName) {
        DialogUtils.dismissProgress();
        // Only the prefix is checked, so any answer beginning with "SUCCESS" counts and the rest
        // of its text is not shown.
        if (response.startsWith("SUCCESS")) {
            listener.onAlertAction("yes+" + getString(R.string.user_activation_success));
        } else {
            // Sends a non-success answer down the error path, so the server's text appears in the
            // ERROR alert.
            onServiceError(response);
        }
    }

    @Override
    public void onServiceError(String message) {
        DialogUtils.dismissProgress();
        DialogUtils.showAlert(listener, null, null, getActivity(), message, "ERROR");
    }
}
