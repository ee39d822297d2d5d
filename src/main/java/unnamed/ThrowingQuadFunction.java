/*
 * Lets a four-argument function take a Quadruple instead: apply goes to applyTuple, which reads
 * first through fourth and passes them to applyArgs in that order.
 */
package unnamed;

@FunctionalInterface
public interface ThrowingQuadFunction<R, E extends Exception, P1, P2, P3, P4> extends ThrowingFunction<R, E, Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4>> {

    R applyArgs(P1 arg1, P2 arg2, P3 arg3, P4 arg4);

    default R applyTuple(Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4> args) {
        return applyArgs(args.first(), args.second(), args.third(), args.fourth());
    }

    @Override
    default R apply(Quadruple<? extends P1, ? extends P2, ? extends P3, ? extends P4> args) {
        return applyTuple(args);
    }
}
