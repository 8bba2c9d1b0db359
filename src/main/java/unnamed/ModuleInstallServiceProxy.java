/*
 * Binder proxy for the module-install service interface named in the constructor's descriptor
 * string. Each method fills a data parcel in a fixed order and sends it under one transaction
 * code; the argument order must match what the remote side reads.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class ModuleInstallServiceProxy extends BinderProxyBase {
    ModuleInstallServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
    }

    /**
     * Writes the args and then the callbacks as binder interfaces and sends the parcel as
     * transaction 6.
     */
    public final void installModules(InstallArgs args, InstallCallbacks callbacks) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, args);
        ParcelWriter.writeInterface(data, callbacks);
        sendTransaction(6, data);
    }

    /**
     * Writes the listener, the request as a Parcelable, then the callbacks, and sends the parcel
     * as transaction 2.
     */
    public final void requestInstall(InstallListener listener, InstallRequest request, InstallCallbacks callbacks) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, listener);
        ParcelWriter.writeParcelable(data, request);
        ParcelWriter.writeInterface(data, callbacks);
        sendTransaction(2, data);
    }
}
