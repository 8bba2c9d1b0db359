/*
 * Reports whether the device runs API level 33 (Tiramisu) or newer.
 */
package unnamed;

import android.os.Build;

final class AndroidVersions {
    static boolean isAtLeastT() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
