/*
 * Two zero-suppression flags at bit positions 0 and 1, with shared constant sets. fromValue
 * returns the shared constant for the values 0 to 3. Any other value is reported as an error and
 * then decoded from its bits anyway.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

public enum ZeroSuppression implements BitFlag {
    SuppressLeadingZeros(0),
    SuppressTrailingZeros(1),
    ;

    public static final Iterables<ZeroSuppression> allFlags = Iterables.NONE.forType(ZeroSuppression.class);
    public static final Iterables<ZeroSuppression> leadingOnly = Iterables.of(SuppressLeadingZeros);
    public static final Iterables<ZeroSuppression> trailingOnly = Iterables.of(SuppressTrailingZeros);
    public static final Iterables<ZeroSuppression> bothFlags = Iterables.of(values());

    private final BitFlag delegate;

    /**
     * Leading zeros use bit 0 (value 1) and trailing zeros bit 1 (value 2), which matches the
     * cases 1 and 2 in fromValue.
     */
    ZeroSuppression(final int n) {
        this.delegate = BitFlags.forBit(n);
    }

    @Override // BitFlag
    public boolean isSetIn(final BitMask mask) {
        return delegate.isSetIn(mask);
    }

    @Override // BitFlag
    public BitMask setIn(final BitMask mask) {
        return delegate.setIn(mask);
    }

    @Override
    public BitMask clearIn(final BitMask others) {
        return delegate.clearIn(others);
    }

    /**
     * @param iflags bitmask for leading and trailing zeroes
     * @return the matching flag set
     */
    public static Iterables<ZeroSuppression> fromValue(final int iflags) {
        // The constants cover every combination of the two bits: 0 none set, 3 both set.
        switch (iflags) {
        case 0:
            return allFlags;
        case 1:
            return leadingOnly;
        case 2:
            return trailingOnly;
        case 3:
            return bothFlags;
        default:
            // An unexpected value, for example 5, is logged but not rejected. Its bits are still
            // decoded below, so any bits outside the two known positions are left to
            // Iterables.fromBits.
            Debug.error("Unexpected internal value for ZeroHandlingFlags: %0", iflags);
            return Iterables.fromBits(iflags, ZeroSuppression.class);
        }
    }
}
