package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

public class CompoundDocument {
    final ByteBuffer buffer;
    final CfbHeader header;
    final SectorTable miniStreams;
    final IntTable fat;
    private final CfbDirectory directory;
    private final ByteBuffer miniBuffer;
    private final IntTable miniFat;

    public CompoundDocument(final ByteBuffer buffer) throws IOException {
        this.buffer = buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
        this.header = new CfbHeader(this.buffer);
        miniStreams = new SectorTable(this);
        this.fat = new IntTable(this, false);
        directory = new CfbDirectory(this);
        miniBuffer = ByteBuffer.wrap(readFatStream(directory.root.entry.startSector, directory.root.entry.size)).order(ByteOrder.LITTLE_ENDIAN);
        miniFat = new IntTable(this, true);
    }

    public int sectorOffset(final int sector) {
        return sectorSize() + (sector * sectorSize());
    }

    public int sectorSize() {
        return 1 << this.header.sectorShift;
    }

    public int miniSectorSize() {
        return 1 << this.header.miniSectorShift;
    }

    void seekSector(final int sector) {
        buffer.position(sectorOffset(sector));
    }

    byte[] readEntryData(final CfbDirectory.DirectoryNode entryNode) {
        return readStreamData(entryNode.entry);
    }

    byte[] readStreamData(final CfbDirectory.DirectoryEntry entry) {
        if (entry.type != CfbDirectory.EntryType.Stream) {
            return null;
        }
        return readStream(entry.startSector, entry.size);
    }

    byte[] readStream(int startSector, final int size) {
        final byte[] datum = new byte[checkStreamSize(size)];
        if (size >= header.miniStreamCutoff) {
            readSectors(datum, fat, buffer, startSector, sectorSize(), sectorSize());
        } else {
            readSectors(datum, miniFat, miniBuffer, startSector, miniSectorSize(), 0);
        }
        return datum;
    }

    byte[] readFatStream(int startSector, final int size) {
        final byte[] datum = new byte[checkStreamSize(size)];
        readSectors(datum, fat, buffer, startSector, sectorSize(), sectorSize());
        return datum;
    }

    private int checkStreamSize(final int size) {
        if (size < 0 || size > buffer.limit()) {
            throw new IllegalArgumentException("Invalid stream size: " + size);
        }
        return size;
    }

    private static void readSectors(final byte[] datum, final IntTable fat, final ByteBuffer buffer, int startSector, final int sectorSize, final int offset) {
        for (int offs = 0; offs < datum.length; ) {
            final int toRead = datum.length - offs;
            final long position = (long) startSector * sectorSize + offset;
            if (startSector < 0 || position + Math.min(toRead, sectorSize) > buffer.limit()) {
                throw new IllegalArgumentException("Invalid sector: " + startSector);
            }
            buffer.position((int) position);
            if (toRead > sectorSize) {
                buffer.get(datum, offs, sectorSize);
                offs += sectorSize;
                if (startSector >= fat.values.length) {
                    throw new IllegalArgumentException("Invalid sector: " + startSector);
                }
                startSector = fat.values[startSector];
            } else {
                buffer.get(datum, offs, toRead);
                offs += toRead;
            }
        }
    }

    public List<String> getEntryNames() {
        return directory.getPaths();
    }

    public CfbDirectory.DirectoryEntry findEntry(final String name) {
        final CfbDirectory.DirectoryNode nodes = directory.findNode(name);
        if (nodes == null) {
            return null;
        }
        return nodes.entry;
    }

    public byte[] readEntry(String name) {
        if (!name.startsWith("/")) {
            name = '/' + name;
        }
        final CfbDirectory.DirectoryNode node = directory.findNode(name);
        if (node == null) {
            return null;
        }
        return readEntryData(node);
    }

    public SummaryInformation getSummaryInformation() throws IOException {
        return new SummaryInformation(this);
    }

    public byte[] getContents() {
        return readEntry("/CONTENTS");
    }

    public CompObjHeader getCompObj() throws IOException {
        final byte[] data = readEntry("/\u0001CompObj");
        if (data == null) {
            return null;
        }
        final ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new CompObjHeader(buf);
    }

    public DocumentEntry[] getEntries() throws IOException {
        final List<String> names = Lists.filter(getEntryNames(), DocumentEntry.NAME_FILTER);
        Collections.sort(names);

        final DocumentEntry[] result = new DocumentEntry[names.size()];
        int index = 0;
        for (final String docName : names) {
            result[index++] = new DocumentEntry(this, docName.substring(1));
        }
        return result;
    }

    public Ole10Native getOle10Native() throws IOException {
        final byte[] data = readEntry("/\u0001Ole10Native");
        if (data == null) {
            return null;
        }
        final ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new Ole10Native(buf);
    }
}
