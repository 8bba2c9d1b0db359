/*
 * Thread-safe cache of Glide LoadPath objects keyed by data, resource and transcode classes.
 * Lookups borrow one reusable MultiClassKey to avoid allocating per call, while put always stores
 * a fresh key. A null path is stored as EMPTY_PATH, so a cached "no path" can be told apart from a
 * missing entry, which get returns as null.
 */
package unnamed;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {

    /**
     * Placeholder path for class triples known to have no decode path; callers spot it with
     * isEmptyPath.
     */
    private static final LoadPath<?, ?, ?> EMPTY_PATH = new LoadPath<>(Object.class, Object.class, Object.class,
            Collections.<DecodePath<Object, Object, Object>>singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
            Collections.emptyList(), new UnitTranscoder<>(), null)), null);
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> entryCache = new ArrayMap<>();
    /**
     * Holds at most one spare key. getAndSet(null) hands it to a single thread, and other threads
     * meanwhile make their own.
     */
    private final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

    private MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        // The borrowed key is overwritten with this lookup's classes before use.
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> result;

        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        synchronized (entryCache) {
            result = (LoadPath<Data, TResource, Transcode>) entryCache.get(key);
        }
        // The key goes back only after the synchronized lookup, so it is never changed while the
        // map reads it.
        reusableKey.set(key);

        return result;
    }

    public boolean isEmptyPath(LoadPath<?, ?, ?> path) {
        return EMPTY_PATH.equals(path);
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, LoadPath<?, ?, ?> path) {
        synchronized (entryCache) {
            // A new key is stored because the reusable key is changed on every lookup and would
            // corrupt the map entry.
            entryCache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path == null ? EMPTY_PATH : path);
        }
    }
}
