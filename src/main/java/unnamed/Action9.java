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
 * @param <P5> Type of the fifth parameter
 * @param <P6> Type of the sixth parameter
 * @param <P7> Type of the seventh parameter
 * @param <P8> Type of the eighth parameter
 * @param <P9> Type of the ninth parameter
 */
@FunctionalInterface
public interface Action9<P1, P2, P3, P4, P5, P6, P7, P8, P9> extends Action1 {

    /**
     * An instance of Action9 that does nothing.
     */
    Action9<?, ?, ?, ?, ?, ?, ?, ?, ?> NOOP = (param1, param2, param3, param4, param5, param6, param7, param8, param9) -> {
    };

    /**
     * Invokes this action.
     *
     * @param param1 The first parameter to use for the action
     * @param param2 The second parameter to use for the action
     * @param param3 The third parameter to use for the action
     * @param param4 The fourth parameter to use for the action
     * @param param5 The fifth parameter to use for the action
     * @param param6 The sixth parameter to use for the action
     * @param param7 The seventh parameter to use for the action
     * @param param8 The eighth parameter to use for the action
     * @param param9 The ninth parameter to use for the action
     */
    void apply(P1 param1, P2 param2, P3 param3, P4 param4, P5 param5, P6 param6, P7 param7, P8 param8, P9 param9);

    /**
     * Invoke this action with the parameters provided by the given tuple.
     *
     * @param tuple The tuple containing the call parameters
     */
    default void callTuple(
            Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9> tuple) {

        tuple.accept(this);
    }

    /**
     * The single Action1 argument must be a Nona, unpacked into nine parameters for apply. Any
     * other runtime type throws ClassCastException. The generic element types are unchecked at the
     * cast, so a mismatched element only fails later, when apply uses it.
     */
    @Override
    default void accept(Object tuple) {

        this.callTuple(
                (Nona<? extends P1, ? extends P2, ? extends P3, ? extends P4, ? extends P5, ? extends P6, ? extends P7, ? extends P8, ? extends P9>) tuple);
    }
}
