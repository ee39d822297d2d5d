package unnamed;

/**
 * Small numeric helpers: checking tolerances, clamping and solving quadratic equations.
 */
public final class NumberChecks {
    private NumberChecks() {
    }

    /**
     * Returns the tolerance if it is a positive finite number.
     *
     * @throws IllegalArgumentException otherwise
     */
    public static double validate(double tolerance) {
        // The negated comparison also rejects NaN, which fails every comparison. Zero and negative
        // values are rejected as well.
        if (!(tolerance > 0) || Double.isInfinite(tolerance)) {
            throw new IllegalArgumentException("Invalid tolerance: " + tolerance);
        }
        return tolerance;
    }

    /** Returns the value limited to the range from min to max. */
    public static double clamp(double value, double min, double max) {
        // If min exceeds max, values below min give min and all others give max.
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Returns the real roots of a·t² + b·t + c = 0 in ascending order: none, one (a double root) or
     * two. With a = 0 the linear equation is solved.
     */
    public static double[] solveQuadratic(double a, double b, double c) {
        if (a == 0) {
            // With a and b both 0 no root is returned, even when c is also 0.
            return b == 0 ? new double[0] : new double[] {-c / b};
        }
        final double discriminant = b * b - 4 * a * c;
        if (discriminant < 0) {
            return new double[0];
        }
        if (discriminant == 0) {
            return new double[] {-b / (2 * a)};
        }
        // q avoids subtracting two nearly equal numbers; the roots are q / a and c / q.
        final double q = -0.5 * (b + Math.copySign(Math.sqrt(discriminant), b));
        final double r1 = q / a;
        // q is never 0 here, since the discriminant is positive.
        final double r2 = c / q;
        // The two roots are sorted because their order depends on the signs. Example: t² - 3t + 2
        // gives q = 2, r1 = 2 and r2 = 1, so the result is [1, 2].
        return r1 < r2 ? new double[] {r1, r2} : new double[] {r2, r1};
    }
}
