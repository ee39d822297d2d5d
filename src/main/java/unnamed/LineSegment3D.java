/*
 * Represents a straight segment between two 3D points as a degree-one curve over the unit
 * interval, so t = 0 gives the start and t = 1 gives the end. Evaluation, derivatives, bounds and
 * sampling are all recomputed from the two stored endpoints on each call, and nothing is cached.
 * Projection comes in two forms. One projects onto the segment, with the parameter clamped to [0,
 * 1]. The other projects onto the infinite line through both points, unclamped. Conversions
 * produce NURBS trajectories, reparameterised sub-curves and a 2D segment for drawing.
 */
package unnamed;

import java.awt.Shape;
import java.util.Locale;
import java.util.function.DoubleUnaryOperator;

public class LineSegment3D implements Curve3D<Point3, Point3D, Vector3D, Point3, Vector3D> {
    private final Point3 start;
    private final Point3 end;

    public LineSegment3D(Point3 start, Point3 end) {
        this.start = start;
        this.end = end;
    }

    public Point3 getStart() {
        return start;
    }

    public Point3 getEnd() {
        return end;
    }

    public Vector3D getDirection() {
        // The vector is not normalised: its length is the segment length, which equals the rate of
        // change of pointAt per unit of t.
        return end.vectorFrom(start);
    }

    @Override
    public RealInterval getDomain() {
        return RealInterval.UNIT;
    }

    @Override
    public DoubleIndexed knotSpan() {
        return DoubleIndexed.of(0.0, 1.0);
    }

    @Override
    public int getParameterDimension() {
        return 1;
    }

    @Override
    public int getDegree() {
        return 1;
    }

    @Override
    public Point3 pointAt(double t) {
        return Point3.interpolate(start, end, t);
    }

    @Override
    public Derivative<Vector3D> tangentAt(double t) {
        // The tangent is the same for every t because the interpolation is linear, so t is
        // ignored.
        return Derivative.of(getDirection());
    }

    @Override
    public Derivative<Vector3D> secondDerivativeAt(double t) {
        // Linear interpolation has no curvature, so the shared zero derivative is returned for any
        // t.
        return ZERO_DERIVATIVE;
    }

    @Override
    public BasisFactory<Point3, Point3D, Vector3D, Point3, Vector3D> getBasis() {
        return BasisFactory.NONRATIONAL_3D;
    }

    @Override
    public Bounds3D getBoundingBox() {
        // Each getter recomputes from the endpoints. For example, start (3,1,0) and end (1,4,0)
        // give min (1,1,0), max (3,4,0) and size (2,3,0).
        return new Bounds3D() {

            @Override
            public Point3 getMin() {
                return Point3.of(getMinX(), getMinY(), getMinZ());
            }

            @Override
            public Point3 getMax() {
                return Point3.of(getMaxX(), getMaxY(), getMaxZ());
            }

            @Override
            public boolean isAxisAligned() {
                return true;
            }

            @Override
            public double getMinX() {
                return Math.min(start.getX(), end.getX());
            }

            @Override
            public double getMinY() {
                return Math.min(start.getY(), end.getY());
            }

            @Override
            public double getMinZ() {
                return Math.min(start.getZ(), end.getZ());
            }

            @Override
            public double getMaxX() {
                return Math.max(start.getX(), end.getX());
            }

            @Override
            public double getMaxY() {
                return Math.max(start.getY(), end.getY());
            }

            @Override
            public double getMaxZ() {
                return Math.max(start.getZ(), end.getZ());
            }

            @Override
            public Vector3D getSize() {
                return Vector3D.of(getWidthX(), getWidthY(), getWidthZ());
            }

            @Override
            public double getWidthX() {
                return Math.abs(end.getX() - start.getX());
            }

            @Override
            public double getWidthY() {
                return Math.abs(end.getY() - start.getY());
            }

            @Override
            public double getWidthZ() {
                return Math.abs(end.getZ() - start.getZ());
            }
        };
    }

    @Override
    public ListLike<Point3> sample(SampleSettings settings) {
        // Two points describe a straight segment exactly, so the settings are not consulted.
        return ListLike.of(new Point3[]{getStart(), getEnd()});
    }

    @Override
    public LineSegment3D reversed() {
        // The reversed copy overrides reversed() to hand back this instance, so reversing twice
        // returns the original object rather than building another segment.
        return new LineSegment3D(end, start) {
            @Override
            public LineSegment3D reversed() {
                return LineSegment3D.this;
            }
        };
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public LineSegment3D transform(Transform transform) {
        return new LineSegment3D(transform.apply(start), transform.apply(end));
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "LineSegment3D(%s, %s)", start, end);
    }

    @Override
    public void writeXml(XmlWriter xmlWriter) {
        xmlWriter.writeElement("line3d",
                "start_x", start.getX(), "start_y", start.getY(), "start_z", start.getZ(),
                "end_x", end.getX(), "end_y", end.getY(), "end_z", end.getZ()
        );
    }

