package unnamed;

/**
 * Helpers for comparing and hashing floating point numbers and for reading unsigned integers.
 */
public final class DoubleUtil {
    /** Relative tolerance of the approximate comparisons. */
    private static final double EPSILON = 1e-10;

    private DoubleUtil() {
    }

    /** Returns the value with -0.0 turned into 0.0, so equal values hash alike. */
    public static double normalize(double value) {
        // value == 0 holds for both 0.0 and -0.0. NaN fails it and comes back unchanged.
        return value == 0 ? 0.0 : value;
    }

    /** Returns the value with -0.0 turned into 0.0. */
    public static double canonical(double value) {
        return normalize(value);
    }

    /** Returns a hash code of the value, the same for 0.0 and -0.0. */
    public static int hash(double value) {
        return Double.hashCode(normalize(value));
    }

    /** Returns a hash code of the value, the same for 0.0 and -0.0. */
    public static int hashOf(double value) {
        return hash(value);
    }

    /** Returns a hash code of the value, the same for 0.0 and -0.0. */
    public static int hashFloat(float value) {
        return Float.hashCode(value == 0 ? 0.0f : value);
    }

    /** Compares like {@link Double#compare}, but 0.0 and -0.0 are equal. */
    public static int compare(double a, double b) {
        // Double.compare puts -0.0 below 0.0 and NaN above everything, equal to itself.
        // Normalizing first removes only the zero case.
        return Double.compare(normalize(a), normalize(b));
    }

    /** Tells whether the values are equal; 0.0 equals -0.0 and NaN equals NaN. */
    public static boolean equal(double a, double b) {
        return compare(a, b) == 0;
    }

    /** Tells whether the arrays have the same length and pairwise equal values, as {@link #equal(double, double)}. */
    public static boolean equal(double[] a, double[] b) {
        if (a == null || b == null) {
            // Two nulls are equal; one null and one array are not.
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!equal(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    /** Returns a hash code of the array's values, the same for 0.0 and -0.0. */
    public static int hash(double[] values) {
        if (values == null) {
            return 0;
        }
        // Same scheme as Arrays.hashCode, but over normalized values. [0.0] and [-0.0] therefore
        // hash alike, matching equal(double[], double[]).
        int result = 1;
        for (double value : values) {
            result = 31 * result + hash(value);
        }
        return result;
    }

    /** Tells whether the values are equal; 0.0 equals -0.0 and NaN equals NaN. */
    public static boolean areEqual(double a, double b) {
        return equal(a, b);
    }

    /** Tells whether the values are equal; 0.0 equals -0.0 and NaN equals NaN. */
    public static boolean isEqual(double a, double b) {
        return equal(a, b);
    }

    /** Tells whether the values are equal; 0.0 equals -0.0 and NaN equals NaN. */
    public static boolean same(double a, double b) {
        return equal(a, b);
    }

    /** Tells whether the values are equal; 0.0 equals -0.0 and NaN equals NaN. */
    public static boolean equals(double a, double b) {
        return equal(a, b);
    }

    /**
     * Tells whether the values differ by at most a tiny fraction (1e-10) of the larger magnitude,
     * or of 1 for small values. NaN equals NaN.
     */
    public static boolean approxEquals(double a, double b) {
        // a == b catches equal infinities, where a - b would be NaN. With 1e12 and 1e12 + 50 the
        // difference of 50 is within 1e-10 * 1e12 = 100, so they are equal. Near zero the bound is
        // 1e-10 itself.
        if (a == b || Double.isNaN(a) && Double.isNaN(b)) return true;
        return Math.abs(a - b) <= EPSILON * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
    }

    /** Same as {@link #approxEquals(double, double)}. */
    public static boolean nearlyEqual(double a, double b) {
        return approxEquals(a, b);
    }

    /** Same as {@link #approxEquals(double, double)}. */
    public static boolean approximatelyEqual(double a, double b) {
        return approxEquals(a, b);
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int toUnsigned(short value) {
        // (short) -1 becomes 65535.
        return value & 0xFFFF;
    }

    /** Returns the 8 bits as an unsigned number. */
    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }

    /** Returns the 32 bits as an unsigned number. */
    public static long toUnsigned(int value) {
        // The long mask stops sign extension: -1 becomes 4294967295.
        return value & 0xFFFFFFFFL;
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int unsigned(short value) {
        return toUnsigned(value);
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int toUnsignedInt(short value) {
        return toUnsigned(value);
    }

    /** Returns the 8 bits as an unsigned number. */
    public static int toUnsignedInt(byte value) {
        return toUnsigned(value);
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int toInt(short value) {
        return toUnsigned(value);
    }

    /** Returns the low 32 bits; unsigned values of 2^31 and above come out negative. */
    public static int toInt(long value) {
        // Keeps the low 32 bits: 2^32 + 5 becomes 5.
        return (int) value;
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int asInt(short value) {
        return toUnsigned(value);
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int fromCode(short value) {
        return toUnsigned(value);
    }

    /** Returns the 16 bits as an unsigned number. */
    public static int fromShort(short value) {
        return toUnsigned(value);
    }

    /** Returns the 32 bits as an unsigned number. */
    public static long toUnsignedLong(int value) {
        return toUnsigned(value);
    }

    /** Returns the 32 bits as an unsigned number. */
    public static long toLong(int value) {
        return toUnsigned(value);
    }

    /** Returns a count read from a file; a negative value counts as 0. */
    public static int toCount(int value) {
        // -3 becomes 0, so a corrupt count cannot size a negative array.
        return Math.max(0, value);
    }

    /** Returns a count read from a file; a negative value counts as 0. */
    public static int count(int value) {
        return toCount(value);
    }
}
