/*
 * Parses a segment of search indexes. It reads an int count, then for each index a schema name
 * looked up by number in the ClassSchemaSection, a list of sorted longs, and groups of ID indexes
 * that pair a handle with its own longs. The parsed tree is held only for dump, which prints it as
 * nested groups. Every count is read just before the items it counts, so read order must match the
 * stream exactly.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.LongStream;

/**
 * Section contents in schema segments.
 */
class SchemaSection extends AbstractSegment {
    private final List<SearchIndex> searchIndexes;

    SchemaSection(DwgReader r, SegmentHeader h, ClassSchemaSection schemaMap) {
        super(h);
        int count = r.readInt();
        this.searchIndexes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            searchIndexes.add(new SearchIndex(r, schemaMap));
        }
    }

    /**
     * Reads count longs into an array. A count of zero or below gives an empty array.
     */
    private static long[] readLongs(DwgReader r, int count) {
        LongStream.Builder values = LongStream.builder();
        for (int i = 0; i < count; i++) {
            values.add(r.readLong());
        }
        return values.build().toArray();
    }

    @Override
    protected void dumpDetails(Dumper dumper) {
        dumper.group("Schemas", w -> {
            for (SearchIndex searchIndex : searchIndexes) {
                searchIndex.dump(w);
            }
        });
    }


    static class IdIndex {
        private final long handle;
        private final long[] indexes;

        IdIndex(DwgReader r) {
            this.handle = r.readLong();
            // The count arrives as a long and is narrowed to int, so only its low 32 bits are
            // used.
            int count = (int)r.readLong();
            this.indexes = readLongs(r, count);
        }

        public void dump(Dumper dumper) {
            dumper.group("ID Index", w -> {
                w.printf("%s: %s", "Handle", Handle.toHexString(handle));
                w.printf("%s: %s", "Indexes", Arrays.toString(indexes));
            });
        }
    }

    static class SearchIndex {
        private final String schemaName;
        private final long[] sortedIndexes;
        private final List<List<IdIndex>> idIndexes;

        SearchIndex(DwgReader r, ClassSchemaSection schemaMap) {
            // The int read here is a number passed to schemaMap.getName, not a name stored inline.
            this.schemaName = schemaMap.getName(r.readInt());
            int sortedIndexCount = (int)r.readLong();
            this.sortedIndexes = readLongs(r, sortedIndexCount);

            int idIndexCount = r.readInt();
            this.idIndexes = new ArrayList<>();
            // The extra int is read only when at least one list follows. With a count of zero, the
            // next search index starts right after the count.
            if (idIndexCount > 0) {
                // value in front of the lists, not used
                r.readInt();
                for (int i = 0; i < idIndexCount; i++) {
                    // Example: a count of 2 reads two IdIndex records, each a handle, a long count
                    // n and then n longs.
                    int count = r.readInt();
                    List<IdIndex> nodeList = new ArrayList<>();
                    idIndexes.add(nodeList);
                    for (int j = 0; j < count; j++) {
                        nodeList.add(new IdIndex(r));
                    }
                }
            }
        }

        public void dump(Dumper dumper) {
            dumper.group("Search Index", w -> {
                w.printf("%s: %s", "Schema Name", schemaName);
                w.printf("%s: %s", "Sorted Indexes", Arrays.toString(sortedIndexes));
                w.group("[[ID Indexes]]", w2 -> {
                    for (List<IdIndex> nodeList : idIndexes) {
                        w2.group("[ID Indexes]", w3 -> {
                            for (IdIndex idIndex : nodeList) {
                                idIndex.dump(w3);
                            }
                        });
                    }
                });
            });
        }
    }
}
