package unnamed;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Stepper evaluating the knot vector at a fixed number of equidistant parameters.
 */
class DirectionalSweep<P extends Coord, MP extends HomogeneousPoint>
    implements Stepper {

  /**
   * KnotVector used for evaluation.
   */
  private final KnotVector curve;
  /**
   * Control polygon.
   */
  private final ControlPolygon<P,MP,?,?,?> basis;
  /**
   * Start.
   */
  private final KnotVector.LinkedKnotNode<P> start;
  /**
   * Step size.
   */
  private final double stepSize;
  /**
   * Start param.
   */
  private final double startParam;
  /**
   * Number of steps.
   */
  private final int steps;

  /**
   * Creates a new directional stepper.
   *
   * @param curve      knot vector to be evaluated
   * @param basis      control polygon
   * @param start      start sequence
   * @param startParam starting parameter
   * @param stepSize   delta we make for each new point.
   * @param steps      number of steps to be done in this step
   *
   */
  DirectionalSweep(KnotVector curve, ControlPolygon<P,MP,?,?,?> basis, KnotVector.LinkedKnotNode<P> start, double startParam, double stepSize, int steps) {
    // At least one step is needed; the basis must fit the knot vector.
    if (steps <= 0) {
      throw new IllegalArgumentException("steps has to be positive, and not " + steps);
    } else if (!curve.isCompatible(basis)) {
      throw new IllegalArgumentException("Control polygon and knot vector are incompatible!");
    }

    this.curve = curve;
    this.basis = basis;
    this.start = start;
    this.startParam = startParam;
    this.stepSize = stepSize;
    this.steps = steps;
  }

  protected KnotVector.LinkedKnotNode<P> getStart() {
    return start;
  }

  @Override
  public void step(Consumer<Stepper> previous, double startParam, double endParams) {
    KnotVector.LinkedKnotNode<P> begin = getStart();
    for(int i=0; i<steps; ++i) {
      // Parameters run from startParam to startParam + stepSize * (steps - 1); the step arguments
      // are not used.
      double param = this.startParam + i * stepSize;
      begin = begin.insertSorted(new KnotVector.LinkedKnotNode<>(param, curve.evaluate(param, basis)));
    }
  }

  @Override
  public String toString() {
    // US locale keeps the decimal point fixed whatever the default locale is.
    return String.format(Locale.US, "dir!: %f -> %f, \u0394=%f, #=%d", startParam, startParam+ stepSize * (steps-1), stepSize, steps);
  }

}
