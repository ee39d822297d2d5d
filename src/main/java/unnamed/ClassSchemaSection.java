/*
 * Parses a segment that lists schema entries and property entries, each of which locates data by a
 * segment index and a local offset, plus an optional list of names. The constructor reads
 * everything eagerly and in a fixed order, collecting every segment index it sees into a sorted
 * set. Callers then fetch the entries of one segment sorted by offset, look names up by position,
 * or dump the contents.
 */
package unnamed;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class ClassSchemaSection extends AbstractSegment
{
    private static final ComposableFunction<Integer, SchemaEntry> indexKey = el -> el.index;

    /**
     * Sorted and free of duplicates, so a segment referenced by several entries appears once, in
     * ascending order.
     */
    private final Set<Integer> segmentIndexes = new TreeSet<>();
    private final List<SchemaEntry> schemaEntries;
    private final List<SchemaEntry> propertyEntries;
    /**
     * Indexed by position; left empty when the header has no system data.
     */
    private final List<String> names;

    ClassSchemaSection(DwgReader reader, SegmentHeader header) throws EOFException
    {
        super(header);

        //  The class counter should indicate the number of entries.
        int classCounter = reader.readInt();

        // The four bytes after each count are skipped and not interpreted.
        reader.skip(4L);

        //  Read the class reference entries.
        schemaEntries = new ArrayList<>();
        for (int i = 0; i < classCounter; i++)
        {
            final SchemaEntry newEntry = readSchemaEntry(reader);
            schemaEntries.add(newEntry);
            segmentIndexes.add(newEntry.segmentIndex);
        }

        //  Padding for next section.
        reader.skip(8L);

        classCounter = reader.readInt();

        reader.skip(4L);

        //  Read the properties entries.
        propertyEntries = new ArrayList<>();
        for (int i = 0; i < classCounter; i++)
        {
            final SchemaEntry newEntry = readPropertyEntry(reader);
            propertyEntries.add(newEntry);
            segmentIndexes.add(newEntry.segmentIndex);
        }

        // The names are not stored inline, so the reader seeks to the system data position; after
        // this, the reader is no longer just past the property entries.
        if (header.hasSystemData())
        {
            reader.seek(header.systemData());

            classCounter = reader.readInt();

            names = new ArrayList<>();

            for (int i = 0; i < classCounter; i++)
            {
                names.add(DwgSectionLoader.readString(reader));
            }
        }
        else
        {
            // Without system data the list stays empty, so getName throws
            // IndexOutOfBoundsException for any index.
            names = new LinkedList<>();
        }
    }

    String getName(int index)
    {
        return names.get(index);
    }

    /**
     * Keeps only the entries of the given segment and sorts them by ascending local offset. For
     * example, offsets 40, 0 and 16 in segment 2 come back as 0, 16, 40, and an unknown segment
     * gives an empty list.
     */
    private static List<SchemaEntry> filterSorted(List<SchemaEntry> unsortedList, int segmentIndex)
    {
        final LinkedList<SchemaEntry> filtered = Lists.filter(unsortedList,
                it -> it.segmentIndex == segmentIndex);
        Collections.sort(filtered,
                Comparator.comparingInt(el -> el.localOffset));
        return filtered;
    }

    List<SchemaEntry> getPropertyEntries(int segmentIndex)
    {
        return filterSorted(propertyEntries, segmentIndex);
    }

    List<SchemaEntry> getSchemaEntries(int segmentIndex)
    {
        return filterSorted(schemaEntries, segmentIndex);
    }

    @Override
    protected void dumpDetails(Dumper builder)
    {
        builder.printf("%s: %s", "segmentIndexes", Lists.join(", ", Lists.map(segmentIndexes, Lists.INTEGER_FORMAT)));
        builder.group("[Schema Entries]", group ->
        {
            for (SchemaEntry el : schemaEntries)
            {
                el.describe(group);
            }
        });
        builder.group("[Property Entries]", group ->
        {
            for (SchemaEntry el : propertyEntries)
            {
                el.describe(group);
            }
        });
        builder.printf("%s: %s", "names", Lists.join(", ", names));
    }

    /**
     * Returns the field itself, so iteration follows the set's ascending order.
     */
    Iterable<Integer> getSegmentIndexes()
    {
        return segmentIndexes;
    }

    private static SchemaEntry readSchemaEntry(DwgReader reader)
    {
        final int index = reader.readInt();
        final int segmentIndex = reader.readInt();
        final int localOffset = reader.readInt();

        return new SchemaEntry(index, segmentIndex, localOffset);
    }

    /**
     * Property entries store the same three ints in a different order (segment index, local
     * offset, then index), so the two entry readers are not interchangeable.
     */
    private static SchemaEntry readPropertyEntry(DwgReader reader)
    {
        final int segmentIndex = reader.readInt();
        final int localOffset = reader.readInt();
        final int index = reader.readInt();

        return new SchemaEntry(index, segmentIndex, localOffset);
    }

    /**
     * This class is basically an index to the data section which is specified
     * by {@link #segmentIndex} and {@link #localOffset}.
     */
    static class SchemaEntry
    {
        /**
         * The first int of a schema entry, or the last int of a property entry.
         */
        final int index;

        /**
         * This is the index to the segment.
         */
        final int segmentIndex;

        /**
         * This is the local start offset of the segment.
         */
        final int localOffset;

        public SchemaEntry(int index, int segmentIndex, int localOffset)
        {
            this.index = index;
            this.segmentIndex = segmentIndex;
            this.localOffset = localOffset;
        }

        void describe(Dumper builder)
        {
            builder.group("Entry", group ->
            {
                group.printf("%s: %s", "index", index);
                group.printf("%s: %s", "segmentIndex", segmentIndex);
                group.printf("%s: %s", "localOffset", localOffset);
            });
        }
    }
}
