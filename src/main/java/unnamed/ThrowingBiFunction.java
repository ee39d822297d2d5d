/*
 * Lets a two-argument function take a Tuple2 instead: apply unpacks first and second and passes
 * them to applyArgs in that order.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingBiFunction<R, E extends Exception, P1, P2> extends ThrowingFunction<R, E, Tuple2<? extends P1, ? extends P2>> {

    R applyArgs(P1 param, P2 param2);

    default R applyTuple(Tuple2<? extends P1, ? extends P2> args) {
        return applyArgs(args.first(), args.second());
    }

    @Override
    default R apply(Tuple2<? extends P1, ? extends P2> args) {
        return applyTuple(args);
    }
}
