/*
 * Wraps a 2D NURBS curve so that it is stored scaled by canonicalScale about the center of its
 * bounds, and maps every answer back to outside coordinates. Two affine maps are kept in step:
 * toCanonical takes outside coordinates into the stored curve's space, and fromCanonical takes
 * them back out. Each query (points, control points, derivatives, projection, drawing) runs on the
 * inner curve and then applies fromCanonical. Transforms never rebuild the stored curve; they only
 * fold into the two maps. Bounds and scale are either carried along or recomputed, depending on
 * which constructor builds the result.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * A curve kept in coordinates rescaled from its bounds by at most
 * maxCanonizedExtent; results are transformed back to the original coordinates.
 */
public class CanonizedCurve2D<P extends Coord, MP extends HomogeneousPoint, D extends Coord> implements NurbsCurve<P, MP, D, TrimPoint, Vector2> {
	/**
	 * Curve in canonical coordinates. transform2D, transform3D, convertTo3D and restrict pass it
	 * on as is, so wrappers derived from one another can share one inner curve.
	 */
	private final NurbsCurve<P, MP, D, TrimPoint, Vector2> curve;
	/**
	 * Bounds in outside coordinates, not canonical ones, so getBounds can return them without
	 * mapping.
	 */
	private final Bounds3D bounds;
	private final Affine2D toCanonical;
	private final Affine2D fromCanonical;
	/**
	 * Factor from outside to canonical size. The public constructor sets it directly; the
	 * three-argument private constructor reads it back from the scaling step of toCanonical.
	 */
	private final double canonicalScale;

	public CanonizedCurve2D(CurveTrimming<P, MP, D, TrimPoint, Vector2> input) {
		// With the default extent of 128, a curve whose bounds have a largest side of 512 is
		// stored at a quarter of its size.
		this(input, 128);
	}

	public CanonizedCurve2D(CurveTrimming<P, MP, D, TrimPoint, Vector2> input, double maxCanonizedExtent) {
		if (maxCanonizedExtent <= 0) {
			throw new IllegalArgumentException("maxCanonizedExtent has to be larger than 0.0");
		}
		NurbsCurve<P, MP, D, TrimPoint, Vector2> nurbsCurve = input.flatten();
		bounds = nurbsCurve.getBounds();
		if (!bounds.isValid()) {
			throw new IllegalArgumentException("nurbsCurve does not have valid bounds!");
		}
		double largestSide = bounds.largestSide();
		// Example: a largest side of 500 with an extent of 128 gives 128 / 500 = 0.256. A zero
		// largest side, as for a curve collapsed to one point, would divide by zero, so it falls
		// back to 1.0 and the curve is left unscaled.
		canonicalScale = largestSide > 0 ? maxCanonizedExtent / largestSide : 1.0;
		toCanonical = Affine2D.scaleAbout(bounds.center(), canonicalScale);
		// fromCanonical is the inverse of toCanonical; a null inverse fails here instead of later.
		fromCanonical = Objects.requireNonNull(toCanonical.inverse());
		// Bounds were read from the unscaled curve above, so they stay in outside coordinates
		// while only the stored copy is rescaled.
		curve = nurbsCurve.transform2D(toCanonical);
	}

	/**
	 * Used by the transforms. The bounds are rebuilt by drawing the canonical curve through
	 * fromCanonical into a point builder, so they describe the transformed curve in outside space.
	 * The scale is taken from the first Scaling step of toCanonical and stays 1.0 when there is no
	 * such step or the operation list is null.
	 */
	private CanonizedCurve2D(NurbsCurve<P, MP, D, TrimPoint, Vector2> curve, Affine2D toCanonical, Affine2D fromCanonical) {
		this.curve = curve;
		this.toCanonical = toCanonical.copy();
		this.fromCanonical = fromCanonical.copy();
		PointListBuilder boundsBuilder = new PointListBuilder();
		curve.appendTo(boundsBuilder, fromCanonical.toTransform3D());
		this.bounds = boundsBuilder.build();
		double canonicalScale = 1.0;
		List<OrderedPair<TransformType, Affine2D>> toCanonicalOps = toCanonical.getOperations();
		if (toCanonicalOps != null) {
			for (OrderedPair<TransformType, Affine2D> op : toCanonicalOps) {
				if (op.first == TransformType.Scaling) {
					// For a uniform 2D scale s the determinant is s squared, so the square root
					// gives s back. For example, s = 0.256 gives a determinant of 0.065536, whose
					// root is 0.256. abs keeps a mirrored scale from yielding NaN.
					canonicalScale = Math.sqrt(Math.abs(op.second.determinant()));
					break;
				}
			}
		}
		this.canonicalScale = canonicalScale;
	}

	private CanonizedCurve2D(NurbsCurve<P, MP, D, TrimPoint, Vector2> curve, Bounds3D bounds, Affine2D toCanonical, Affine2D fromCanonical, double canonicalScale) {
		this.curve = curve;
		this.bounds = bounds;
		this.toCanonical = toCanonical.copy();
		this.fromCanonical = fromCanonical.copy();
		this.canonicalScale = canonicalScale;
	}

	@Override
	public BasisFactory<P, MP, D, TrimPoint, Vector2> getEvaluator() {
		return curve.getEvaluator();
	}

	@Override
	public NurbsCurve<P, MP, D, TrimPoint, Vector2> canonize() {
		return this;
	}

