package unnamed;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {

    /**
     * Stored when put receives null, so a cached "no path" differs from an absent entry, for which
     * get returns null.
     */
    private static final ResourceLoadPath<?, ?, ?> EMPTY_PATH = new ResourceLoadPath<>(Object.class, Object.class, Object.class,
            Collections.<ResourceDecodePath<Object, Object, Object>>singletonList(new ResourceDecodePath<>(Object.class, Object.class, Object.class,
            Collections.emptyList(), new PassThroughTranscoder<>(), null)), null);
    private final CacheMap<ClassTripleKey, ResourceLoadPath<?, ?, ?>> entryCache = new CacheMap<>();
    private final AtomicReference<ClassTripleKey> reusableKey = new AtomicReference<>();

    private ClassTripleKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Take the shared key out so that two threads never modify the same instance. If another
        // thread holds it, build a fresh one.
        ClassTripleKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> ResourceLoadPath<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        ResourceLoadPath<Data, TResource, Transcode> result;

        ClassTripleKey key = getKey(dataClass, resourceClass, transcodeClass);
        synchronized (entryCache) {
            result = (ResourceLoadPath<Data, TResource, Transcode>) entryCache.get(key);
        }
        // Hand the key back for reuse only once the lookup has finished with it.
        reusableKey.set(key);

        return result;
    }

    public boolean isEmptyPath(ResourceLoadPath<?, ?, ?> path) {
        return EMPTY_PATH.equals(path);
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, ResourceLoadPath<?, ?, ?> path) {
        synchronized (entryCache) {
            // Always stores a new key. The reusable key cannot go in the map, because later
            // lookups modify it.
            entryCache.put(new ClassTripleKey(dataClass, resourceClass, transcodeClass), path == null ? EMPTY_PATH : path);
        }
    }
}
