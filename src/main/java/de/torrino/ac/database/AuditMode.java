/*
 * Two audit modes, Report and Input, with a lookup from a numeric code.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Enumeration describing the different audit modes.
 */
public enum AuditMode {
    Report, Input;

    private static final AuditMode[] VALUES = values();

    /**
     * The code indexes the declaration order, so Report is 0 and Input is 1; fallback is passed to
     * ElementAccess.getOrDefault as the default.
     */
    public static AuditMode fromCodeOr(short c, AuditMode fallback) {
        return ElementAccess.getOrDefault(VALUES, c, fallback);
    }
}
