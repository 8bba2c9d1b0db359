package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import com.altetix.cedge.cedge.autologout1.MyApp1;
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

    // an alert whose button reports its own text to the context's listener
    public static void showAlert(Context context, String title, String message, String button, int icon) {
        alert(context, title, message, button, icon, button, listenerOf(context));
    }

    // the same alert, reporting to the given listener (a receiver is not the context)
    public static void showAlert(Context context, String title, String message, String button, int icon,
                                 DialogActionListener listener) {
        alert(context, title, message, button, icon, button, listener);
    }

    // an alert whose button reports {@code action} to the context's listener
    public static void showActionAlert(Context context, String title, String message, String button, int icon,
                                       String action) {
        alert(context, title, message, button, icon, action, listenerOf(context));
    }

    // an information alert; Ok reports "Ok" to the context's listener
    public static void showInfo(Context context, String message, int icon) {
        String ok = context.getString(R.string.ok);
        alert(context, "", message, ok, icon, ok, listenerOf(context));
    }

    // SS's alert when the start-up environment checks fail; its button reports retry_later
    public static void showConnectionDialog(Context context, AppUtils styler) {
        showAlert((AlertActionListener) context, styler, null, context, context.getString(R.string.networkissue),
                context.getString(R.string.retry_later));
    }

    // the location could not be read
    public static void showLocationError(Context context) {
        showAlert(context, context.getString(R.string.oops), context.getString(R.string.imp_permisson),
                context.getString(R.string.ok), R.drawable.ic_update_warning);
    }

    // one choice a SIM; the choice saves its subscription id and reports sim_selected
    public static void showSimChooser(Context context, List<SubscriptionInfo> subscriptions) {
        String[] names = new String[subscriptions.size()];
        for (int i = 0; i < names.length; i++) {
            SubscriptionInfo info = subscriptions.get(i);
            names[i] = "SIM " + (info.getSimSlotIndex() + 1) + " - " + info.getDisplayName();
        }
        final DialogActionListener listener = listenerOf(context);
        new AlertDialog.Builder(context).setCancelable(false)
                .setItems(names, (dialog, which) -> {
                    PrefsHelper.saveSubscriptionId(context, String.valueOf(subscriptions.get(which).getSubscriptionId()));
                    if (listener != null) {
                        listener.onDialogAction(context.getString(R.string.sim_selected));
                    }
                }).show();
    }

    private static void alert(Context context, String title, String message, String button, int icon,
                              final String action, final DialogActionListener listener) {
        if (!(context instanceof Activity) && context.getApplicationContext() instanceof MyApp1) {
            // a receiver's context has no window: the alert shows on the screen in front
            context = ((MyApp1) context.getApplicationContext()).getActivityContext();
        }
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(false).setPositiveButton(button, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogAction(action);
                    }
                });
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.show();
    }

    private static DialogActionListener listenerOf(Context context) {
        if (context instanceof DialogActionListener) {
            return (DialogActionListener) context;
        }
        return context instanceof AlertActionListener ? ((AlertActionListener) context)::onAlertAction : null;
    }
}
