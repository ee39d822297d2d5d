/*
 * Fills an int table from a compound document in one of two ways. With regular true, it reads the
 * stream that starts at the header's miniFatStart, sized by miniFatSectorCount. Otherwise it reads
 * every sector listed in document.miniStreams in full, one after another.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class IntTable {
    final int[] values;

    IntTable(CompoundDocument document, boolean regular) {
        int entriesPerSector = document.sectorSize() / 4;
        if (regular) {
            int sectorCount = document.header.miniFatSectorCount;
            // The sector count must be non-negative and no larger than the number of sectors the
            // buffer holds, which bounds the allocation below.
            if (sectorCount < 0 || sectorCount > document.buffer.limit() / document.sectorSize())
                throw new BufferUnderflowException();
            // Each sector holds sectorSize/4 ints, so 2 sectors of 512 bytes give 256 entries and
            // 1024 bytes to read.
            int entries = sectorCount * entriesPerSector;
            // The order is set explicitly because a freshly wrapped ByteBuffer is big-endian.
            ByteBuffer bb = ByteBuffer.wrap(document.readFatStream(document.header.miniFatStart, 4 * entries))
                    .order(ByteOrder.LITTLE_ENDIAN);
            values = new int[entries];
            for (int i = 0; i < entries; i++) {
                values[i] = bb.getInt();
            }
        } else {
            values = new int[document.miniStreams.sectors.length * entriesPerSector];
            int i = 0;
            for (int sector : document.miniStreams.sectors) {
                // Each listed sector is read at its offset using the document buffer's own byte
                // order.
                document.buffer.position(document.sectorOffset(sector));
                for (int n = 0; n < entriesPerSector; ++n)
                    values[i++] = document.buffer.getInt();
            }
        }
    }

}
