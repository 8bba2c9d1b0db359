package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes binder call arguments the way the remote side reads them.
 */
final class ParcelWriter {
    private ParcelWriter() {}

    static void writeInterface(Parcel data, IInterface value) {
        data.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /** A presence flag (0 or 1), then the parcelable itself. */
    static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }
}
