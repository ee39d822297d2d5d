package unnamed;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An angle, kept in radians. Instances never change; operations return new angles.
 */
public final class Angle implements Comparable<Angle>, Serializable {
    private static final long serialVersionUID = 1L;

    /** The angle 0. */
    public static final Angle ZERO = new Angle(0);
    /** The angle 0, the default of angle properties. */
    public static final Angle DEFAULT = ZERO;
    /** The angle 0, the neutral element of rotation. */
    public static final Angle UNIT = ZERO;
    /** The undefined angle (NaN). */
    public static final Angle UNDEFINED = new Angle(Double.NaN);
    /** A quarter turn, 90 degrees. */
    public static final Angle QUARTER_TURN = new Angle(Math.PI / 2);
    /** A right angle, 90 degrees. */
    public static final Angle RIGHT_ANGLE = QUARTER_TURN;
    /** A full turn, 360 degrees. */
    public static final Angle FULL_TURN = new Angle(2 * Math.PI);
    /** A full circle, 360 degrees. */
    public static final Angle FULL_CIRCLE = FULL_TURN;
    /** Orders angles by their value in radians. */
    public static final Comparator<Angle> COMPARATOR = Comparator.comparingDouble(Angle::getRadians);

    /**
     * A deserialized angle is a new instance, even for ZERO, so compare angles with equals, not
     * ==.
     */
    private final double radians;

    private Angle(double radians) {
        this.radians = radians;
    }

    /** Returns the angle of the value in radians. */
    public static Angle of(double radians) {
        // -0.0 == 0 also holds, so negative zero maps to ZERO too; no angle made here stores -0.0,
        // and equals never separates two zero angles.
        return radians == 0 ? ZERO : new Angle(radians);
    }

    /** Returns the angle of the vector (x, y) against the x axis, given as (y, x) like {@link Math#atan2}. */
    public static Angle of(double y, double x) {
        return atan2(y, x);
    }

    /** Returns the angle of the value in radians. */
    public static Angle ofRadians(double radians) {
        return of(radians);
    }

    /** Returns the angle of the value in radians. */
    public static Angle fromRadians(double radians) {
        return of(radians);
    }

    /** Returns the angle of the value in degrees. */
    public static Angle ofDegrees(double degrees) {
        return of(Math.toRadians(degrees));
    }

    /** Returns the angle of the value in degrees. */
    public static Angle fromDegrees(double degrees) {
        return ofDegrees(degrees);
    }

    /** Returns the angle of a DXF angle value, which is in degrees. */
    public static Angle fromValue(double degrees) {
        return ofDegrees(degrees);
    }

    /** Returns the angle of a DXF angle value, which is in degrees. */
    public static Angle fromDxf(double degrees) {
        return ofDegrees(degrees);
    }

    /** Returns the angle of the vector (x, y) against the x axis. */
    public static Angle atan2(double y, double x) {
        return of(Math.atan2(y, x));
    }

    /** Returns the angle of the vector (x, y) against the x axis, given as (y, x). */
    public static Angle fromComponents(double y, double x) {
        return atan2(y, x);
    }

    /** Returns the angle of the vector (x, y) against the x axis, given as (y, x). */
    public static Angle ofVector(double y, double x) {
        return atan2(y, x);
    }

    /** Returns the angle of the vector (x, y) against the x axis. */
    public static Angle fromVector(double x, double y) {
        // Unlike ofVector and fromComponents, this takes x first; swapping the arguments mirrors
        // the angle about the 45° line.
        return atan2(y, x);
    }

    /** Returns the angle of the cosine and sine. */
    public static Angle fromCosSin(double cos, double sin) {
        // The pair need not have length 1: (2, 2) gives 45°.
        return atan2(sin, cos);
    }

    /** Returns the angle in [-90°, 90°] of the sine. */
    public static Angle fromSine(double sin) {
        // A sine outside [-1, 1] gives the NaN angle.
        return of(Math.asin(sin));
    }

    /** Returns the angle in [0°, 180°] of the cosine. */
    public static Angle fromCos(double cos) {
        // A cosine outside [-1, 1] gives the NaN angle.
        return of(Math.acos(cos));
    }

