/*
 * Parses, writes and describes the spline data block laid out above, and converts it to a B-spline
 * surface. read fills the fields in token order and works out how many control points to read from
 * the knot multiplicities and degrees. write emits the same order back. toBSpline rebuilds the
 * knot vectors through buildKnotVector, checks the point and weight counts against them, and lays
 * the flat control-point list onto a u-by-v grid with u varying fastest. Weights exist only for
 * rational splines and sit in a list parallel to the control points.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisWriter;


import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * This class holds all data an acis spline surface may contain:
 * <pre><code>
 * spline-type;
 * if (spline-type == Null)
 *     return;
 * U-degree;
 * V-degree;
 * if (spline-type == Rational)
 *     rationality-type;
 * U-closeType;
 * V-closeType;
 * U-singularityType;
 * V-singularityType;
 * number of U-knots;
 * number of V-knots;
 * U-knots;         # each: value, multiplicity
 * V-knots;         # each: value, multiplicity
 * control-points;  # each: x, y, z, and for rational splines the weight
 * </code></pre>
 */
public class SplineSurfaceData implements AcisVersion, DescribableNode {
    private SplineKind splineType = SplineKind.Null;
    private int uDegree;
    private int vDegree;
    /**
     * These defaults stand for fields that read skips, namely everything after the type for a Null
     * spline and the rationality for a non-rational one.
     */
    private ParameterDirection rationalityType = ParameterDirection.Both;
    private ClosureMode uCloseType = ClosureMode.Open;
    private ClosureMode vCloseType = ClosureMode.Open;
    private SingularSides uSingularityType = SingularSides.None;
    private SingularSides vSingularityType = SingularSides.None;
    /**
     * The knot and point lists stay null until read runs on a spline whose type is not Null.
     */
    private List<Knot> uKnots;
    private List<Knot> vKnots;
    private List<Point3> controlPoints;
    /**
     * Set only for rational splines, holding one weight per control point at the same index.
     */
    private DoubleList weights;

    @Override
    public void read(final AcisTokenInput input) throws AcisException {
        this.splineType = input.readEnum(SplineKind.class, SplineKind::fromCode);
        // A Null spline has no further tokens, so the remaining fields keep their earlier values.
        if (this.splineType == SplineKind.Null) return;
        // U- and V-degree
        this.uDegree = input.readInt();
        this.vDegree = input.readInt();
        // Rationality
        if (this.splineType == SplineKind.Rational) {
            this.rationalityType = input.readEnum(ParameterDirection.class, ParameterDirection::fromCode);
        }
        // Closing
        this.uCloseType = input.readEnum(ClosureMode.class, ClosureMode::fromCode);
        this.vCloseType = input.readEnum(ClosureMode.class, ClosureMode::fromCode);
        // Singular behaviour
        this.uSingularityType = input.readEnum(SingularSides.class, SingularSides::fromCode);
        this.vSingularityType = input.readEnum(SingularSides.class, SingularSides::fromCode);
        // read knots
        int uKnotCount = input.readInt();
        int vKnotCount = input.readInt();
        this.uKnots = new ArrayList<>();
        this.vKnots = new ArrayList<>();
        // Each direction's control count is the summed multiplicities minus the degree plus one.
        // For degree 3 with knots 0 and 1, each of multiplicity 3, the sum is 6, giving 4 points.
        // The total read below is the product, so 4 by 5 gives 20.
        int uControlCount = readKnots(input, this.uKnots, uKnotCount) - this.uDegree + 1;
        int vControlCount = readKnots(input, this.vKnots, vKnotCount) - this.vDegree + 1;
        //noinspection UnnecessaryLocalVariable
        int controlCount = uControlCount * vControlCount;
        // read control points (and weights)
        this.controlPoints = new ArrayList<>();
        // Each rational point is stored as four doubles, with the weight after the coordinates, so
        // points and weights are read in the same loop.
        if (this.splineType == SplineKind.Rational) {
            // rational
            final List<Double> weightValues = new ArrayList<>();
            for (int i = 0; i < controlCount; i++) {
                this.controlPoints.add(new Point3Impl(input.readDouble(), input.readDouble(), input.readDouble()));
                weightValues.add(input.readDouble());
            }
            // Every slot holds the weight read from the file, in file order.
            this.weights = DoubleList.copyOf(DoubleIndexed.ofNumbers(weightValues));
        } else {
            // not-rational
            for (int i = 0; i < controlCount; i++) {
                this.controlPoints.add(new Point3Impl(input.readDouble(), input.readDouble(), input.readDouble()));
            }
        }
    }

