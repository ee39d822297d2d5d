package unnamed;

/**
 * An action is represented by an invocation of a void method.
 * <p>
 * The given parameters represent the parameters that will be used to call this action.
 *
 * @param <P1> Type of the first parameter
 * @param <P2> Type of the second parameter
 * @param <P3> Type of the third parameter
 * @param <P4> Type of the fourth parameter
 */
@FunctionalInterface
public interface Action4<P1, P2, P3, P4> extends Action1 {

    /**
     * An instance of Action4 that does nothing.
     */
    Action4<?, ?, ?, ?> NOOP = (param1, param2, param3, param4) -> {
    };

    /**
     * Invokes this action.
     *
     * @param param1 The first parameter to use for the action
     * @param param2 The second parameter to use for the action
     * @param param3 The third parameter to use for the action
     * @param param4 The fourth parameter to use for the action
     */
    void apply(P1 param1, P2 param2, P3 param3, P4 param4);

    /**
     * Invoke this action with the parameters provided by the given tuple.
     *
     * @param tuple The tuple containing the call parameters
     */
    default void callTuple(Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4> tuple) {

        tuple.accept(this);
    }

    /**
     * The single Action1 argument must be a Quadruple, which is unpacked into four parameters. Any
     * other type throws ClassCastException at the cast.
     */
    @Override
    default void accept(Object tuple) {

        this.callTuple((Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4>) tuple);
    }
}
