/*
 * Decodes one schema data segment. Property entries and schema entries sit at byte offsets taken
 * from the class schema index, counted from the position just after the segment header. An
 * optional system-data area holds a count followed by zero-terminated names. Each entry is read by
 * seeking to its own offset, so list order follows the index, not file order.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.io.dwg.DwgUtils;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class SchemaSegment extends AbstractSegment {
    final int segmentIndex;
    final List<SchemaProperty> properties;
    final List<SchemaEntry> entries;
    final List<String> names;

    SchemaSegment(DwgReader r, int segmentIndex, SegmentHeader segmentHeader, ClassSchemaSection schemaIndex) throws EOFException {
        super(segmentHeader);
        this.segmentIndex = segmentIndex;
        // Position right after the header; every local offset below is added to it.
        BitPosition pos = r.getPosition();

        {
            List<ClassSchemaSection.SchemaEntry> e = schemaIndex.getPropertyEntries(segmentIndex);
            properties = new ArrayList<>(e.size());
            for (ClassSchemaSection.SchemaEntry se: e) {
                // e.g. a localOffset of 16 reads the entry 16 bytes past the segment's data start.
                BitPosition pe = pos.addBytes(se.localOffset);
                r.seek(pe);
                properties.add(new SchemaProperty(r));
            }
        }

        {
            List<ClassSchemaSection.SchemaEntry> e = schemaIndex.getSchemaEntries(segmentIndex);
            entries = new ArrayList<>(e.size());
            for (ClassSchemaSection.SchemaEntry se: e) {
                BitPosition pe = pos.addBytes(se.localOffset);
                r.seek(pe);
                entries.add(new SchemaEntry(r));
            }
        }

        // Without system data, names is an empty list rather than null.
        if (header.hasSystemData()) {
            r.seek(header.systemData());
            int nNames = r.readInt();
            // A negative count fails the whole segment instead of silently reading no names.
            if (nNames < 0) {
                throw new UnexpectedGroupException("Invalid name count " + nNames);
            }
            names = new ArrayList<>();
            for (int i = 0; i < nNames; ++i) {
                names.add(DwgSectionLoader.readString(r));
            }
        } else {
            names = new LinkedList<>();
        }
    }

    @Override
    protected void dumpDetails(Dumper dumper) {
        dumper.printf("%s: %s", "segmentIndex", segmentIndex);

        dumper.group("[Schema Properties]", k -> {
            for (SchemaProperty p: properties) {
                p.dump(k);
            }
        });

        dumper.group("[Schema Entries]", k -> {
            for (SchemaEntry p: entries) {
                p.dump(k);
            }
        });

        dumper.printf("%s: %s", "names", Lists.join(", ", names));
    }

    /**
     * Fixed record of two ints, size first, then flags.
     */
    private static class SchemaProperty implements Dumpable {
        final int size;
        final int flags;

        public SchemaProperty(DwgReader r) {
            size = r.readInt();
            flags = r.readInt();
        }

        @Override
        public void dump(Dumper dumper) {
            dumper.group("Schema Property", k -> {
                k.printf("%s: %s", "size", size);
                k.printf("%s: %s", "flags", flags);
            });
        }
    }

    static class SchemaEntry implements Dumpable {
        final List<Long> indices;
        final List<PropertyDef> propertyList;

        public SchemaEntry(DwgReader r) {
            // Counts are unsigned 16-bit values, so one entry can list up to 65535 indices, each
            // read as a long.
            int nIndices = DoubleUtil.toUnsigned(r.readShort());
            if (nIndices < 0) {
                throw new UnexpectedGroupException("Invalid index count " + nIndices);
            }
            indices = new ArrayList<>();
            for (int i = 0; i < nIndices; ++i) {
                indices.add(r.readLong());
            }
            int nEntries = DoubleUtil.toUnsigned(r.readShort());
            if (nEntries < 0) {
                throw new UnexpectedGroupException("Invalid property count " + nEntries);
            }
            propertyList = new ArrayList<>();
            for (int i = 0; i < nEntries; ++i) {
                propertyList.add(new PropertyDef(r));
            }
        }

        @Override
        public void dump(Dumper dumper) {
            dumper.group("Schema Entry", k -> {
                k.printf("%s: %s", "indices", Lists.join(", ", Lists.map(indices, Lists.TO_STRING)));
                k.group("[Properties]", l -> {
                    for (PropertyDef pd: propertyList) {
                        pd.dump(l);
                    }
                });
            });
            dumper.printf("Schema Entry");
        }
    }

    private static class PropertyDef implements Dumpable {
        final int propertyFlags;

        final int nameIndex;
        final int propertyType;
        final int propertySize;
        final int format;
        final int unknown;
        final int valueCount;

        final byte[] value;

        PropertyDef(DwgReader r) {
            propertyFlags = r.readInt();
            nameIndex = r.readInt();

            // Flag bit value 2 means no type or size follows; both stay zero and no value bytes
            // are read.
            if ((propertyFlags & 2) == 0) {
                propertyType = r.readInt();
                if (propertyType == 14) {
                    propertySize = r.readInt();
                    if (propertySize < 0) {
                        throw new UnexpectedGroupException("Invalid property size " + propertySize);
                    }
                } else if (propertyType < sizeTable.length && propertyType >= 0) {
                    propertySize = sizeTable[propertyType];
                } else {
                    throw new UnexpectedGroupException("Unknown property type " + propertyType);
                }
            } else {
                propertyType = propertySize = 0;
            }

            // Type 1 carries an extra format int and type 8 an extra int kept as unknown; other
            // types read neither.
            switch (propertyType) {
                case 1:
                    format = r.readInt();
                    unknown = 0;
                    break;
                case 8:
                    format = 0;
                    unknown = r.readInt();
                    break;
                default:
                    format = unknown = 0;
            }

            // Read for every property, flagged ones included, between the type data and the value
            // bytes.
            valueCount = DoubleUtil.toUnsigned(r.readShort());

            // Zero-size types such as 0, 1 and 13, and type 14 with an explicit size of 0, store
            // no value array.
            if (propertySize != 0) {
                value = new byte[propertySize];
                r.readBytes(value);
            } else {
                value = null;
            }
        }

        @Override
        public void dump(Dumper dumper) {
            dumper.group("Property", p -> {
                p.printf("%s: %s", "propertyFlags", (Object)propertyFlags);
                p.printf("%s: %s", "nameIndex", (Object)nameIndex);
                p.printf("%s: %s", "propertyType", (Object)propertyType);
                p.printf("%s: %s", "propertySize", (Object)propertySize);
                p.printf("%s: %s", "format", (Object)format);
                p.printf("%s: %s", "unknown", (Object)unknown);
                p.printf("%s: %s", "propertyValueCount", (Object)valueCount);

                if (value != null) {
                    p.group("Value", v -> v.printLines(DwgUtils.toHexDump(value)));
                }
            });
        }

        // Value size in bytes per property type; type 14 reads its size explicitly.
        private static final int[] sizeTable = {0, 0, 2, 1, 2, 4, 8, 1, 2, 4, 8, 4, 8, 0, 0, 0};
    }
}
