/*
 * Enumerates the angle units and decodes a stored index back to a unit, with
 * ElementAccess.getOrDefault supplying the caller's default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Angle unit constants
 */
public enum AngleUnit {
    DecimalDegrees,
    DegreesMinutesSeconds,
    Gradians,
    Radians,
    SurveyorsUnits
    ;

    public static final AngleUnit defaultUnit = AngleUnit.DecimalDegrees;

    /**
     * Built once, so fromIndex does not copy the values() array on every call.
     */
    private final static AngleUnit[] allValues = AngleUnit.values();

    public static AngleUnit fromIndex(int index, AngleUnit defaultValue) {
        return ElementAccess.getOrDefault(allValues, index, defaultValue);
    }

}
