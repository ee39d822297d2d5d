package unnamed;

import java.util.function.BiConsumer;

/**
 * An action is represented by an invocation of a void method.
 * <p>
 * The given parameters represent the parameters that will be used to call this action.
 *
 * @param <P1> Type of the first parameter
 * @param <P2> Type of the second parameter
 */
@FunctionalInterface
public interface Action2<P1, P2> extends BiConsumer<P1, P2>, Action1 {

    /**
     * An instance of Action2 that does nothing.
     */
    Action2<?, ?> NOOP = (param1, param2) -> {
    };

    /**
     * Invoke this action with the parameters provided by the given tuple.
     *
     * @param tuple The tuple containing the call parameters
     */
    default void callTuple(Tuple2<? extends P1, ? extends P2> tuple) {

        tuple.accept(this);
    }

    /**
     * Invokes this action.
     *
     * @param param1 The first parameter to use for the action
     * @param param2 The second parameter to use for the action
     */
    default void call(P1 param1, P2 param2) {

        this.accept(param1, param2);
    }

    /**
     * The single-argument form from Action1 is read as a whole pair. A non-Tuple2 argument throws
     * ClassCastException.
     */
    @Override
    default void accept(Object tuple) {

        this.callTuple((Tuple2<? extends P1, ? extends P2>) tuple);
    }
}
