/*
 * Two writing directions, LeftToRight and RightToLeft, whose values are cached in a private array.
 */
package de.torrino.ac.database;

/**
 * Text writing direction.
 */
public enum TextDirection {
    LeftToRight, RightToLeft;

    private static final TextDirection[] VALUES = TextDirection.values();

}
