package de.torrino.util.measure;

/**
 * Immutable length: a value with its {@link LengthUnit}.
 */
public final class Length {

    /** Zero millimeters. */
    public static final Length ZERO = new Length(0, LengthUnit.MILLIMETER);

    private final double value;
    private final LengthUnit unit;

    /** A length of the value in the unit. */
    public Length(double value, LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    /** A length in millimeters. */
    public static Length of(double millimeters) {
        // Same as millimeters(double).
        return new Length(millimeters, LengthUnit.MILLIMETER);
    }

    /** A length in millimeters. */
    public static Length millimeters(double millimeters) {
        return new Length(millimeters, LengthUnit.MILLIMETER);
    }

    /** A length in inches. */
    public static Length inches(double inches) {
        return new Length(inches, LengthUnit.INCH);
    }

    /** The value of this length in the unit. */
    public double valueIn(LengthUnit target) {
        return unit.convert(value, target);
    }

    /** The value of this length in the unit. */
    public double getValue(LengthUnit target) {
        return valueIn(target);
    }

    /** How many times the other length fits into this one. */
    public double inUnitsOf(Length other) {
        // Both sides are taken in millimeters, so the units may differ. A zero other length gives
        // an infinite or NaN result.
        return valueIn(LengthUnit.MILLIMETER) / other.valueIn(LengthUnit.MILLIMETER);
    }

    /** The same length expressed in the unit. */
    public Length convertedTo(LengthUnit target) {
        // Returns this when the unit is equal by size and name.
        return target.equals(unit) ? this : new Length(valueIn(target), target);
    }

    /** This length times the factor. */
    public Length scaled(double factor) {
        // Keeps the unit: 2 in scaled by 1.5 is 3 in.
        return new Length(value * factor, unit);
    }

    /** Lengths are equal when they are equally long, whatever their units. */
    @Override
    public boolean equals(Object o) {
        // Compared in millimeters, so 1 in (1 × 25.4 / 1) equals 25.4 mm. hashCode uses the same
        // value, so the two stay consistent.
        return o instanceof Length && Double.compare(((Length) o).valueIn(LengthUnit.MILLIMETER), valueIn(LengthUnit.MILLIMETER)) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(valueIn(LengthUnit.MILLIMETER));
    }

    @Override
    public String toString() {
        // Shows the value in its own unit, so equal lengths can print differently, e.g. "1.0 in"
        // and "25.4 mm".
        return value + " " + unit;
    }
}
