package unnamed;

import java.util.Arrays;

/**
 * Base of the transformation classes: equality, hash code and text by the 16 matrix entries.
 */
public abstract class AbstractMatrix implements Transform, Cloneable {
    @Override
    public boolean equals(Object o) {
        // Equal to any Transform with the same 16 entries, whatever its class. Arrays.equals
        // counts NaN as equal to NaN and 0.0 as unequal to -0.0.
        return o instanceof Transform && Arrays.equals(toArray(), ((Transform) o).toArray());
    }

    @Override
    public int hashCode() {
        // Hashes the same array as equals, so equal matrices give equal hash codes.
        return Arrays.hashCode(toArray());
    }

    @Override
    public String toString() {
        final double[] m = toArray();
        return String.format("[[%s, %s, %s, %s], [%s, %s, %s, %s], [%s, %s, %s, %s], [%s, %s, %s, %s]]",
                m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15]);
    }
}
