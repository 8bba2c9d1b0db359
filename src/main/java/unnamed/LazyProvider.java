/*
 * Provider that calls its delegate once and then hands out the same cached result. Double-checked
 * locking on volatile fields keeps the call to one even when many threads ask at once.
 */
package unnamed;

public class LazyProvider<T> implements javax.inject.Provider<T> {
    /**
     * Sentinel for "not yet computed", so a null result from the delegate is cached too.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile Object instance = UNINITIALIZED;

    private volatile javax.inject.Provider<T> delegate;

    public LazyProvider(javax.inject.Provider<T> provider) {
        this.delegate = provider;
    }

    @Override
    public T get() {
        Object o = this.instance;
        if (o == UNINITIALIZED) {
            synchronized (this) {
                o = this.instance;
                if (o == UNINITIALIZED) {
                    // If the delegate throws, instance stays uninitialized and the delegate is
                    // kept, so the next get tries again.
                    o = this.delegate.get();
                    this.instance = o;
                    // The delegate is dropped after use so it can be garbage-collected.
                    this.delegate = null;
                }
            }
        }
        return (T)o;
    }
}
