/*
 * Supplies four fixed strategies, nonrational and rational in 2D and 3D, that let generic curve
 * code create, combine, convert, transform and serialize points without knowing their concrete
 * types. The five type parameters tie a basis to its point type, its mutable accumulator, its
 * vector type, and the Cartesian point and derivative types used for element work. The rational
 * bases carry a weight beside the coordinates and divide by it only when converting to Cartesian
 * form or writing to a sink. The mutable-point methods change their target in place, while the
 * other operations return values. The rational bases hand Cartesian distance, angle, vector and
 * dot work to the matching nonrational constant, and fromName maps each toString text back to its
 * constant.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;

public abstract class BasisFactory<Pt extends Coord, Mt extends HomogeneousPoint, Vt extends Coord, PEt extends Coord, DEt extends Coord> {
    /**
     * These are instance fields, so each of the four constants holds its own references to the
     * Axis lists. The nonrational bases return the coordinate list from both key methods, while
     * the rational bases return a list with the weight axis from getHomogeneousKeys.
     */
    ListLike<Axis> coordinateAxes2 = Axis.XY,
            coordinateAxes3 = Axis.XYZ,
            homogeneousAxes2 = Axis.XYW,
            homogeneousAxes3 = Axis.XYZW;

    /**
     * Plain 2D basis: points, Cartesian elements and accumulators all carry only x and y, so
     * conversions between them are identity returns or simple copies.
     */
    public static final BasisFactory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> NONRATIONAL_2D =
            new BasisFactory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2>() {
        @Override
        public String toString() {
            // The text must stay equal to the matching case in fromName, or a name written with
            // toString can no longer be read back.
            return "nonrational 2D";
        }

        @Override
        public boolean isRational() {
            return false;
        }

        @Override
        public boolean is2D() {
            return true;
        }

        @Override
        public ListLike<Axis> getCoordinateKeys() {
            return coordinateAxes2;
        }

        @Override
        public ListLike<Axis> getHomogeneousKeys() {
            // Without a weight, the homogeneous keys are the coordinate keys, so both dimensions
            // below are 2.
            return coordinateAxes2;
        }

        @Override
        public int getCoordinateDimension() {
            // Returns the literal instead of counting keys as the base method does, so a change to
            // the key lists above needs these literals changed as well.
            return 2;
        }

        @Override
        public int getHomogeneousDimension() {
            return 2;
        }

        @Override
        public PlanePoint newZeroPoint() {
            // Returns a shared constant, so newZeroPoints fills its list with this one instance
            // repeated.
            return PlanePoint.ORIGIN;
        }

        @Override
        public PlanePoint negatePoint(PlanePoint point) {
            return point.resolve();
        }

        @Override
        public MutablePoint newMutablePoint() {
            return new MutablePoint();
        }

        @Override
        public MutablePoint toMutableFromPoint(PlanePoint point) {
            return new MutablePoint(point);
        }

        @Override
        public PlanePoint toPointFromMutable(MutablePoint target) {
            return target.resolve();
        }

        @Override
        public Vector2 toVectorFromMutable(MutablePoint target) {
            return new Vector2Impl(target);
        }

        @Override
        public Vector2 newZeroVector() {
            return Vector2.ZERO;
        }

        @Override
        public Vector2 addVectors(Vector2 point, Vector2 other) {
            return point.add(other);
        }

        @Override
        public Vector2 scaleVector(Vector2 point, double factor) {
            return point.scaleBy(factor);
        }

        @Override
        public MutablePoint[] newMutablePointArray(int count) {
            return new MutablePoint[count];
        }

        @Override
        public PlanePoint[] newPointArray(int count) {
            return new PlanePoint[count];
        }

        @Override
        public void resetMutablePoint(MutablePoint target) {
            // Zeroes the target in place, so an accumulator can be reused without allocating a new
            // one.
            target.x = target.y = 0.0;
        }

        @Override
        public double distanceBetween(PlanePoint start, PlanePoint end) {
            // Sums the squared coordinate differences with no square root; for example (1,1) to
            // (4,5) gives 9 + 16 = 25.
            return Vector2.lengthSquaredOf(
                    end.getX() - start.getX(),
                    end.getY() - start.getY());
        }

        @Override
        public double distanceBetweenPoints(PlanePoint start, PlanePoint end) {
            // Here the Cartesian element type is the point type, so this just reuses
            // distanceBetween.
            return distanceBetween(start, end);
        }

        @Override
        public double angleBetween(PlanePoint first, PlanePoint second, PlanePoint third) {
            // Divides the absolute cross product of the two consecutive edge vectors by the
            // squared length of the chord from first to third. Example: (0,0), (1,1), (2,0) give
            // edges of cross product magnitude 2 and a chord of squared length 4, so 0.5;
            // collinear points give 0, and a first point equal to the third divides by zero.
            return NumberUtil.abs(second.vectorFrom(first)
                    .cross(third.vectorFrom(second)))
                    / third.vectorFrom(first).lengthSquared();
        }

        @Override
        public Vector2 vectorBetween(PlanePoint start, PlanePoint end) {
            return start.vectorFrom(end);
        }

        @Override
        public double dotProduct(Vector2 point, Vector2 other) {
            return point.dot(other);
        }

        // Overrides the base midpoint, which would go through interpolatePoints, and hands the
        // work to Shapes.midpoint.
        public PlanePoint midpoint(PlanePoint start, PlanePoint end) { return Shapes.midpoint(start, end); }

        @Override
        public PlanePoint interpolatePoints(double t, PlanePoint start, PlanePoint end) {
            final double a = 1.0 - t;
            // Linear blend with weights 1 - t and t; for t = 0.25 from (0,0) to (8,4) this gives
            // (2,1). t outside 0 to 1 extrapolates rather than failing.
            return new PlanePointImpl(a * start.getX() + t * end.getX(), a * start.getY() + t * end.getY());
        }

        @Override
        public PlanePoint transformPoint(Transform transform, PlanePoint point) {
            // The transform yields a 3D result, which toPoint2 reduces back to this basis's 2D
            // point type.
            return transform.transform(point).toPoint2();
        }

        @Override
        public Vector2 transformVector(Transform transform, Vector2 point) {
            return transform.transform(point).toVector2();
        }

        @Override
        public Point3 transformPointElement(Transform transform, PlanePoint point) {
            return transform.transform(point);
        }

        @Override
        public Vector3D transformVectorElement(Transform transform, Vector2 point) {
            return transform.transform(point);
        }

        @Override
        public HomogeneousPoint3 transformToDerivative(Transform transform, PlanePoint point) {
            // Lifts the point to 3D first because the homogeneous transform works on 3D points.
            return transform.transformPoint3DHomogeneous(point.toPoint3());
        }

        @Override
        public PlanePoint applyBasisPoint(Affine2D affine, PlanePoint point) {
            return affine.transform(point);
        }

        @Override
        public Point3 toEuclideanPoint(PlanePoint point) {
            return point.toPoint3();
        }

        @Override
        public PlanePoint toCartesianPoint(PlanePoint point) {
            return point;
        }

        @Override
        public PlanePoint toPointElement(PlanePoint point) {
            return point;
        }

        @Override
        public Vector2 toDerivativeElement(Vector2 point) {
            return point;
        }

        @Override
        public HomogeneousPoint3 toHomogeneousPoint(PlanePoint point) {
            // A plane point becomes homogeneous with z = 0 and weight 1, so dividing by the weight
            // leaves the coordinates unchanged.
            return HomogeneousPoint3.ofWeighted(point.getX(), point.getY(), 0.0, 1.0);
        }

        @Override
        public void writeDerivative(PathSink sink, PlanePoint point) { sink.addPoint(point); }

        @Override
        public void writeElement(Sink3D sink, PlanePoint point) { sink.add(point.toPoint3()); }

        @Override
        public void addMutablePoint(MutablePoint target, MutablePoint other) {
            // Builds the sum from the old fields and stores it through set, leaving other
            // unchanged.
            target.set(target.x + other.x, target.y + other.y);
        }

        @Override
        public void addScaledMutablePoint(MutablePoint target, MutablePoint other, double factor) {
            // Adds factor times other; target (1,2), other (2,4) and factor 0.5 give (2,4).
            target.set(target.x + factor * other.x, target.y + factor * other.y);
        }

        @Override
        public void addScaledPoint(MutablePoint target, PlanePoint point, double factor) {
            target.set(target.x + factor * point.getX(), target.y + factor * point.getY());
        }

        @Override
        public void scaleAndAdd(MutablePoint target, double factor, MutablePoint other) {
            // Gives target * factor + other; target (1,2), factor 3, other (0.5,0.5) give
            // (3.5,6.5). The reverse order would scale other as well.
            target.scale(factor);
            addMutablePoint(target, other);
        }

        @Override
        public void scaleMutablePoint(MutablePoint target, double factor) {
            target.scale(factor);
        }

        @Override
        public SampledPoints newSampledPoints(ListLike points) {
            return new PointList2(points);
        }

        @Override
        public void writeXmlPoint(XmlWriter point, PlanePoint element) {
            // Writes one empty element named p with x and y attributes; readXmlPoint reads the
            // same attribute names, so both must change together.
            point.emptyElement("p", "x", element.getX(), "y", element.getY());
        }

        @Override
        public PlanePoint readXmlPoint(Element element) {
            // Counterpart of writeXmlPoint: the attribute names here must match those written
            // there.
            return new PlanePointImpl(XmlUtil.readDouble(element, "x"), XmlUtil.readDouble(element, "y"));
        }

        @Override
        public ControlPolygon newPointSet(ListLike points) {
            // Converts each incoming Coord to a PlanePoint before wrapping, so the polygon holds
            // only this basis's point type.
            return new SubPolygon<>(this, points.map((Function<Coord, PlanePoint>) PlanePoint::from));
        }

        @Override
        public ControlMesh newControlMesh(ListLike points, int columns) {
            // Meshes are only built by the 3D bases; both 2D bases throw here.
            throw new UnsupportedOperationException("Control meshs require 3D points!");
        }
    };

    /**
     * Plain 3D basis: like the 2D one with a z coordinate, and it can also build control meshes.
     */
    public static final BasisFactory<Point3, Point3D, Vector3D, Point3, Vector3D> NONRATIONAL_3D =
            new BasisFactory<Point3, Point3D, Vector3D, Point3, Vector3D>() {
        @Override
        public String toString() {
            return "nonrational 3D";
        }

        @Override
        public boolean isRational() {
            return false;
        }

        @Override
        public boolean is2D() {
            return false;
        }

        @Override
        public ListLike<Axis> getCoordinateKeys() {
            return coordinateAxes3;
        }

        @Override
        public ListLike<Axis> getHomogeneousKeys() {
            return coordinateAxes3;
        }

        @Override
        public int getCoordinateDimension() {
            return 3;
        }

        @Override
        public int getHomogeneousDimension() {
            return 3;
        }

        @Override
        public Point3 newZeroPoint() {
            return Point3.ORIGIN;
        }

        @Override
        public Point3 negatePoint(Point3 point) {
            return point.mutableCopy();
        }

        @Override
        public Point3D newMutablePoint() {
            return new Point3D();
        }

        @Override
        public Point3D toMutableFromPoint(Point3 point) {
            return new Point3D(point);
        }

        @Override
        public Point3 toPointFromMutable(Point3D target) {
            // Creates the immutable point from the accumulator's current fields, so later changes
            // to target do not reach it.
            return Point3.of(target.x, target.y, target.z);
        }

        @Override
        public Vector3D toVectorFromMutable(Point3D target) {
            return new Vector3(target);
        }

        @Override
        public Vector3D newZeroVector() {
            return Vector3D.ZERO;
        }

        @Override
        public Vector3D addVectors(Vector3D point, Vector3D other) {
            return point.add(other);
        }

        @Override
        public Vector3D scaleVector(Vector3D point, double factor) {
            return point.scaleBy(factor);
        }

        @Override
        public Point3D[] newMutablePointArray(int count) {
            return new Point3D[count];
        }

        @Override
        public Point3[] newPointArray(int count) {
            return new Point3[count];
        }

        @Override
        public void resetMutablePoint(Point3D target) {
            // Zeroes all three fields in place for reuse.
            target.x = target.y = target.z = 0.0;
        }

        @Override
        public double distanceBetween(Point3 start, Point3 end) {
            // Sum of squared differences over x, y and z, with no square root: (0,0,0) to (1,2,2)
            // gives 1 + 4 + 4 = 9.
            return Vector3D.lengthSquaredOf(
                    end.getX() - start.getX(),
                    end.getY() - start.getY(),
                    end.getZ() - start.getZ());
        }

        @Override
        public double distanceBetweenPoints(Point3 start, Point3 end) {
            return distanceBetween(start, end);
        }

        @Override
        public double angleBetween(Point3 first, Point3 second, Point3 third) {
            // Squared length of the cross product of the two consecutive edges over the squared
            // chord length. For (0,0,0), (1,1,0), (2,0,0) the cross product has squared length 4
            // and the chord 4, giving 1; collinear points give 0.
            return second.vectorFrom(first)
                    .cross(third.vectorFrom(second))
                    .lengthSquared() / third.vectorFrom(first).lengthSquared();
        }

        @Override
        public Vector3D vectorBetween(Point3 start, Point3 end) {
            return start.vectorFrom(end);
        }

        @Override
        public double dotProduct(Vector3D point, Vector3D other) {
            return point.dot(other);
        }

        public Point3 midpoint(Point3 start, Point3 end) { return Shapes.midpoint(start, end); }

        @Override
        public Point3 interpolatePoints(double t, Point3 start, Point3 end) {
            final double a = 1.0 - t;
            // Same blend as the 2D basis, applied to z as well.
            return new Point3Impl(a * start.getX() + t * end.getX(),
                    a * start.getY() + t * end.getY(),
                    a * start.getZ() + t * end.getZ());
        }

        @Override
        public Point3 transformPoint(Transform transform, Point3 point) {
            // Points go through transformPoint while vectors go through transform, so the two are
            // handled by different Transform methods.
            return transform.transformPoint(point);
        }

        @Override
        public Vector3D transformVector(Transform transform, Vector3D point) {
            return transform.transform(point);
        }

        @Override
        public Point3 transformPointElement(Transform transform, Point3 point) {
            return transform.transformPoint(point);
        }

        @Override
        public Vector3D transformVectorElement(Transform transform, Vector3D point) {
            return transform.transform(point);
        }

        @Override
        public HomogeneousPoint3 transformToDerivative(Transform transform, Point3 point) {
            return transform.transformPoint3DHomogeneous(point);
        }

        @Override
        public Point3 applyBasisPoint(Affine2D affine, Point3 point) {
            // The 2D affine map touches only x and y; z is copied over unchanged. If the affine
            // maps (1,2) to (3,4), the point (1,2,5) becomes (3,4,5).
            final PlanePoint mapped = affine.transform(point.toPoint2());
            return Point3.of(mapped.getX(), mapped.getY(), point.getZ());
        }

        @Override
        public Point3 toEuclideanPoint(Point3 point) {
            return point;
        }

        @Override
        public PlanePoint toCartesianPoint(Point3 point) {
            // Drops z through toPoint2 to get the plane point that the base contract asks for.
            return point.toPoint2();
        }

        @Override
        public Point3 toPointElement(Point3 point) {
            return point;
        }

        @Override
        public Vector3D toDerivativeElement(Vector3D point) {
            return point;
        }

        @Override
        public HomogeneousPoint3 toHomogeneousPoint(Point3 point) {
            return new HomogeneousPoint3DImpl(point);
        }

        @Override
        public void writeDerivative(PathSink sink, Point3 point) { sink.addPoint(point); }

        @Override
        public void writeElement(Sink3D sink, Point3 point) { sink.add(point); }

        @Override
        public void addMutablePoint(Point3D target, Point3D other) {
            // Adds component by component straight into the public fields, with no allocation.
            target.x += other.x;
            target.y += other.y;
            target.z += other.z;
        }

        @Override
        public void addScaledMutablePoint(Point3D target, Point3D other, double factor) {
            target.x += factor * other.x;
            target.y += factor * other.y;
            target.z += factor * other.z;
        }

        @Override
        public void addScaledPoint(Point3D target, Point3 point, double factor) {
            target.x += factor * point.getX();
            target.y += factor * point.getY();
            target.z += factor * point.getZ();
        }

        @Override
        public void scaleAndAdd(Point3D target, double factor, Point3D other) {
            // Example: target (1,1,1), factor 2, other (1,0,0) gives (3,2,2).
            target.scale(factor);
            // The scale must happen before the add so that other stays unscaled.
            addMutablePoint(target, other);
        }

        @Override
        public void scaleMutablePoint(Point3D target, double factor) {
            target.scale(factor);
        }

        @Override
        public SampledPoints newSampledPoints(ListLike points) {
            return new PointList3(points);
        }

        @Override
        public void writeXmlPoint(XmlWriter point, final Point3 element) {
            // Same element layout as the 2D writer with a z attribute added; readXmlPoint below
            // expects these three names.
            point.emptyElement("p",
                    "x", element.getX(),
                    "y", element.getY(),
                    "z", element.getZ());
        }

        @Override
        public Point3 readXmlPoint(Element element) {
            return new Point3Impl(XmlUtil.readDouble(element, "x"),
                    XmlUtil.readDouble(element, "y"),
                    XmlUtil.readDouble(element, "z"));
        }

        @Override
        public ControlPolygon newPointSet(ListLike points) {
            return new SubPolygon<>(this, points.map((Function<Coord, Point3>) Point3::from));
        }

        @Override
        public ControlMesh newControlMesh(ListLike points, int columns) {
            // Each Coord is converted to Point3, and the grid receives an unmodifiable view
            // together with the column count that lays the flat list out in rows.
            return new ControlPointGrid<>(this, columns, points.map((Function<Coord, Point3>) Point3::from).asUnmodifiableList());
        }
    };

    /**
     * In the rational bases, points and vectors share one homogeneous type, so vector operations
     * act on the weight as well. Cartesian element work is done with PlanePoint and Vector2.
     */
    public static final BasisFactory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> RATIONAL_2D =
            new BasisFactory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2>() {
        @Override
        public String toString() {
            // Must stay equal to the matching case in fromName.
            return "rational 2D";
        }

        @Override
        public boolean isRational() {
            return true;
        }

        @Override
        public boolean is2D() {
            return true;
        }

        @Override
        public ListLike<Axis> getCoordinateKeys() {
            return coordinateAxes2;
        }

        @Override
        public ListLike<Axis> getHomogeneousKeys() {
            // The homogeneous keys add a weight axis, so the homogeneous dimension is one more
            // than the coordinate dimension: 3 against 2.
            return homogeneousAxes2;
        }

        @Override
        public int getCoordinateDimension() {
            return 2;
        }

        @Override
        public int getHomogeneousDimension() {
            return 3;
        }

        @Override
        public HomogeneousPoint2 newZeroPoint() {
            // Points and vectors share one type here, so the same INFINITY constant also serves as
            // the zero vector below.
            return HomogeneousPoint2.INFINITY;
        }

        @Override
        public HomogeneousPoint2 negatePoint(HomogeneousPoint2 point) {
            return point.copy();
        }

        @Override
        public MutableHomogeneousPoint3D newMutablePoint() {
            // All three components, the weight included, start at zero, so the accumulator adds
            // nothing before anything is added to it.
            return new MutableHomogeneousPoint3D(0.0, 0.0, 0.0);
        }

        @Override
        public MutableHomogeneousPoint3D toMutableFromPoint(HomogeneousPoint2 point) {
            return new MutableHomogeneousPoint3D(point);
        }

        @Override
        public HomogeneousPoint2 toPointFromMutable(MutableHomogeneousPoint3D target) {
            // Point and vector conversion both copy the accumulator, since points and vectors
            // share a type.
            return target.copy();
        }

        @Override
        public HomogeneousPoint2 toVectorFromMutable(MutableHomogeneousPoint3D target) {
            return target.copy();
        }

        @Override
        public HomogeneousPoint2 newZeroVector() {
            return HomogeneousPoint2.INFINITY;
        }

        @Override
        public HomogeneousPoint2 addVectors(HomogeneousPoint2 point, HomogeneousPoint2 other) {
            return point.add(other);
        }

        @Override
        public HomogeneousPoint2 scaleVector(HomogeneousPoint2 point, double factor) {
            return point.scale(factor);
        }

        @Override
        public MutableHomogeneousPoint3D[] newMutablePointArray(int count) {
            return new MutableHomogeneousPoint3D[count];
        }

        @Override
        public HomogeneousPoint2[] newPointArray(int count) {
            return new HomogeneousPoint2[count];
        }

        @Override
        public void resetMutablePoint(MutableHomogeneousPoint3D target) {
            // Clears the weight as well as x and y, matching the state of a new accumulator.
            target.x = target.y = target.w = 0.0;
        }

        @Override
        public double distanceBetween(HomogeneousPoint2 start, HomogeneousPoint2 end) {
            // Each point is converted to Cartesian form, and the distance is NaN as soon as one of
            // them is not finite; the end point is only converted once the start passes.
            final PlanePoint startPoint = start.toCartesian();
            if (!startPoint.isFinite()) return Double.NaN;
            final PlanePoint endPoint = end.toCartesian();
            if (!endPoint.isFinite()) return Double.NaN;

            // Same squared sum as the nonrational 2D basis, taken on the divided coordinates:
            // (2,2,w=2) to (8,10,w=2) becomes (1,1) to (4,5), giving 25.
            return Vector2.lengthSquaredOf(
                    endPoint.getX() - startPoint.getX(),
                    endPoint.getY() - startPoint.getY());
        }

        @Override
        public double distanceBetweenPoints(PlanePoint start, PlanePoint end) {
            // Cartesian elements are plane points here, so the nonrational 2D version applies
            // unchanged.
            return NONRATIONAL_2D.distanceBetween(start, end);
        }

        @Override
        public double angleBetween(HomogeneousPoint2 first, HomogeneousPoint2 second, HomogeneousPoint2 third) {
            // Unlike distanceBetween, this does not test the converted points for finiteness
            // before delegating.
            final PlanePoint firstPoint = first.toCartesian();
            final PlanePoint secondPoint = second.toCartesian();
            final PlanePoint thirdPoint = third.toCartesian();
            return NONRATIONAL_2D.angleBetween(firstPoint, secondPoint, thirdPoint);
        }

        @Override
        public Vector2 vectorBetween(PlanePoint start, PlanePoint end) {
            return NONRATIONAL_2D.vectorBetween(start, end);
        }

        @Override
        public double dotProduct(Vector2 point, Vector2 other) {
            return NONRATIONAL_2D.dotProduct(point, other);
        }

        public HomogeneousPoint2 midpoint(HomogeneousPoint2 start, HomogeneousPoint2 end) {
            // Averages raw homogeneous components, weight included, without dividing first:
            // (2,0,w=1) and (6,4,w=3) give (4,2,w=2), the same as interpolatePoints at t = 0.5.
            return new Point3DWithW(0.5 * (start.getX() + end.getX()),
                    0.5 * (start.getY() + end.getY()),
                    0.5 * (start.getW() + end.getW()));
        }

        @Override
        public HomogeneousPoint2 interpolatePoints(double t, HomogeneousPoint2 start, HomogeneousPoint2 end) {
            final double a = 1.0 - t;
            // Blends all three homogeneous components; t = 0.25 from (2,0,w=1) to (6,4,w=3) gives
            // (3,1,w=1.5).
            return new Point3DWithW(a * start.getX() + t * end.getX(),
                    a * start.getY() + t * end.getY(),
                    a * start.getW() + t * end.getW());
        }

        @Override
        public HomogeneousPoint2 transformPoint(Transform transform, HomogeneousPoint2 point) {
            // Points and vectors take the same path: through toDirectionVector into the 3D
            // transform, then back to this type with toPoint2.
            return transform.transform(point.toDirectionVector()).toPoint2();
        }

        @Override
        public HomogeneousPoint2 transformVector(Transform transform, HomogeneousPoint2 point) {
            return transform.transform(point.toDirectionVector()).toPoint2();
        }

        @Override
        public Point3 transformPointElement(Transform transform, PlanePoint point) {
            return transform.transform(point);
        }

        @Override
        public Vector3D transformVectorElement(Transform transform, Vector2 point) {
            return transform.transform(point);
        }

        @Override
        public HomogeneousPoint3 transformToDerivative(Transform transform, HomogeneousPoint2 point) {
            // Returns the 3D homogeneous transform result directly, without reducing it to 2D.
            return transform.transform(point.toDirectionVector());
        }

        @Override
        public HomogeneousPoint2 applyBasisPoint(Affine2D affine, HomogeneousPoint2 point) {
            return affine.transform(point);
        }

        @Override
        public Point3 toEuclideanPoint(HomogeneousPoint2 point) {
            // Built on toCartesianPoint, so a point at infinity becomes UNDEFINED before lifting
            // to 3D.
            return toCartesianPoint(point).toPoint3();
        }

        @Override
        public PlanePoint toCartesianPoint(HomogeneousPoint2 point) {
            // Points at infinity map to PlanePoint.UNDEFINED instead of going through toCartesian.
            return point.isAtInfinity() ? PlanePoint.UNDEFINED : point.toCartesian();
        }

        @Override
        public PlanePoint toPointElement(HomogeneousPoint2 point) {
            // Unlike toCartesianPoint, this calls toCartesian directly with no infinity check.
            return point.toCartesian();
        }

        @Override
        public Vector2 toDerivativeElement(HomogeneousPoint2 point) {
            // Keeps the raw x and y and drops the weight, without dividing by it.
            return new Vector2Impl(point.getX(), point.getY());
        }

        @Override
        public HomogeneousPoint3 toHomogeneousPoint(HomogeneousPoint2 point) {
            // Copies before converting, so the argument itself is not passed on.
            return point.copy().toDirectionVector();
        }

        @Override
        public void writeDerivative(PathSink sink, HomogeneousPoint2 point) {
            // Points at infinity write nothing, so the division below only runs for other points;
            // (4,6,w=2) writes (2,3).
            if (point.isAtInfinity()) return;
            final double inverseW = 1.0 / point.getW();
            sink.addPoint(point.getX() * inverseW, point.getY() * inverseW);
        }

        @Override
        public void writeElement(Sink3D sink, HomogeneousPoint2 point) {
            if (point.isAtInfinity()) return;
            final double inverseW = 1.0 / point.getW();
            // The weight is divided out of x and y, and z is fixed at 0 for the 3D sink.
            sink.add(Point3.of(point.getX() * inverseW, point.getY() * inverseW, 0.0));
        }

        @Override
        public void addMutablePoint(MutableHomogeneousPoint3D target, MutableHomogeneousPoint3D other) {
            target.add(other);
        }

        @Override
        public void addScaledMutablePoint(MutableHomogeneousPoint3D target, MutableHomogeneousPoint3D other, double factor) {
            // Scales every component of other, weight included, before adding it to target.
            target.add(factor * other.x, factor * other.y, factor * other.w);
        }

        @Override
        public void addScaledPoint(MutableHomogeneousPoint3D target, HomogeneousPoint2 point, double factor) {
            // Same as addScaledMutablePoint but reads an immutable point through its getters.
            target.add(factor * point.getX(), factor * point.getY(), factor * point.getW());
        }

        @Override
        public void scaleAndAdd(MutableHomogeneousPoint3D target, double factor, MutableHomogeneousPoint3D other) {
            // Yields target * factor + other over x, y and w; target (1,1,w=1), factor 2, other
            // (0,1,w=1) give (2,3,w=3).
            target.scaleBy(factor);
            target.add(other);
        }

        @Override
        public void scaleMutablePoint(MutableHomogeneousPoint3D target, double factor) {
            target.scaleBy(factor);
        }

        @Override
        public SampledPoints newSampledPoints(ListLike points) {
            // Each basis picks its own SampledPoints class here; this one uses PointCurve.
            return new PointCurve(points);
        }

        @Override
        public void writeXmlPoint(XmlWriter point, HomogeneousPoint2 element) {
            // Writes the raw weight as the w attribute with no division, so readXmlPoint restores
            // the homogeneous point exactly as stored.
            point.emptyElement("p",
                    "x", element.getX(),
                    "y", element.getY(),
                    "w", element.getW());
        }

        @Override
        public HomogeneousPoint2 readXmlPoint(Element element) {
            return new Point3DWithW(XmlUtil.readDouble(element, "x"),
                    XmlUtil.readDouble(element, "y"),
                    XmlUtil.readDouble(element, "w"));
        }

        @Override
        public ControlPolygon newPointSet(ListLike points) {
            return new SubPolygon<>(this, points.map((Function<Coord, HomogeneousPoint2>) HomogeneousPoint2::from));
        }

        @Override
        public ControlMesh newControlMesh(ListLike points, int columns) {
            // Throws like NONRATIONAL_2D: only the 3D bases build meshes.
            throw new UnsupportedOperationException("Control meshs require 3D points!");
        }
    };

    /**
     * Rational 3D basis: four homogeneous components, Point3 and Vector3D for element work, and
     * the name "rational 3D" for fromName.
     */
    public static final BasisFactory<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> RATIONAL_3D =
            new BasisFactory<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D>() {
        @Override
        public String toString() {
            return "rational 3D";
        }

        @Override
        public boolean isRational() {
            return true;
        }

        @Override
        public boolean is2D() {
            return false;
        }

        @Override
        public ListLike<Axis> getCoordinateKeys() {
            return coordinateAxes3;
        }

        @Override
        public ListLike<Axis> getHomogeneousKeys() {
            // The homogeneous keys add the weight axis, so the homogeneous dimension is 4 against
            // 3 coordinates.
            return homogeneousAxes3;
        }

        @Override
        public int getCoordinateDimension() {
            return 3;
        }

        @Override
        public int getHomogeneousDimension() {
            return 4;
        }

        @Override
        public HomogeneousPoint3 newZeroPoint() {
            // Also used as the zero vector, since points and vectors share a type here.
            return HomogeneousPoint3.INFINITY;
        }

        @Override
        public HomogeneousPoint3 negatePoint(HomogeneousPoint3 point) {
            return point.copy();
        }

        @Override
        public MutableHomogeneousPoint4D newMutablePoint() {
            return new MutableHomogeneousPoint4D();
        }

        @Override
        public MutableHomogeneousPoint4D toMutableFromPoint(HomogeneousPoint3 point) {
            return new MutableHomogeneousPoint4D(point);
        }

        @Override
        public HomogeneousPoint3 toPointFromMutable(MutableHomogeneousPoint4D target) {
            // Builds the immutable result from the four current fields, so later changes to the
            // accumulator do not reach it.
            return new HomogeneousPoint3DImpl(target.x, target.y, target.z, target.w);
        }

        @Override
        public HomogeneousPoint3 toVectorFromMutable(MutableHomogeneousPoint4D target) {
            return new HomogeneousPoint3DImpl(target.x, target.y, target.z, target.w);
        }

        @Override
        public HomogeneousPoint3 newZeroVector() {
            return HomogeneousPoint3.INFINITY;
        }

        @Override
        public HomogeneousPoint3 addVectors(HomogeneousPoint3 point, HomogeneousPoint3 other) {
            return point.add(other);
        }

        @Override
        public HomogeneousPoint3 scaleVector(HomogeneousPoint3 point, double factor) {
            return point.scale(factor);
        }

        @Override
        public MutableHomogeneousPoint4D[] newMutablePointArray(int count) {
            return new MutableHomogeneousPoint4D[count];
        }

        @Override
        public HomogeneousPoint3[] newPointArray(int count) {
            return new HomogeneousPoint3[count];
        }

        @Override
        public void resetMutablePoint(MutableHomogeneousPoint4D target) {
            // Zeroes all four components, the weight included.
            target.x = target.y = target.z = target.w = 0.0;
        }

        @Override
        public double distanceBetween(HomogeneousPoint3 start, HomogeneousPoint3 end) {
            // NaN is returned once either point fails isFinite after conversion; the end point is
            // only converted when the start passes.
            final Point3 startPoint = start.toCartesian();
            if (!startPoint.isFinite()) return Double.NaN;
            final Point3 endPoint = end.toCartesian();
            if (!endPoint.isFinite()) return Double.NaN;

            return Vector3D.lengthSquaredOf(
                    endPoint.getX() - startPoint.getX(),
                    endPoint.getY() - startPoint.getY(),
                    endPoint.getZ() - startPoint.getZ());
        }

        @Override
        public double distanceBetweenPoints(Point3 start, Point3 end) {
            // Cartesian elements are Point3, so the nonrational 3D version applies.
            return NONRATIONAL_3D.distanceBetween(start, end);
        }

        @Override
        public double angleBetween(HomogeneousPoint3 first, HomogeneousPoint3 second, HomogeneousPoint3 third) {
            // Converts with toCartesian and no finiteness check before delegating.
            final Point3 firstPoint = first.toCartesian();
            final Point3 secondPoint = second.toCartesian();
            final Point3 thirdPoint = third.toCartesian();
            return NONRATIONAL_3D.angleBetween(firstPoint, secondPoint, thirdPoint);
        }

        @Override
        public Vector3D vectorBetween(Point3 start, Point3 end) {
            return NONRATIONAL_3D.vectorBetween(start, end);
        }

        @Override
        public double dotProduct(Vector3D point, Vector3D other) {
            return NONRATIONAL_3D.dotProduct(point, other);
        }

        public HomogeneousPoint3 midpoint(HomogeneousPoint3 start, HomogeneousPoint3 end) {
            // Averages all four raw components, weight included, without dividing first.
            return new HomogeneousPoint3DImpl(0.5 * (start.getX() + end.getX()),
                    0.5 * (start.getY() + end.getY()),
                    0.5 * (start.getZ() + end.getZ()),
                    0.5 * (start.getW() + end.getW()));
        }

        @Override
        public HomogeneousPoint3 interpolatePoints(double t, HomogeneousPoint3 start, HomogeneousPoint3 end) {
            final double a = 1.0 - t;
            // Blends all four homogeneous components, weight included, as in RATIONAL_2D with z
            // added.
            return new HomogeneousPoint3DImpl(a * start.getX() + t * end.getX(),
                    a * start.getY() + t * end.getY(),
                    a * start.getZ() + t * end.getZ(),
                    a * start.getW() + t * end.getW());
        }

        @Override
        public HomogeneousPoint3 transformPoint(Transform transform, HomogeneousPoint3 point) {
            // Points and vectors both go through the same homogeneous transform call.
            return transform.transform(point);
        }

        @Override
        public HomogeneousPoint3 transformVector(Transform transform, HomogeneousPoint3 point) {
            return transform.transform(point);
        }

        @Override
        public Point3 transformPointElement(Transform transform, Point3 point) {
            return transform.transformPoint(point);
        }

        @Override
        public Vector3D transformVectorElement(Transform transform, Vector3D point) {
            return transform.transform(point);
        }

        @Override
        public HomogeneousPoint3 transformToDerivative(Transform transform, HomogeneousPoint3 point) {
            return transform.transform(point);
        }

        @Override
        public HomogeneousPoint3 applyBasisPoint(Affine2D affine, HomogeneousPoint3 point) {
            // Only the x, y and weight come from the 2D affine result; z is taken unchanged from
            // the original point.
            final HomogeneousPoint2 mapped = affine.transform(point.toPoint2());
            return new HomogeneousPoint3DImpl(mapped.getX(), mapped.getY(), point.getZ(), mapped.getW());
        }

        @Override
        public Point3 toEuclideanPoint(HomogeneousPoint3 point) {
            // Points at infinity become Point3.UNDEFINED; other points go through toCartesian.
            return point.isAtInfinity() ? Point3.UNDEFINED : point.toCartesian();
        }

        @Override
        public PlanePoint toCartesianPoint(HomogeneousPoint3 point) {
            // Built on toEuclideanPoint, so the infinity case is handled there before z is
            // dropped.
            return toEuclideanPoint(point).toPoint2();
        }

        @Override
        public Point3 toPointElement(HomogeneousPoint3 point) {
            // Calls toCartesian directly, with no infinity check.
            return point.toCartesian();
        }

        @Override
        public Vector3D toDerivativeElement(HomogeneousPoint3 point) {
            // Keeps the raw x, y and z and drops the weight, without dividing by it.
            return new Vector3(point.getX(), point.getY(), point.getZ());
        }

        @Override
        public HomogeneousPoint3 toHomogeneousPoint(HomogeneousPoint3 point) {
            // Already homogeneous 3D, so a copy is all that is needed.
            return point.copy();
        }

        @Override
        public void writeDerivative(PathSink sink, HomogeneousPoint3 point) {
            if (point.isAtInfinity()) return;
            final double inverseW = 1.0 / point.getW();
            // The path sink takes only x and y after division, so z is not written; (4,6,8,w=2)
            // writes (2,3).
            sink.addPoint(point.getX() * inverseW, point.getY() * inverseW);
        }

        @Override
        public void writeElement(Sink3D sink, HomogeneousPoint3 point) {
            if (point.isAtInfinity()) return;
            final double inverseW = 1.0 / point.getW();
            // All three coordinates are divided by the weight: (4,6,8,w=2) becomes (2,3,4).
            sink.add(Point3.of(point.getX() * inverseW, point.getY() * inverseW, point.getZ() * inverseW));
        }

        @Override
        public void addMutablePoint(MutableHomogeneousPoint4D target, MutableHomogeneousPoint4D other) {
            target.add(other);
        }

        @Override
        public void addScaledMutablePoint(MutableHomogeneousPoint4D target, MutableHomogeneousPoint4D other, double factor) {
            // Scales all four components of other, weight included, before adding them.
            target.add(factor * other.x, factor * other.y, factor * other.z, factor * other.w);
        }

        @Override
        public void addScaledPoint(MutableHomogeneousPoint4D target, HomogeneousPoint3 point, double factor) {
            target.add(factor * point.getX(), factor * point.getY(), factor * point.getZ(), factor * point.getW());
        }

        @Override
        public void scaleAndAdd(MutableHomogeneousPoint4D target, double factor, MutableHomogeneousPoint4D other) {
            // Yields target * factor + other over all four components.
            target.scaleBy(factor);
            target.add(other);
        }

        @Override
        public void scaleMutablePoint(MutableHomogeneousPoint4D target, double factor) {
            target.scaleBy(factor);
        }

        @Override
        public SampledPoints newSampledPoints(ListLike points) {
            // This basis uses VectorCurve for its sampled points.
            return new VectorCurve(points);
        }

        @Override
        public void writeXmlPoint(XmlWriter point, HomogeneousPoint3 element) {
            // Writes x, y, z and the raw weight as attributes of one p element; readXmlPoint reads
            // the same four names.
            point.emptyElement("p",
                    "x", element.getX(),
                    "y", element.getY(),
                    "z", element.getZ(),
                    "w", element.getW());
        }

        @Override
        public HomogeneousPoint3 readXmlPoint(Element element) {
            return new HomogeneousPoint3DImpl(XmlUtil.readDouble(element, "x"),
                    XmlUtil.readDouble(element, "y"),
                    XmlUtil.readDouble(element, "z"),
                    XmlUtil.readDouble(element, "w"));
        }

        @Override
        public ControlPolygon newPointSet(ListLike points) {
            return new SubPolygon<>(this, points.map((Function<Coord, HomogeneousPoint3>) HomogeneousPoint3::from));
        }

        @Override
        public ControlMesh newControlMesh(ListLike points, int columns) {
            // Converts each Coord to HomogeneousPoint3, and the grid gets an unmodifiable list
            // plus the column count.
            return new ControlPointGrid<>(this, columns, points.map((Function<Coord, HomogeneousPoint3>) HomogeneousPoint3::from).asUnmodifiableList());
        }
    };

    /**
     * Private, so only classes declared inside this one can extend it; the four constants above
     * are such subclasses.
     */
    private BasisFactory() {
    }

    public abstract boolean isRational();

    public abstract boolean is2D();

    public abstract ListLike<Axis> getCoordinateKeys();

    public abstract ListLike<Axis> getHomogeneousKeys();

    /**
     * Default derived from the key list; each of the four constants overrides it with a literal.
     */
    public int getCoordinateDimension() {
        return getCoordinateKeys().size();
    }

    /**
     * Default derived from the homogeneous key list; the four constants override it with literals.
     */
    public int getHomogeneousDimension() {
        return getHomogeneousKeys().size();
    }

    public abstract Pt newZeroPoint();

    public abstract Pt negatePoint(Pt point);

    /**
     * Returns a mutable ArrayList filled with count results of newZeroPoint; with the four bases
     * above every element is the same shared constant, and count 0 gives an empty list.
     */
    public List<Pt> newZeroPoints(int count) {
        // Checked before ArrayList is created, so a negative count fails here with this message.
        if (count < 0) throw new IllegalArgumentException("Size cannot be negative!");
        final List<Pt> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) list.add(newZeroPoint());
        return list;
    }

    public abstract Mt newMutablePoint();

    /**
     * The cast holds because Mt is bounded by HomogeneousPoint and newMutablePoint returns Mt. The
     * local is typed as HomogeneousPoint only to reach set(Coord).
     */
    @SuppressWarnings("unchecked")
    public Mt toMutablePoint(Coord point) {
        // The fresh point from newMutablePoint is fully overwritten by set, so its starting
        // contents do not matter.
        final HomogeneousPoint mutablePoint = newMutablePoint();
        mutablePoint.set(point);
        return (Mt) mutablePoint;
    }

    public abstract Mt toMutableFromPoint(Pt point);

    /** Returns a new point of this basis with the coordinates of the given one. */
    public Pt toPoint(Coord point) {
        // Any Coord is first copied into a fresh accumulator by set, then turned into this basis's
        // point by the basis-specific toPointFromMutable.
        return toPointFromMutable(toMutablePoint(point));
    }

    /** Returns the Bézier segment over the control points, evaluated in this basis. */
    public SampledPoints<Pt, Mt, Vt, PEt, DEt> toSampled(ListLike<? extends Pt> points) {
        // Builds the general SampledPoints directly with this basis, whereas newSampledPoints lets
        // each basis choose its own class.
        return new SampledPoints<>(this, points);
    }

    /** Returns a point with the same coordinates that shares no state with the given one. */
    public Pt copyPoint(Pt point) {
        // Round-trips through toMutableFromPoint and toPointFromMutable, so the result is whatever
        // that pair of basis conversions produces.
        return toPointFromMutable(toMutableFromPoint(point));
    }

    public abstract Pt toPointFromMutable(Mt target);

    public abstract Vt toVectorFromMutable(Mt target);

    public abstract Vt newZeroVector();

    public abstract Vt addVectors(Vt point, Vt other);

    public abstract Vt scaleVector(Vt point, double factor);

    public abstract Mt[] newMutablePointArray(int count);

    @SuppressWarnings("unchecked")
    public Mt[] newInitializedMutablePointArray(int count) {
        // The array has the runtime component type chosen by the basis, which is what lets the
        // cast to Mt[] below succeed.
        final HomogeneousPoint[] points = newMutablePointArray(count);
        // Fills every slot with its own new accumulator, so no two slots share state; a negative
        // count already fails when the array is created.
        Arrays.setAll(points, i -> newMutablePoint());
        return (Mt[]) points;
    }

    public abstract Pt[] newPointArray(int count);

    public abstract void resetMutablePoint(Mt target);

    public abstract double distanceBetween(Pt start, Pt end);

    public abstract double distanceBetweenPoints(PEt start, PEt end);

    public abstract double angleBetween(Pt first, Pt second, Pt third);

    public abstract DEt vectorBetween(PEt start, PEt end);

    public abstract double dotProduct(DEt point, DEt other);

    public abstract PEt toPointElement(Pt point);

    public abstract DEt toDerivativeElement(Vt point);

    /**
     * Default used where a basis does not override it; all four constants above do override it.
     */
    public Pt midpoint(Pt start, Pt end) { return interpolatePoints(0.5, start, end); }

    public abstract Pt transformPoint(Transform transform, Pt point);

    public abstract Vt transformVector(Transform transform, Vt point);

    public abstract Point3 transformPointElement(Transform transform, PEt point);

    public abstract Vector3D transformVectorElement(Transform transform, DEt point);

    public abstract HomogeneousPoint3 transformToDerivative(Transform transform, Pt point);

    public abstract Pt applyBasisPoint(Affine2D affine, Pt point);

    public abstract Pt interpolatePoints(double t, Pt start, Pt end);

    public abstract Point3 toEuclideanPoint(Pt point);

    public abstract PlanePoint toCartesianPoint(Pt point);

    public abstract HomogeneousPoint3 toHomogeneousPoint(Pt point);

    public abstract void writeDerivative(PathSink sink, Pt point);

    public abstract void writeElement(Sink3D sink, Pt point);

    public abstract void addMutablePoint(Mt target, Mt other);

    public abstract void addScaledMutablePoint(Mt target, Mt other, double factor);

    public abstract void addScaledPoint(Mt target, Pt point, double factor);

    public abstract void scaleAndAdd(Mt target, double factor, Mt other);

    public abstract void scaleMutablePoint(Mt target, double factor);

    public void divideMutablePoint(Mt target, double factor) {
        // Multiplies by the reciprocal; a factor of 0 gives an infinite multiplier, so components
        // turn infinite, or NaN where they were 0.
        scaleMutablePoint(target, 1.0/factor);
    }

    /**
     * Each basis returns its own SampledPoints class here, unlike toSampled, which always builds
     * the general one.
     */
    public abstract SampledPoints<Pt, Mt, Vt, PEt, DEt> newSampledPoints(ListLike<? extends Pt> points);

    public abstract void writeXmlPoint(XmlWriter point, Pt element);

    public abstract Pt readXmlPoint(Element element);

    public abstract ControlPolygon<Pt, Mt, Vt, PEt, DEt> newPointSet(ListLike<? extends Coord> points);

    public abstract ControlMesh<Pt, Mt, Vt> newControlMesh(ListLike<? extends Coord> points, int columns);

    /**
     * Inverse of toString on the four constants: each case text must equal the matching toString
     * result. Java's switch on a String throws NullPointerException for a null name.
     */
    public static BasisFactory<?, ?, ?, ?, ?> fromName(String name) {
        switch (name) {
            case "nonrational 2D":
                return NONRATIONAL_2D;
            case "nonrational 3D":
                return NONRATIONAL_3D;
            case "rational 2D":
                return RATIONAL_2D;
            case "rational 3D":
                return RATIONAL_3D;
            default:
                // Any name other than the four texts above ends here, including texts that differ
                // only in case or spacing.
                throw new IllegalArgumentException(String.format(
                        "Not a representation of a know point access : \"%s\"!", name));
        }
    }
}
