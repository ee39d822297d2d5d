package de.torrino.ac.database;

/**
 * Display of units, header variable {@code $UNITMODE}; the ordinal is the stored value.
 */
public enum UnitDisplayMode
{
    /** Fractions, feet and inches, surveyor's angles as reported. */
    Reported,
    /** Fractions, feet and inches, surveyor's angles as entered. */
    AsInput
}
