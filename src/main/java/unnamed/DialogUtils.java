package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.altetix.mgb.mgb.R;

/**
 * The app's dialogs: alerts that report their button to a listener, and the one progress dialog
 * shown while a server call runs.
 */
public class DialogUtils {
    private static AlertDialog progressDialog;

    public DialogUtils() {
    }

    public DialogUtils(Context context) {
    }

    /** Explains why a permission is needed; the button goes to {@code onAllow}. */
    public static void showPermissionAlert(Context context, String message, DialogInterface.OnClickListener onAllow) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.permission_required)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onAllow)
                .show();
    }

    public static void showProgress(Context context) {
        dismissProgress();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new AlertDialog.Builder(context)
                .setView(View.inflate(context, R.layout.alert_custom_progressbar, null))
                .setCancelable(false)
                .create();
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Forgets the progress dialog, so that it no longer holds its screen. */
    public static void clearProgress() {
        progressDialog = null;
    }
}
