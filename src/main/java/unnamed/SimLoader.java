package unnamed;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows the icon of the SIM being bound: the active subscription with that number, or the only
 * one. The loading view shows until the lookup ends; without the phone permission or a SIM no
 * icon is set.
 */
public class SimLoader {

    public void load(String simNumber, ImageView simImage, Context context, View loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        try {
            List<SubscriptionInfo> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            for (SubscriptionInfo info : subscriptions) {
                if (subscriptions.size() == 1 || String.valueOf(info.getNumber()).equals(simNumber)) {
                    simImage.setImageBitmap(info.createIconBitmap(context));
                    break;
                }
            }
        } catch (RuntimeException e) {
            simImage.setImageDrawable(null);
        }
        loadingView.setVisibility(View.GONE);
    }
}
