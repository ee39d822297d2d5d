/*
 * Keeps a 3D NURBS curve scaled by canonicalScale about the center of its bounds and maps every
 * result back to outside coordinates, the same scheme as the 2D wrapper but with full 3D
 * transforms. toCanonical and fromCanonical are kept as inverse pairs. Queries run on the inner
 * curve and then apply fromCanonical, and transforms fold into the two maps without touching the
 * stored curve. Unlike the 2D variant, the public constructor builds fromCanonical as a scale by 1
 * / canonicalScale about the same center instead of inverting toCanonical.
 */
package unnamed;

import java.util.List;

/**
 * A curve kept in coordinates rescaled from its bounds by at most
 * maxCanonizedExtent; results are transformed back to the original coordinates.
 */
public class CanonizedCurve3D<P extends Coord, MP extends HomogeneousPoint, D extends Coord> implements NurbsCurve<P, MP, D, Point3, Vector3D> {
	/**
	 * Curve in canonical coordinates, passed on unchanged by transform2D, transform3D and
	 * restrict.
	 */
	private final NurbsCurve<P, MP, D, Point3, Vector3D> curve;
	private final Bounds3D bounds;
	private final Transform toCanonical;
	private final Transform fromCanonical;
	/**
	 * Factor from outside to canonical size. It is 1.0 for a curve whose bounds have a zero
	 * largest side.
	 */
	private final double canonicalScale;

	public CanonizedCurve3D(CurveTrimming<P, MP, D, Point3, Vector3D> input) {
		this(input, 128);
	}

	public CanonizedCurve3D(CurveTrimming<P, MP, D, Point3, Vector3D> input, double maxCanonizedExtent) {
		if (maxCanonizedExtent <= 0) {
			throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");
		}
		NurbsCurve<P, MP, D, Point3, Vector3D> nurbsCurve = input.flatten();
		bounds = nurbsCurve.getBounds();
		if (!bounds.isValid()) {
			throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");
		}
		double largestSide = bounds.largestSide();
		// Example: a largest side of 64 with an extent of 128 gives a scale of 2.0, so small
		// curves are enlarged as well as large ones shrunk.
		canonicalScale = largestSide > 0 ? maxCanonizedExtent / largestSide : 1.0;
		toCanonical = Transform.scaleAbout(bounds.center(), canonicalScale);
		double inverseCanonicalScale = 1.0 / canonicalScale;
		// The reverse map uses the same center and the reciprocal factor (0.5 in the example
		// above). A zero scale cannot reach this line, because a non-positive extent is rejected
		// and a zero side falls back to 1.0.
		fromCanonical = Transform.scaleAbout(bounds.center(), inverseCanonicalScale);
		curve = nurbsCurve.transform3D(toCanonical);
	}

	/**
	 * Package-private so that the 2D wrapper can build a lifted copy. The bounds are recomputed by
	 * drawing the canonical curve through fromCanonical, and the scale is read from the first
	 * Scaling step of toCanonical, defaulting to 1.0.
	 */
	CanonizedCurve3D(NurbsCurve<P, MP, D, Point3, Vector3D> curve, Transform toCanonical, Transform fromCanonical) {
		this.curve = curve;
		this.toCanonical = toCanonical.copy();
		this.fromCanonical = fromCanonical.copy();
		PointListBuilder builder = new PointListBuilder();
		curve.appendTo(builder, fromCanonical);
		this.bounds = builder.build();
		double canonicalScale = 1.0;
		List<OrderedPair<TransformType, Transform>> toCanonicalOps = toCanonical.getOperations();
		if (toCanonicalOps != null) {
			for (OrderedPair<TransformType, Transform> op : toCanonicalOps) {
				if (op.first == TransformType.Scaling) {
					// For a uniform 3D scale s the determinant is s cubed, so the cube root gives
					// s. For example, s = 2 gives a determinant of 8, whose cube root is 2.
					canonicalScale = Math.cbrt(Math.abs(op.second.determinant()));
					break;
				}
			}
		}
		this.canonicalScale = canonicalScale;
	}

	CanonizedCurve3D(NurbsCurve<P, MP, D, Point3, Vector3D> curve, Bounds3D bounds, Transform toCanonical, Transform fromCanonical, double canonicalScale) {
		this.curve = curve;
		this.bounds = bounds;
		this.toCanonical = toCanonical.copy();
		this.fromCanonical = fromCanonical.copy();
		this.canonicalScale = canonicalScale;
	}

	@Override
	public BasisFactory<P, MP, D, Point3, Vector3D> getEvaluator() {
		return curve.getEvaluator();
	}

	@Override
	public NurbsCurve<P, MP, D, Point3, Vector3D> canonize() {
		return this;
	}

