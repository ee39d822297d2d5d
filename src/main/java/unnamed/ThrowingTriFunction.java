/*
 * Lets a three-argument function take a Triple: apply delegates to applyTuple, which unpacks
 * first, second and third into applyArgs in that order.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingTriFunction<R, E extends Exception, P1, P2, P3> extends ThrowingFunction<R, E, Triple<? extends P1, ? extends P2, ? extends P3>> {

    R applyArgs(P1 arg1, P2 arg2, P3 arg3);

    default R applyTuple(Triple<? extends P1, ? extends P2, ? extends P3> args) {
        return applyArgs(args.first(), args.second(), args.third());
    }

    @Override
    default R apply(Triple<? extends P1, ? extends P2, ? extends P3> args) {
        return applyTuple(args);
    }
}
