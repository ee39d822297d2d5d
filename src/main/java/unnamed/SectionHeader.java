/*
 * Reads fourteen ints of a section header in fixed stream order, after a position alignment check,
 * and prints them when dumped. Other classes in the package read the final fields directly;
 * AddressMap uses segmentIndexEntryCount as its entry count.
 */
package unnamed;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.DwgReader;

class SectionHeader implements Dumpable {
    final int fileSignature;

    final int fileHeaderSize;

    final int unknown1;

    final int version;

    final int unknown2;

    final int storageRevision;

    final int segmentIndexOffset;

    final int segmentIndexUnknown;

    final int segmentIndexEntryCount;

    final int schemaIndexSegmentIndex;

    final int dataIndexSegmentIndex;

    final int searchSegmentIndex;

    final int unknown3;
    final int fileSize;

    SectionHeader(DwgReader r) {
        r.getPosition().checkAlignment();

        // Assignments follow the stream layout. Moving one would shift every later field.
        this.fileSignature = r.readInt();
        this.fileHeaderSize = r.readInt();
        this.unknown1 = r.readInt();
        this.version = r.readInt();
        this.unknown2 = r.readInt();
        this.storageRevision = r.readInt();
        this.segmentIndexOffset = r.readInt();
        this.segmentIndexUnknown = r.readInt();
        // This is read as a signed int, so a raw value above Integer.MAX_VALUE comes out negative.
        // A loop bounded by it, as in AddressMap, would then run zero times.
        this.segmentIndexEntryCount = r.readInt();
        this.schemaIndexSegmentIndex = r.readInt();
        this.dataIndexSegmentIndex = r.readInt();
        this.searchSegmentIndex = r.readInt();
        this.unknown3 = r.readInt();
        this.fileSize = r.readInt();
    }

    @Override
    public void dump(Dumper dumper) {
        // Every field except unknown3 is printed, each as its name and value.
        dumper.group("SectionHeader", cl -> {
            cl.printf("%s: %s", "fileSignature", fileSignature);
            cl.printf("%s: %s", "fileHeaderSize", fileHeaderSize);
            cl.printf("%s: %s", "unknown1", unknown1);
            cl.printf("%s: %s", "version", version);
            cl.printf("%s: %s", "unknown2", unknown2);
            cl.printf("%s: %s", "storageRevision", storageRevision);
            cl.printf("%s: %s", "segmentIndexOffset", segmentIndexOffset);
            cl.printf("%s: %s", "segmentIndexUnknown", segmentIndexUnknown);
            cl.printf("%s: %s", "segmentIndexEntryCount", segmentIndexEntryCount);
            cl.printf("%s: %s", "schemaIndexSegmentIndex", schemaIndexSegmentIndex);
            cl.printf("%s: %s", "dataIndexSegmentIndex", dataIndexSegmentIndex);
            cl.printf("%s: %s", "searchSegmentIndex", searchSegmentIndex);
            // skip: unknown3
            cl.printf("%s: %s", "fileSize", fileSize);
        });
    }

}
