package unnamed;

import java.util.function.Consumer;

/**
 * An action is represented by an invocation of a void method.
 * <p>
 * The given parameters represent the parameters that will be used to call this action.
 *
 * @param <P> Type of the first parameter
 */
@FunctionalInterface
public interface Action1<P> extends Consumer<P> {

    /**
     * An instance of Action1 that does nothing.
     */
    Action1<?> NOOP = param -> {
    };

    /**
     * Invokes this action.
     *
     * @param param1 The first parameter to use for the action
     */
    default void call(P param1) {

        // Delegates to Consumer.accept, so either name runs the same body.
        this.accept(param1);
    }
}
