package unnamed;

import android.content.Context;

/** Whether the bank enabled the optional features ("Yes" feature flag). */
public class FeatureSettings {

    private final Context context;

    public FeatureSettings(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return "Yes".equalsIgnoreCase(PrefsHelper.getFeatureFlag(context));
    }
}
