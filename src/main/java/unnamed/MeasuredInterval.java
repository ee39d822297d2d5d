/*
 * Adds a finiteness flag and a length to RealInterval, and offers two shared constants: UNBOUNDED,
 * which spans both infinities, and INVALID, whose bounds and length are NaN.
 */
package unnamed;

/**
 * An interval that also reports whether it is finite and its length.
 */
public interface MeasuredInterval extends RealInterval {
    boolean isFinite2();
    double length2(); // the interval's length


    /**
     * Both bounds and all infinity flags are infinite, so length2 is positive infinity and
     * isFinite2 is false.
     */
    MeasuredInterval UNBOUNDED = new MeasuredInterval() {
        public double getLowerBound() {
            return Double.NEGATIVE_INFINITY;
        }

        public double getUpperBound() {
            return Double.POSITIVE_INFINITY;
        }

        public boolean isInfinite() {
            return true;
        }

        public boolean isLowerInfinite() {
            return true;
        }

        public boolean isUpperInfinite() {
            return true;
        }

        public boolean isFinite2() {
            return false;
        }

        public double length2() {
            return Double.POSITIVE_INFINITY;
        }
    };

    /**
     * Reports isValid as false; because its bounds are NaN, they compare false against every
     * number.
     */
    MeasuredInterval INVALID = new MeasuredInterval() {
        public boolean isFinite2() {
            return false;
        }

        public double length2() {
            return Double.NaN;
        }

        public double getLowerBound() {
            return Double.NaN;
        }

        public double getUpperBound() {
            return Double.NaN;
        }

        @Override
        public boolean isValid() {
            return false;
        }
    };
}
