package unnamed;

/**
 * An interface to signify that the implementer
 * has properties which can be described with a discrete number of bounds.
 */
public interface Dimensioned {

    /**
     * Returns the bounds of this {@link Dimensioned}, one entry per dimension.
     *
     * @return the bounds of this {@link Dimensioned}.
     */
    int[] bounds();
}
