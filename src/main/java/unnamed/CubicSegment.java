/*
 * Represents a cubic Bézier segment from a start point through two control points to an end point,
 * and keeps a vector copy of each point for the arithmetic in intersectLine. Points on the curve
 * come from the Bernstein form in evaluateCubic. Line intersection projects the curve onto the
 * line's normal, solves the resulting polynomial in t, and pairs each root with its parameter
 * along the line. Bounds combine the endpoints with the extrema on each axis and are cached by
 * SegmentBase.getControlBox, which intersectLine uses first to reject lines quickly. split uses de
 * Casteljau subdivision, and simplify lowers degenerate cubics to QuadSolver or LineSegment
 * instances.
 */
package unnamed;

import java.awt.geom.PathIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public class CubicSegment extends SegmentBase {

    /**
     * The constructors resolve each point once, and each Vector2 field below mirrors the
     * PlanePoint of the same role.
     */
    private final PlanePoint start;
    private final PlanePoint control1;
    private final PlanePoint control2;
    private final PlanePoint end;
    private final Vector2 startVector;
    private final Vector2 control1Vector;
    private final Vector2 control2Vector;
    private final Vector2 endVector;

    public CubicSegment(PlanePoint start, PlanePoint control1, PlanePoint control2, PlanePoint end) {
        super();
        this.start = start.resolve();
        this.control1 = control1.resolve();
        this.control2 = control2.resolve();
        this.end = end.resolve();
        this.startVector = this.start.toVector();
        this.control1Vector = this.control1.toVector();
        this.control2Vector = this.control2.toVector();
        this.endVector = this.end.toVector();
    }

    /**
     * The coords array holds control1 x,y, control2 x,y, then end x,y, the same layout getCoords
     * writes; entries past the sixth are ignored.
     */
    public CubicSegment(PlanePoint start, double... coords) {
        super();
        if (coords.length < 6)
            throw new IllegalArgumentException(String.format("Need at least 6 additional coordinates, but got %d!", coords.length));
        this.start = start.resolve();
        this.control1 = new PlanePointImpl(coords[0], coords[1]);
        this.control2 = new PlanePointImpl(coords[2], coords[3]);
        this.end = new PlanePointImpl(coords[4], coords[5]);
        this.startVector = this.start.toVector();
        this.control1Vector = this.control1.toVector();
        this.control2Vector = this.control2.toVector();
        this.endVector = this.end.toVector();
    }

    @Override
    public SegmentType getSegmentType() {
        return SegmentType.Cubic;
    }

    @Override
    public void accept(SegmentVisitor visitor) {
        visitor.visitCubic(this);
    }

    @Override
    public PlanePoint getStart() {
        return start;
    }

    @Override
    public PlanePoint getEnd() {
        return end;
    }

    /**
     * Returns the same point as getStart; getEndPoint likewise matches getEnd.
     */
    public PlanePoint getStartPoint() {
        return start;
    }

    public PlanePoint getControl1() {
        return control1;
    }

    public PlanePoint getControl2() {
        return control2;
    }

    public PlanePoint getEndPoint() {
        return end;
    }

    @Override
    public PlanePoint pointAt(double t) {
        return evaluateCubic(t, start, control1, control2, end);
    }

    /**
     * Each coordinate is the Bernstein-weighted sum of the four points. At t = 0.5 the weights are
     * 0.125, 0.375, 0.375 and 0.125. Because isUnitInterval allows 1e-8 of slack, t values just
     * outside [0, 1] are still evaluated.
     */
    public static PlanePoint evaluateCubic(double t, PlanePoint start, PlanePoint control1, PlanePoint control2, PlanePoint end) {
        if (!isUnitInterval(t))
            throw new IllegalArgumentException(String.format("t has to be between 0 and 1, but is %f!", t));
        double oneMinusT = 1 - t;
        double oneMinusTSquared = oneMinusT * oneMinusT;
        double oneMinusTCubed = oneMinusTSquared * oneMinusT;
        double tSquared = t * t;
        double c1 = 3 * t * oneMinusTSquared;
        double c2 = 3 * tSquared * oneMinusT;
        double tCubed = tSquared * t;
        return new PlanePointImpl(
                (oneMinusTCubed * start.getX()) + (c1 * control1.getX()) + (c2 * control2.getX()) + (tCubed * end.getX()),
                (oneMinusTCubed * start.getY()) + (c1 * control1.getY()) + (c2 * control2.getY()) + (tCubed * end.getY())
        );
    }

    @Override
    public Collection<Pair<Double>> intersectWith(final Segment other) {
        final LinkedList<Pair<Double>> result = new LinkedList<>();
        // The visitor dispatches on the other segment's type, and only lines are handled. The
        // filter on pair.second keeps only hits whose line parameter falls within the segment from
        // lineStart to lineEnd. Quadratic and cubic partners throw a RuntimeException.
        other.accept(new SegmentVisitor() {
            @Override
            public void visitLinear(LineSegment line) {
                PlanePoint lineStart = line.getStart();
                PlanePoint lineEnd = line.getEnd();
                result.addAll(
                        Lists.filter(
                                CubicSegment.this.intersectLine(lineStart.getX(), lineStart.getY(), lineEnd.getX(), lineEnd.getY()),
                                pair -> SegmentBase.isUnitInterval(pair.second)
                        )
                );
            }

            @Override
            public void visitQuadratic(QuadSolver quad) {
                throw new RuntimeException("Intersecting quadratic and cubic segments is not implemented!");
            }

            @Override
            public void visitCubic(CubicSegment cubic) {
                throw new RuntimeException("Intersecting two cubic segments is not implemented!");
            }
        });
        return result;
    }

    @Override
    public Collection<Pair<Double>> intersectLine(double fx, double fy, double gx, double gy) {
        // Early rejection: an unbounded control box, or a line farther from the box centre than
        // the box radius, cannot meet the curve.
        BoundingBox bounds = getControlBox();
        if (!bounds.isBounded()) return Collections.emptyList();
        double gfx = gx - fx;
        double gfy = gy - fy;
        MutableVector2 gdir = new MutableVector2(gfx, gfy);
        // Scaled by the inverse squared length, so the dot product below gives the line parameter,
        // 0 at f and 1 at g.
        gdir.scale(1 / (gfx * gfx + gfy * gfy));
        // The normal is perpendicular to g - f, so a curve point P lies on the line exactly when
        // normal·P equals normal·f.
        MutableVector2 normal = new MutableVector2(gfy, -gfx);
        MutablePoint mf = new MutablePoint(fx, fy);
        Vector2 fBoundsCenter = mf.vectorFrom(bounds.getCenter());
        double distance;
        // If f and g coincide the normal is zero, so the test uses the plain distance from f to
        // the box centre.
        if (!normal.isZero()) {
            distance = Math.abs(fBoundsCenter.dot(normal)) / normal.length();
        } else {
            distance = fBoundsCenter.length();
        }
        if (distance > bounds.getRadius()) return Collections.emptyList();
        double normalMf = normal.dot(mf.toVector());

        // A TreeSet returns the roots in ascending curve order and drops exact duplicates.
        Set<Double> t = new TreeSet<>();
        // Coefficients of the cubic in t, projected onto the line's normal
        double a = normal.dot(
                endVector.subtract(control2Vector.scaleBy(3)).add(control1Vector.scaleBy(3)).subtract(startVector));
        double b = normal.dot(control2Vector.subtract(control1Vector.scaleBy(2)).add(startVector).scaleBy(3));
        double c = normal.dot(control1Vector.subtract(startVector).scaleBy(3));
        // The power-basis form is P(t) = (p3 - 3p2 + 3p1 - p0)t³ + 3(p2 - 2p1 + p0)t² + 3(p1 -
        // p0)t + p0. Subtracting normal·f turns its roots into line crossings.
        double d = normal.dot(startVector) - normalMf;
        // Only an exact zero selects the quadratic branch. Dividing by b gives t² + p·t + d/b. For
        // example, b = 1, c = -1 and d = 0.1875 give p = -1 and a discriminant of 0.0625, so the
        // roots are 0.25 and 0.75.
        if (a == 0) {
            if (b != 0) {
                double p = c / b;
                double discriminant = p * p / 4 - d / b;
                if (discriminant >= 0) {
                    if (discriminant > 0) {
                        double sqrtD = Math.sqrt(discriminant);
                        for (double v : new double[]{ -p / 2 - sqrtD, -p / 2 + sqrtD }) {
                            if (isUnitInterval(v)) t.add(v);
                        }
                    } else {
                        double v = -p / 2;
                        if (isUnitInterval(v)) t.add(v);
                    }
                }
            } else if (c != 0) {
                double v = -d / c;
                if (isUnitInterval(v)) t.add(v);
            }
        } else {
            // As in the other branches, each root is kept only when isUnitInterval accepts it.
            for (double v : NumberUtil.solveCubic(a, b, c, d)) {
                if (isUnitInterval(v)) t.add(v);
            }
        }

        if (t.isEmpty()) return Collections.emptyList();

        // Each pair is the curve parameter t and the dot of the vector from f to the curve point
        // with the scaled direction, which is the line parameter.
        return Lists.map(t, v -> Pair.ofSame(v, pointAt(v).vectorFrom(mf).dot(gdir)));
    }

    /**
     * Adds the given cubic to the given bounds.
     *
     * @param bounds The builder to add the cubic to.
     * @param p0     The starting point of the cubic.
     * @param p1     The first control point of the cubic.
     * @param p2     The second control point of the cubic.
     * @param p3     The end point of the cubic.
     */
    public static void addCubicBounds(PathSink bounds, PlanePoint p0, PlanePoint p1, PlanePoint p2, PlanePoint p3) {
        // Endpoints are added explicitly because forEachExtremum reports only interior t values.
        bounds.addPoint(p0);
        bounds.addPoint(p3);
        addExtremaBounds(bounds, p0, p1, p2, p3);
    }

    /**
     * Adds the given cubic's extrema to the given bounds.
     *
     * @param bounds The builder to add the cubic to.
     * @param p0     The starting point of the cubic.
     * @param p1     The first control point of the cubic.
     * @param p2     The second control point of the cubic.
     * @param p3     The end point of the cubic.
     */
    public static void addExtremaBounds(PathSink bounds, PlanePoint p0, PlanePoint p1, PlanePoint p2, PlanePoint p3) {
        for (Axis axis : Axis.AXES) {
            forEachExtremum(axis, p0, p1, p2, p3, t -> {
                bounds.addPoint(evaluateCubic(t, p0, p1, p2, p3));
            });
        }
    }

    /**
     * Calls the given {@code Consumer} for each extremum of the cubic
     * on the given axis. The parameter of the consumer will be the
     * {@code t} value in the (0, 1) range.
     *
     * @param axis     The axis to get the extrema on.
     * @param p0       The starting point of the cubic.
     * @param p1       The first control point of the cubic.
     * @param p2       The second control point of the cubic.
     * @param p3       The end point of the cubic.
     * @param callback The callback function.
     * @param <P>      The point type.
     */
    private static <P extends Coord> void forEachExtremum(Axis axis, P p0, P p1, P p2, P p3, Consumer<Double> callback) {
        // These are the derivative's coefficients with the common factor 3 dropped, which does not
        // move the roots: B'(t)/3 = a·t² + b·t + c. In one dimension, with p0 = 0, p1 = 1, p2 = 1
        // and p3 = 0, a = 0, b = -2 and c = 1, so t = 0.5 and evaluateCubic gives the maximum
        // 0.75.
        double a = p3.get(axis) - 3 * p2.get(axis) + 3 * p1.get(axis) - p0.get(axis);
        double b = 2 * (p2.get(axis) - 2 * p1.get(axis) + p0.get(axis));
        double c = p1.get(axis) - p0.get(axis);
        // Exact zero tests; if a and b are both zero the derivative is constant and no extremum is
        // reported.
        if (a == 0) {
            if (b == 0) return;
            double t = -c / b;
            if (t > 0 && t < 1) callback.accept(t);
        } else {
            // Dividing by a gives the monic form t² + p·t + c/a. A zero discriminant is a double
            // root, where the derivative touches zero without changing sign, so no extremum is
            // reported. The strict bounds exclude t = 0 and t = 1, which addCubicBounds already
            // covers.
            double p = b / a;
            double discriminant = p * p / 4 - c / a;
            if (discriminant < 0) return;
            if (discriminant > 0) {
                double sqrtD = Math.sqrt(discriminant);
                for (double t : new double[]{-p / 2 + sqrtD, -p / 2 - sqrtD}) {
                    if (t > 0 && t < 1) callback.accept(t);
                }
            }
        }
    }

    @Override
    public void visitPoints(PathSink builder) {
        addCubicBounds(builder, start, control1, control2, end);
    }

    @Override
    public int getCoords(double[] coords) {
        coords[0] = control1.getX();
        coords[1] = control1.getY();
        coords[2] = control2.getX();
        coords[3] = control2.getY();
        coords[4] = end.getX();
        coords[5] = end.getY();
        return 6;
    }

    @Override
    public PathIterator pathIterator() {
        // Yields exactly two steps: SEG_MOVETO to start, then SEG_CUBICTO. isDone becomes true
        // after next has been called twice, and later currentSegment calls throw.
        return new PathIterator() {
            private int index = 0;

            @Override
            public int getWindingRule() {
                return PathIterator.WIND_EVEN_ODD;
            }

            @Override
            public boolean isDone() {
                return index >= 2;
            }

            @Override
            public void next() {
                index++;
            }

            @Override
            public int currentSegment(float[] coords) {
                switch (index) {
                    case 0:
                        coords[0] = (float) start.getX();
                        coords[1] = (float) start.getY();
                        return PathIterator.SEG_MOVETO;
                    case 1:
                        coords[0] = (float) control1.getX();
                        coords[1] = (float) control1.getY();
                        coords[2] = (float) control2.getX();
                        coords[3] = (float) control2.getY();
                        coords[4] = (float) end.getX();
                        coords[5] = (float) end.getY();
                        return PathIterator.SEG_CUBICTO;
                    default:
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }

            @Override
            public int currentSegment(double[] coords) {
                switch (index) {
                    case 0:
                        coords[0] = start.getX();
                        coords[1] = start.getY();
                        return PathIterator.SEG_MOVETO;
                    case 1:
                        // Reuses getCoords, which fills the six double entries in the same order
                        // as the float branch.
                        CubicSegment.this.getCoords(coords);
                        return PathIterator.SEG_CUBICTO;
                    default:
                        throw new NoSuchElementException("Segment iterator out of bounds");
                }
            }
        };
    }

    @Override
    public Segment transform(Affine2D transform) {
        // The identity case can return this because every field is final.
        return transform.isIdentity() ? this : new CubicSegment(
                transform.apply(start),
                transform.apply(control1),
                transform.apply(control2),
                transform.apply(end)
        );
    }

    @Override
    public Pair<? extends Segment> split(double t) {
        // De Casteljau subdivision at t: three rounds of interpolation reach the curve point
        // p0123, which becomes the shared end and start of the two halves. At t = 0.5, p0123
        // equals pointAt(0.5). Unlike pointAt, t is not range-checked here.
        PlanePoint p01 = PlanePoint.interpolate(start, control1, t);
        PlanePoint p12 = PlanePoint.interpolate(control1, control2, t);
        PlanePoint p23 = PlanePoint.interpolate(control2, end, t);
        PlanePoint p012 = PlanePoint.interpolate(p01, p12, t);
        PlanePoint p123 = PlanePoint.interpolate(p12, p23, t);
        PlanePoint p0123 = PlanePoint.interpolate(p012, p123, t);
        return Pair.ofSame(
                new CubicSegment(start, p01, p012, p0123),
                new CubicSegment(p0123, p123, p23, end)
        );
    }

    @Override
    public Segment simplify() {
        // Coincidence checks run first, so a cubic with a repeated point becomes a QuadSolver
        // built from the three distinct points, which is then simplified further.
        if (Geometries.pointsCoincide(start, control1))
            return new QuadSolver(start, control2, end).simplify();
        if (Geometries.pointsCoincide(control1, control2))
            return new QuadSolver(start, control1, end).simplify();
        if (Geometries.pointsCoincide(control2, end))
            return new QuadSolver(start, control1, control2).simplify();
        Vector2 startDirection = control1.vectorFrom(start);
        Vector2 middleDirection = control2.vectorFrom(control1);
        Vector2 endDirection = end.vectorFrom(control2);
        // Both cross products exactly zero means all three direction vectors are parallel, so the
        // curve lies on one line and reduces to a LineSegment from start to end.
        if (startDirection.cross(middleDirection) == 0 && middleDirection.cross(endDirection) == 0)
            return new LineSegment(start, end).simplify();
        return this;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "CubicSegment(%s -> %s -> %s -> %s)", start, control1, control2, end);
    }

}
