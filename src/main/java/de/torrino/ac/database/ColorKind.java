package de.torrino.ac.database;

/**
 * An enum representing the colour possibilities.
 */
public enum ColorKind {
    /**
     * These constants have no stored code, so their order alone defines the ordinal.
     */
    Named, Color;
    private static final ColorKind[] constants = values();
}
