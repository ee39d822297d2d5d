/*
 * Detects runs of high-deviation samples in the same way as the directed sampler, but takes the
 * sample points from the Curve forwardTarget instead of evaluating the knot vector. Each iteration
 * inserts a node at forwardTarget.getEnd() with forwardTarget.getControlPoint(), and reset is
 * called between samples. forwardTarget.getStart() acts as the step, and its sign sets the walking
 * direction. When ControlPolygon.checkForwardDiff is set, the constructor and every insert verify
 * that the new node sits midway between its neighbours and throw a RuntimeException otherwise.
 * Runs above epsilon go to emitSegment, which builds a sweep or a sampler at half the step.
 */
package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Forwarding curve sampling.
 *
 */
class ForwardCurveSampler<P extends Coord,MP extends HomogeneousPoint> implements Stepper {
	
	private final KnotVector knots;
	private final ControlPolygon<P,MP,?,?,?> curve;
	private final KnotVector.LinkedKnotNode<P> startPoint;
	private final Curve<P,MP> forwardTarget;
	private final int steps;
	
	private final boolean forward;
	
	ForwardCurveSampler(final KnotVector knots, final ControlPolygon<P,MP,?,?,?> curve,
	                    final KnotVector.LinkedKnotNode<P> startPoint, final Curve<P,MP> forwardTarget, final int steps) {
		if (steps <= 0) {
			throw new IllegalArgumentException("steps has to be positive, and not " + steps);
		}
		
		this.knots = knots;
		this.curve = curve;
		this.startPoint = startPoint;
		this.forwardTarget = forwardTarget;
		this.steps = steps;
		
		// The direction comes from the sign of getStart, which serves as the step size here.
		forward = forwardTarget.getStart() > 0.0;
		
		if (ControlPolygon.checkForwardDiff) {
			// This check requires forwardTarget.getEnd() to lie midway between the start node and
			// its neighbour in the walking direction, within 1e-8 of their spacing.
			KnotVector.LinkedKnotNode<P> center = forward ? startPoint.next : startPoint.previous;
			assert center != null;
			
			final double u0 = startPoint.knot;
			final double u1 = center.knot;
			
			final double error = Math.abs(0.5 * (u0 + u1) - forwardTarget.getEnd());
			
			if (error > 1e-8 * Math.abs(u0 - u1)) {
				throw new RuntimeException("FWD: Initialization error: fwd not in center!");
			}
		}
	}
	
	protected KnotVector.LinkedKnotNode<P> getStartPoint() {
		return startPoint;
	}
	
	@Override
	public void step(final Consumer<Stepper> sink, final double epsilon, final double recursionLimit) {
		KnotVector.LinkedKnotNode<P> lhs = getStartPoint();
		double currentUStart = Double.NaN;
		
		final BasisFactory<P,MP,?,?,?> basis = curve.getBasis();
		
		final double innerStep = forwardTarget.getStart();
		
		for (int i = 0; i < steps; ++i) {
			// The parameter comes from forwardTarget.getEnd(), not from an index-based formula.
			lhs = lhs.insertSorted(new KnotVector.LinkedKnotNode<>(forwardTarget.getEnd(), forwardTarget.getControlPoint()));
			
			if (ControlPolygon.checkForwardDiff) {
				// The centring check needs both neighbours, so inserting at either end of the list
				// fails.
				if (lhs.previous == null || lhs.next == null) {
					throw new RuntimeException("FWD: Add linked point at start or end!");
				}
				
				final double u0 = lhs.previous.knot;
				final double u1 = lhs.next.knot;
				
				// For example, with neighbours at 0.2 and 0.4, the new knot must be 0.3 within
				// 2e-9.
				if (Math.abs(0.5 * (u0 + u1) - lhs.knot) > 1e-8 * (u1 - u0)) {
					throw new RuntimeException(String.format("FWD: uncentered value %f between %f and %f!", lhs.knot, u0, u1));
				}
			}
			
			final double error = lhs.deviation(basis);
			if (error > epsilon) {
				if (Double.isNaN(currentUStart)) {
					currentUStart = lhs.knot;  // segment starting point, if no start parameter is yet set
				}
			} else if (!Double.isNaN(currentUStart)) {
				// stepSize is half of |innerStep|. With innerStep 0.1 and a run from 0.3 to 0.6,
				// msteps = 1 + round(0.3/0.05) = 7.
				final double stepSize = Math.abs(0.5 * innerStep);
				final int msteps = 1 + (int) Math.round(Math.abs((lhs.knot - currentUStart) / stepSize));
				
				emitSegment(sink, lhs, basis, recursionLimit, msteps, true);
				currentUStart = Double.NaN;
			}
			
			if (i != steps - 1) {
				// reset is skipped after the last sample, so the trailing emitSegment sees
				// forwardTarget as it was at the final insert.
				forwardTarget.reset();  // reset rhs for next operation
				lhs = forward ? lhs.next : lhs.previous;  // forward start point
				assert lhs != null;
			}
		}
		
		if (!Double.isNaN(currentUStart)) {
			final double stepSize = Math.abs(0.5 * innerStep);
			final int msteps = 2 + (int) Math.round(Math.abs((lhs.knot - currentUStart) / stepSize));
			
			// The trailing run is emitted from the neighbour beyond lhs in the walking direction,
			// with advance false.
			final KnotVector.LinkedKnotNode<P> rhs = forward ? lhs.next : lhs.previous;
			assert rhs != null;
			
			emitSegment(sink, rhs, basis, recursionLimit, msteps, false);
		}
	}
	
	private void emitSegment(final Consumer<Stepper> sink, final KnotVector.LinkedKnotNode<P> lhs,
	                         final BasisFactory<P,MP,?,?,?> basis, final double recursionLimit,
	                         final int msteps, final boolean advance) {
		// The half step is negated so the child walks back over the run.
		final double step = -0.5 * forwardTarget.getStart();
		
		// This comparison is strictly less than, whereas the directed sampler uses less than or
		// equal.
		if (Math.abs(step) < recursionLimit) {
			if (CurveFactory.isMultiplicityBelow(knots.getDegree(), basis, msteps)) {
				// advance selects getIntegral for runs closed inside the loop and getBounds for
				// the trailing run.
				sink.accept(new ForwardSweep<>(lhs, advance ? forwardTarget.getIntegral() : forwardTarget.getBounds(), msteps));
			} else {
				// The start becomes getEnd() - 0.25*getStart() when advance is true, behind the
				// current sample, and getEnd() + 0.25*getStart() otherwise.
				final double factor = advance ? 0.5 : -0.5;
				
				sink.accept(new DirectionalSweep<>(knots, curve, lhs, forwardTarget.getEnd() + step * factor, step, msteps));
			}
		} else {
			if (CurveFactory.isMultiplicityBelow(knots.getDegree(), basis, msteps)) {
				sink.accept(new ForwardCurveSampler<>(knots, curve, lhs, advance ? forwardTarget.getIntegral() : forwardTarget.getBounds(), msteps));
			} else {
				final double factor = advance ? 0.5 : -0.5;
				
				sink.accept(new DirectedCurveSampler<>(knots, curve, lhs, forwardTarget.getEnd() + step * factor, step, msteps));
			}
		}
	}
	
	@Override
	public String toString() {
		// The range printed runs from the current getEnd() across steps-1 increments of
		// getStart().
		return String.format(Locale.US, "FWD?: %f -> %f, \u0394=%f, #=%d",
		                     forwardTarget.getEnd(),
		                     forwardTarget.getEnd() + forwardTarget.getStart() * (steps - 1),
		                     forwardTarget.getStart(), steps);
	}
}