	@Override
	public NurbsCurve<P, MP, D, TrimPoint, Vector2> transform2D(Affine2D transform) {
		if (transform.isIdentity()) {
			return this;
		}
		Affine2D inverse = transform.inverse();
		if (inverse == null) {
			throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
		}
		// The stored curve stays in place. Outside points first pass through the inverse of the
		// new transform and then through the old toCanonical, while canonical results pass through
		// the old fromCanonical and then the new transform, so the two maps remain inverses of
		// each other.
		return new CanonizedCurve2D<>(curve, this.toCanonical.compose(inverse), transform.compose(fromCanonical));
	}

	@Override
	public NurbsCurve<P, MP, D, TrimPoint, Vector2> transform3D(Transform transform) {
		if (transform.isIdentity()) {
			return this;
		}
		Transform inverse = transform.inverse();
		if (inverse == null) {
			throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
		}
		// The same folding is done with 3D transforms. The composed results are wrapped in
		// AffineTransform2 so that they fit the Affine2D parameters of the constructor.
		return new CanonizedCurve2D<>(curve, new AffineTransform2(toCanonical.toTransform3D().compose(inverse)), new AffineTransform2(transform.compose(fromCanonical.toTransform3D())));
	}

	@Override
	public NurbsCurve<?, ?, ?, Point3, Vector3D> transformTo3D(Transform transform) {
		return convertTo3D(transform);
	}

	public NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> convertTo3D(Transform transform) {
		// The inverse is needed to fold the outside-to-canonical direction, so a singular
		// transform is rejected before anything is built.
		Transform inverse = transform.inverse();
		if (inverse == null) {
			throw new IllegalArgumentException("Cannot transform with ininvertable transformation!");
		}
		// The lifted curve is still in canonical coordinates. The three-argument CanonizedCurve3D
		// constructor then recomputes bounds and scale for the transformed result.
		NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> curve3D = curve.lift();
		return new CanonizedCurve3D<>(curve3D, toCanonical.toTransform3D().compose(inverse), transform.compose(fromCanonical.toTransform3D()));
	}

	@Override
	public NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> lift() {
		// Lifting changes the point representation but not the geometry, so the existing bounds
		// and scale are reused, with the 2D maps converted to 3D form.
		return new CanonizedCurve3D<>(curve.lift(), bounds, toCanonical.toTransform3D(), fromCanonical.toTransform3D(), canonicalScale);
	}

	@Override
	public ListLike<P> getControlPoints() {
		final BasisFactory<P, MP, D, TrimPoint, Vector2> basis = curve.getEvaluator();
		final ListLike<P> points = curve.getControlPoints();
		// A live view: each get maps the inner control point through fromCanonical at access time,
		// and nothing is cached or copied.
		return new ListLike.Base<P>() {
			@Override
			public int size() {
				return points.size();
			}

			public P getPoint(int idx) {
				return basis.applyBasisPoint(fromCanonical, points.get(idx));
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
	public Evaluation<TrimPoint, Vector2> project(TrimPoint uv) {
		// The inner curve takes TrimPoint, so the canonical plane point is rebuilt as one before
		// projecting. The evaluation is then mapped back out.
		final PlanePoint canonical = toCanonical.apply(uv);
		return curve.project(new TrimPoint(canonical.getX(), canonical.getY())).transform(curve.getEvaluator(), fromCanonical.toTransform3D());
	}

	@Override
	public NurbsCurve<P, MP, D, TrimPoint, Vector2> restrict(double minT, double maxT) {
		NurbsCurve<P, MP, D, TrimPoint, Vector2> result = curve.restrict(minT, maxT);
		// Compares references. An inner curve that returns itself means the range changed nothing,
		// and this wrapper is reused. Otherwise the result keeps this wrapper's bounds, scale and
		// maps instead of recomputing them.
		if (result != curve) { // restriction made impact on the curve
			return new CanonizedCurve2D<>(result, bounds, toCanonical, fromCanonical, canonicalScale);
		} else {
			return this;
		}
	}

	@Override
	public void appendTo(PathSink path, Affine2D transform) {
		// The caller's transform is applied after fromCanonical, so the sink receives outside
		// coordinates further mapped by the caller.
		curve.appendTo(path, transform.compose(fromCanonical));
	}

	@Override
	public void appendTo(Sink3D path, Transform transform) {
		curve.appendTo(path, transform.compose(fromCanonical.toTransform3D()));
	}

	@Override
	public KnotVector getKnots() {
		return curve.getKnots();
	}

	@Override
	public ControlPolygon<P, MP, D, TrimPoint, Vector2> getControlPolygon() {
		return curve.getControlPolygon().transform(fromCanonical);
	}

	@Override
	public RealInterval getDomain() {
		return curve.getDomain();
	}

	@Override
	public P pointAt(double u) {
		return getEvaluator().applyBasisPoint(fromCanonical, curve.pointAt(u));
	}

	@Override
	public ControlPolygon.BasisResult<P, D> evaluateDerivatives(double u, int order) {
		return curve.evaluateDerivatives(u, order).transform(getEvaluator(), fromCanonical.toTransform3D());
	}

	@Override
	public NurbsCurve<P, MP, D, TrimPoint, Vector2> reverse() {
		// Reversal only changes the parameter direction, so bounds, scale and maps carry over
		// unchanged.
		return new CanonizedCurve2D<>(curve.reverse(), bounds, toCanonical, fromCanonical, canonicalScale);
	}

	@Override
	public ListLike<P> getPoints(int i) {
		BasisFactory<P, MP, D, TrimPoint, Vector2> basis = getEvaluator();
		// Each point from the inner list is mapped out through fromCanonical with the inner
		// curve's evaluator.
		return curve.getPoints(i).map(point -> basis.applyBasisPoint(fromCanonical, point));
	}
}
