package de.torrino.util.measure;

/**
 * A unit of length, given by its size in millimeters.
 */
public final class LengthUnit {

    /** Millimeters. */
    public static final LengthUnit MILLIMETER = new LengthUnit(1, "millimeter", "mm");
    /** Centimeters. */
    public static final LengthUnit CENTIMETER = new LengthUnit(10, "centimeter", "cm");
    /** Meters. */
    public static final LengthUnit METER = new LengthUnit(1000, "meter", "m");
    /** Kilometers. */
    public static final LengthUnit KILOMETER = new LengthUnit(1000000, "kilometer", "km");
    /** Inches. */
    public static final LengthUnit INCH = new LengthUnit(25.4, "inch", "in");
    /** Feet. */
    public static final LengthUnit FOOT = new LengthUnit(304.8, "foot", "ft");
    /** Yards. */
    public static final LengthUnit YARD = new LengthUnit(914.4, "yard", "yd");
    /** Miles. */
    public static final LengthUnit MILE = new LengthUnit(1609344, "mile", "mi");
    /** No unit: values are taken as they are, like millimeters. */
    public static final LengthUnit None = new LengthUnit(1, "none", "");
    /** The default unit, millimeters. */
    public static final LengthUnit DEFAULT = MILLIMETER;

    /** The units by their drawing unit code (0 none, 1 inch, 2 foot, 3 mile, 4 mm, 5 cm, 6 m, 7 km, 10 yard). */
    private static final LengthUnit[] BY_CODE = {
            None, INCH, FOOT, MILE, MILLIMETER, CENTIMETER, METER, KILOMETER, null, null, YARD
    };

    private final double millimeters;
    private final String name;
    private final String abbreviation;

    private LengthUnit(double millimeters, String name, String abbreviation) {
        this.millimeters = millimeters;
        this.name = name;
        this.abbreviation = abbreviation;
    }

    /** A unit of the size of another unit, with its own names. */
    public LengthUnit(LengthUnit size, String name, String abbreviation) {
        // Only the size is taken over. equals also compares names, so the new unit is not equal to
        // the one it was sized by.
        this(size.millimeters, name, abbreviation);
    }

    /** The unit of the drawing unit code, or null for an unknown code. */
    public static LengthUnit of(int code) {
        // Codes 8 and 9 hold null, so they give null just like negative or too large codes.
        return code >= 0 && code < BY_CODE.length ? BY_CODE[code] : null;
    }

    /** The unit of the drawing unit code, or the fallback for an unknown code. */
    public static LengthUnit of(int code, LengthUnit fallback) {
        LengthUnit u = of(code);
        // Also used for codes 8 and 9, whose slots are null.
        return u != null ? u : fallback;
    }

    /** The unit with the name or abbreviation, or {@link #DEFAULT}. */
    public static LengthUnit fromName(String nameOrAbbreviation) {
        // None and scaled or custom units are not searched. An unknown name, "none" or null gives
        // millimeters, never null.
        for (LengthUnit u : new LengthUnit[]{MILLIMETER, CENTIMETER, METER, KILOMETER, INCH, FOOT, YARD, MILE}) {
            if (u.name.equalsIgnoreCase(nameOrAbbreviation) || u.abbreviation.equalsIgnoreCase(nameOrAbbreviation)) {
                return u;
            }
        }
        return DEFAULT;
    }

    /** A unit of this unit's size times the factor. */
    public LengthUnit scaled(double factor) {
        // INCH.scaled(0.5) is 12.7 mm with the name "0.5 inch".
        return new LengthUnit(millimeters * factor, factor + " " + name, factor + " " + abbreviation);
    }

    /** The size of this unit in millimeters. */
    double millimeters() {
        return millimeters;
    }

    /** A length in this unit. */
    public Length of(double value) {
        return new Length(value, this);
    }

    /** A length in this unit. */
    public Length toLength(double value) {
        return new Length(value, this);
    }

    /** Converts a value in this unit into the target unit. */
    public double convert(double value, LengthUnit target) {
        // Goes through millimeters: 2 ft to m is 2 × 304.8 / 1000 = 0.6096.
        return value * millimeters / target.millimeters;
    }

    /** The unit's name. */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Sizes are compared as exact doubles. The abbreviation is ignored.
        return o instanceof LengthUnit && ((LengthUnit) o).millimeters == millimeters
                && ((LengthUnit) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal units hash alike.
        return Double.hashCode(millimeters) ^ name.hashCode();
    }

    /** The abbreviation of the unit. */
    @Override
    public String toString() {
        return abbreviation;
    }
}
