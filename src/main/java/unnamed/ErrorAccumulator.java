/*
 * Feeds each point's coordinate into one accumulator per tracked axis, then sums the valid
 * per-axis estimates into a total; computeNorm returns that total's square root.
 */
package unnamed;

import java.util.EnumMap;
import java.util.Map;

public class ErrorAccumulator {
  private final Map<Axis, Accumulator> accumulators;

  /**
   * Tracks every Axis constant.
   */
  public ErrorAccumulator() {
    accumulators = new EnumMap<>(Axis.class);
    for (Axis axis : Axis.values()) {
      accumulators.put(axis, new Accumulator());
    }
  }

  public ErrorAccumulator(Iterable<Axis> axes) {
    accumulators = new EnumMap<>(Axis.class);
    for (Axis axis : axes) {
      accumulators.put(axis, new Accumulator());
    }
  }

  private void accumulate(Iterable<Axis> axes, Coord expected) {
    for (Axis axis : axes) {
      accumulators.get(axis).add(expected.get(axis));
    }
  }

  public void accumulate(Coord point) {
    // Only tracked axes are visited, so each lookup finds an accumulator.
    accumulate(this.accumulators.keySet(), point);
  }

  public ErrorEstimate errorFor(Axis axis) {
    // An axis that is not tracked yields ErrorEstimate.EMPTY.
    return Lists.nonNullOr(accumulators.get(axis), ErrorEstimate.EMPTY);
  }

  public double totalError(Iterable<Axis> considered) {
    double total = 0.0;
    for (Axis axis : considered) {
      ErrorEstimate est = errorFor(axis);
      // Estimates that are not valid are skipped and add nothing.
      if (est.isValid()) {
        total += est.getValue();
      }
    }

    return total;
  }

  public static double computeError(Iterable<Axis> considered, Iterable<Coord> points) {
    // Only the considered axes are tracked, and the same axes are summed.
    ErrorAccumulator ea = new ErrorAccumulator(considered);
    for (Coord point : points) {
      ea.accumulate(point);
    }
    return ea.totalError(considered);
  }

  public static double computeNorm(Iterable<Axis> considered, Iterable<Coord> points) {
    return Math.sqrt(computeError(considered, points));
  }
}
