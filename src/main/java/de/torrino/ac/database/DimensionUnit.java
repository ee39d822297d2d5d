package de.torrino.ac.database;

/**
 * Drawing and insertion units ($INSUNITS, group 70 of a block record); the code is the ordinal.
 */
public enum DimensionUnit {
    Unitless,
    Inches,
    Feet,
    Miles,
    Millimeters,
    Centimeters,
    Meters,
    Kilometers,
    Microinches,
    Mils,
    Yards,
    Angstroms,
    Nanometers,
    Microns,
    Decimeters,
    Dekameters,
    Hectometers,
    Gigameters,
    AstronomicalUnits,
    LightYears,
    Parsecs,
    USSurveyFeet,
    USSurveyInch,
    USSurveyYard,
    USSurveyMile;

    /**
     * Kept once because values() returns a new array on every call.
     */
    private static final DimensionUnit[] VALUES = values();

    /**
     * Returns the unit with the code, or the fallback for codes without a unit.
     */
    public static DimensionUnit fromCodeOrDefault(final int code, final DimensionUnit fallback) {
        // Codes index the declaration order, so reordering or inserting constants changes the
        // meaning of stored codes. Negative or too large codes give the fallback.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
