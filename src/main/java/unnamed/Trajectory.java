/*
 * Represents a curve given by a knot vector and a control polygon, and implements NurbsCurve
 * mostly by delegating to those two. Both constructors check that the knot vector and polygon are
 * compatible, then compute valid with Geometries.isValidSpan. That check uses the curve's end
 * points and a tolerance of 1e-8 times the norm of the control points in Euclidean coordinates.
 * The CurveBase constructor first trims the curve to the base's domain, rejoining the two pieces
 * when a periodic trim wraps around the period. The transform and reverse methods build new
 * instances with validation off, so the polygon they receive is used without copying.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Curve defined by a knot vector and a control polygon.
 *
 */
public class Trajectory<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord> implements NurbsCurve<P,MP,D,PE,DE> {
	
	final KnotVector knots;
	final ControlPolygon<P,MP,D,PE,DE> curve;
	private final boolean valid;
	
	public Trajectory(final KnotVector knots, final ControlPolygon<P,MP,D,PE,DE> curve) {
		this(knots, curve, true);
	}
	
	/**
	 * When validate is true the polygon is copied; when false the given polygon reference is kept.
	 */
	Trajectory(final KnotVector knots, final ControlPolygon<P,MP,D,PE,DE> curve, final boolean validate) {
		knots.checkCompatible(curve);
		
		this.knots = knots;
		this.curve = validate ? curve.copy() : curve;
		
		final BasisFactory basis = curve.getBasis();
		final ListLike<Axis> basisFunctions = basis.getCoordinateKeys();
		// The tolerance scales with the size of the control points, so the span check is relative
		// to the curve's extent.
		double errorThreshold = 1e-8 * ErrorAccumulator.computeNorm(basisFunctions,
		                                                            Lists.map(curve, (Function<Coord, Coord>) basis::toEuclideanPoint));
		
		// toParameterSpace goes through pointAt, which reads this.knots and this.curve, so both
		// fields must already be assigned.
		valid = Geometries.isValidSpan(basisFunctions,
		                               this.toParameterSpace(this.knots.getFirst()),
		                               this.toParameterSpace(this.knots.getLast()),
		                               errorThreshold);
	}
	
