package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast for a server or input status. withIcon is the caller's wish for a status icon; text
 * toasts carry none since SDK 30, so only the text and duration are shown.
 */
public class StatusToast {

    public static Toast makeText(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
