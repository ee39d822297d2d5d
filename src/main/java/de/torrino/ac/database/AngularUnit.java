package de.torrino.ac.database;

/**
 * Format of angles, header variable {@code $AUNITS}; the ordinal is the stored value.
 */
public enum AngularUnit
{
    /** Decimal degrees. */
    DecimalDegrees,
    /** Degrees, minutes and seconds. */
    DegreesMinutesSeconds,
    /** Gradians. */
    Gradians,
    /** Radians. */
    Radians,
    /** Surveyor's units. */
    SurveyorsUnits
}
