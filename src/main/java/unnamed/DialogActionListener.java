package unnamed;

/**
 * Receives the action of a dialog's button: its text, or the action that the dialog was shown
 * with.
 */
public interface DialogActionListener {
    void onDialogAction(String action);
}
