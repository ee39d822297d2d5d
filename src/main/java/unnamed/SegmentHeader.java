/*
 * Reads a segment header: its start position, a short signature, a six-byte type name, eight ints
 * and eight padding bytes. It then derives where the segment's system data and object data begin,
 * from offsets stored in 16-byte units relative to the header's start. withSegmentType yields a
 * copy that differs only in its type.
 */
package unnamed;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.DwgReader;

class SegmentHeader implements Dumpable {
    /**
     * Captured before the first read, so it marks the header's first byte and is the base for both
     * data offsets.
     */
    final BitPosition startPosition;

    final short signature;

    final SegmentType segmentType;

    final int sectionSize;
    final int unknown1;
    final int segmentSize;
    final int unknown2;
    final int dataStorageRevision;
    final int unknown3;
    final int systemDataAlignmentOffset;
    final int objectDataAlignmentOffset;
    /**
     * Two four-byte slots, filled in place by readBytes.
     */
    final byte[] padding = new byte[2 * 4];

    SegmentHeader(DwgReader r) {
        this.startPosition = r.getPosition();
        this.signature = r.readShort();
        this.segmentType = SegmentType.read(r);

        this.sectionSize = r.readInt();
        this.unknown1 = r.readInt();
        this.segmentSize = r.readInt();
        this.unknown2 = r.readInt();
        this.dataStorageRevision = r.readInt();
        this.unknown3 = r.readInt();
        this.systemDataAlignmentOffset = r.readInt();
        this.objectDataAlignmentOffset = r.readInt();
        r.readBytes(padding);
    }

    /**
     * Copies the padding into the new instance's own array, so the two headers never share it.
     */
    private SegmentHeader(SegmentType type, SegmentHeader that) {
        this.startPosition = that.startPosition;
        this.signature = that.signature;
        this.segmentType = type;
        this.sectionSize = that.sectionSize;
        this.unknown1 = that.unknown1;
        this.segmentSize = that.segmentSize;
        this.unknown2 = that.unknown2;
        this.dataStorageRevision = that.dataStorageRevision;
        this.unknown3 = that.unknown3;
        this.systemDataAlignmentOffset = that.systemDataAlignmentOffset;
        this.objectDataAlignmentOffset = that.objectDataAlignmentOffset;
        System.arraycopy(that.padding, 0, padding, 0, padding.length);
    }

    public SegmentHeader withSegmentType(SegmentType type) {
        return new SegmentHeader(type, this);
    }

    boolean hasSystemData() {
        // An offset of zero or below means there is no system data.
        return systemDataAlignmentOffset > 0;
    }

    BitPosition systemData() {
        // The shift multiplies by 16, so an offset of 3 passes 48 to addBytes.
        return startPosition.addBytes(systemDataAlignmentOffset << 4);
    }

    boolean hasObjectData() {
        return objectDataAlignmentOffset > 0;
    }

    BitPosition objectData() {
        return startPosition.addBytes(objectDataAlignmentOffset << 4);
    }

    @Override
    public void dump(Dumper dumper) {
        // sectionSize and the padding are not printed.
        dumper.group("Segment Header", w -> {
            w.printf("%s: %s", "startPosition", startPosition);
            w.printf("%s: %s", "signature", signature);
            w.printf("%s: %s", "segmentType", segmentType);
            w.printf("%s: %s", "unknown1", unknown1);
            w.printf("%s: %s", "segmentSize", segmentSize);
            w.printf("%s: %s", "unknown2", unknown2);
            w.printf("%s: %s", "dataStorageRevision", dataStorageRevision);
            w.printf("%s: %s", "unknown3", unknown3);
            w.printf("%s: %s", "systemDataAlignmentOffset", systemDataAlignmentOffset);
            w.printf("%s: %s", "objectDataAlignmentOffset", objectDataAlignmentOffset);
        });
    }
}
