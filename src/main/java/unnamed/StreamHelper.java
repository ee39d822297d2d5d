package unnamed;

/**
 * A few doubles that lambdas can update, e.g. a maximum and where it was found.
 */
public final class StreamHelper {

    private final double[] values;

    private StreamHelper(double[] values) {
        this.values = values;
    }

    /** A holder starting with the values. */
    public static StreamHelper of(double... values) {
        // The array is cloned, so later changes to the caller's array don't reach the holder.
        return new StreamHelper(values.clone());
    }

    /** The value at the index. */
    public double get(int index) {
        // An index outside the values given to of throws ArrayIndexOutOfBoundsException.
        return values[index];
    }

    /** Sets the value at the index. */
    public void set(int index, double value) {
        values[index] = value;
    }
}
