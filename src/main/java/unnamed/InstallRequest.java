package unnamed;

import android.os.Parcelable;

/**
 * The install request that ModuleInstallServiceProxy.requestInstall parcels to the service.
 */
public interface InstallRequest extends Parcelable {
}
