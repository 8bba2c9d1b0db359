/*
 * Shows a single TextView holding the document-upload title, built in code rather than inflated
 * from a layout.
 */
package com.altetix.cedge.cedge.disa.Fragment.documentUpload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altetix.mgb.mgb.R;

/** The account-opening screen after the primary ID is accepted. */
public class DocumentUploadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity supplies the context, and it is attached while onCreateView runs. The
        // inflater and container are not needed for a lone view.
        TextView view = new TextView(getActivity());
        view.setText(R.string.documentUploadTitle);
        return view;
    }
}
