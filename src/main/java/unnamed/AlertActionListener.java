package unnamed;

/**
 * Receives the action of a dialog shown by {@link DialogUtils}: the tag the caller gave the
 * dialog, or the text of the button pressed.
 */
public interface AlertActionListener {
    void onAlertAction(String tag);
}
