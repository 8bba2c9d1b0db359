/*
 * Each public validator trims the field's text and tests it against one rule. It then passes the
 * outcome to check, which is the only place that changes the field's error or focus, so the
 * validators stay consistent.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Calendar;

/**
 * Checks of the registration fields: each validate* method sets the field's error and returns
 * false when the input is not acceptable.
 */
public class InputValidator {

    /** Moves the user to a field that needs correcting. */
    public static void highlightField(EditText field, Context context) {
        field.requestFocus();
    }

    /**
     * On success the old error is cleared, because an earlier failed attempt leaves its message on
     * the field.
     */
    private static boolean check(EditText field, Context context, boolean valid, String error) {
        if (valid) {
            field.setError(null);
            return true;
        }
        // Focus moves to the field first, so the error it is given next belongs to the field the
        // user is now on.
        highlightField(field, context);
        field.setError(error);
        return false;
    }

    /**
     * Trimming lets " 9876543210 " pass the ten-digit rule.
     */
    private static String text(TextView field) {
        return field.getText().toString().trim();
    }

    public static boolean validateMobileNumber(EditText field, Context context, CoordinatorLayout layout, String label) {
        // The whole text must be exactly ten digits, so "98765" and "+919876543210" both fail.
        return check(field, context, text(field).matches("\\d{10}"), "Please enter a valid 10 digit " + label.trim());
    }

    public static boolean validateCifNumber(EditText field, Context context, CoordinatorLayout layout) {
        // "\\d+" needs at least one digit, so an empty entry fails.
        return check(field, context, text(field).matches("\\d+"), "Please enter a valid CIF Number");
    }

    public static boolean validateConfirmCifNumber(EditText first, EditText confirm, Context context, CoordinatorLayout layout) {
        // The error goes on the confirming field. Two empty fields are equal and pass here.
        return check(confirm, context, text(confirm).equals(text(first)), "CIF Numbers do not match");
    }

    public static boolean validateAccountNumber(EditText field, Context context, CoordinatorLayout layout) {
        return check(field, context, text(field).matches("\\d+"), "Please enter a valid Account Number");
    }

    public static boolean validateConfirmAccountNumber(EditText first, EditText confirm, Context context, CoordinatorLayout layout) {
        return check(confirm, context, text(confirm).equals(text(first)), "Account Numbers do not match");
    }

    /** The entry must equal the captcha shown. */
    public static boolean validateCaptcha(EditText field, TextView captcha, Context context, CoordinatorLayout layout) {
        String entered = text(field);
        // The emptiness check is needed, because an empty entry would otherwise equal an empty
        // captcha.
        return check(field, context, !entered.isEmpty() && entered.equals(text(captcha)), "Please enter the captcha shown");
    }

    public static boolean validateRequiredField(EditText field, String label, Context context, CoordinatorLayout layout) {
        return check(field, context, !text(field).isEmpty(), "Please enter the " + label);
    }

    /** MM/YY, not before the current month. */
    public static boolean validateExpiryDate(EditText field, Context context, CoordinatorLayout layout) {
        String expiry = text(field);
        // Only months 01 to 12 and a two-digit year after a slash get past this.
        boolean valid = expiry.matches("(0[1-9]|1[0-2])/\\d\\d");
        if (valid) {
            Calendar now = Calendar.getInstance();
            int month = Integer.parseInt(expiry.substring(0, 2));
            int year = Integer.parseInt(expiry.substring(3));
            int thisYear = now.get(Calendar.YEAR) % 100;
            // Calendar.MONTH counts from 0, hence the +1. If the current month is 6 and the year's
            // last two digits are y, then "06/y" passes and "05/y" fails.
            valid = year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
        }
        return check(field, context, valid, "Enter a valid date: MM/YY");
    }

    public static boolean validateCvv(EditText field, Context context, CoordinatorLayout layout) {
        // Exactly three digits, so "12" and "1234" both fail.
        return check(field, context, text(field).matches("\\d{3}"), "Please enter the 3 digit CVV");
    }
}
