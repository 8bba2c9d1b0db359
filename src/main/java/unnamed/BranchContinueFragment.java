/*
 * Shows a single TextView holding the branch-continue title, built in code rather than inflated
 * from a layout.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altetix.mgb.mgb.R;

/** The screen after the branch choice for account-opening flows other than "3". */
public class BranchContinueFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity supplies the context, and it is attached while onCreateView runs. The
        // inflater and container are not needed for a lone view.
        TextView view = new TextView(getActivity());
        view.setText(R.string.branchContinueTitle);
        return view;
    }
}
