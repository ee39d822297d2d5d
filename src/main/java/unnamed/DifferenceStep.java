package unnamed;

import java.util.function.DoubleFunction;

/**
 * Steps along a polynomial curve segment with forward differences: after an initial evaluation at
 * degree + 1 equidistant parameters, each further point costs only degree additions. The
 * differences are kept in homogeneous coordinates, where a rational segment is polynomial too.
 *
 * @param <P>  the point type
 * @param <MP> the mutable homogeneous point type
 */
public class DifferenceStep<P extends Coord, MP extends HomogeneousPoint> {

    private final int degree;
    private final double step;
    private final BasisFactory<P, MP, ?, ?, ?> basis;
    private final DoubleFunction<P> function;
    /** differences[k] is the k-th forward difference at the current parameter. */
    private final MP[] differences;
    private double param;

    /**
     * Starts at the parameter.
     *
     * @param degree   the degree of the segment
     * @param start    the first parameter
     * @param step     the distance between parameters, negative to step backwards
     * @param basis    the point arithmetic
     * @param function evaluates the segment at a parameter
     */
    public DifferenceStep(int degree, double start, double step, BasisFactory<P, MP, ?, ?, ?> basis, DoubleFunction<P> function) {
        this.degree = degree;
        this.step = step;
        this.basis = basis;
        this.function = function;
        this.param = start;
        // The slots first hold the points at start, start+step, ..., start+degree*step.
        this.differences = basis.newMutablePointArray(degree + 1);
        for (int i = 0; i <= degree; i++) {
            differences[i] = basis.toMutableFromPoint(function.apply(start + i * step));
        }
        // Turns the points into the difference table in place. Going down from i = degree,
        // differences[i-1] is still of order k-1 when it is subtracted. Squares 1, 4, 9 at degree
        // 2 become 1, 3, 5 and then 1, 3, 2.
        for (int k = 1; k <= degree; k++) {
            for (int i = degree; i >= k; i--) {
                basis.addScaledMutablePoint(differences[i], differences[i - 1], -1.0);
            }
        }
    }

    /** Moves to the next parameter. */
    public void advance() {
        // Ascending k adds differences[k+1] before that slot is itself updated. The table 1, 3, 2
        // becomes 4, 5, 2 and then 9, 7, 2. The top difference stays constant, and rounding errors
        // add up with each step.
        for (int k = 0; k < degree; k++) {
            basis.addMutablePoint(differences[k], differences[k + 1]);
        }
        // The parameter comes from repeated addition, so it can drift by rounding from start +
        // n*step.
        param += step;
    }

    /** The point at the current parameter. */
    public P getPoint() {
        return basis.toPointFromMutable(differences[0]);
    }

    /** The current parameter. */
    public double getParam() {
        return param;
    }

    /** The distance between parameters. */
    public double getStep() {
        return step;
    }

    /** The degree of the segment. */
    public int getDegree() {
        return degree;
    }

    /** The point arithmetic. */
    public BasisFactory<P, MP, ?, ?, ?> getBasis() {
        return basis;
    }

    /** The function evaluating the segment. */
    public DoubleFunction<P> getFunction() {
        return function;
    }
}
