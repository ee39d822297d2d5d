package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Stepper advancing an iterator a fixed number of steps.
 */
class ForwardSweep<P extends Coord, MP extends HomogeneousPoint>
    implements Stepper {

  /**
   * Start sequence.
   */
  private final KnotVector.LinkedKnotNode<P> start;
  /**
   * Iterator.
   */
  private final Curve<P, MP> iterator;
  /**
   * number of steps.
   */
  private final int steps;

  /**
   * Creates a new forward stepper.
   *
   * @param start    start sequence
   * @param iterator iterator
   * @param steps    number of steps
   */
  ForwardSweep(KnotVector.LinkedKnotNode<P> start, Curve<P,MP> iterator, int steps) {
    // Rejects a count of zero or less.
    if(steps <= 0) {
      throw new IllegalArgumentException("steps has to be positive, and not " + steps);
    }
    this.start = start;
    this.iterator = iterator;
    this.steps = steps;
  }

  /**
   * Start.
   */
  protected KnotVector.LinkedKnotNode<P> getStart() {
    return start;
  }

  @Override
  public void step(Consumer<Stepper> previous, double startParam, double endParams) {
    KnotVector.LinkedKnotNode<P> begin;
    // The iterator's current point is added once before stepping, giving steps + 1 points in all.
    begin = getStart().insertSorted(new KnotVector.LinkedKnotNode<>(iterator.getEnd(), iterator.getControlPoint()));

    for (int i = 0; i < steps; ++i) {
      // Reset before each read; the step parameters are not used.
      iterator.reset();
      begin = begin.insertSorted(new KnotVector.LinkedKnotNode<>(iterator.getEnd(), iterator.getControlPoint()));
    }
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "fwd!: %f -> %f, \u0394=%f, #=%d", iterator.getEnd(), iterator.getEnd()+ iterator.getStart() * (steps-1), iterator.getStart(), steps);
  }
}
