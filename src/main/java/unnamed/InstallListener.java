package unnamed;

import android.os.IInterface;

/**
 * A binder interface that ModuleInstallServiceProxy passes to the module install service.
 */
public interface InstallListener extends IInterface {
}
