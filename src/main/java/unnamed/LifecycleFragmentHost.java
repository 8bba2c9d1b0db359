/*
 * Host that stores LifecycleCallback objects under string keys, exposes its Activity and starts
 * activities for a result on the callbacks' behalf.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleFragmentHost {
    void addCallback(String key, LifecycleCallback lifecycleCallback);

    <T extends LifecycleCallback> T getCallback(String key, Class<T> callbackType);

    Activity getActivity();

    void startActivityForResult(Intent intent, int requestCode);
}