    /**
     * Reads count knots into the given collection and returns the sum of their multiplicities, not
     * the number of knots. A count of zero returns 0.
     */
    private static int readKnots(AcisTokenInput input, Collection<Knot> knots, int count) throws AcisException {
        int result = 0;
        for (int i = 0; i < count; i++) {
            Knot knot = new Knot(input);
            knots.add(knot);
            result += knot.getMultiplicity();
        }
        return result;
    }

    @Override
    public void write(AcisWriter output) {
        // spline type
        output.writeEnum(this.splineType);
        // Mirrors read: a Null spline writes only its type.
        if (this.splineType == SplineKind.Null) return;
        // U- and V-degree
        output.writeInt(this.uDegree);
        output.writeInt(this.vDegree);
        // Rationality
        if (this.splineType == SplineKind.Rational) {
            output.writeEnum(this.rationalityType);
        }
        // Closing
        output.writeEnum(this.uCloseType);
        output.writeEnum(this.vCloseType);
        // Singular behaviour
        output.writeEnum(this.uSingularityType);
        output.writeEnum(this.vSingularityType);
        // knots
        output.writeInt(this.uKnots.size());
        output.writeInt(this.vKnots.size());
        for (Knot knot : this.uKnots) knot.writeData(output);
        for (Knot knot : this.vKnots) knot.writeData(output);
        // control points
        if (this.splineType == SplineKind.Rational) {
            // The loop is bounded by the weight count and pairs each point with the weight at the
            // same index, producing the x, y, z, w layout that read expects.
            for (int i = 0; i < weights.size(); i++) {
                final Point3 point = this.controlPoints.get(i);
                output.writeDoubles(point.getX(), point.getY(), point.getZ(), this.weights.get(i));
            }
        } else {
            for (Point3 point : this.controlPoints)
                output.writeDoubles(point.getX(), point.getY(), point.getZ());
        }
    }

    @Override
    public AttributeList describe(final int version) {
        final AttributeList result = new AttributeList();
        fillProperties(result);
        return result;
    }

    /**
     * Adds entries to a list supplied by the caller, in token order. A Null spline adds only its
     * type.
     */
    public void fillProperties(final AttributeList result) {
        result.addAttribute("Spline Type", this.splineType);
        if (this.splineType == SplineKind.Null) return;
        result.addAttribute("U Degree", uDegree);
        result.addAttribute("V Degree", vDegree);
        if (this.splineType == SplineKind.Rational) {
            result.addAttribute("Rationality Type", this.rationalityType);
        }
        result.addAttribute("U Close Type", this.uCloseType);
        result.addAttribute("V Close Type", this.vCloseType);
        result.addAttribute("U Singularity Type", this.uSingularityType);
        result.addAttribute("V Singularity Type", this.vSingularityType);
        int i;
        i = 0;
        for (Knot knot : this.uKnots)
            result.addAttribute("U Knot #" + i++, knot);
        i = 0;
        for (Knot knot : this.vKnots)
            result.addAttribute("V Knot #" + i++, knot);
        if (this.splineType == SplineKind.Rational) {
            for (int k = 0; k < this.weights.size(); k++) {
                // Rational control points are shown as homogeneous points that combine the
                // coordinates with their weight.
                result.addAttribute("Control Point #" + k, new MutableHomogeneousPoint4D(this.controlPoints.get(k), this.weights.get(k)));
            }
        } else {
            i = 0;
            for (Point3 point : this.controlPoints)
                result.addAttribute("Control Point #" + i++, point);
        }
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        return CurveBearing.EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        return NO_REFERENCES;
    }

