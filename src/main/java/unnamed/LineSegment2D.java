package unnamed;

import java.awt.Shape;
import java.util.Locale;

/**
 * A LineSegment is a {@link Curve3D} with two control points, for which parameters
 * are in the closed interval [0,1].
 *
 */
public class LineSegment2D extends LineSegment implements Curve3D, Shape {


	public LineSegment2D(PlanePoint start, PlanePoint end) {
		super(start, end);
	}

	@Override
	public RealInterval getDomain() {
		return RealInterval.UNIT_INTERVAL;
	}

	@Override
	public DoubleIndexed knotSpan() {
		return DoubleIndexed.of(0.0, 1.0);
	}

	@Override
	public int getDegree() {
		return 1;
	}

	/** Returns the derivative along the segment: the vector from start to end. */
	public Vector2 getDirection() {
		return getVector();
	}

	public PlanePoint lerp(double u) {
		return PlanePoint.interpolate(this.start, this.end, u);
	}

	@Override
	public Derivative<Vector2> tangentAt(double u0) {
		return Derivative.of(this.getDirection());
	}

	@Override
	public Derivative<Vector2> secondDerivativeAt(double u0) {
		return Derivative.of(Vector2.ZERO);
	}

	@Override
	public BasisFactory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> getBasis() {
		return BasisFactory.NONRATIONAL_2D;
	}

	public BoundingBox bounds() {
		return new BoundingBox() {
			@Override
			public PlanePoint getMin() {
				return PlanePoint.of(this.getMinX(), this.getMinY());
			}

			@Override
			public PlanePoint getMax() {
				return PlanePoint.of(this.getMaxX(), this.getMaxY());
			}

			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public double getMinX() {
				// Each bound is computed from the endpoints on every call, so it follows the
				// current start and end.
				return Math.min(start.getX(), end.getX());
			}

			@Override
			public double getMinY() {
				return Math.min(start.getY(), end.getY());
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
			public Vector2 getSize() {
				return Vector2.of(this.getWidth(), this.getHeight());
			}

			@Override
			public double getWidth() {
				return Math.abs(end.getX() - start.getX());
			}

			@Override
			public double getHeight() {
				return Math.abs(end.getY() - start.getY());
			}
		};
	}

	@Override
	public Bounds3D getBoundingBox() {
		return this.bounds().toAttributes();
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public LineSegment2D reversed() {

		// Optimisation to have reversing two times return to the original curve
		return new LineSegment2D(this.end, this.start) {

			@Override
			public LineSegment2D reversed() {
				return LineSegment2D.this;
			}

			@Override
			public PlanePoint pointAt(double u) {
				return super.lerp(u);
			}
		};
	}

	@Override
	public ListLike<PlanePoint> sample(SampleSettings ss) {
		return ListLike.of(this.start, this.end);
	}

	@Override
	public LineSegment2D transform(Transform m) {
		return new LineSegment2D(
				m.apply(this.start).toPoint2(),
				m.apply(this.end).toPoint2());
	}

	@Override
	public LineSegment2D transform(Affine2D transformation) {
		return new LineSegment2D(
				transformation.apply(this.start),
				transformation.apply(this.end));
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "LineSegment2D(%s, %s)",
				this.start, this.end);
	}

	@Override
	public void writeXml(XmlWriter writer) {
		writer.element("line2d",
				"start_x", this.start.getX(),
				"start_y", this.start.getY(),
				"end_x", this.end.getX(),
				"end_y", this.end.getY());
	}

	@Override
	public String getXmlKey() {
		return "de.torrino.geom.param.LineSegment2D#fromXmlElement";
	}

	@Override
	public boolean isDegenerate() {
		return start.equals(end);
	}

	public Curve3D.Evaluation<PlanePoint, Vector2> project(PlanePoint p) {
		return project(this.start, this.end, p);
	}

	public static Curve3D.Evaluation<PlanePoint, Vector2> project(PlanePoint start, PlanePoint end, PlanePoint p) {
		// dir points from end to start, if vectorFrom points from its receiver to the argument; both
		// u and q below depend on that direction.
		Vector2 dir = end.vectorFrom(start);
		double lengthSquared = dir.lengthSquared();
		double u;
		PlanePoint q;
		// A zero-length segment cannot be divided by; the projection falls back to its start with
		// u = 0.
		if (lengthSquared == 0) { // degenerate line
			u = 0.0;
			q = start;
		} else {
			Vector2 vs = p.vectorFrom(start);
			double t = dir.dot(vs) / lengthSquared;
			// Clamping to [0,1] keeps the projected point on the segment, never on its extension.
			u = RealInterval.UNIT_INTERVAL.clamp(t);
			// q is the point at parameter u on the way from start to end.
			q = PlanePoint.interpolate(start, end, u);
		}

		Vector2 v = p.vectorFrom(q);

		return new Curve3D.Evaluation<>(BasisFactory.NONRATIONAL_2D,
				p,
				u, q, dir, v.lengthSquared(),
				Derivative.of(end.vectorFrom(start)),
				Derivative.of(Vector2.ZERO), RealInterval.UNIT_INTERVAL::clamp);
	}

	@Override
	public Curve3D<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> subCurve(double start, double end) {
		if (start > end) {
			throw new IllegalArgumentException(String.format("start has to be smaller than end, but %s > %s",
				start, end));
		} else if (start == 0.0 && end == 1.0)
			return this;

		// The new segment runs between the points at start and end, and is restricted to those
		// same parameters.
		return new LineSegment2D(this.lerp(start), this.lerp(end))
				.restrict(start, end);
	}

	/**
	 * Returns this segment as a curve whose parameter runs from start at the start point to end at
	 * the end point; with start > end the curve runs from the end point to the start point instead.
	 */
	public NurbsCurve<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> restrict(double start, double end) {
		final Trajectory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> line = start <= end ? CurveBase.createLine(this.start, this.end) : CurveBase.createLine(this.end, this.start);
		return new Trajectory<>(line.getKnots().reparameterize(Math.min(start, end), Math.max(start, end)), line.getControlPolygon());
	}

	public NurbsCurve<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> asCurve() {
		return CurveBase.createLine(this.start, this.end);
	}

	@Override
	public NurbsCurve<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> toNurbs(Tolerance eval) {
		return asCurve();
	}

	@Override
	public Shape toShape(Tolerance eval) {
		return this;
	}

	// raw interface method, delegates to the typed variant
	@Override
	public Curve3D.Evaluation project(Coord p) {
		// Throws ClassCastException if p is not a PlanePoint.
		return project((PlanePoint) p);
	}

	// raw interface method, delegates to lerp
	@Override
	public PlanePoint pointAt(double u) {
		return lerp(u);
	}
}
