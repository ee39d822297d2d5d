package de.torrino.ac.database;

/**
 * The height and line spacing a multi-line text is laid out with.
 */
public interface TextMetrics {
    /** Returns the nominal character height. */
    double getNominalHeight();

    /** Returns how the line spacing factor is applied. */
    LineSpacing.Kind getLineSpacing();

    /** Returns the factor on the standard line spacing. */
    double getLineSpacingFactor();
}
