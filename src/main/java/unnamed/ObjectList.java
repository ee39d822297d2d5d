/*
 * Reads a counted list whose elements are each decoded by the VariantType with the given element
 * type, and offers them read-only through iteration.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ObjectList<T> extends ArrayValue implements Iterable<T> {
    private final List<T> items;

    @SuppressWarnings("unchecked")
    ObjectList(VariantType type, ByteBuffer data, ElementType elementType) {
        super(type, data);
        int entries = elementCount();
        // The initial capacity is bounded by the remaining bytes, so a huge count cannot
        // preallocate more slots than the buffer has bytes.
        items = new ArrayList<>(Math.min(entries, data.remaining()));
        for (int i = 0; i < entries; i++) {
            T value = (T) type.read(data, elementType);
            items.add(value);
        }
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator comes from an unmodifiable view, so its remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(items).iterator();
    }

}