    @Override
    public String getXmlKey() {
        return "de.torrino.geom.param.LineSegment3D#fromXmlElement";
    }

    @Override
    public boolean isDegenerate() {
        // This is exact equality, so endpoints that differ only by rounding noise still count as a
        // non-degenerate segment.
        return start.equals(end);
    }

    @Override
    public Evaluation<Point3, Vector3D> project(Point3 point) {
        return projectOnSegment(start, end, point);
    }

    public Evaluation<Point3, Vector3D> projectOntoLine(Point3 point) {
        return projectOnLine(start, end, point);
    }

    public static Evaluation<Point3, Vector3D> projectOnSegment(Point3 start, Point3 end, Point3 point) {
        Vector3D direction = end.vectorFrom(start);
        double length = direction.length();
        double t;
        Point3 projected;
        // A zero-length segment has no direction, so every point maps to the start with t = 0,
        // which also avoids dividing by zero below.
        if (length==0.0) {
            t = 0.0;
            projected = start;
        } else {
            Vector3D toPoint = point.vectorFrom(start);
            // t is the dot product over the squared length. For example, with start (0,0,0), end
            // (2,0,0) and point (3,1,0), the dot product is 6 and the squared length is 4, so t =
            // 1.5, which clamps to 1. That gives projected (2,0,0) and distance 1.
            t = RealInterval.UNIT.clamp(direction.dot(toPoint) / (length * length));
            projected = start.add(direction.scale(t));
        }
        Vector3D toProjected = point.vectorFrom(projected);
        // The unit-interval clamp is passed as the parameter mapping here, whereas projectOnLine
        // passes the identity.
        return new Evaluation<>(
                BasisFactory.NONRATIONAL_3D,
                point, t, projected, direction, toProjected.length(),
                Derivative.of(end.vectorFrom(start)), ZERO_DERIVATIVE,
                RealInterval.UNIT::clamp
        );
    }

    public static Evaluation<Point3, Vector3D> projectOnLine(Point3 start, Point3 end, Point3 point) {
        Vector3D direction = end.vectorFrom(start);
        double length = direction.length();
        // Unlike projectOnSegment, a zero-length segment yields null here, so callers must check
        // the result before using it.
        if (length == 0.0) {
            return null;
        }
        Vector3D toPoint = point.vectorFrom(start);
        // t is left unclamped and may fall outside [0, 1]. With the same example as
        // projectOnSegment, t = 1.5, projected is (3,0,0) and the distance is 1.
        double t = direction.dot(toPoint) / (length * length);
        Point3 projected = start.add(direction.scale(t));
        Vector3D toProjected = point.vectorFrom(projected);
        return new Evaluation<>(
                BasisFactory.NONRATIONAL_3D,
                point, t, projected, direction, toProjected.length(),
                Derivative.of(end.vectorFrom(start)), ZERO_DERIVATIVE,
                DoubleUnaryOperator.identity()
        );
    }

    @Override
    public Curve3D<Point3, Point3D, Vector3D, Point3, Vector3D> subCurve(double t0, double t1) {
        // The new segment's endpoints are evaluated at t0 and t1, and it keeps [t0, t1] as its
        // parameter range instead of restarting at 0. With t0 > t1, the endpoint swap in
        // withParameterRange cancels the reversed order, so the result still runs in this
        // segment's direction over [t1, t0].
        return new LineSegment3D(pointAt(t0), pointAt(t1)).withParameterRange(t0, t1);
    }

    /**
     * Returns this segment as a curve whose parameter runs from t0 at the start point to t1 at the
     * end point; with t0 > t1 the curve runs from the end point to the start point instead.
     */
    public NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> withParameterRange(double t0, double t1) {
        // When t0 > t1, the endpoints are swapped so the knots can be reparameterised over an
        // ascending range given by the min and max.
        final Trajectory<Point3, Point3D, Vector3D, Point3, Vector3D> line = t0 <= t1 ? CurveBase.createLine3D(start, end) : CurveBase.createLine3D(end, start);
        return new Trajectory<>(line.getKnots().reparameterize(Math.min(t0, t1), Math.max(t0, t1)), line.getControlPolygon());
    }

    public NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> toSegmentPath() {
        return CurveBase.createLine3D(getStart(), getEnd());
    }

    @Override
    public NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> toNurbs(Tolerance tolerance) {
        // A straight segment is already a degree-one NURBS, so the conversion is exact and the
        // tolerance is not used.
        return toSegmentPath();
    }

    public LineSegment toLine2D() {
        return new LineSegment(start.toPoint2(), end.toPoint2());
    }

    @Override
    public Shape toShape(Tolerance tolerance) {
        // The tolerance is not used; the shape is the segment built by toLine2D.
        return toLine2D();
    }
}
