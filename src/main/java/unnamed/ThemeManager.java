package unnamed;

import android.content.Context;

/** The screen helper of the bill payment screens: AppUtils' UI helpers, and refresh. */
public class ThemeManager extends AppUtils {

    /** After the search text is cleared: closes the soft keyboard. */
    public void refresh(Context c) {
        hideKeyboard(c);
    }
}
