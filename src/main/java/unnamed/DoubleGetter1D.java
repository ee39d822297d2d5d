package unnamed;

/**
 * A 1-dimensional array whose data can be read as doubles without boxing.
 */
public interface DoubleGetter1D extends Getter1D<Double> {

    /**
     * Like {@link java.util.List#get(int)}, but returns a primitive double.
     *
     * @param index the index to read
     * @return the double at the index
     */
    double getDouble(int index);

    @Override
    default Double get(int index) {

        // Boxes the primitive, so each call may allocate. Loops should use getDouble.
        return this.getDouble(index);
    }
}
