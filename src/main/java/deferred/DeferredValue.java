package deferred;

/**
 * A value that arrives later; each handler runs once it is there, at once if it already is.
 */
public interface DeferredValue<T> {
    void whenAvailable(Handler<T> handler);

    interface Handler<T> {
        /**
         * The provider's get() returns the value that has now arrived.
         */
        void handle(ValueProvider<T> provider);
    }
}
