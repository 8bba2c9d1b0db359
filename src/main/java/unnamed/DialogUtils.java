package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

    /** An alert with the message and one button; the button reports {@code tag} to the listener. */
    public static void showAlert(final AlertActionListener listener, AppUtils styler, String color, Context context,
                                 String message, final String tag) {
        View view = View.inflate(context, R.layout.alert_custom_2button_, null);
        view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button ok = view.findViewById(R.id.btn_ok);
        ok.setText(context.getString(R.string.ok));
        show(context, view, message, styler, color, ok, listener, tag, null, null);
    }

    /**
     * A question under the message: Yes reports "yes+" followed by the question, No the question
     * alone.
     */
    public static void showConfirmAlert(final AlertActionListener listener, AppUtils styler, String color,
                                        Context context, String message, final String question) {
        View view = View.inflate(context, R.layout.alert_custom_2button_, null);
        Button yes = view.findViewById(R.id.btn_ok);
        show(context, view, message + "\n\n" + question, styler, color, yes, listener, "yes+" + question,
                view.findViewById(R.id.btn_cancel), question);
    }

    private static void show(Context context, View view, String text, AppUtils styler, String color, Button ok,
                             final AlertActionListener listener, final String okTag, View cancel,
                             final String cancelTag) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ((TextView) view.findViewById(R.id.text_confirmmsg)).setText(text);
        if (styler != null && color != null) {
            styler.setButtonColor(ok, color);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onAlertAction(okTag);
        });
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onAlertAction(cancelTag);
            });
        }
        dialog.show();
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
