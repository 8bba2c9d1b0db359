/*
 * Inflates the sim_binding layout once and looks up its seven child views by id. SimBinding's
 * screen code then uses these public fields instead of calling findViewById again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altetix.mgb.mgb.R;

/** View binding of res/layout/sim_binding.xml (SimBinding's screen). */
public final class SimBindingBinding {
    private final LinearLayout rootView;
    public final Button continueButton;
    public final ImageView simImage;
    public final ProgressBar loadingView;
    public final TextView numberText;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView noteText;

    /**
     * Each lookup runs once, here; a field is null if the layout has no view with that id.
     */
    private SimBindingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        continueButton = rootView.findViewById(R.id.continue_button);
        simImage = rootView.findViewById(R.id.sim_image);
        loadingView = rootView.findViewById(R.id.loading_view);
        numberText = rootView.findViewById(R.id.number_text);
        titleText = rootView.findViewById(R.id.title_text);
        messageText = rootView.findViewById(R.id.message_text);
        noteText = rootView.findViewById(R.id.note_text);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SimBindingBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so layout params come from whatever later adds the root; the
        // cast requires the layout's root element to be a LinearLayout.
        return new SimBindingBinding((LinearLayout) inflater.inflate(R.layout.sim_binding, null, false));
    }
}
