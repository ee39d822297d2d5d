/*
 * Table-entry flags for several record kinds, each made of a bit position and a localization key
 * returned by getKey. Bit positions are reused across kinds: LayerFrozen, ViewTargetPaper,
 * BlockAnonymous, StyleShape and DimStyleUnknown all use bit 0. The meaning of a set bit therefore
 * depends on which table the mask belongs to. Flag tests and updates are delegated to a BitFlag
 * from BitFlags.forBit.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;

/**
 * Flags of table entries.
 */
public enum XRefState implements LocalizedLabel, BitFlag {
    LayerFrozen             (0, "valTableFlags:LayerFrozen"),
    LayerAutoFrozen         (1, "valTableFlags:LayerAutoFrozen"),
    LayerLocked             (2, "valTableFlags:LayerLocked"),
    /**
     * Bit 15 lies outside the 0xff mask given to ALL_BITS and inside the ~0xff mask given to
     * EXTENDED_FLAGS.
     */
    LayerPlotting           (15,"valTableFlags:LayerPlotting"),

    ViewTargetPaper         (0, "valTableFlags:ViewTargetPaper"),

    BlockAnonymous          (0, "valTableFlags:BlockAnonymous"),
    BlockHasVariableAttributes (1,"valTableFlags:BlockHasVariableAttributes"),
    BlockXRef               (2, "valTableFlags:BlockXRef"),
    BlockXRefOverlay        (3, "valTableFlags:BlockXRefOverlay"),

    StyleShape              (0, "valTableFlags:StyleShape"),
    StyleVertical           (2, "valTableFlags:StyleVertical"),

    DimStyleUnknown         (0, "valTableFlags:DimStyleUnknown"),

    /**
     * Bits 4 to 6 are not shared with the kind-specific flags declared above, since those use bits
     * 0 to 3 and 15.
     */
    XRefDependent           (4, "valTableFlags:XRef"),
    XRefResolved            (5, "valTableFlags:XRefResolved"),
    Referenced              (6, "valTableFlags:Referenced"),
    ;

    public static final de.torrino.util.Iterables<XRefState> ALL = de.torrino.util.Iterables.EMPTY.forType(XRefState.class);
    /**
     * This set collects the block flags at bits 2 and 3.
     */
    public static final de.torrino.util.Iterables<XRefState> XREF_BLOCK_FLAGS =
            de.torrino.util.Iterables.of(new XRefState[]{BlockXRef, BlockXRefOverlay});
    public static final de.torrino.util.Iterables<XRefState> ALL_BITS = fromBits(0xff);
    /** No flag set. */
    public static final de.torrino.util.Iterables<XRefState> NONE = de.torrino.util.Iterables.EMPTY.forType(XRefState.class);
    /** The flags above the low byte, which older document versions do not know. */
    public static final de.torrino.util.Iterables<XRefState> EXTENDED_FLAGS = fromBits(~0xff);

    private final BitFlag bitField;
    private final String description;

    XRefState(int number, String description) {
        bitField = BitFlags.forBit(number);
        this.description = description;
    }

    @Override
    public boolean isSetIn(BitMask flags) {
        return bitField.isSetIn(flags);
    }

    @Override
    public BitMask setIn(BitMask flags) {
        return bitField.setIn(flags);
    }

    @Override
    public BitMask clearIn(BitMask flags) {
        return bitField.clearIn(flags);
    }

    public static de.torrino.util.Iterables<XRefState> fromBits(int value) {
        return de.torrino.util.Iterables.fromBits(value, XRefState.class);
    }

    @Override
    public String getKey() {
        // The key is the description passed to the constructor, in the form "valTableFlags:"
        // followed by a flag name.
        return description;
    }
}
