// Stand-in for Google Play services' location service: a Robolectric shadow of FusedLocationProviderClient answering from Android's LocationManager.
package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric shadow for play-services-location 20.x's FusedLocationProviderClient (a class there).
 * Answers from android.location.LocationManager's last known GPS location, which a test sets with
 * shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location).
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {
  @RealObject private FusedLocationProviderClient realClient;

  private Location lastKnownGpsLocation() {
    LocationManager lm = (LocationManager)
        realClient.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
  }

  @Implementation
  public Task<Location> getLastLocation() {
    return Tasks.forResult(lastKnownGpsLocation());
  }

  @Implementation
  public Task<Void> requestLocationUpdates(
      LocationRequest request, LocationCallback callback, Looper looper) {
    Location location = lastKnownGpsLocation();
    if (location != null) {
      Looper target = looper != null ? looper : Looper.myLooper();
      new Handler(target).post(
          () -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
    }
    return Tasks.forResult(null);
  }
}
