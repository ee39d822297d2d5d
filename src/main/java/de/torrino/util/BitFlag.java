package de.torrino.util;

/**
 * A flag that stands for some bits of a {@link BitMask}; enums of flags implement it by delegating
 * to a flag from {@link BitFlags}.
 */
public interface BitFlag {

    /** Whether this flag's bits are all set in the mask. */
    boolean isSetIn(BitMask mask);

    /** The mask with this flag's bits set. */
    BitMask setIn(BitMask mask);

    /** The mask with this flag's bits cleared. */
    BitMask clearIn(BitMask mask);
}
