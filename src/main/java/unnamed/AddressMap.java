/*
 * Reads a table of entries, each a long followed by an int, and turns entry references into stored
 * values or into positions relative to a given BitPosition. The entry count comes from
 * SectionHeader.segmentIndexEntryCount, so the section header must be read before the map is
 * built.
 */
package unnamed;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of the address map of a drawing.
 */
class AddressMap extends AbstractSegment {
    private final List<AddressEntry> entries;

    AddressMap(DwgReader r, SectionHeader header, SegmentHeader segmentHeader) {
        super(segmentHeader);
        entries = new ArrayList<>();
        for (int i = 0; i < header.segmentIndexEntryCount; i++) {
            entries.add(new AddressEntry(r));
        }
    }

    AddressEntry getEntry(int i) {
        return entries.get(i);
    }

    /**
     * The entry's handle, not its value, is the byte amount passed to addBytes on position. A ref
     * outside the table throws from List.get.
     */
    BitPosition resolveEntry(BitPosition position, int ref) {
        AddressEntry entry = getEntry(ref);
        return position.addBytes(entry.handle);
    }

    long getEntryValue(int ref) {
        return entries.get(ref).value;
    }

    @Override
    protected void dumpDetails(Dumper dumper) {
        for (int i = 0; i < entries.size(); i++) {
            AddressEntry entry = entries.get(i);
            dumper.print(String.format("[%2d]: %12d -> %d", i, entry.handle, entry.value));
        }
    }

    static class AddressEntry {
        final long handle;
        final long value;

        AddressEntry(DwgReader r) {
            // Read order matters: the long comes first in the stream, then the int.
            this.handle = r.readLong();
            this.value = NumberUtil.toUnsignedLong(r.readInt());
        }

        boolean hasValue() {
            return value > 0;
        }
    }
}