    public ParametricSurface<?, ?, ?> toBSpline() {
        // Returns null rather than throwing for a Null spline. After a warning, it also returns
        // null when the stored point or weight count differs from the count the knot vectors
        // imply.
        if (this.splineType == SplineKind.Null) return null;

        KnotVector uKV = getUKnotVector();
        KnotVector vKV = getVKnotVector();

        int uCount = uKV.getControlPointCount();
        int vCount = vKV.getControlPointCount();
        int expectedCount = uCount * vCount;

        if (this.controlPoints.size() != expectedCount) {
            Debug.warn("Unexpected number of points: %0 instead of %1", this.controlPoints.size(), expectedCount);
            return null;
        }
        if (this.splineType == SplineKind.Rational) {
            if (this.weights.size() != expectedCount) {
                Debug.warn("Unexpected number of weights: %0 instead of %1", this.weights.size(), expectedCount);
                return null;
            }
            // rational
            final VectorSurface ctrlPts = new VectorSurface(uCount, vCount);
            for (int n = 0; n < expectedCount; n++) {
                // Flat index n maps to grid cell (n % uCount, n / uCount). With uCount = 3, n = 4
                // lands at u 1, v 1, so the u index runs fastest. The non-rational branch uses the
                // same mapping.
                ctrlPts.set(n % uCount, n / uCount, HomogeneousPoint3.ofPoint(this.controlPoints.get(n), this.weights.get(n)));
            }
            return new TrimmedSurface<>(ctrlPts, uKV, vKV);
        } else {
            // non-rational
            final Vec3Grid ctrlPts = new Vec3Grid(uCount, vCount);
            for (int n = 0; n < expectedCount; n++) {
                ctrlPts.setAt(n % uCount, n / uCount, this.controlPoints.get(n));
            }
            return new TrimmedSurface<>(ctrlPts, uKV, vKV);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SplineSurfaceData that = (SplineSurfaceData) o;
        return uDegree == that.uDegree
                && vDegree == that.vDegree
                && splineType == that.splineType
                && rationalityType == that.rationalityType
                && uCloseType == that.uCloseType
                && vCloseType == that.vCloseType
                && uSingularityType == that.uSingularityType
                && vSingularityType == that.vSingularityType
                && Objects.equals(uKnots, that.uKnots)
                && Objects.equals(vKnots, that.vKnots)
                && Objects.equals(controlPoints, that.controlPoints)
                && Objects.equals(weights, that.weights);
    }

    @Override
    public int hashCode() {
        // The weights are hashed separately and added to 31 times the hash of the other fields.
        // equals compares the same set of fields.
        return Objects.hashCode(weights) + 31 * Objects.hash(
                splineType, uDegree, vDegree, rationalityType,
                uCloseType, vCloseType, uSingularityType, vSingularityType,
                uKnots, vKnots, controlPoints);
    }

    public KnotVector getUKnotVector() {
        return buildKnotVector(uDegree, uKnots, uCloseType);
    }

    public KnotVector getVKnotVector() {
        return buildKnotVector(vDegree, vKnots, vCloseType);
    }

    /**
     * Expands each knot into as many copies as its multiplicity and adds one slot at each end.
     * Each end slot is filled with a copy of its neighbour, so the first and last values repeat
     * once more.
     */
    private static KnotVector buildKnotVector(final int degree, final Collection<Knot> knots, final ClosureMode closureMode) {
        // convert knot vector, add start and stop to match with BSpline (first and last value equal) //
        int valueCount = 2;
        for (Knot knot : knots) {
            valueCount += knot.multiplicity;
        }
        final double[] tempKnots = new double[valueCount];
        int i = 1;
        for (Knot knot : knots) {
            int mul = knot.multiplicity;
            while (mul > 0) {
                tempKnots[i++] = knot.value;
                mul--;
            }
        }
        // Example: degree 3 with knots 0 and 1, each of multiplicity 3, gives valueCount 8 and the
        // array [0, 0, 0, 0, 1, 1, 1, 1].
        tempKnots[0] = tempKnots[1];
        tempKnots[tempKnots.length - 1] = tempKnots[tempKnots.length - 2];

        final RealInterval knotInterval;
        // Open knot vectors get no interval. Otherwise the interval runs from the value at index
        // degree to the value degree + 1 places from the end, which in the example above is
        // indexes 3 and 4, giving [0, 1].
        if (closureMode == ClosureMode.Open) {
            knotInterval = null;
        } else {
            knotInterval = RealInterval.of(tempKnots[degree], tempKnots[tempKnots.length - degree - 1]);
        }
        return new KnotVector(degree, knotInterval, tempKnots);
    }

    /**
     * A knot as stored in the file: its value and how many times it repeats. Equality uses
     * DoubleUtil.areEqual on the value and an exact match on the multiplicity.
     */
    public static class Knot {
        // members //
        private final double value;
        private final int multiplicity;

        // constructors //
        public Knot(AcisTokenInput input) throws AcisException {
            // The value is read before the multiplicity, the same order writeData emits.
            this.value = input.readDouble();
            this.multiplicity = input.readInt();
        }

        // accessors //
        public int getMultiplicity() {
            return this.multiplicity;
        }

        // methods //
        public void writeData(AcisWriter output) {
            output.writeDouble(this.value);
            output.writeInt(this.multiplicity);
        }

        public String toString() {
            // Value 1 with multiplicity 3 prints as 1.000000 (3x), with the decimal separator
            // following the default locale.
            return "%f (%dx)".formatted(value, multiplicity);
        }

        // required interface methods //
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Knot knot = (Knot) o;
            return DoubleUtil.areEqual(knot.value, value) && multiplicity == knot.multiplicity;
        }

        @Override
        public int hashCode() {
            return Objects.hash(DoubleUtil.hash(this.value), this.multiplicity);
        }
    }

}
