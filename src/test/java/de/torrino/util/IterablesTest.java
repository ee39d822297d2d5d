/*
 * Decodes and encodes enum sets through bit masks, using a flag enum whose bits differ from its
 * ordinals and a plain enum that falls back to ordinals. Derived sets are checked to leave their
 * source unchanged.
 */
package de.torrino.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IterablesTest {

    /** Flags whose bits differ from their ordinals, as in the drawing enums. */
    enum Flag implements BitFlag {
        /**
         * A takes bit 0, B bit 3 and C bit 1, so the declaration order differs from the bit order.
         */
        A(0), B(3), C(1);

        private final BitFlag delegate;

        Flag(int bit) {
            // Each constant delegates all three mask operations to the flag for its bit.
            delegate = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(BitMask mask) {
            return delegate.isSetIn(mask);
        }

        @Override
        public BitMask setIn(BitMask mask) {
            return delegate.setIn(mask);
        }

        @Override
        public BitMask clearIn(BitMask mask) {
            return delegate.clearIn(mask);
        }
    }

    /** A plain enum uses the bits of its ordinals. */
    enum Plain { X, Y }

    @Test
    void decodesAndEncodesTheFlagBits() {
        // 0b1010 has bits 1 and 3 set, which belong to C and B; bit 0 of A is clear.
        Iterables<Flag> set = Iterables.fromBits(0b1010, Flag.class);
        assertTrue(set.contains(Flag.B));
        assertTrue(set.contains(Flag.C));
        assertFalse(set.contains(Flag.A));
        assertEquals(0b1010, set.getMask().getValue());
        // Ordering by mask value puts C (bit 1) before B (bit 3), although B is declared first.
        assertEquals(List.of(Flag.C, Flag.B), set.toSortedList((a, b) -> Integer.compare(Iterables.toMask(a), Iterables.toMask(b))));
    }

    @Test
    void derivedSetsLeaveTheOriginalAlone() {
        // The untyped empty set is given the Flag type before elements are added.
        Iterables<Flag> none = Iterables.EMPTY.forType(Flag.class);
        Iterables<Flag> a = none.with(Flag.A);
        assertTrue(none.isEmpty());
        assertEquals(Iterables.of(Flag.A), a);
        assertEquals(none, a.without(Flag.A));
        // A plus B and C covers every constant, so it equals the full Flag set.
        assertEquals(Iterables.ALL.of(Flag.class), a.withAll(Flag.B, Flag.C));
        assertTrue(a.with(Flag.B).containsAll(Flag.A, Flag.B));
        // The set holds only A, so it shares nothing with {B, C}.
        assertFalse(a.intersects(Iterables.of(Flag.B, Flag.C)));
    }

    @Test
    void plainEnumsUseTheirOrdinals() {
        // Mask 2 is bit 1, the ordinal of Y.
        assertEquals(Iterables.of(Plain.Y), Iterables.fromMask(2, Plain.class));
        assertEquals("[X, Y]", Iterables.FULL.create(Plain.class).toString());
    }
}
