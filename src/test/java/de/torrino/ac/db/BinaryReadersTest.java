/*
 * Tests two readers that collect bytes and hand them, with the target they were built for, to
 * onComplete. FixedBinaryReader fills up to the length it was given and then completes.
 * AppendingBinaryReader joins every chunk it receives and delivers all the bytes so far. Target
 * records the last array that was delivered.
 */
package de.torrino.ac.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BinaryReadersTest {

    private static final class Target {
        /**
         * Stays null until onComplete runs.
         */
        byte[] data;
    }

    @Test
    void fixedReaderCompletesOnceAtTheAnnouncedLength() {
        final Target target = new Target();
        final FixedBinaryReader<Target> reader = new FixedBinaryReader<Target>(target, 3) {
            @Override
            protected void onComplete(Target t, byte[] data) {
                t.data = data;
            }
        };
        // Two of the three bytes have arrived, so the reader is not complete and has not called
        // onComplete.
        reader.accept(new byte[]{1, 2});
        assertNull(target.data);
        assertFalse(reader.isComplete());
        // Only the first byte of this chunk is needed; the 4 beyond length 3 is dropped, which
        // leaves {1, 2, 3}.
        reader.accept(new byte[]{3, 4});
        assertTrue(reader.isComplete());
        assertArrayEquals(new byte[]{1, 2, 3}, target.data);
    }

    @Test
    void appendingReaderDeliversAllChunksSoFar() {
        final Target target = new Target();
        final AppendingBinaryReader<Target> reader = new AppendingBinaryReader<Target>(target) {
            @Override
            protected void onComplete(Target t, byte[] data) {
                t.data = data;
            }
        };
        reader.accept(new byte[]{5});
        reader.accept(new byte[]{6, 7});
        // After the second chunk, the delivered array holds both chunks in order.
        assertArrayEquals(new byte[]{5, 6, 7}, target.data);
    }
}
