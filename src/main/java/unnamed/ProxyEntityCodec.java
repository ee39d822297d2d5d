package unnamed;

import de.torrino.ac.database.AcProxyEntity;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.HandleReference;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Codec class for proxy entities.
 */
class ProxyEntityCodec extends EntityReaderBase<AcProxyEntity> {
    @Override
    public AcProxyEntity createObject(DwgReader reader) {
        return new AcProxyEntity(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader dwgReader, ReadContext objectDescriptor, AcProxyEntity proxy) {
        readProxyData(dwgReader, objectDescriptor, proxy.getData(), proxy.getHandle().getValue());
    }

    /**
     * Shared by proxy entities and proxy objects. Fields are read in stream order: class id, the
     * low and high values, a flag, the main data, optional extra data, then handle references.
     */
    static void readProxyData(DwgReader reader, ReadContext objectDescriptor, CopyTarget<?>.ProxyData data, long handle) {
        data.setClassId((short) reader.readInt());

        if (reader.hasLargeHandle()) {
            data.setLow((int) reader.readShort());
            data.setHigh(reader.readInt());
        } else {
            // both values packed into one int: low 16 bits, then high 16 bits
            int low = reader.readInt();
            data.setLow(low & 0xffff);
            data.setHigh(low >>> 16 & 0xffff);
        }
        data.setFlag(reader.readBit());
        // The main data spans from the current stream position up to the context's target
        // position. The bit count is the difference between the two.
        readBinaryChunk( reader,
                objectDescriptor.getTarget().getRawBits() - reader.getStreamPosition().getRawBits(),
                data::setData);

        if (reader.hasObjectCount()) {
            long len = objectDescriptor.getLength();
            // Extra data is read only for a positive length. A length of zero or less adds
            // nothing.
            if (len > 0) {
                readBinaryChunk(reader, len, data::setExtraData);
            }
        }

        // read handle references until the stream runs out
        try {
            // This loop ends only when getHandleEntry throws an IOException. References read
            // before that point are kept.
            while (true) {
                HandleReference h = reader.getHandleEntry(handle);
                data.addReference(h.getType(), h.getHandle());
            }
        } catch (Exception e) {
            // The reader reports the end of the data as an IOException thrown without declaring
            // it; any other failure is passed on.
            if (!(e instanceof IOException))
                throw e;
        }
    }

    /**
     * Read bits (as byte values)
     * @param reader   Reader
     * @param bitCount number of bits
     * @param action   receives the bit count and the bytes read
     */
    private static void readBinaryChunk(DwgReader reader, long bitCount, Action2<Long, byte[]> action) {
        // Rounds up to whole bytes, e.g. 13 bits need 2 bytes.
        long lens = (bitCount + 7) / 8;
        // If the count is too large, a warning is logged, nothing is read and the action is not
        // called.
        if (lens > Integer.MAX_VALUE) {
            Debug.warn("Too many bytes for binary data: %0", lens);
            return;
        }

        byte[] data = new byte[(int) lens];

        // For 13 bits, delta is 5. One full byte is read, then 5 bits are shifted left by 3 into
        // the top of the last byte, and its low 3 bits stay zero.
        int delta = (int) bitCount % 8;
        if (delta == 0) {
            reader.readBytesFully(data);
        }
        else {
            reader.readFully(data, 0, data.length - 1);
            int tail = reader.readBits(delta);
            data[data.length - 1] = (byte) (tail << (8-delta));
        }

        action.call(bitCount, data);
    }

    @Override
    public String getClassName() {
        return "AcDbProxyEntity";
    }

    @Override
    public Integer getTypeCode() {
        return 0x01F2;
    }

    @Override
    public String getDxfName() {
        return "ACAD_PROXY_ENTITY";
    }
}