    /** Returns the angle in [0°, 180°] of the cosine. */
    public static Angle acos(double cos) {
        return fromCos(cos);
    }

    /** Returns the value in radians. */
    public double getRadians() {
        return radians;
    }

    /** Returns the value in radians. */
    public double radians() {
        return radians;
    }

    /** Returns the value in radians. */
    public double toRadians() {
        return radians;
    }

    /** Returns the value in radians. */
    public double getValue() {
        return radians;
    }

    /** Returns the value in the given unit. */
    public double valueIn(Angles unit) {
        return unit.fromRadians(radians);
    }

    /** Returns the value in degrees. */
    public double getDegrees() {
        return Math.toDegrees(radians);
    }

    /** Returns the value in degrees. */
    public double toDegrees() {
        return getDegrees();
    }

    /** Returns the value in degrees. */
    public double degrees() {
        return getDegrees();
    }

    /** Returns the tangent. */
    public double tan() {
        return Math.tan(radians);
    }

    /** Returns the cosine. */
    public double cos() {
        return Math.cos(radians);
    }

    /** Returns the cosine. */
    public double getCos() {
        return cos();
    }

    /** Returns the cosine. */
    public double getCosine() {
        return cos();
    }

    /** Returns the sine. */
    public double sin() {
        return Math.sin(radians);
    }

    /** Returns the sine. */
    public double getSin() {
        return sin();
    }

    /** Returns the sine. */
    public double getSine() {
        return sin();
    }

    /** Returns the tangent. */
    public double tangent() {
        return Math.tan(radians);
    }

    /** Tells whether the angle is exactly 0. */
    public boolean isZero() {
        return radians == 0;
    }

    /** Returns the signed extent this angle sweeps. */
    public Angle getExtent() {
        // The angle itself is its signed sweep; no reduction by full turns takes place.
        return this;
    }

    /** Returns the sum of this and the other angle. */
    public Angle plus(Angle other) {
        return of(radians + other.radians);
    }

    /** Returns this angle turned further by the other angle. */
    public Angle rotate(Angle other) {
        return plus(other);
    }

    /** Returns this angle times the factor. */
    public Angle multiply(double factor) {
        return of(radians * factor);
    }

    /** Returns this angle times the factor. */
    public Angle scale(double factor) {
        return multiply(factor);
    }

    /** Returns this angle times the factor. */
    public Angle scaled(double factor) {
        return multiply(factor);
    }

    /** Returns the angle turning the other way. */
    public Angle negate() {
        return of(-radians);
    }

    /** Returns the angle turning the other way. */
    public Angle inverse() {
        return negate();
    }

    /**
     * Returns the angle reduced by full turns: with {@code signed} into [-360°, 360°] keeping its
     * sign, else into [0°, 360°]. A non-zero whole number of turns stays one full turn, so a
     * closed sweep keeps its size.
     */
    public Angle normalized(boolean signed) {
        final double full = 2 * Math.PI;
        // % keeps the sign of the dividend, so r lies in (-360°, 360°): 450° gives 90°, -450°
        // gives -90°.
        double r = radians % full;
        // Whole turns would reduce to 0: 720° gives 360°, and signed -720° gives -360°; only 0
        // itself stays 0.
        if (r == 0 && radians != 0) r = signed ? Math.copySign(full, radians) : full;
        // One added turn lifts the range to (0°, 360°]: -90° becomes 270°.
        if (!signed && r < 0) r += full;
        // An unchanged value returns this; NaN never equals itself, so the NaN angle always comes
        // back as a new instance.
        return r == radians ? this : of(r);
    }

    @Override
    public int compareTo(Angle o) {
        // Double.compare puts NaN above every number, the same order as COMPARATOR and consistent
        // with equals.
        return Double.compare(radians, o.radians);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare lets the NaN angle equal itself, so UNDEFINED works as a map key.
        return o instanceof Angle && Double.compare(((Angle) o).radians, radians) == 0;
    }

    @Override
    public int hashCode() {
        // Double.hashCode hashes the bits, the same notion of sameness as the Double.compare test
        // in equals.
        return Double.hashCode(radians);
    }

    @Override
    public String toString() {
        // Shows degrees although radians are stored: QUARTER_TURN prints "90.0°".
        return getDegrees() + "°";
    }
}
