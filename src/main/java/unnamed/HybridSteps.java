package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * A {@link Stepper} that always considers exactly {@code steps} samples of the source in a step.
 *
 */
class HybridSteps<P extends Coord, MP extends HomogeneousPoint> implements Stepper {

	private final DifferenceStep<P, MP> source;
	private final KnotVector.LinkedKnotNode<P> start;
	private final int steps;

	HybridSteps(DifferenceStep<P, MP> source, KnotVector.LinkedKnotNode<P> start, int steps) {
		// Rejects zero and negative counts, since step() always takes the first sample and then
		// steps - 1 more.
		if (steps <= 0)
			throw new IllegalArgumentException("steps has to be positive, and not " + steps);

		this.source = source;
		this.start = start;
		this.steps = steps;
	}

	protected KnotVector.LinkedKnotNode<P> getStart() {
		return this.start;
	}

	@Override
	public void step(Consumer<Stepper> builder, double from, double to) {
		// from and to are ignored, the values provided by the source are used instead
		KnotVector.LinkedKnotNode current = getStart().insertSorted(new KnotVector.LinkedKnotNode<>(
				this.source.getParam(),
				this.source.getPoint()));

		// Starts at 1 because the first sample was taken before the loop; steps = 3 advances the
		// source twice.
		for (int i = 1; i < this.steps; i++) {
			this.source.advance();
			current = current.insertSorted(new KnotVector.LinkedKnotNode<>(
					this.source.getParam(),
					this.source.getPoint()));
		}
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "hyb!: %f -> %f, Δ=%f, #=%d",
				this.source.getParam(),
				this.source.getParam() + this.source.getStep() * (this.steps - 1),
				this.source.getStep(),
				this.steps);
	}
}
