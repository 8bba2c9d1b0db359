package unnamed;

import android.app.Fragment;

/**
 * The activation screen that RA opens only for the "MGB" bank, which its supported bank codes do
 * not hold.
 */
public class DebitCardActivationFragment extends Fragment {
    public DebitCardActivationFragment(AlertActionListener listener) {
    }
}
