package de.torrino.ac.database;

/**
 * View visibility
 */
public enum ViewVisibility implements de.torrino.util.Flag {
    Visible(0),
    AtOrigin(1),
    ;

    public static final de.torrino.util.Iterables<ViewVisibility> ALL = de.torrino.util.Iterables.EMPTY.forType(ViewVisibility.class);
    public static final de.torrino.util.Iterables<ViewVisibility> VISIBLE = ALL.with(Visible);
    /**
     * AT_ORIGIN builds on VISIBLE, so it holds both Visible and AtOrigin.
     */
    public static final de.torrino.util.Iterables<ViewVisibility> AT_ORIGIN = VISIBLE.with(AtOrigin);

    private final de.torrino.util.Flag bitField;

    /**
     * number is the bit position: Visible uses bit 0 and AtOrigin bit 1.
     */
    ViewVisibility(int number) {
        bitField = de.torrino.util.BitFlags.forBit(number);
    }

    @Override
    public boolean isSetIn(de.torrino.util.Flags flags) {
        return bitField.isSetIn(flags);
    }

    @Override
    public de.torrino.util.Flags setIn(de.torrino.util.Flags flags) {
        return bitField.setIn(flags);
    }

    @Override
    public de.torrino.util.Flags clearIn(de.torrino.util.Flags flags) {
        return bitField.clearIn(flags);
    }

    public static de.torrino.util.Iterables<ViewVisibility> fromBits(int value) {
        return de.torrino.util.Iterables.fromBits(value, ViewVisibility.class);
    }
}
