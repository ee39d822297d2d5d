package unnamed;

import java.util.Iterator;

/**
 * An iterator over shorts that can hand them out without boxing.
 */
public interface ShortIterator extends Iterator<Short> {

    /** Returns the next value, unboxed. */
    short nextShort();

    /** Returns the next value, boxed. */
    default Short nextBoxed() {
        return nextShort();
    }

    @Override
    default Short next() {
        // Goes through nextBoxed, so overriding nextBoxed also changes what next returns.
        return nextBoxed();
    }
}
