package unnamed;

/**
 * A two-dimensional array of ints that can be read.
 */
public interface IntMatrix {

    /** The value at (x, y). */
    int get(int x, int y);

    /** The size in x. */
    int getXSize();

    /** The size in y. */
    int getYSize();

    /**
     * Base of implementations: shows the values row by row.
     */
    abstract class Base implements IntMatrix {
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            // Each x gives one bracketed group of its y values. Example: a 2×3 matrix prints as
            // [[a, b, c], [d, e, f]]. With no x, the result is "[]".
            for (int x = 0; x < getXSize(); x++) {
                sb.append(x > 0 ? ", [" : "[");
                for (int y = 0; y < getYSize(); y++) {
                    sb.append(y > 0 ? ", " : "").append(get(x, y));
                }
                sb.append(']');
            }
            return sb.append(']').toString();
        }
    }
}
