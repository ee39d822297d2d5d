package de.torrino.ac.database;

import de.torrino.util.measure.Length;

import java.util.Locale;

/**
 * The line weights of drawings, in hundredths of a millimeter, with the special values
 * {@link #BY_LAYER}, {@link #BY_BLOCK} and {@link #DEFAULT}.
 */
public final class LineWeights {
    /** Take the weight of the layer. */
    public static final short BY_LAYER = -1;
    /** Take the weight of the inserting block. */
    public static final short BY_BLOCK = -2;
    /** Take the default weight of the drawing. */
    public static final short DEFAULT = -3;
    /** The weight that {@link #DEFAULT} stands for when drawing. */
    private static final short DEFAULT_WEIGHT = 25;

    /** The standard weights, in the order of their DWG index. */
    private static final short[] STANDARD = {
        0, 5, 9, 13, 15, 18, 20, 25, 30, 35, 40, 50, 53, 60, 70, 80, 90, 100, 106, 120, 140, 158, 200, 211
    };

    private LineWeights() {
    }

    /**
     * Tells whether the value is a standard weight or one of the special values.
     */
    public static boolean isStandard(final short weight) {
        // The special values are negative and not in STANDARD, so they are checked apart from the
        // table.
        if (weight == BY_LAYER || weight == BY_BLOCK || weight == DEFAULT) {
            return true;
        }
        for (final short s : STANDARD) {
            if (s == weight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a DWG weight index to its weight: 0-23 are the standard weights, 29 is ByLayer, 30
     * ByBlock and every other index the default.
     */
    public static short toStandard(final short index) {
        // Indexes 0 to 23 map by position, e.g. index 7 gives 25 (0.25 mm) and index 23 gives 211.
        if (index >= 0 && index < STANDARD.length) {
            return STANDARD[index];
        }
        // Indexes 24 to 28, 31 and above, and negative ones all give DEFAULT.
        switch (index) {
            case 29:
                return BY_LAYER;
            case 30:
                return BY_BLOCK;
            default:
                return DEFAULT;
        }
    }

    /**
     * Returns the weight as text, e.g. "0.25 mm" or "ByLayer".
     */
    public static String toText(final short weight) {
        switch (weight) {
            case BY_LAYER:
                return "ByLayer";
            case BY_BLOCK:
                return "ByBlock";
            case DEFAULT:
                return "Default";
            default:
                // E.g. 25 gives "0.25 mm"; Locale.ROOT keeps the decimal point whatever the
                // default locale is.
                return String.format(Locale.ROOT, "%.2f mm", weight / 100.0);
        }
    }

    /**
     * Replaces ByBlock by the weight of the block and ByLayer by the weight of the layer (or of
     * the fallback layer when the entity has none).
     */
    public static short resolve(final short weight, final short blockWeight, final DbRecord layer, final DbRecord fallbackLayer) {
        switch (weight) {
            case BY_BLOCK:
                return blockWeight;
            case BY_LAYER:
                final DbRecord effective = layer != null ? layer : fallbackLayer;
                // Without any layer the result is DEFAULT, still a special value, which
                // getStrokeWidth draws at 0.25 mm.
                return effective != null ? effective.getLineWeight() : DEFAULT;
            default:
                // DEFAULT and plain weights pass through unchanged.
                return weight;
        }
    }

    /**
     * Returns the width of a line of the weight, in units of the given length, times the scale;
     * without a length (on screen) the weight in hundredths of a millimeter times the scale.
     * Special values that are still unresolved are drawn with the default weight.
     */
    public static double getStrokeWidth(final short weight, final double scale, final Length unit) {
        // Every negative value, resolved or not, is drawn at 25 (0.25 mm).
        final short effective = weight >= 0 ? weight : DEFAULT_WEIGHT;
        // E.g. weight 50 and scale 2 give 100 on screen, or 0.5 mm times 2 in the given unit.
        return unit == null ? effective * scale : Length.millimeters(effective / 100.0).inUnitsOf(unit) * scale;
    }
}
