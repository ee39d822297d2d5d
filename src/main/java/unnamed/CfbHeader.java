package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The 512-byte header of a compound file (CFB): sector sizes, where the directory, FAT and mini FAT
 * start, and the first 109 entries of the DIFAT.
 */
class CfbHeader {
    private static final long SIGNATURE = 0xE11AB1A1E011CFD0L;

    final int sectorShift;
    final int miniSectorShift;
    final int fatSectorCount;
    final int firstDirectorySector;
    final int miniStreamCutoff;
    final int miniFatStart;
    final int miniFatSectorCount;
    final int nextDifatSector;
    final int[] difat = new int[109];

    /**
     * Reads the header from the start of the little-endian buffer.
     *
     * @throws IOException if the buffer is too short or does not start with the CFB signature
     */
    CfbHeader(ByteBuffer buffer) throws IOException {
        // The length check must come before any read: the last DIFAT entry sits at 76 + 4 * 108 =
        // 508 and ends at byte 512. The absolute getters leave the buffer position unchanged.
        if (buffer.limit() < 512 || buffer.getLong(0) != SIGNATURE) {
            throw new IOException("Not a compound file!");
        }
        sectorShift = buffer.getShort(30);
        miniSectorShift = buffer.getShort(32);
        // A sector shift of 7..16 allows sectors of 128 to 65536 bytes. A mini sector is never
        // larger than a sector.
        if (sectorShift < 7 || sectorShift > 16 || miniSectorShift < 0 || miniSectorShift > sectorShift) {
            throw new IOException("Invalid sector shift " + sectorShift + "/" + miniSectorShift + "!");
        }
        fatSectorCount = buffer.getInt(44);
        firstDirectorySector = buffer.getInt(48);
        miniStreamCutoff = buffer.getInt(56);
        miniFatStart = buffer.getInt(60);
        miniFatSectorCount = buffer.getInt(64);
        nextDifatSector = buffer.getInt(68);
        for (int i = 0; i < difat.length; i++) {
            difat[i] = buffer.getInt(76 + 4 * i);
        }
    }
}