	@Override
	public NurbsCurve<P, MP, D, Point3, Vector3D> transform2D(Affine2D transform) {
		if (transform.isIdentity()) {
			return this;
		}
		Affine2D inverse = transform.inverse();
		if (inverse == null) {
			throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
		}
		// The 2D transform and its inverse are lifted to 3D and folded into the two maps, exactly
		// as transform3D does.
		return new CanonizedCurve3D<>(curve, this.toCanonical.compose(inverse.toTransform3D()), transform.toTransform3D().compose(fromCanonical));
	}

	@Override
	public NurbsCurve<P, MP, D, Point3, Vector3D> transform3D(Transform transform) {
		if (transform.isIdentity()) {
			return this;
		}
		Transform inverse = transform.inverse();
		if (inverse == null) {
			throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
		}
		return new CanonizedCurve3D<>(curve, this.toCanonical.compose(inverse), transform.compose(fromCanonical));
	}

	@Override
	public NurbsCurve<?, ?, ?, Point3, Vector3D> transformTo3D(Transform transform) {
		// A 3D curve is already in the target space, so this is just transform3D.
		return transform3D(transform);
	}

	@Override
	public NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> lift() {
		// Lifting keeps the geometry, so bounds, scale and maps are passed through unchanged.
		return new CanonizedCurve3D<>(curve.lift(), bounds, toCanonical, fromCanonical, canonicalScale);
	}

	@Override
	public ListLike<P> getControlPoints() {
		final BasisFactory<P, MP, D, Point3, Vector3D> basis = curve.getEvaluator();
		final ListLike<P> points = curve.getControlPoints();
		// A live view: each get maps the inner control point out through fromCanonical, with no
		// caching.
		return new ListLike.Base<P>() {
			@Override
			public int size() {
				return points.size();
			}

			public P getPoint(int idx) {
				return basis.transformPoint(fromCanonical, points.get(idx));
			}

			@Override
			public P get(int index) {
				return getPoint(index);
			}
		};
	}

	@Override
	public int getDegree() {
		return curve.getDegree();
	}

	@Override
	public Bounds3D getBounds() {
		return bounds;
	}

	@Override
	public Evaluation<Point3, Vector3D> project(Point3 uv) {
		// The query point goes into canonical space, the inner curve projects it there, and the
		// evaluation is mapped back out.
		return curve.project(toCanonical.apply(uv)).transform(curve.getEvaluator(), fromCanonical);
	}

	@Override
	public NurbsCurve<P, MP, D, Point3, Vector3D> restrict(double minT, double maxT) {
		NurbsCurve<P, MP, D, Point3, Vector3D> result = curve.restrict(minT, maxT);
		if (result != curve) { // restriction made impact on the curve
			return new CanonizedCurve3D<>(result, bounds, toCanonical, fromCanonical, canonicalScale);
		} else {
			return this;
		}
	}

	@Override
	public void appendTo(PathSink path, Affine2D transform) {
		// A 2D path sink cannot take a 3D curve directly. The curve is first drawn into a point
		// builder, through the caller's transform lifted to 3D and applied after fromCanonical,
		// and then handed over as a point list.
		PointListBuilder builder = new PointListBuilder();
		curve.appendTo(builder, transform.toTransform3D().compose(fromCanonical));
		path.append(builder.toPointList());
	}

	@Override
	public void appendTo(Sink3D path, Transform transform) {
		curve.appendTo(path, transform.compose(fromCanonical));
	}

	@Override
	public KnotVector getKnots() {
		return curve.getKnots();
	}

	@Override
	public ControlPolygon<P, MP, D, Point3, Vector3D> getControlPolygon() {
		return curve.getControlPolygon().transformBy(fromCanonical);
	}

	@Override
	public RealInterval getDomain() {
		return curve.getDomain();
	}

	@Override
	public P pointAt(double u) {
		return getEvaluator().transformPoint(fromCanonical, curve.pointAt(u));
	}

	@Override
	public ControlPolygon.BasisResult<P, D> evaluateDerivatives(double u, int order) {
		return curve.evaluateDerivatives(u, order).transform(getEvaluator(), fromCanonical);
	}

	@Override
	public NurbsCurve<P, MP, D, Point3, Vector3D> reverse() {
		// Reversal keeps the point set, so bounds, scale and maps carry over unchanged.
		return new CanonizedCurve3D<>(curve.reverse(), bounds, toCanonical, fromCanonical, canonicalScale);
	}

	@Override
	public ListLike<P> getPoints(int i) {
		BasisFactory<P, MP, D, Point3, Vector3D> basis = getEvaluator();
		return curve.getPoints(i).map(point -> basis.transformPoint(fromCanonical, point));
	}
}
