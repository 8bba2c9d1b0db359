// Stand-in for Google Play services' location settings check: a Robolectric shadow of SettingsApi answering from Android's LocationManager.
package stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for play-services-location 20.x's SettingsApi implementation (zzbm). The check
 * is done at once: SUCCESS while the GPS provider is on, else RESOLUTION_REQUIRED with a resolution
 * that opens Android's location source settings. A test turns GPS off with
 * shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false).
 */
@Implements(className = "com.google.android.gms.internal.location.zzbm")
public class ShadowSettingsApi {

  @Implementation
  public PendingResult<LocationSettingsResult> checkLocationSettings(
      GoogleApiClient client, LocationSettingsRequest request) {
    Context context = RuntimeEnvironment.getApplication();
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Status status;
    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      status = new Status(LocationSettingsStatusCodes.SUCCESS);
    } else {
      PendingIntent settings = PendingIntent.getActivity(context, 0,
          new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
      status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings);
    }
    return PendingResults.immediatePendingResult(new LocationSettingsResult(status, null));
  }
}
