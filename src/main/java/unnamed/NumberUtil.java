package unnamed;

/**
 * Small numeric helpers: finiteness checks, squares, angle normalization, unsigned conversions and cubic roots.
 */
public final class NumberUtil {
    private static final double TWO_PI = 2 * Math.PI;

    private NumberUtil() {
    }

    /** Returns the absolute value. */
    public static double abs(final double value) {
        return Math.abs(value);
    }

    /** Returns the size of a value regardless of its sign. */
    public static double magnitude(final double value) {
        return Math.abs(value);
    }

    /** Returns the square of the value. */
    public static double square(final double value) {
        return value * value;
    }

    /** Tells whether the value is neither NaN nor infinite. */
    public static boolean isFinite(final double value) {
        return Double.isFinite(value);
    }

    /** Tells whether the value can be computed with: it is neither NaN nor infinite. */
    public static boolean isSane(final double value) {
        return Double.isFinite(value);
    }

    /** Returns the value, or 0 if it is NaN or infinite. */
    public static double sanitize(final double value) {
        return Double.isFinite(value) ? value : 0;
    }

    /** Maps an angle in radians into the range [0, 2&pi;). */
    public static double normalizeAngle(final double angle) {
        // % keeps the sign of the dividend, so a negative remainder is shifted up by 2π. Example:
        // -π/2 gives 3π/2.
        final double a = angle % TWO_PI;
        return a < 0 ? a + TWO_PI : a;
    }

    /** Reads a 16-bit value as unsigned, e.g. -1 gives 65535. */
    public static int toInt(final short value) {
        // The mask drops the sign bits that widening to int copies in.
        return value & 0xFFFF;
    }

    /** Reads a 32-bit value as unsigned, e.g. -1 gives 4294967295. */
    public static long toUnsignedLong(final int value) {
        // The long mask literal widens the value before masking; an int mask would keep the sign.
        return value & 0xFFFFFFFFL;
    }

    /**
     * Returns the real roots of a&middot;x&sup3; + b&middot;x&sup2; + c&middot;x + d = 0; lower degrees are solved
     * when leading coefficients are 0.
     */
    public static double[] solveCubic(final double a, final double b, final double c, final double d) {
        if (a == 0) {
            if (b == 0) {
                // With a, b and c all 0 no root is returned, whatever d is.
                return c == 0 ? new double[0] : new double[]{-d / c};
            }
            final double disc = c * c - 4 * b * d;
            if (disc < 0) {
                return new double[0];
            }
            final double s = Math.sqrt(disc);
            // These two roots are not sorted; the first is the larger only when b is positive.
            return disc == 0 ? new double[]{-c / (2 * b)} : new double[]{(-c + s) / (2 * b), (-c - s) / (2 * b)};
        }
        // Depressed cubic t^3 + p t + q = 0 with x = t - b / (3a).
        final double bn = b / a, cn = c / a, dn = d / a;
        final double shift = bn / 3;
        final double p = cn - bn * bn / 3;
        final double q = 2 * bn * bn * bn / 27 - bn * cn / 3 + dn;
        // disc > 0 gives one real root, disc = 0 gives repeated roots, and disc < 0 gives three
        // distinct real roots.
        final double disc = q * q / 4 + p * p * p / 27;
        if (disc > 0) {
            final double s = Math.sqrt(disc);
            return new double[]{Math.cbrt(-q / 2 + s) + Math.cbrt(-q / 2 - s) - shift};
        }
        // Here p = 0 and disc is not positive, so q is 0 as well and t = 0 is a triple root.
        if (p == 0) {
            return new double[]{-shift};
        }
        if (disc == 0) {
            final double u = Math.cbrt(-q / 2);
            // 2u is the single root and -u the double root.
            return new double[]{2 * u - shift, -u - shift};
        }
        // p is negative here, so the square root is real. Example: x³ - x gives p = -1, q = 0 and
        // φ = π/6, with roots 1, 0 and -1.
        final double r = 2 * Math.sqrt(-p / 3);
        final double phi = Math.acos(3 * q / (p * r)) / 3;
        return new double[]{
                r * Math.cos(phi) - shift,
                r * Math.cos(phi - TWO_PI / 3) - shift,
                r * Math.cos(phi - 2 * TWO_PI / 3) - shift};
    }
}