	Trajectory(final CurveBase<P, MP, D, PE, DE> base) {
		// get values
		KnotVector k = base.knots();
		final RealInterval trim = base.getDomain();
		final RealInterval range = k.getDomain();
		
		ControlPolygon<P, MP, D, PE, DE> c = base.controlPoints();
		
		// set once the periodic trim has been applied
		boolean valid = false;
		
		// extract the period
		final RealInterval period = k.getPeriod();
		
		// trim periodic surfaces
		if (period != null) {
			// Both trim bounds are wrapped into the period before they are compared.
			double ulow = period.wrap(trim.getLow());
			double uhigh = period.wrap(trim.getHigh());
			
			// When the wrapped bounds are inverted, an upper bound sitting at the period's low end
			// is moved to its high end, and a lower bound at the high end is moved to the low end.
			if (uhigh <= ulow) {
				// straighten up the top
				if (uhigh == period.getLow()) {
					uhigh = period.getHigh();
				}
				
				// straighten up the bottom
				if (ulow == period.getHigh()) {
					ulow = period.getLow();
				}
			}
			
			// there is an inverted element, and we have to trim
			if (uhigh <= ulow && ulow != period.getLow()) {
				// normalize the periodic surface
				OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> pair = k.clampEnds(c);
				// A null result from clampEnds leaves k and c unchanged.
				if (pair != null) {
					k = pair.first;
					c = pair.second;
				}
				
				// keep the part above the lower trim bound
				pair = (OrderedPair) k.split(trim.getLow(), c).second;
				assert pair != null;
				
				// lowK and lowC cover the curve from the lower trim bound onward, while the next
				// split gives the piece up to the upper trim bound.
				final KnotVector lowK = pair.first;
				final ControlPolygon<P, MP, D, PE, DE> lowC = pair.second;
				
				// keep the part below the upper trim bound
				pair = (OrderedPair) k.split(trim.getHigh(), c).first;
				assert pair != null;
				
				final KnotVector highK = pair.first;
				final ControlPolygon<P, MP, D, PE, DE> highC = pair.second;
				
				// merge the two periodic surfaces
				final int degree = k.getDegree();
				
				// The length is the lowK knots without their last one, plus the highK knots after
				// the first degree+1. For example, degree 3 with sizes 8 and 9 gives 7 + 5 = 12.
				final double[] uKnots = new double[lowK.size() + highK.size() - degree - 2];
				
				int index0 = lowK.size() - 1;
				System.arraycopy(lowK.knots, 0, uKnots, 0, index0);
				
				// delta shifts the high piece so its first knot lines up with the last knot of the
				// low piece, letting the parameter continue past the period's end.
				double delta = lowK.getLast() - highK.getFirst();
				
				for (int i = 0; i < highK.size() - degree - 1; ++i) {
					uKnots[i + index0] = highK.valueAt(i + degree + 1) + delta;
				}
				
				k = new KnotVector(degree, period, uKnots);
				
				// create a compound list
				List<P> points =
						new ArrayList<>();
				points.addAll(lowC.asUnmodifiableList());
				
				// The high piece's first control point is skipped, so the list holds lowC.size() +
				// highC.size() - 1 points.
				points.addAll(highC.subPolygon(1, highC.size()).asUnmodifiableList());
				
				c = new SubPolygon<>(c.getBasis(), points);
				// This local valid flag only marks that the periodic merge happened, which skips
				// the ordinary end trimming below; the field is set at the end of the constructor.
				valid = true;
			}
		}
		
		// Each end is split only where the trim bound differs from the knot vector's domain, so an
		// untouched end keeps its original knots.
		if (!valid && trim.isBounded()) {
			OrderedPair<KnotVector, ControlPolygon<P, MP, D, PE, DE>> pair;
			
			// trim the lower end, if required
			if (trim.getLow() != range.getLow()) {
				pair = (OrderedPair) k.split(trim.getLow(), c).second;
				assert pair != null;
				
				k = pair.first;
				c = pair.second;
			}
			
			// trim the upper end, if required
			if (trim.getHigh() != range.getHigh()) {
				pair = (OrderedPair) k.split(trim.getHigh(), c).first;
				assert pair != null;
				
				k = pair.first;
				c = pair.second;
			}
		}
		
		// store values
		k.checkCompatible(c);
		this.knots = k;
		this.curve = c;
		
		final BasisFactory basis = curve.getBasis();
		final ListLike<Axis> basisFunctions = basis.getCoordinateKeys();
		double errorThreshold = 1e-8 * ErrorAccumulator.computeNorm(basisFunctions,
		                                                            Lists.map(curve, (Function<Coord, Coord>) basis::toEuclideanPoint));
		this.valid = Geometries.isValidSpan(basisFunctions,
		                               this.toParameterSpace(this.knots.getFirst()),
		                               this.toParameterSpace(this.knots.getLast()),
		                               errorThreshold);
	}
	
	/** Returns the point of the curve at the knot, in Euclidean coordinates. */
	private Point3 toParameterSpace(final double knot) {
		// The point is evaluated with the curve's own basis and mapped to Euclidean coordinates.
		return getEvaluator().toEuclideanPoint(pointAt(knot));
	}

	@Override
	public ControlPolygon<P, MP, D, PE, DE> getControlPolygon() {
		return this.curve;
	}
	
	@Override
	public BasisFactory<P, MP, D, PE, DE> getEvaluator() {
		return this.curve.getBasis();
	}
	
	@Override
	public ListLike<P> getControlPoints() {
		return this.curve;
	}
	
