/*
 * Samples a curve at evenly spaced parameters, inserts each sample into a sorted linked list of
 * knot nodes, and passes each run of samples whose deviation exceeds epsilon to a sink as a new,
 * finer stepper. The step method walks from the start node, evaluates the curve at startParam +
 * i*step, and moves along the list in the direction given by the sign of the step. When a
 * high-deviation run ends, or the loop ends inside one, emitSegment chooses the refining stepper.
 * It picks a sweep once the half step is within recursionLimit and another sampler otherwise,
 * using the forward-difference variant when CurveFactory allows it and returns a factory.
 */
package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Recursive curve sampling.
 *
 */
class DirectedCurveSampler<P extends Coord,MP extends HomogeneousPoint> implements Stepper {
	
	private final KnotVector knots;
	private final ControlPolygon<P,MP,?,?,?> curve;
	private final KnotVector.LinkedKnotNode<P> startPoint;
	private final double startParam;
	private final double step;
	private final int steps;
	
	DirectedCurveSampler(final KnotVector knots, final ControlPolygon<P,MP,?,?,?> curve,
	                     final KnotVector.LinkedKnotNode<P> startPoint, final double startParam, final double step, final int steps) {
		// Rejecting zero or negative counts guarantees that step inserts at least one sample.
		if (steps <= 0) {
			throw new IllegalArgumentException("steps has to be positive, and not " + steps);
		}
		
		if (!knots.isCompatible(curve)) {
			throw new IllegalArgumentException("Control polygon and knot vector are incompatible!");
		}
		
		this.knots = knots;
		this.curve = curve;
		this.startPoint = startPoint;
		this.startParam = startParam;
		this.step = step;
		this.steps = steps;
	}
	
	protected KnotVector.LinkedKnotNode<P> getStartPoint() {
		return startPoint;
	}
	
	@Override
	public void step(final Consumer<Stepper> sink, final double epsilon, final double recursionLimit) {
		KnotVector.LinkedKnotNode<P> lhs = getStartPoint();
		double currentUStart = Double.NaN;
		final double step = this.step;
		
		final BasisFactory<P,MP,?,?,?> basis = curve.getBasis();
		
		// The sign of the step decides the walk: a positive step follows next, and a negative step
		// follows previous.
		final boolean moveUp = step > 0.0;
		
		for (int i = 0; i < steps; ++i) {
			// The parameter is computed from the index rather than accumulated, so rounding error
			// does not build up over many steps.
			final double u = startParam + i * step;
			
			// The node returned by insertSorted becomes lhs, and its neighbours in the list feed
			// the deviation check.
			lhs = lhs.insertSorted(new KnotVector.LinkedKnotNode<>(u, knots.evaluate(u, curve)));
			
			final double error = lhs.deviation(basis);
			if (error > epsilon) {
				// currentUStart holds the knot of the first sample in an open run above epsilon,
				// and NaN means no run is open.
				if (Double.isNaN(currentUStart)) {
					currentUStart = lhs.knot;
				}
			} else if (!Double.isNaN(currentUStart)) {
				// The child uses half the step, negated so it walks back over the run. For
				// example, with step 0.1, a run that opened at 0.3 and a clean sample at 0.6,
				// message is 0.05, msteps is 1 + round(0.3/0.05) = 7, and the child starts at
				// 0.575 stepping -0.05.
				final double message = 0.5 * step;
				final int msteps = 1 + (int) Math.round(Math.abs((lhs.knot - currentUStart) / message));
				emitSegment(sink, lhs, u - 0.25 * this.step, -message, msteps, basis, recursionLimit);
				currentUStart = Double.NaN;
			}
			
			// No move is made after the last sample, so lhs stays on the final inserted node for
			// the trailing-run handling below.
			if (i != steps - 1) {
				lhs = moveUp ? lhs.next : lhs.previous;
				assert lhs != null;
			}
		}
		
		// A run still open at the end is emitted with one extra step and starts a quarter step
		// beyond the last sample rather than before it.
		if (!Double.isNaN(currentUStart)) {
			double u = startParam + (steps - 1) * step;
			
			final double message = 0.5 * step;
			final int msteps = 2 + (int) Math.round(Math.abs((lhs.knot - currentUStart) / message));
			emitSegment(sink, lhs, u + 0.25 * this.step, -message, msteps, basis, recursionLimit);
		}
	}
	
	private void emitSegment(final Consumer<Stepper> sink, final KnotVector.LinkedKnotNode<P> lhs,
	                         final double uStart, final double step, final int steps,
	                         final BasisFactory<P,MP,?,?,?> basis, final double recursionLimit) {
		// Once the refined step is this small, sweeps are emitted instead of another recursive
		// sampler.
		if (Math.abs(step) <= recursionLimit) {
			if (CurveFactory.isAccuracyBelow(knots.getDegree(), basis, steps)) {
				final CurveFactory factory = CurveFactory.create(knots, curve, uStart, step);
				
				// A null factory falls through to the DirectionalSweep below.
				if (factory != null) {
					sink.accept(new ForwardSweep<>(lhs, factory, steps));
					return;
				}
			}
			
			sink.accept(new DirectionalSweep<>(knots, curve, lhs, uStart, step, steps));
		} else {
			if (CurveFactory.isAccuracyBelow(knots.getDegree(), basis, steps)) {
				final CurveFactory factory = CurveFactory.create(knots, curve, uStart, step);
				
				if (factory != null) {
					sink.accept(new ForwardCurveSampler<>(knots, curve, lhs, factory, steps));
					return;
				}
			}
			
			sink.accept(new DirectedCurveSampler<>(knots, curve, lhs, uStart, step, steps));
		}
	}
	
	@Override
	public String toString() {
		// The end value is the parameter of the last sample, startParam + step*(steps-1).
		return String.format(Locale.US, "DIR?: %f -> %f, \u0394=%f, #=%d", startParam, startParam + step * (steps - 1), step, steps);
	}
}
