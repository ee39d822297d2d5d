/*
 * Detects runs of samples whose deviation exceeds epsilon, driven by a DifferenceStep. curveBase
 * supplies each sample's parameter and point, and its advance method moves it to the next sample
 * between iterations. The sign of curveBase.getStep() sets the walking direction through the
 * linked list, and with ControlPolygon.checkForwardDiff set, each inserted node must lie midway
 * between its neighbours. For every run, emitSegment builds a new DifferenceStep with half the
 * step, reversed, starting a quarter step from the current parameter. That DifferenceStep is
 * wrapped in HybridSteps when the step is below recursionLimit, and in another HybridCurveSampler
 * otherwise.
 */
package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Forwarding curve sampling.
 *
 */
class HybridCurveSampler<P extends Coord,MP extends HomogeneousPoint> implements Stepper {
	
	private final DifferenceStep<P,MP> curveBase;
	private final KnotVector.LinkedKnotNode<P> startPoint;
	private final int steps;
	
	private final boolean forward;
	
	HybridCurveSampler(final DifferenceStep<P,MP> curveBase, final KnotVector.LinkedKnotNode<P> startPoint, final int steps) {
		if (steps <= 0) {
			throw new IllegalArgumentException("steps has to be positive, and not " + steps);
		}
		
		this.curveBase = curveBase;
		this.startPoint = startPoint;
		this.steps = steps;
		
		// A positive step walks through next and a negative one through previous.
		forward = curveBase.getStep() > 0.0;
		
		if (ControlPolygon.checkForwardDiff) {
			KnotVector.LinkedKnotNode<P> center = forward ? startPoint.next : startPoint.previous;
			assert center != null;
			
			final double u0 = startPoint.knot;
			final double u1 = center.knot;
			
			// The first sample must fall midway between the start node and its neighbour, within a
			// tolerance relative to their spacing.
			final double error = Math.abs(0.5 * (u0 + u1) - curveBase.getParam());
			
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
		
		final BasisFactory<P,MP,?,?,?> basis = curveBase.getBasis();
		
		final double innerStep = curveBase.getStep();
		
		for (int i = 0; i < steps; ++i) {
			// The control point is inserted at curveBase.getParam(); centering later requires this
			// value to be the midpoint of the neighbours.
			lhs = lhs.insertSorted(new KnotVector.LinkedKnotNode<>(curveBase.getParam(), curveBase.getPoint()));
			
			if (ControlPolygon.checkForwardDiff) {
				if (lhs.previous == null || lhs.next == null) {
					throw new RuntimeException("FWD: Add linked point at start or end!");
				}
				
				final double u0 = lhs.previous.knot;
				final double u1 = lhs.next.knot;
				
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
				// For example, with step 0.1 and a run from 0.3 to 0.6, stepSize is 0.05 and
				// msteps = 1 + round(0.3/0.05) = 7.
				final double stepSize = Math.abs(0.5 * innerStep);
				final int msteps = 1 + (int) Math.round(Math.abs((lhs.knot - currentUStart) / stepSize));
				
				emitSegment(sink, lhs, recursionLimit, msteps, true);
				currentUStart = Double.NaN;
			}
			
			if (i != steps - 1) {
				// advance is skipped after the last sample, so the trailing emitSegment reads
				// curveBase at the final inserted parameter.
				curveBase.advance();  // reset rhs for next operation
				lhs = forward ? lhs.next : lhs.previous;  // forward start point
				assert lhs != null;
			}
		}
		
		if (!Double.isNaN(currentUStart)) {
			final double stepSize = Math.abs(0.5 * innerStep);
			final int msteps = 2 + (int) Math.round(Math.abs((lhs.knot - currentUStart) / stepSize));
			
			// A trailing run starts from the node beyond lhs, and the child gets one more step
			// than a run closed inside the loop.
			final KnotVector.LinkedKnotNode<P> rhs = forward ? lhs.next : lhs.previous;
			assert rhs != null;
			
			emitSegment(sink, rhs, recursionLimit, msteps, false);
		}
	}
	
	private void emitSegment(final Consumer<Stepper> sink, final KnotVector.LinkedKnotNode<P> lhs,
	                         final double recursionLimit,
	                         final int msteps, final boolean advance) {
		// Halving and negating the step makes the child walk back over the run at double density.
		final double step = -0.5 * curveBase.getStep();
		final double factor = advance ? 0.5 : -0.5;
		
		// The child's start is the current parameter minus a quarter of the original step for runs
		// closed in the loop (factor 0.5), or plus a quarter for the trailing run. Degree, basis
		// and function are carried over from curveBase.
		final DifferenceStep<P,MP> nextCurve = new DifferenceStep<>(
				curveBase.getDegree(),
				curveBase.getParam() + step * factor,
				step,
				curveBase.getBasis(),
				curveBase.getFunction());
		
		final Stepper next;
		
		// The comparison is strict, so a step exactly equal to recursionLimit still produces
		// another HybridCurveSampler.
		if (Math.abs(step) < recursionLimit) {
			next = new HybridSteps<>(nextCurve, lhs, msteps);
		} else {
			next = new HybridCurveSampler<>(nextCurve, lhs, msteps);
		}
		
		sink.accept(next);
	}
	
	@Override
	public String toString() {
		return String.format(Locale.US, "HYB?: %f -> %f, \u0394=%f, #=%d",
		                     curveBase.getParam(),
		                     curveBase.getParam() + curveBase.getStep() * (steps - 1),
		                     curveBase.getStep(), steps);
	}
}
