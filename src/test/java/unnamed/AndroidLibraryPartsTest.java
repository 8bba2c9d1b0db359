/*
 * Tests helpers that need Android classes, run under Robolectric: a binder proxy for the module
 * install service, a back-event helper, a view-scaling transformer and an SDK level check. For the
 * proxy, the test plays the remote side with a Binder whose onTransact enforces the interface
 * descriptor and records the transaction code and each argument in the order it reads them. The
 * expected list therefore pins both the codes and the order in which the proxy writes its
 * arguments.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.window.BackEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library parts in package unnamed that need Android classes. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLibraryPartsTest {
    private static final String DESCRIPTOR = "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";

    @Test
    public void moduleInstallProxySendsDescriptorAndArgumentsInOrder() {
        List<Object> seen = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                seen.add(code);
                seen.add(data.readStrongBinder());
                // Only code 2 carries an int and a string between its two binders; every other
                // code is read as just two binders.
                if (code == 2) {
                    seen.add(data.readInt());
                    seen.add(data.readString());
                }
                seen.add(data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
        };
        IBinder args = new Binder(), callbacks = new Binder(), listener = new Binder();
        InstallRequest request = new InstallRequest() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString("request");
            }
        };
        ModuleInstallServiceProxy proxy = new ModuleInstallServiceProxy(service);
        proxy.installModules(() -> args, () -> callbacks);
        proxy.requestInstall(() -> listener, request, () -> callbacks);

        // Trace: installModules sends code 6 with args then callbacks; requestInstall sends code 2
        // with listener, an int 1, the string the request wrote, then callbacks.
        assertEquals(Arrays.asList(6, args, callbacks, 2, listener, 1, "request", callbacks), seen);
    }

    @Test
    public void backEventReadsBackItsValues() {
        BackEventHelper helper = BackEventHelper.INSTANCE;
        BackEvent event = helper.createBackEvent(12f, 34f, 0.25f, BackEvent.EDGE_RIGHT);
        // The values must come back exactly, hence the zero tolerance.
        assertEquals(12f, helper.getTouchX(event), 0f);
        assertEquals(34f, helper.getTouchY(event), 0f);
        assertEquals(0.25f, helper.getProgress(event), 0f);
        assertEquals(BackEvent.EDGE_RIGHT, helper.getSwipeEdge(event));
    }

    @Test
    public void viewTransformerScalesTheViewByTheFactor() {
        View view = new View(RuntimeEnvironment.getApplication());
        new ViewTransformer().applyTransform(0.5f, view);
        // A factor of 0.5 must set both scale axes to 0.5.
        assertEquals(0.5f, view.getScaleX(), 0f);
        assertEquals(0.5f, view.getScaleY(), 0f);
    }

    @Test
    public void androidVersionsSeesTiramisuOnSdk35() {
        // isAtLeastT must be true on the SDK these tests run on.
        assertTrue(AndroidVersions.isAtLeastT());
    }
}