	@Override
	public int getDegree() {
		return this.knots.getDegree();
	}
	
	@Override
	public KnotVector getKnots() {
		return this.knots;
	}
	
	@Override
	public Bounds3D getBounds() {
		return this.curve.collectPoints();
	}
	
	@Override
	public RealInterval getDomain() {
		return this.knots.getDomain();
	}
	
	@Override
	public P pointAt(final double u) {
		return this.curve.evaluate(u, this.knots);
	}
	
	@Override
	public ListLike<P> getPoints(final int maxDerivative) {
		return ListLike.of(curve.derivatives(knots, maxDerivative));
	}
	
	@Override
	public ControlPolygon.BasisResult<P, D> evaluateDerivatives(final double u, final int derivative) {
		return ControlPolygon.fitSegment(this.knots, this.curve, u, derivative);
	}
	
	@Override
	public NurbsCurve<P,MP,D,PE,DE> restrict(final double uStart, final double uEnd) {
		// check the input
		if (uEnd <= uStart) {
			throw new IllegalArgumentException("uEnd has to be larger than uStart!");
		}
		
		// Only the knot vector is restricted; the polygon is passed through without a copy.
		return new Trajectory<>(this.knots.restrict(RealInterval.of(uStart, uEnd)), this.curve, false);
	}
	
	public NurbsCurve<P,MP,D,PE,DE> simplified() {
		final KnotVector simplifiedKnots = knots.simplify();
		
		// The reference comparison returns this when simplify hands back the same knot vector;
		// otherwise it builds a validated instance, which copies the polygon.
		return simplifiedKnots != knots ? new Trajectory<>(simplifiedKnots, curve) : this;
	}
	
	public Trajectory<P,MP,D,PE,DE> asSelf() {
		return this;
	}
	
	public NurbsCurve asSelfAb() {
		return asSelf();
	}
	
	@Override
	public void appendTo(final PathSink sink, final Affine2D transform) {
		this.curve.writeTransformed(sink, transform);
	}
	
	@Override
	public void appendTo(final Sink3D sink, final Transform transform) {
		this.curve.writeMapped(sink, transform);
	}
	
	@Override
	public Trajectory<P,MP,D,PE,DE> transform2D(final Affine2D transform) {
		// An identity transform returns this instance unchanged.
		if (transform.isIdentity()) {
			return this;
		}
		
		return new Trajectory<>(this.knots, this.curve.transform(transform), false);
	}
	
	@Override
	public Trajectory<P,MP,D,PE,DE> transform3D(final Transform transform) {
		if (transform.isIdentity()) {
			return this;
		}
		
		return new Trajectory<>(this.knots, this.curve.transformBy(transform), false);
	}
	
	@Override
	public Trajectory<?,?,?,Point3,Vector3D> transformTo3D(final Transform transform) {
		return new Trajectory<>(this.knots, this.curve.mapToDerived(transform), false);
	}
	
	@Override
	public Trajectory<HomogeneousPoint3,MutableHomogeneousPoint4D,HomogeneousPoint3,Point3,Vector3D> liftAsCurve() {
		return new Trajectory<>(this.knots, this.curve.mapPoints(Transform.IDENTITY), false);
	}
	
	public Trajectory<P,MP,D,PE,DE> reverseAsTrajectory() {
		// Reversal negates the knot vector and reverses the control point order together, so the
		// pair stays consistent.
		return new Trajectory<>(this.knots.negate(), this.curve.reverse(), false);
	}
	
	@Override
	public NurbsCurve reverse() {
		return this.reverseAsTrajectory();
	}
	
	@Override
	public NurbsCurve lift() {
		return this.liftAsCurve();
	}
	
	public CurveBase reverseAsCurve() {
		return this.reverseAsTrajectory();
	}
	
	@Override
	public Trajectory<P,MP,D,PE,DE> reversed() {
		return this.reverseAsTrajectory();
	}
}
