package unnamed;

import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntToDoubleFunction;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KnotVector
        implements DoubleIndexed
{
    /**
     * Pascal's triangle: row k holds the k + 1 values C(k, i). With 32 rows the largest entry is
     * C(31, 15) = 300540195, which fits into an int.
     */
    static final int[][] BINOMIALS = new int[32][];

    static {
        // Starting from an empty row makes row 0 {1} and row 1 {1, 1}, because the inner loop does
        // not run for them.
        int[] prev = EmptyArrays.INTS;
        for (int k=0; k<BINOMIALS.length; k++) {
            int[] b = BINOMIALS[k] = new int[k + 1];
            b[0] = 1;
            b[b.length - 1] = 1;
            for (int i = 1; i < b.length - 1; i++) {
                b[i] = prev[i-1] + prev[i];
                if (b[i] < 0) {
                    System.err.printf("Binominal coefficient overflow! k=%d, k=%d\n", k, i);
                }
            }
            prev = b;
        }
    }

    /**
     * Degree 1 with knots 0,0,1,1 gives 2 control points on the domain [0, 1].
     */
    public static final KnotVector IDENTITY = new KnotVector(1, new double[] { 0,0, 1,1 });

    private final int degree;
    final double[] knots;
    private final double start;
    private final double end;
    private final double span;
    private final RealInterval period;
    private final DoubleIndexed breakpoints;

    public KnotVector(int degree, double... knots) {
        this(true, degree, null, knots);
    }

    public KnotVector(int degree, DoubleIndexed knots) {
        // The array returned by toArray() is kept as it is, without a further clone.
        this(false, degree, null, knots.toArray());
    }

    public KnotVector(int degree, RealInterval period, double... knots) {
        this(true, degree, period, knots);
    }

    KnotVector(boolean copy, int degree, RealInterval period, double[] knotSequence) {
        validate(degree, knotSequence);
        this.degree = degree;
        // With copy false the caller's array is kept without cloning, so it must not be changed
        // afterwards.
        this.knots = copy ? knotSequence.clone() : knotSequence;
        // With at least 2 * degree + 1 knots, index degree never lies past index length - degree -
        // 1, although both may coincide. Example: degree 3, knots 0,0,0,0,1,2,2,2,2 gives start 0
        // and end 2.
        this.start = knotSequence[degree];
        this.end = knotSequence[knotSequence.length - degree - 1];
        this.span = end - start;
        // Coinciding or equal start and end knots leave no parameter range, so they are rejected.
        if (span == 0) {
            throw new IllegalArgumentException("Knots define no span, minimal and maximal possible values are equal!");
        }
        this.period = period;
        // A period shorter than the span is rejected, except for a relative difference up to
        // 1e-12.
        if (this.period != null && this.period.length() < span && span > 0) {
            if (Math.abs(1 - this.period.length() / span) > 1e-12) {
                throw new IllegalArgumentException(String.format(
                        "Knot vector has u range %s, but its period is shorter (%s)!",
                        span, this.period.length()));
            }
        }
        this.breakpoints = computeBreakpoints();
    }

    /** Gets the degree of this KnotVector. The KnotVector must hold at least <tt>2 * degree + 1</tt> knots. */
    public int getDegree() {
        return degree;
    }

    public boolean isFullPeriodic() {
        return period != null && span == period.length();
    }

    public boolean isLinear() {
        return degree == 1;
    }

    public boolean isClamped() {
        // Exactly 2 * degree + 2 clamped knots describe a single Bezier segment. Example: degree 3
        // with 0,0,0,0,1,1,1,1.
        return size() == 2 * degree + 2 && hasClampedEnds();
    }

    public boolean isInDomain(double t) {
        return inRange(degree, t, start, end, period);
    }

    /**
     * Checks whether the given <tt>t</tt> value is in the given range.
     * For linear splines every value is accepted. Otherwise, <tt>t</tt> is checked against
     * <tt>[start, end]</tt> if <tt>period</tt> is <tt>null</tt>, else modulo the given <tt>period</tt>.
     *
     * @param degree the degree of the spline
     * @param t the <tt>t</tt> value
     * @param start the start of the range where <tt>t</tt> is tested
     * @param end the end of the range where <tt>t</tt> is tested
     * @param period the arbitrary range where values repeat, or <tt>null</tt>
     * @return <tt>true</tt> iff <tt>t</tt> is contained in the range
     */
    public static boolean inRange(int degree, double t, double start, double end, RealInterval period) {
        // Degree 1 accepts every value, matching clampParameter, which leaves degree 1 parameters
        // untouched.
        return degree == 1 || (period != null ?
                inPeriodicRange(t, start, end, period) :
                start <= t && t <= end);
    }

    /**
     * For a periodic vector the intersection is computed modulo the period. Results that are not
     * one interval become EMPTY.
     */
    public RealInterval intersect(RealInterval u) {
        if (period != null) {
            ListLike pl = getDomain().intersectModulo(u, period);
            switch (pl.size()) {
            case 0:
                return RealInterval.EMPTY;
            case 1:
                return (RealInterval) pl.get(0);
            case 2:
                // Two pieces touching both period bounds are one interval crossing the period
                // seam. They are joined by shifting the lower piece up one period. Example: period
                // [0, 10] with pieces [0, 2] and [8, 10] gives [8, 12].
                if (((RealInterval) pl.first()).getLowerBound() == period.getLowerBound() &&
                    ((RealInterval) pl.second()).getUpperBound() == period.getUpperBound())
                {
                    Debug.warn("Out of periodic range intersection: %1 intersect %2 on period %3 gave %4", getDomain(), u, period, pl);
                    return RealInterval.of(
                            ((RealInterval) pl.second()).getLowerBound(),
                            ((RealInterval) pl.first()).getUpperBound() + period.length());
                }
                break;
            default:
                break;
            }
            Debug.debug("Intersection resulted in disjunct intervals: %1 intersect %2 on period %3 gave %4", getDomain(), u, period, pl);
            return RealInterval.EMPTY;

        }
        else {
            return getDomain().intersect(u);
        }
    }

    public DoubleIndexed toKnotSequence() {
        return DoubleIndexed.of(knots);
    }

    @Override
    public int size() {
        return knots.length;
    }

    public double getKnot(int i) {
        return knots[i];
    }

    @Override
    public double knotAt(int i) {
        return knots[i];
    }

    @Override
    public double[] toArray() {
        return knots.clone();
    }

    @Override
    public int copyTo(double[] dest, int destPos, int srcPos, int count) {
        System.arraycopy(knots, srcPos, dest, destPos, count);
        return destPos + count;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public double getSpan() {
        return span;
    }

    /**
     * For k = length - degree - 1, the index of the end knot, the last span inside the domain is
     * measured. Example: degree 2, knots 0,0,0,1,2,2,2 and k = 4 gives knots[4] - knots[3] = 1.
     */
    public double getSpanLength(int k) {
        if (k == knots.length - degree - 1) {
            k--;
        }
        return knots[k + 1] - knots[k];
    }

    public RealInterval getPeriod() {
        return period;
    }

    /** Tells whether the parameters repeat with a period. */
    public boolean isPeriodic() {
        return period != null;
    }

    /** Returns the first knot. */
    public double getFirst() {
        return knots[0];
    }

    /** Returns the last knot. */
    public double getLast() {
        return knots[knots.length - 1];
    }

    /**
     * Returns the distinct knots strictly between the two parameters, with the two parameters as
     * first and last value.
     */
    public double[] knotsBetween(double from, double to) {
        final DoubleIndexed breakpoints = getBreakpoints();
        final double[] values = new double[breakpoints.size() + 2];
        int count = 0;
        values[count++] = from;
        for (int i = 0; i < breakpoints.size(); i++) {
            final double knot = breakpoints.get(i);
            if (knot > from && knot < to) {
                values[count++] = knot;
            }
        }
        values[count++] = to;
        return Arrays.copyOf(values, count);
    }

    /** Returns the degree + 1 basis function values of the span at the parameter. */
    public double[] basisValues(int span, double t) {
        final double[] values = new double[degree + 1];
        computeBasis(span, t, degree, knots, values);
        return values;
    }

    public RealInterval getDomain() {
        return new Range(getStart(), getEnd());
    }

    /**
     * Requires degree >= 1, at least 2 * degree + 1 knots, and sane, non-decreasing values. Equal
     * neighbours are allowed, since they express multiplicity.
     */
    private static void validate(int degree, double[] knotSequence)
    {
        if (degree < 1) {
            throw new IllegalArgumentException(String.format("Invalid degree (need at least 1): %d", degree));
        }

        if (knotSequence.length < 2 * degree + 1) {
            throw new IllegalArgumentException(String.format(
                    "Not enough knots (%d) for the given degree (%d)!", knotSequence.length, degree));
        }

        if (!NumberUtil.isSane(knotSequence[0])) {
            throw new IllegalArgumentException(String.format(
                    "Got insane knot value for index 0: %f!", knotSequence[0]));
        }
        for (int i=1; i<knotSequence.length; i++) {
            if (!NumberUtil.isSane(knotSequence[i])) {
                throw new IllegalArgumentException(String.format(
                        "Got insane knot value for index %d: %f!", i, knotSequence[i]));
            }
            if (knotSequence[i] < knotSequence[i-1]) {
                throw new IllegalArgumentException(String.format(
                        "Negative knot span %d to %d: %f, %f!", i-1, i, knotSequence[i-1], knotSequence[i]));
            }
        }
    }

    void checkCompatible(ControlPolygon<?, ?, ?, ?, ?> polygon)
    {
        if (!isCompatible(polygon)) {
            throw new IllegalArgumentException("Invalid combination of knot vector and control polygon!");
        }
    }

    void checkMeshU(ControlMesh<?, ?, ?> points) {
        if (!isCompatibleU(points)) {
            throw new IllegalArgumentException("Invalid combination of U knot vector and control mesh!");
        }
    }

    void checkMeshV(ControlMesh<?, ?, ?> points) {
        if (!isCompatibleV(points)) {
            throw new IllegalArgumentException("Invalid combination of V knot vector and control mesh!");
        }
    }

    public double normalize(double t)
    {
        return clampParameter(degree, t, start, end, period);
    }

    /**
     * NaN is rejected first, because every comparison below is false for NaN and it would
     * otherwise be returned unchanged. Values outside the domain by at most 1e-6 of the period
     * length, or of the span, snap to the nearer end. Beyond that they are wrapped if there is a
     * period and rejected otherwise. Degree 1 always returns t unchanged. Example: domain [0, 10]
     * without period maps -0.000005 to 0 and throws for -0.001.
     */
    static double clampParameter(int degree, double t, double start, double end, RealInterval period)
    {
        if (Double.isNaN(t)) {
            throw new IllegalArgumentException("Parameter NaN is not mappable!");
        }
        if (degree != 1) {
            if (t < start) {
                if (t >= start - 0.000001 * (period != null ? period.length() : end - start)) {
                    return start;
                }
                if (period != null) {
                    return mapPeriodic(t, start, end, period);
                }
                throw new IllegalArgumentException(String.format(
                        "Parameter %f outside range %f to %f!", t, start, end));
            }
            if (t > end) {
                if (t <= end + 0.000001 * (period != null ? period.length() : end - start)) {
                    return end;
                }
                if (period != null) {
                    return mapPeriodic(t, start, end, period);
                }
                throw new IllegalArgumentException(String.format(
                        "Parameter %f outside range %f to %f!", t, start, end));
            }
        }
        return t;
    }

    /**
     * Finds the knot span containing the given parameter.
     *
     * @param t the parameter on the curve
     * @return the span index <tt>i</tt> with <tt>u &isin; [u[i], u[i+1])</tt>,
     *   in the range <tt>[degree, n]</tt> where <tt>n</tt> is {@link #countControlPoints()}
     */
    public int findSpan(double t)
    {
        t = normalize(t);
        final int degree = this.degree;
        final double[] knots = this.knots;

        int n = knots.length - 1 - degree - 1; // inclusive
        // Degree 1 is never clamped by normalize, so t may lie outside the domain. It is mapped to
        // the first or last span, and computeBasis then extrapolates that end segment linearly.
        if (degree == 1) {
            // Points outside of the edges are treated as a special case
            if (t < knots[degree]) {
                return degree;
            }
            if (t > knots[n+1]) {
                return n;
            }
        }

        // Special case t == knots[n+1]
        if (t == knots[n + 1]) {
            return n;
        }

        int low = degree;
        int high = n + 1;
        int mid = (low + high) / 2;
        int preMid = mid - 1;
        while (t < knots[mid] || t >= knots[mid + 1]) {
            if (t < knots[mid]) {
                high = mid;
            }
            else {
                low = mid;
            }
            // Stops once mid repeats between two passes, so the loop ends even when low and high
            // stop moving.
            if (mid == preMid) {
                break;
            }
            preMid = mid;
            mid = (low + high) / 2;
        }
        return mid;
    }

    public int getDegreeValue() {
        return degree;
    }

    /**
     * Returns knots.length - degree - 2, the value findSpan calls n. It is one less than
     * getControlPointCount().
     */
    public int countControlPoints() {
        return knots.length - 1 - degree - 1;
    }

    double[] basisFunctions(final int i, final double t)
    {
        final double[] result = new double[degree + 1];
        computeBasis(i, t, degree, knots, result);
        return result;
    }

    /**
     * Computes the non-vanishing basis functions at <tt>t</tt>.
     *
     * @param i index span, see find_span
     * @param t the parameter value
     * @param p degree
     * @param u knot sequence
     * @param result receives the <tt>p + 1</tt> basis function values
     * @see #findSpan(double)
     */
    public static void computeBasis(final int i, final double t, final int p, final double[] u, final double[] result)
    {
        final double[] left = new double[p + 1];
        final double[] right = new double[p + 1];

        result[0] = 1;

        for (int j=1; j<=p; j++) {
            left[j] = t - u[i + 1 - j];
            right[j] = u[i + j] - t;
            double saved = 0;
            // The first p + 1 entries of result are overwritten in place. saved carries the
            // right-hand part of the old entry into the next one.
            for (int r=0; r<j; r++) {
                double temp = result[r] / (right[r+1] + left[j - r]);
                result[r] = saved + right[r+1] * temp;
                saved = left[j-r] * temp;
            }
            result[j] = saved;
        }
    }

    /**
     * Computes all the derivatives of the basis functions at <tt>t</tt>.
     *
     * @param i the span index
     * @param t the <tt>u</tt> value on the basis
     * @return the derivatives, one row per derivative order
     */
    DoubleGetter2D basisDerivatives(final int i, final double t)
    {
        final double[] u = this.knots;
        final int degree = this.degree;
        final int n = u.length - 1;
        final DoubleArray2D result = new DoubleArray2D(u.length, degree + 1);

        final DoubleArray2D ndu = new DoubleArray2D(degree + 1, degree + 1);
        final double[][] rows = new double[2][degree+1];   // only two rows!
        final double[] left = new double[degree + 1];
        final double[] right = new double[degree + 1];

        ndu.setDouble(1,0,0);
        for (int j=1; j<=degree; j++) {
            left[j] = t - u[i + 1 - j];
            right[j] = u[i + j] - t;
            double saved = 0;
            for (int r=0; r<j; r++) {
                // lower triangle:
                ndu.setDouble(right[r+1] + left[j - r], j,r);
                double temp = ndu.getDouble(r, j-1) / ndu.getDouble(j,r);

                // upper triangle:
                ndu.setDouble(saved + right[r + 1] * temp, r,j);

                saved = left[j-r] * temp;
            }
            // center elements
            ndu.setDouble(saved, j,j);
        }

        for (int j=0; j<=degree; j++) {
            result.setDouble(ndu.getDouble(j, degree), 0, j);
        }

        for (int r=0; r<=degree; r++) {
            // Compute the kth derivative
            int s1 = 0, s2 = 1;
            rows[0][0] = 1;
            for (int k = 1; k <= n; k++) {
                double d = 0;
                int rk = r - k;
                int pk = degree - k;
                if (r >= k) {
                    rows[s2][0] = rows[s1][0] / ndu.getDouble(pk + 1, rk);
                    d = rows[s2][0] * ndu.getDouble(rk, pk);
                }
                int j1 = rk >= -1 ? 1 : -rk;
                int j2 = r-1 <= pk ? k-1 : degree-r;
                for (int j = j1; j <= j2; j++) {
                    rows[s2][j] = (rows[s1][j] - rows[s1][j-1]) / ndu.getDouble(pk+1, rk+j);
                    d += rows[s2][j] * ndu.getDouble(rk+j, pk);
                }
                if (r <= pk) {
                    rows[s2][k] = -rows[s1][k-1] / ndu.getDouble(pk + 1, r);
                    d += rows[s2][k] * ndu.getDouble(r, pk);
                }
                result.setDouble(d, k, r);
                // swap the two rows
                int temp = s1; s1 = s2; s2 = temp;
            }
        }

        // Multiply by the correct factor:
        int r = degree;
        // Row k is scaled by degree! / (degree - k)!. Example: degree 3 scales rows 1, 2 and 3 by
        // 3, 6 and 6. The factor becomes 0 after k = degree, so higher rows end up zero.
        for (int k=1; k<=n; k++) {
            final int factor = r;
            DoubleMapping scale = value -> factor * value;
            for (int j=0; j<=degree; j++) {
                result.apply(scale, k, j);
            }
            r *= degree - k;
        }

        return result;
    }

    /**
     * Returns whether the given control polygon is compatible with this knot vector, hence its
     * size (= number of control points) equals {@link #getControlPointCount()}.
     *
     * @param polygon the polygon on this U or V
     * @return <tt>true</tt> iff the size of the polygon equals the number of control points
     *   implied by this knot vector
     */
    public boolean isCompatible(ControlPolygon<?, ?, ?, ?, ?> polygon) {
        return hasCount(polygon.size());
    }

    public boolean hasCount(int count) {
        return count == getControlPointCount();
    }

    /**
     * Example: degree 3 with 8 knots needs 4 control points.
     */
    public int getControlPointCount() {
        return knots.length - degree - 1;
    }

    public boolean isCompatibleU(ControlMesh<?, ?, ?> mesh) {
        return hasCount(mesh.getPointsU());
    }

    public boolean isCompatibleV(ControlMesh<?, ?, ?> mesh) {
        return hasCount(mesh.getPointsV());
    }

    /** Returns how often the value occurs among the knots. */
    public int multiplicity(double u) {
        return getMultiplicity(u);
    }

    /** Tells whether the polygon has the number of control points this knot vector implies. */
    public boolean isValidFor(ControlPolygon<?, ?, ?, ?, ?> polygon) {
        return isCompatible(polygon);
    }

    /** Returns the number of knots other than the copies of the first and the last knot. */
    public int getInnerKnotCount() {
        return Math.max(0, knots.length - multiplicity(getFirst()) - multiplicity(getLast()));
    }

    /** Returns the uniform knot vector with clamped ends for a polynomial spline of the degree. */
    public static KnotVector createPolynomial(int degree, int numPoints) {
        return createClampedUniform(degree, numPoints);
    }

    public int getMultiplicity(double u) {
        if (period == null) {
            int m = multiplicityOf(knots, u);
            if (m > 0) {
                return m;
            }
        }
        return multiplicityOf(knots, normalize(u));
    }

    /**
     * The knots are sorted, so binarySearch finds some entry equal to u. It may lie anywhere in a
     * run of equal knots, so both directions are scanned. An absent value gives 0.
     */
    private static int multiplicityOf(double[] knots, double u) {
        int i = Arrays.binarySearch(knots, u);
        if (i < 0) {
            return 0;
        }
        int m = 1;
        for (int k=i-1; k>=0; k--) {
            if (knots[k] == u) {
                m++;
            }
            else
                break;
        }
        for (int k=i+1; k<knots.length; k++) {
            if (knots[k] == u) {
                m++;
            }
            else
                break;
        }
        return m;
    }

    /**
     * Determines whether this KnotVector has clamped ends, i.e., whether the first
     * <tt>degree + 1</tt> knots are equal and the last <tt>degree</tt> knots are equal.
     *
     * @return <tt>true</tt> iff both ends are clamped
     */
    public boolean hasClampedEnds()
    {
        final double v1 = this.knots[0];
        for (int i=1; i<=degree; i++) {
            if (this.knots[i] != v1)
                return false;
        }
        final double v2 = this.knots[knots.length - degree];
        for (int i=knots.length - degree + 1; i<knots.length; i++) {
            if (this.knots[i] != v2)
                return false;
        }
        return true;
    }

    /**
     * Evaluates a point defined by the given <tt>t</tt> value and the given polygon.
     * Values outside of the domain are mapped into it if this knot vector is periodic.
     *
     * @param t the <tt>t</tt> value
     * @param polygon the polygon which has to be compatible with this knot vector
     * @return the point on the curve
     */
    public <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    P evaluate(double t, ControlPolygon<P, MP, D, PE, DE> polygon)
    {
        checkCompatible(polygon);
        return evaluateAt(t, polygon);
    }

    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    P evaluateAt(final double t, ControlPolygon<P, MP, D, PE, DE> polygon)
    {
        return evaluateWith(normalize(t), polygon, new double[degree + 1]);
    }

    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    P evaluateWith(final double t, ControlPolygon<P, MP, D, PE, DE> polygon, double[] basis)
    {
        return evaluateBasis(degree, findSpan(t), t, knots, polygon, basis);
    }

    static <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    P evaluateBasis(int degree, int span, double t, double[] knots,
                    ControlPolygon<P, MP, D, PE, DE> polygon, double[] basis)
    {
        computeBasis(span, t, degree, knots, basis);
        return combine(degree, span, polygon, basis);
    }

    /**
     * basis[k] weights control point spanIndex - degree + k. Zero weights are skipped, since they
     * add nothing.
     */
    static <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    P combine(int degree, int spanIndex, ControlPolygon<P, MP, D, PE, DE> polygon, double[] basis)
    {
        final BasisFactory<P, MP, D, PE, DE> bz = polygon.getBasis();

        MP mp = bz.newMutablePoint();

        for (int i2=degree; i2>=0; i2--) {
            double b = basis[i2];
            if (b != 0.0) {
                P p = polygon.get(spanIndex - degree + i2);
                bz.addScaledPoint(mp, p, b);
            }
        }
        return bz.toPointFromMutable(mp);
    }

    /**
     * Collects the distinct knot values from start through end. Example: degree 2, knots
     * 0,0,0,1,1,2,2,2 gives 0, 1, 2.
     */
    private DoubleIndexed computeBreakpoints()
    {
        final double[] tmp;
        int j = 0;

        tmp = new double[knots.length];
        tmp[j++] = start;
        for (int i=degree+1; i<knots.length - degree; i++) {
            if (knots[i] > tmp[j-1])
                tmp[j++] = knots[i];
        }
        return DoubleIndexed.of(tmp, 0, j);
    }

    public DoubleIndexed getBreakpoints() {
        return breakpoints;
    }

    /**
     * Returns the breakpoints of this knot vector and the given parameters that lie between from
     * and to, sorted and distinct, with from and to as first and last value.
     */
    public DoubleIndexed breakpointsIn(DoubleIndexed params, double from, double to) {
        final double[] values = new double[breakpoints.size() + params.size() + 2];
        int count = 0;
        values[count++] = from;
        for (int i = 0; i < breakpoints.size(); i++) {
            if (breakpoints.get(i) > from && breakpoints.get(i) < to) values[count++] = breakpoints.get(i);
        }
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) > from && params.get(i) < to) values[count++] = params.get(i);
        }
        values[count++] = to;
        Arrays.sort(values, 1, count - 1);
        int distinct = 1;
        for (int i = 1; i < count; i++) {
            if (values[i] != values[distinct - 1]) values[distinct++] = values[i];
        }
        return DoubleIndexed.of(values, 0, distinct);
    }

    /** Tells whether copies of the domain repeat beside it, which a diagram marks: true when periodic. */
    public boolean hasMarkers() {
        return isPeriodic();
    }

    /** Returns the distance between the domain and its next periodic copy: the length of the period. */
    public double getMarkerOffset() {
        return period != null ? period.length() : span;
    }

    /** Tells whether the domain has an infinite bound. */
    public boolean isUnbounded() {
        return getDomain().isUnbounded();
    }

    /**
     * Returns the knot vector with its first and last knot set to their neighbours, or this one when
     * they are already equal. Those two knots have no influence on the curve in its domain.
     */
    public KnotVector simplify() {
        final int last = knots.length - 1;
        if (knots[0] == knots[1] && knots[last] == knots[last - 1]) {
            return this;
        }
        final double[] simplified = knots.clone();
        simplified[0] = simplified[1];
        simplified[last] = simplified[last - 1];
        return new KnotVector(false, degree, period, simplified);
    }

    /**
     * Drops the surplus knots beyond multiplicity degree + 1 at both ends, with the control points
     * whose basis functions vanish there. Returns the knots and the polygon as a pair, or null when
     * there is nothing to drop.
     */
    public <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> simplifyWith(ControlPolygon<P, MP, D, PE, DE> polygon) {
        int head = 0;
        while (head + degree + 1 < knots.length && knots[head + degree + 1] == knots[head]) head++;
        int tail = 0;
        while (knots.length - 2 - tail - degree >= head && knots[knots.length - 2 - tail - degree] == knots[knots.length - 1 - tail]) tail++;
        if (head == 0 && tail == 0 || head + tail >= polygon.size()) {
            return null;
        }
        return OrderedPair.of(new KnotVector(false, degree, period, Arrays.copyOfRange(knots, head, knots.length - tail)),
                polygon.subPolygon(head, polygon.size() - tail));
    }

    /**
     * Returns the sorted distinct breakpoints between the given <tt>start</tt> and <tt>end</tt> values,
     * both clamped to the domain. The clamped start and end values are included.
     *
     * @param a_start The start u of the range that is checked for breakpoints
     * @param a_end The end u of the range that is checked. Has to be greater or equal than <tt>a_start</tt>.
     * @return A new sorted array. If the clamped start and end are equal, it only contains that value.
     */
    public double[] getDistinctKnots(double a_start, double a_end)
    {
        double[] tmp;
        int j;

        if (a_start > a_end) {
            throw new IllegalArgumentException("start has to be less than end!");
        }

        a_start = Math.max(a_start, getStart());
        a_end = Math.min(a_end, getEnd());

        if (a_start == a_end) {
            // Special case:
            return new double[] { a_start };
        }

        tmp = new double[knots.length];
        j = 0;

        // Only knots strictly below a_end are collected. a_end is appended unless the last value
        // lies within a relative 1e-8 of it. Because a_start < a_end here, the result always has
        // at least two values.
        tmp[j++] = a_start;
        for (int i=degree+1; i<knots.length - degree; i++) {
            if (knots[i] >= a_end) {
                break;
            }
            if (knots[i] > tmp[j-1]) {
                tmp[j++] = knots[i];
            }
        }

        double epsilon = (a_end - a_start) * 1e-8;
        if (Math.abs(tmp[j-1] - a_end) > epsilon) {
            tmp[j++] = a_end;
        }

        // If the first inner knot lies within epsilon of a_start, that knot replaces a_start.
        // Example: domain [0, 3] with inner knots 1 and 2 and range 0.5 to 2.5 gives 0.5, 1, 2,
        // 2.5.
        if (Math.abs(tmp[1] - a_start) <= epsilon) {
            tmp = Arrays.copyOfRange(tmp, 1, j);
        }
        else {
            tmp = Arrays.copyOf(tmp, j);
        }
        return tmp;
    }

    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    void subdivide(final double maxAngle, final double minLength, int spanIndex,
                   KnotListNode<P> node, ControlPolygon<P, MP, D, PE, DE> polygon, double[] tmpDerivs)
    {
        subdivideRecursive(degree, maxAngle, minLength, spanIndex, node, knots, polygon, tmpDerivs);
    }

    /**
     * Inserts a node in the middle between the given <tt>node</tt> and its previous node
     * and recurses while the angle is too large and the parameter distance large enough.
     */
    private static
    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    void subdivideRecursive(final int degree, final double maxAngle, final double minLength, final int spanIndex,
                            final KnotListNode<P> node,
                            final double[] knots, final ControlPolygon<P, MP, D, PE, DE> polygon, double[] tmpDerivs)
    {
        KnotListNode<P> preNode = node.previous;
        assert preNode != null;

        final BasisFactory<P, MP, D, PE, DE> bz = polygon.getBasis();
        double tMid = 0.5 * (preNode.knot + node.knot);
        P iTangent = evaluateBasis(degree, spanIndex, tMid, knots, polygon, tmpDerivs);
        double angle = bz.angleBetween(node.value, iTangent, preNode.value);
        KnotListNode<P> midNode = new KnotListNode<>(tMid, iTangent);
        node.insertNode(midNode);

        if (angle <= maxAngle) {
            return;
        }
        if (tMid - node.knot > minLength) {
            // After insertion node.previous is midNode, so this refines the lower half. The call
            // below, started at midNode, refines the upper half.
            subdivideRecursive(degree, maxAngle, minLength, spanIndex, node, knots, polygon, tmpDerivs);
        }
        if (preNode.knot - tMid > minLength) {
            subdivideRecursive(degree, maxAngle, minLength, spanIndex, midNode, knots, polygon, tmpDerivs);
        }
    }

    /**
     * Splits the curve defined by this knot vector and the given control polygon at the given parameter.
     *
     * @param splitParam the split parameter
     * @param data the control polygon
     * @return a <tt>Pair</tt> of the knot vectors and control polygons of both parts. If <tt>splitParam</tt>
     *   is at the start the first entry is <tt>null</tt>, if it is at the end the second entry is <tt>null</tt>.
     */
    public
    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    Pair<OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>>> split(double splitParam, ControlPolygon<P, MP, D, PE, DE> data)
    {
        checkCompatible(data);
        final double t = normalize(splitParam);
        double length = getEnd() - getStart();
        final double epsilon = 1e-8 * length;
        // A split within 1e-8 of the span from an end would produce a degenerate part, so the
        // whole curve is returned on one side and null on the other.
        if (Math.abs(t - getStart()) <= epsilon) {
            return Pair.ofSame(null, OrderedPair.of(this, data));
        }
        if (Math.abs(getEnd() - t) <= epsilon) {
            return Pair.ofSame(OrderedPair.of(this, data), null);
        }

        // Check whether the given parameter is in range [start, end]:
        if ((t < getStart()) || (t > getEnd())) {
            throw new IllegalArgumentException(String.format(
                    "Split parameter %f is outside of range [%f, %f]!", t, getStart(), getEnd()));
        }

        // Insert the split knot with full multiplicity
        final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> inserted = insertKnot(t, degree, data);
        final KnotVector vector;
        final ControlPolygon<P, MP, D, PE, DE> poly;
        // null means t already had multiplicity degree, so this vector and polygon are split as
        // they are.
        if (inserted == null) {
            vector = this;
            poly = data;
        }
        else {
            vector = inserted.first;
            poly = inserted.second;
        }
        final int i = vector.findSpan(t);

        // b1 ends with control point i - degree and b2 starts with it. Example: degree 2, knots
        // 0,0,0,2,2,2, split at 1. After insertion the knots are 0,0,0,1,1,2,2,2 with 5 points and
        // i = 4. b1 takes points 0..2 and b2 takes points 2..4.
        final ControlPolygon<P, MP, D, PE, DE> b1 = poly.subPolygon(0, i - degree + 1);
        final ControlPolygon<P, MP, D, PE, DE> b2 = poly.subPolygon(i - degree, poly.size());

        final double[] _u2 = vector.knots;

        // _u1 keeps knots 0..i and appends t, so t ends up with full multiplicity degree + 1. In
        // the example it is 0,0,0,1,1,1.
        double[] _u1 = new double[i + 2];
        System.arraycopy(_u2, 0, _u1, 0, _u1.length - 1);
        _u1[_u1.length - 1] = t;

        // _u3 starts with t and takes the knots from i - degree + 1 on. In the example it is
        // 1,1,1,2,2,2, which with degree 2 matches 3 points.
        double[] _u3 = new double[_u2.length - i + degree];
        System.arraycopy(_u2, i - degree + 1, _u3, 1, _u3.length - 1);
        _u3[0] = t;

        final KnotVector u1 = new KnotVector(degree, period, _u1);
        final KnotVector u2 = new KnotVector(degree, period, _u3);
        return Pair.ofSame(OrderedPair.of(u1, b1), OrderedPair.of(u2, b2));
    }

    /**
     * Inserts the value <tt>t</tt> into this knot vector until its multiplicity reaches <tt>times</tt>
     * (at most <tt>degree</tt>) and computes the corresponding control points.
     *
     * @param t the knot value to insert
     * @param times the requested multiplicity
     * @param nodes the control polygon
     * @return a pair of the new knot vector and control polygon, or <tt>null</tt> if the knot
     *   already has the requested multiplicity
     */
    public
    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> insertKnot(double t, int times, ControlPolygon<P, MP, D, PE, DE> nodes)
    {
        checkCompatible(nodes);
        t = normalize(t);
        final int i = findSpan(t);
        final int k = i;
        final int s;

        // find multiplicity r of t:
        int r = 0;
        for (int j=k; j >= 0; j--) {
            if (knots[j] == t) {
                r++;
            }
            else
                break;
        }

        // More than degree copies are never inserted, so a requested times of degree + 1 acts like
        // degree.
        if (times > degree) {
            times = degree;
        }

        if (times <= r) {
            return null;
        }

        BasisFactory<P, MP, D, PE, DE> bz = nodes.getBasis();
        ListLike keys = bz.getHomogeneousKeys();

        s = times - r;

        int m = degree+1+nodes.size()+1-1;  // U.length-1
        int n = nodes.size() + s; // number of new control points
        double[] u = new double[this.knots.length + s];
        // New knots are knots[0..k], then s copies of t, then the rest shifted by s.
        System.arraycopy(this.knots, 0, u, 0, k+1);
        for (int j=1; j<=s; j++) {
            u[k + j] = t;
        }
        if (this.knots.length - k - 1 >= 0) {
            System.arraycopy(this.knots, k+1, u, k+1+s, this.knots.length - k - 1);
        }

        MutableControlPolygon<P, MP, D, PE, DE> b = nodes.createMutable(u.length - degree - 1);

        // Control points up to i - degree and from i - r on are unchanged apart from the index
        // shift by s. Only the points in between are recomputed below.
        for (int j=0; j<=i-degree; j++) {
            b.set(j, nodes.get(j));
        }
        for (int j=i-r; j < nodes.size(); j++) {
            b.set(j+s, nodes.get(j));
        }

        // Holds the degree - r + 1 control points affected by t, starting at k - degree, as
        // mutable homogeneous points.
        LinkedList<MP> reusableRw = new LinkedList<>();
        for (int l=0; l<=degree-r; l++) {
            reusableRw.add(bz.toMutableFromPoint(nodes.get(k-degree+l)));
        }

        for (int j=1; j<=s; j++) {
            int iw = k - degree + j;

            // Updates entry l from entries l and l + 1. The ascending order lets the in-place
            // update still read the unmodified entry l + 1.
            for (int l=0; l<=degree-j-r; l++) {
                final MP prev = reusableRw.get(l);
                final MP next = reusableRw.get(l+1);
                double alpha = (t - knots[iw + l]) / (knots[l+k+1] - knots[iw+l]);
                HomogeneousPoint.interpolate(keys, prev, alpha, prev, next);
            }

            // Each pass shortens the list by one. Its first entry becomes new point k - degree +
            // j, and its last becomes new point k - j - r + s.
            reusableRw.removeLast();
            b.set(k-degree+j, bz.toPointFromMutable(reusableRw.getFirst()));
            if (reusableRw.size() >= 2) {
                b.set(k-j-r+s, bz.toPointFromMutable(reusableRw.getLast()));
            }
        }

        // The entries left between the first and last of the list become the remaining points.
        int done = k - degree + s;
        for (int l = done + 1; l < k - r; l++) {
            b.set(l, bz.toPointFromMutable(reusableRw.get(l - done)));
        }

        return OrderedPair.of(new KnotVector(degree, period, u), b);
    }

    /**
     * Clamps the ends of this KnotVector.
     */
    public <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> clampEnds(ControlPolygon<P, MP, D, PE, DE> nodes)
    {
        final OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> clampedStart = clampStart(nodes);
        if (clampedStart != null) {
            return ObjectUtil.or(
                    clampedStart.first.clampEnd(clampedStart.second),
                    clampedStart);
        }
        else {
            return clampEnd(nodes);
        }
    }

    public <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> clampStart(ControlPolygon<P, MP, D, PE, DE> data)
    {
        return clampStartHelper(this, data);
    }

    public void writeXml(XmlWriter writer)
    {
        if (period != null) {
            // The period bounds are formatted with Locale.US so that readXml can parse them with
            // Double.parseDouble. The bounds are separated by '|'.
            writer.element("knotvector",
                           "version", 1,
                           "degree", this.degree,
                           "knots", this.knots.length,
                           "period", String.format(Locale.US, "%s|%s", period.getLowerBound(), period.getUpperBound()));
        }
        else {
            writer.element("knotvector",
                           "version", 1,
                           "degree", this.degree,
                           "knots", this.knots.length);
        }
        for (double knot : this.knots) {
            writer.emptyElement("knot", "value", knot);
        }
        writer.endElement("knotvector");
    }

    public static KnotVector readXml(Element element) throws SAXException
    {
        int degree, knotCount;
        String periodString;
        double[] knots;
        KnotVector result;

        XmlUtil.checkTag(element, "knotvector", 1);
        degree = XmlUtil.getInt(element, "degree");
        knotCount = XmlUtil.getInt(element, "knots");
        periodString = XmlUtil.getOptionalString(element, "period");

        knots = new double[knotCount];

        // getElementsByTagName also returns nested knot elements, and their count must match the
        // knots attribute.
        final NodeList childNodes = element.getElementsByTagName("knot");
        if (childNodes.getLength() != knotCount) {
            throw new SAXException(String.format(
                    "Mismatch between number of child nodes (%d) and expected knots (%d)!", childNodes.getLength(), knotCount));
        }
        for (int i=0; i<knotCount; i++) {
            knots[i] = XmlUtil.getDouble((Element) childNodes.item(i), "value");
        }

        if (periodString == null) {
            result = new KnotVector(degree, knots);
        }
        else {
            // Pattern.quote is needed because '|' is regex alternation in split.
            final String[] periodBounds = periodString.split(Pattern.quote("|"));

            if (periodBounds.length != 2) {
                throw new SAXException(String.format(
                        "Incorrect format for period interval value: \"%s\"!", periodString));
            }

            // Only parse errors become SAXException. Invalid knots or periods still raise
            // IllegalArgumentException from the constructor.
            try {
                Range period = new Range(Double.parseDouble(periodBounds[0]), Double.parseDouble(periodBounds[1]));
                result = new KnotVector(degree, period, knots);
            }
            catch (NumberFormatException nfe) {
                throw new SAXException(String.format(
                        "Incorrect format for period interval value: \"%s\"!", periodString), nfe);
            }
        }


        return result;
    }

    // If the start knot does not have full multiplicity it is inserted and the outer knots are cut,
    // otherwise the knots before the domain start are trimmed. Returns null if already clamped.
    private static
    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> clampStartHelper(KnotVector u, ControlPolygon<P, MP, D, PE, DE> dataIn)
    {
        final int p = u.degree;
        final double[] _u = u.knots;
        final double domainStart = _u[p];
        final double[] _u2;
        final ControlPolygon<P, MP, D, PE, DE> _dataOut;

        // Insertion path. Example: degree 2, knots 0,1,2,3,4,5,6 with 4 points and domain start 2.
        // Inserting gives 0,1,2,2,3,4,5,6 with 5 points. Dropping the first p - 1 knots and points
        // yields 2,2,2,3,4,5,6 with 4 points.
        if (multiplicityOf(_u, domainStart) < p + 1) {
            // insert missing knots at the domain start:
            OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> inserted = u.insertKnot(domainStart, p, dataIn);
            if (inserted == null) {
                return null;
            }
            final double[] insertedKnots = inserted.first.knots;
            final ControlPolygon<P, MP, D, PE, DE> insertedData = inserted.second;
            _u2 = new double[insertedKnots.length - p + 1];
            _u2[0] = domainStart;
            System.arraycopy(insertedKnots, p, _u2, 1, insertedKnots.length - p);
            _dataOut = insertedData.subPolygon(p - 1, insertedData.size());
        }
        else if (_u[0] == _u[p]) {
            // already clamped
            return null;
        }
        else {
            // look for the first knot which equals the domain start
            int newDomainStartIndex;
            // The multiplicity of the domain start is at least p + 1 here, so this loop always
            // finds a match at or before index p. Example: degree 2, knots -1,0,0,0,1,2,2,2 trims
            // one knot and one point.
            for (newDomainStartIndex = 1; _u[newDomainStartIndex] != _u[p]; newDomainStartIndex++) {}

            // Trim:
            _u2 = new double[_u.length - newDomainStartIndex];
            System.arraycopy(_u, newDomainStartIndex, _u2, 0, _u2.length);
            _dataOut = dataIn.subPolygon(newDomainStartIndex, dataIn.size());
        }

        return OrderedPair.of(new KnotVector(p, u.period, _u2), _dataOut.copy());
    }

    public <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> clampEnd(ControlPolygon<P, MP, D, PE, DE> data)
    {
        return clampEndHelper(this, data);
    }

    // Transformation:

    public KnotVector affine(double a, double b) {
        // A negative a makes the knots decrease, and a zero a leaves no span. The constructor
        // rejects both.
        double[] knots = new double[this.knots.length];
        for (int i=knots.length-1; i>=0; i--) {
            knots[i] = a * this.knots[i] + b;
        }
        return new KnotVector(getDegree(),
                        period != null ? new Range(a * period.getLowerBound() + b, a * period.getUpperBound() + b) : null,
                        knots);
    }

    public KnotVector reparameterize(double start, double end) {
        if (end <= start) {
            throw new IllegalArgumentException("end has to be greater than start!");
        }
        double length = end - start;
        // Example: domain [2, 6] mapped to [0, 1] gives a = 0.25 and b = -0.5.
        double a = length / getSpan();
        double b = start - getStart() * a;
        return affine(a, b);
    }

    public KnotVector restrict(RealInterval u) {
        if (!u.isValid() || u.isInfinite()) {
            throw new IllegalArgumentException("Need a valid and bound range!");
        }
        return reparameterize(u.getLowerBound(), u.getUpperBound());
    }

    public KnotVector negate() {
        double[] knots = new double[this.knots.length];
        // Reversing while negating keeps the knots ascending. Example: 0,0,1,3,3 becomes
        // -3,-3,-1,0,0.
        for (int i=knots.length-1; i>=0; i--) {
            knots[i] = -this.knots[this.knots.length - i - 1];
        }
        return period != null ?
                new KnotVector(getDegree(), period.negate(), knots) :
                new KnotVector(getDegree(), null, knots);
    }

    public KnotVector withoutPeriod()
    {
        return period != null ? new KnotVector(degree, knots) : this;
    }

    public KnotVector withDomain() {
        RealInterval domain = getDomain();
        if (domain.equals(period))
            return this;
        // Shares this vector's knot array instead of copying it. The period becomes the domain
        // itself, so isFullPeriodic holds for the result.
        return new KnotVector(false, degree, domain, knots);
    }

    /**
     * Checks whether the given <tt>t</tt> value is in the given periodic range.
     * <tt>t</tt>, <tt>start</tt> and <tt>end</tt> are wrapped into the <tt>period</tt> first.
     * If the wrapped <tt>start</tt> is greater than the wrapped <tt>end</tt>, the range between them is checked.
     *
     * @param t the <tt>t</tt> value
     * @param start the start of the range where <tt>t</tt> is tested
     * @param end the end of the range where <tt>t</tt> is tested
     * @param period the arbitrary range where values repeat
     * @return <tt>true</tt> iff <tt>t</tt> is contained in the range
     */
    public static boolean inPeriodicRange(double t, double start, double end, RealInterval period)
    {
        t = period.wrap(t);
        start = period.wrap(start);
        end = period.wrap(end);
        // Equal wrapped ends mean the domain covers the whole period, so every t is inside.
        if (start == end)
            return true;
        else if (start < end)
            return t >= start && t <= end;
        else
            return t >= start || t <= end;
    }

    /**
     * Maps the given <tt>t</tt> value into the range <tt>[start, end]</tt> using the given period.
     * Values slightly outside of the range are mapped to the nearer end.
     *
     * @param t the <tt>t</tt> value
     * @param start the start of the range
     * @param end the end of the range
     * @param period the arbitrary range where values repeat
     * @return the mapped value
     * @throws IllegalArgumentException if the mapped value is outside of the range
     */
    public static double mapPeriodic(double t, double start, double end, RealInterval period)
    {
        assert Math.abs(end - start) <= period.length();
        // Shifts t by whole periods relative to start. Values within 1e-6 of the period length
        // outside the range snap to an end below.
        double mapped = period.wrap(t) + start - period.wrap(start);
        if (mapped < start) {
            if (mapped < start - period.length() * 1e-6) {
                if (mapped + period.length() < end + period.length() * 1e-6) {
                    return Math.min(mapped + period.length(), end);
                }
                else {
                    throw new IllegalArgumentException(String.format(
                            "Parameter %f (mapped %f) outside range %f to %f!", t, mapped, start, end));
                }
            }
            else {
                return start;
            }
        }
        else if (mapped > end) {
            if (mapped > end + period.length() * 1e-6) {
                if (mapped - period.length() > start - period.length() * 1e-6) {
                    return start;
                }
                else {
                    throw new IllegalArgumentException(String.format(
                            "Parameter %f (mapped %f) outside range %f to %f!", t, mapped, start, end));
                }
            }
            else {
                return end;
            }
        }
        else {
            return mapped;
        }
    }

    /**
     * Creates a linear knot vector for the given number of points.
     */
    public static KnotVector createLinear(int count)
    {
        // Example: count 4 gives -1,0,1,2,3,4, then 0,0,1,2,3,3: 4 points on the domain [0, 3]. A
        // count below 2 leaves no span and is rejected.
        double[] knots = new double[count + 2];
        Arrays.setAll(knots, i -> i - 1);
        knots[0] = 0.0;
        knots[knots.length - 1] = count - 1;
        return new KnotVector(1, knots);
    }

    /**
     * Creates a uniform knot vector with clamped ends.
     */
    public static KnotVector createClampedUniform(int degree, int numPoints)
    {
        if (degree <= 0) {
            throw new IllegalArgumentException("degree has to be positive and not " + degree);
        }
        if (numPoints < degree + 1) {
            throw new IllegalArgumentException(String.format(
                    "numPoints has to be at least one more than degree (%d), but is %s!", degree, numPoints));
        }
        double[] knots = new double[numPoints + degree + 1];
        Arrays.fill(knots, knots.length - degree - 1, knots.length, numPoints - degree);
        int clampCount = degree + 1;
        // Inner knots exist only when there are more than two clamped runs. Example: degree 2 with
        // 5 points gives 0,0,0,1,2,3,3,3.
        if (2 * clampCount < knots.length) {
            // inner knots are 1, 2, 3, ...
            for (int i = clampCount; i < knots.length - clampCount; i++) {
                knots[i] = i - clampCount + 1;
            }
        }
        return new KnotVector(false, degree, null, knots);
    }

    /**
     * Creates a uniform unclamped knot vector.
     */
    public static KnotVector createUniform(int degree, int numPoints)
    {
        if (degree <= 0) {
            throw new IllegalArgumentException("degree has to be positive and not " + degree);
        }
        if (numPoints < degree + 1) {
            throw new IllegalArgumentException(String.format(
                    "numPoints has to be at least one more than degree (%d), but is %s!", degree, numPoints));
        }
        final int size = numPoints + degree + 1;
        return new KnotVector(degree, new DoubleIndexed.Base() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public double knotAt(int i) {
                // The domain starts at 0 and ends at numPoints - degree. Example: degree 3 with 6
                // points gives knots -3..6 and domain [0, 3].
                return i - degree;
            }
        });
    }

    /**
     * Creates a knot vector for joined Bezier segments of the given degree.
     */
    public static KnotVector createBezier(int degree, int numPoints)
    {
        if (degree <= 0) {
            throw new IllegalArgumentException("degree has to be positive and not " + degree);
        }
        if (numPoints < degree + 1) {
            throw new IllegalArgumentException(String.format(
                    "numPoints has to be at least one more than degree (%d), but is %s!", degree, numPoints));
        }
        // For degree 1 every count is valid, and numPoints % 1 is never 1, so the check is
        // skipped.
        if (degree > 1 && numPoints % degree != 1) {
            throw new IllegalArgumentException(String.format(
                    "numPoints has to be a multiple of degree (%d) plus 1, but is %d!", degree, numPoints));
        }
        final int segments = (numPoints - 1) / degree;
        final int size = segments * degree + degree + 2;
        return new KnotVector(degree, new DoubleIndexed.Base() {
            @Override
            public int size() {
                return size;
            }

            @Override
            public double knotAt(int i) {
                if (i == 0) {
                    return 0.0;
                }
                if (i == size - 1) {
                    return segments;
                }
                // Interior knots repeat degree times. Example: degree 3 with 7 points gives
                // 0,0,0,0,1,1,1,2,2,2,2.
                return (i - 1) / degree;
            }
        });
    }

    /**
     * Creates a knot vector for a single Bezier segment with the given number of points.
     */
    public static KnotVector createSingleBezier(int numPoints)
    {
        // A single point gives degree 0, which createBezier rejects.
        return createBezier(numPoints - 1, numPoints);
    }

    /**
     * Returns the sorted values which are inside the range from <tt>start</tt> to <tt>end</tt>,
     * normalized to this knot vector and mapped into the range if it is periodic.
     */
    public DoubleIndexed filterInRange(DoubleIndexed values, double start, double end)
    {
        if (end < start) {
            throw new IllegalArgumentException(String.format("end < start: %s < %s", end, start));
        }
        if (values.isEmpty()) {
            return DoubleIndexed.EMPTY;
        }
        // An empty range matches only exact equality with start.
        if (start == end) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) == start) {
                    return DoubleIndexed.of(start);
                }
            }
            return DoubleIndexed.EMPTY;
        }
        // The set removes values that map to the same normalized parameter.
        Set<Double> mapped = new HashSet<>();
        for (int i = 0; i < values.size(); i++) {
            double v = values.get(i);
            if (inRange(degree, v, start, end, period)) {
                mapped.add(normalize(v));
            }
        }
        if (mapped.isEmpty()) {
            return DoubleIndexed.EMPTY;
        }
        double[] result = Lists.toDoubleArray(mapped);
        // Normalized periodic values may lie outside [start, end], so they are shifted by whole
        // periods into it.
        if (period != null) {
            double length = period.length();
            for (int i = 0; i < result.length; i++) {
                double v = result[i];
                if (v < start) {
                    do {
                        v += length;
                    } while (v < start);
                    result[i] = v;
                }
                else if (v > end) {
                    do {
                        v -= length;
                    } while (v > end);
                    result[i] = v;
                }
            }
        }
        Arrays.sort(result);
        return DoubleIndexed.of(result);
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        // NaN never equals a knot, so the first knot always opens a run. Example: 0,0,0,1,2,2,2
        // with degree 2 prints [0.0*3, 1.0*1, 2.0*3] // deg 2.
        double value = Double.NaN;
        for (double knot : knots) {
            if (knot == value) {
                count++;
            }
            else {
                if (count > 0) {
                    if (builder.length() != 0) {
                        builder.append(", ");
                    }
                    builder.append(value).append('*').append(count);
                }
                value = knot;
                count = 1;
            }
        }
        if (builder.length() != 0) {
            builder.append(", ");
        }
        builder.append(value).append('*').append(count);
        String s = "[" + builder.toString() + "] // deg " + degree;
        return period != null ? s + " w/ period " + period : s;
    }

    // If the end knot does not have full multiplicity it is inserted and the outer knots are cut,
    // otherwise the knots after the domain end are trimmed. Returns null if already clamped.
    private static
    <P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
    OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> clampEndHelper(KnotVector u, ControlPolygon<P, MP, D, PE, DE> dataIn)
    {
        final int p = u.degree;
        final double[] _u = u.knots;
        final double domainEnd = _u[_u.length - p - 1];
        final double[] _u2;
        final ControlPolygon<P, MP, D, PE, DE> dataOut;

        // Example: degree 2, knots 0,1,2,3,4,5,6 with domain end 4. Inserting gives
        // 0,1,2,3,4,4,5,6 with 5 points. Keeping all but the last p knots, plus the domain end,
        // gives 0,1,2,3,4,4,4 with the first 4 points.
        if (multiplicityOf(_u, domainEnd) < p + 1) {
            // Insert missing knots at the domain end:
            OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> inserted = u.insertKnot(domainEnd, p, dataIn);
            if (inserted == null) {
                return null;
            }
            final double[] insertedKnots = inserted.first.knots;
            final ControlPolygon<P, MP, D, PE, DE> insertedData = inserted.second;
            _u2 = new double[insertedKnots.length - p + 1];
            _u2[_u2.length - 1] = domainEnd;
            System.arraycopy(insertedKnots, 0, _u2, 0, insertedKnots.length - p);
            dataOut = insertedData.subPolygon(0, insertedData.size() - p + 1);
        }
        else if (_u[_u.length - 1] == _u[_u.length - p - 1]) {
            // already clamped
            return null;
        }
        else {
            // look for the last knot which equals the domain end
            final double lastDomainKnot = _u[_u.length - p - 1];
            int trimCount;
            // Counts the knots after the last occurrence of the domain end. Exactly that many
            // control points are dropped at the end.
            for (trimCount = 1; _u[_u.length - trimCount - 1] != lastDomainKnot; trimCount++) {}

            // Trim:
            _u2 = new double[_u.length - trimCount];
            System.arraycopy(_u, 0, _u2, 0, _u2.length);
            dataOut = dataIn.subPolygon(0, dataIn.size() - trimCount);
        }

        return OrderedPair.of(new KnotVector(p, u.period, _u2), dataOut.copy());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            KnotVector other = (KnotVector) o;
            return degree == other.degree &&
                   Double.compare(other.start, start) == 0 &&
                   Double.compare(other.end, end) == 0 &&
                   Double.compare(other.span, span) == 0 &&
                   Arrays.equals(knots, other.knots) &&
                   Objects.equals(period, other.period);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(degree, Double.hashCode(start), Double.hashCode(end), Double.hashCode(span),
                            period, Arrays.hashCode(knots));
    }

    /**
     * Doubly linked node holding a knot and its point. The previous node has the larger knot.
     */
    static class LinkedKnotNode<P extends Coord> implements KnotNode<P> {
        LinkedKnotNode<P> previous;
        LinkedKnotNode<P> next;
        final P value;
        final double knot;

        LinkedKnotNode(double knot, P value) {
            this.knot = knot;
            this.value = value;
        }

        public LinkedKnotNode<P> getPrevious() {
            return previous;
        }

        @Override
        public P getValue() {
            return value;
        }

        @Override
        public double getParameter() {
            return knot;
        }

        @Override
        public LinkedKnotNode<P> insert(double knot, P value) {
            return insertPrevious(new LinkedKnotNode<P>(knot, value));
        }

        /**
         * The new node must have a larger knot than this one and not exceed the current previous.
         * Both are only checked by assertions.
         */
        public LinkedKnotNode<P> insertPrevious(LinkedKnotNode<P> node) {
            assert node.knot > knot;
            if (previous != null) {
                assert previous.knot >= node.knot;
                previous.next = node;
            }
            node.previous = previous;
            previous = node;
            node.next = this;
            return node;
        }

        public LinkedKnotNode<P> insertNext(LinkedKnotNode<P> node) {
            assert node.knot < knot;
            if (next != null) {
                assert next.knot < node.knot;
                next.previous = node;
            }
            node.next = next;
            next = node;
            node.previous = this;
            return node;
        }

        /**
         * Walks towards larger knots via previous and smaller knots via next until the order
         * around the inserted node holds.
         */
        public LinkedKnotNode<P> insertSorted(LinkedKnotNode<P> node) {
            double knot = node.knot;
            if (knot < this.knot) {
                if (next != null && !(next.knot < knot)) {
                    return next.insertSorted(node);
                }
                return insertNext(node);
            }
            if (previous != null && !(previous.knot >= knot)) {
                return previous.insertSorted(node);
            }
            return insertPrevious(node);
        }

        /**
         * Returns how far the value lies from the straight line between its neighbours at the
         * same parameter fraction; 0 if a neighbour is missing.
         */
        public double deviation(BasisFactory<P, ?, ?, ?, ?> bz) {
            if (previous == null || next == null || previous.knot == next.knot) {
                return 0.0;
            }
            final double t = (knot - next.knot) / (previous.knot - next.knot);
            return bz.distanceBetween(value, bz.interpolatePoints(t, next.value, previous.value));
        }

        /** Returns the deviation of the neighbour towards smaller knots. */
        public double partialSumRight(BasisFactory<P, ?, ?, ?, ?> bz) {
            return next != null ? next.deviation(bz) : 0.0;
        }

        /** Returns the deviation of the neighbour towards larger knots. */
        public double partialSumLeft(BasisFactory<P, ?, ?, ?, ?> bz) {
            return previous != null ? previous.deviation(bz) : 0.0;
        }

        public double getNextAngle(BasisFactory<P, ?, ?, ?, ?> bz) {
            return next != null ? next.getAngle(bz) : 0.0;
        }

        public double getAngle(BasisFactory<P, ?, ?, ?, ?> bz) {
            if (next != null && previous != null) {
                return bz.angleBetween(next.value, value, previous.value);
            }
            return 0.0;
        }

        @Override
        public LinkedKnotNode<P> getNextNode() {
            return getPrevious();
        }
    }

    /**
     * Singly linked node holding a knot and its point. The previous node has the larger knot.
     */
    static class KnotListNode<P extends Coord> implements KnotNode<P> {
        KnotListNode<P> previous;
        final P value;
        final double knot;

        KnotListNode(double knot, P value) {
            this.knot = knot;
            this.value = value;
        }

        public KnotListNode<P> getPrevious() {
            return previous;
        }

        @Override
        public P getValue() {
            return value;
        }

        @Override
        public double getParameter() {
            return knot;
        }

        @Override
        public KnotListNode<P> insert(double knot, P value) {
            return insertNode(new KnotListNode<P>(knot, value));
        }

        /**
         * Splices the node between this and its previous. The caller must keep the knot order,
         * since nothing here checks it.
         */
        public KnotListNode<P> insertNode(KnotListNode<P> node) {
            node.previous = previous;
            previous = node;
            return node;
        }

        @Override
        public KnotListNode<P> getNextNode() {
            return getPrevious();
        }
    }
}
