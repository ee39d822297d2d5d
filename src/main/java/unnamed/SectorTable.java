/*
 * Builds the list of fat sector numbers for a compound document. The first entries come from the
 * header's difat array. When fatSectorCount is larger, the rest come from a chain of difat
 * sectors, each holding sectorSize/4 - 1 sector numbers followed by the number of the next difat
 * sector.
 */
package unnamed;

import java.nio.BufferUnderflowException;

class SectorTable {
    final int[] sectors;

    SectorTable(CompoundDocument document) {
        int fatSectorCount = document.header.fatSectorCount;
        // The count is bounded by the number of sectors that fit in the buffer, which also bounds
        // the array size.
        if (fatSectorCount < 0 || fatSectorCount > document.buffer.limit() / document.sectorSize())
            throw new BufferUnderflowException();
        sectors = new int[fatSectorCount];
        // When the count fits within the header array, only its first fatSectorCount values are
        // copied.
        if (sectors.length <= document.header.difat.length) {
            System.arraycopy(document.header.difat, 0, sectors, 0, sectors.length);
        } else {
            // Copy initial contents from difat.
            System.arraycopy(document.header.difat, 0, sectors, 0, document.header.difat.length);
            int nextDifatSector = document.header.nextDifatSector;
            int off = document.header.difat.length;
            while (off < sectors.length) {
                int tableOff = document.sectorOffset(nextDifatSector);
                document.buffer.position(tableOff);
                // With 512-byte sectors this gives 127 entries plus one link int.
                int entriesPerSector = (document.sectorSize() / 4) - 1;
                // If the remaining entries fit in this sector, the link int is never read and the
                // outer loop ends.
                if (entriesPerSector >= sectors.length - off) {
                    while (off < sectors.length) {
                        sectors[off++] = document.buffer.getInt();
                    }
                } else {
                    int end = off + entriesPerSector;
                    while (off < end) {
                        sectors[off++] = document.buffer.getInt();
                    }
                    nextDifatSector = document.buffer.getInt();
                }
            }
        }
    }

}
