/*
 * Holds a double interval that starts empty, with both bounds NaN, and grows through extend.
 */
package unnamed;

public class DoubleRange implements ErrorEstimate {
  private double min,max;

  public DoubleRange() {
    this(Double.NaN,Double.NaN);
  }

  public DoubleRange( double value1, double value2) {
    // Math.min and Math.max return NaN if either argument is NaN, so min and max are both NaN or
    // both numbers.
    min=Math.min(value1,value2);
    max=Math.max(value1,value2);
  }

  @Override
  public double getMin() {
    return min;
  }

  @Override
  public double getMax() {
    return max;
  }

  public void extend( double value) {
    if( Double.isNaN(value))
      throw new IllegalArgumentException("NaN is not allowed as a value!");
    if( Double.isNaN(min)) {
      // this #invariant# means, that both min and max are NaN!
      min=max=value;
    }
    if( value<min)
      min=value;
    else if( value>max)
      max=value;
  }
}
