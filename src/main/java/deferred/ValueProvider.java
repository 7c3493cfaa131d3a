package deferred;

/**
 * Hands out a value once it exists.
 */
public interface ValueProvider<T> {
    /**
     * Handlers call this to reach the value after it has arrived.
     */
    T get();
}
