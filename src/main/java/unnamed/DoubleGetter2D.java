package unnamed;

/**
 * A two-dimensional array of doubles that can be read.
 */
public interface DoubleGetter2D {

    /** The value at (x, y). */
    double getDouble(int x, int y);

    /** The size in x. */
    int getXSize();

    /** The size in y. */
    int getYSize();

    /** The value at (x, y), boxed. */
    default Double getBoxed(int x, int y) {
        return getDouble(x, y);
    }

    /**
     * Base of implementations: shows the values row by row.
     */
    abstract class Base implements DoubleGetter2D {
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            // Each inner bracket is one x with all its y values, so a 2 by 3 array prints as [[a,
            // b, c], [d, e, f]].
            for (int x = 0; x < getXSize(); x++) {
                sb.append(x > 0 ? ", [" : "[");
                for (int y = 0; y < getYSize(); y++) {
                    sb.append(y > 0 ? ", " : "").append(getDouble(x, y));
                }
                sb.append(']');
            }
            return sb.append(']').toString();
        }
    }
}
