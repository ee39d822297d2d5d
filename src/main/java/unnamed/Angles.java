package unnamed;

/**
 * Units that angles are given in, and the size of a full turn.
 */
public enum Angles {
    /** Angles in radians. */
    Radians,
    /** Angles in degrees. */
    Degrees;

    /** A full turn in radians. */
    public static final double FULL_TURN = 2 * Math.PI;
    /** A full turn in radians. */
    public static final double FULL_CIRCLE = FULL_TURN;
    /** A full turn in radians. */
    public static final double TWO_PI = FULL_TURN;

    /**
     * Converts an angle in radians into this unit.
     */
    public double fromRadians(double radians) {
        // Any unit other than Degrees returns the value unchanged: Degrees.fromRadians(Math.PI) is
        // 180.0.
        return this == Degrees ? Math.toDegrees(radians) : radians;
    }
}
