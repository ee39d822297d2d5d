/*
 * Text background fill flags, each combining a bit position, the color-variable key returned by
 * getColorVariable, and an associated DocumentVersion constant. Mask tests and edits delegate to a
 * BitFlags object, and fromMask goes through the boxed factory, unlike the int-based flag enums.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Text background fill flags
 */
public enum MTextBackgroundFill implements ColorVariableHolder, BitFlag {
    UsesColor(0, "valMTEXT_BG_FILL_COLOR", DocumentVersion.BACKGROUND_FILL_VERSION),
    Window(1, "valMTEXT_BG_FILL_WINDOW", DocumentVersion.BACKGROUND_FILL_VERSION),
    /**
     * TextFrame uses bit position 4, leaving positions 2 and 3 without a constant.
     */
    TextFrame(4, "valMTEXT_BG_FILL_TEXT_FRAME", DocumentVersion.TEXT_FRAME_VERSION),;

    public static final Iterables<MTextBackgroundFill> typeLookup = Iterables.BOXED_FACTORY.create(MTextBackgroundFill.class);

    private final BitFlag flagBits;
    private final String colorVariable;
    private final DocumentVersion colorSource;

    /**
     * The bit position goes to BitFlags.forBit; the other two arguments are stored as given.
     */
    MTextBackgroundFill(int bit, String colorVar, DocumentVersion source) {
        flagBits = BitFlags.forBit(bit);
        colorVariable = colorVar;
        colorSource = source;
    }

    @Override
    public String getColorVariable() {
        return colorVariable;
    }

    @Override
    public boolean isSetIn(BitMask x) {
        return flagBits.isSetIn(x);
    }

    @Override
    public BitMask setIn(BitMask x) {
        return flagBits.setIn(x);
    }

    @Override
    public BitMask clearIn(BitMask x) {
        return flagBits.clearIn(x);
    }

    public static Iterables<MTextBackgroundFill> fromMask(int mask) {
        // Boxes the mask with Integer.valueOf to match fromBoxedMask.
        return Iterables.fromBoxedMask(Integer.valueOf(mask), MTextBackgroundFill.class);
    }
}
