package de.torrino.ac.db;

/**
 * Receives an object's clone once the copy session has registered it, which may be later than the call that asked
 * for the clone.
 *
 * @param <T> the type of the cloned object
 */
@FunctionalInterface
public interface RegisteredCloneListener<T> extends java.util.function.Consumer<T> {

    /**
     * Called with the clone once it is registered.
     *
     * @param clone the cloned object
     */
    void cloneRegistered(T clone);

    /**
     * Passes the clone on to {@link #cloneRegistered}, so the listener serves where a consumer is asked for.
     *
     * @param clone the cloned object
     */
    @Override
    default void accept(T clone) {
        // With accept as a default, cloneRegistered is the single abstract method, so a lambda
        // implements cloneRegistered.
        cloneRegistered(clone);
    }
}
