package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The bank's look on the registration and start screens: logo, address line and name.
 */
public class BankBranding {

    /** The bank's logo shows; the custom logo stays hidden. */
    public void setBankLogo(String bankId, ImageView logo, Context context, ImageView customLogo) {
        logo.setVisibility(View.VISIBLE);
        customLogo.setVisibility(View.GONE);
    }

    /** The address line is shown only when it has text. */
    public void setBankAddress(TextView address) {
        address.setVisibility(TextUtils.isEmpty(address.getText()) ? View.GONE : View.VISIBLE);
    }

    public void applyNameStyle(TextView name) {
        name.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
