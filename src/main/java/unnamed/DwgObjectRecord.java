/*
 * Holds the positions and sizes of one object record and serves them as a ReadContext. The
 * constructor fixes the handle, owner, start and end references, bit size and bit offset. If the
 * reader has the block flag, readHeader gets the resolved target and length from the reader;
 * otherwise setResolved and setOffset supply them. getTarget fails until resolved is set, so it
 * must come after readHeader or setResolved.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;

/**
 * A minimal data capsule for reading and referencing object records.
 */
public class DwgObjectRecord implements ReadContext {
    public final short handle;
    public final BitPosition owner;
    public final BitPosition startRef;
    public final BitPosition endRef;
    /**
     * Stays null until readHeader or setResolved sets it.
     */
    public       BitPosition resolved;
    public final long bitSize;
    public final int  bitOffset;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean  flag;
    private CopyTarget<?> ownerObject;
    private long length;
    private long offset;

    DwgObjectRecord( short handle, BitPosition owner,
                     BitPosition startRef, BitPosition endRef,
                     long bitSize, int  bitOffset) {
        this.handle     = handle;
        this.owner      = owner;
        this.startRef   = startRef;
        this.endRef     = endRef;
        this.bitSize    = bitSize;
        this.bitOffset  = bitOffset;
    }


    /**
     * Returns the start reference advanced by {@code bitSize} bytes, aligned to a byte boundary.
     * @return position
     */
    public BitPosition getDataEnd() {
        // bitSize counts bytes here, so times 8 gives bits: bitSize 3 moves 24 bits past startRef
        // before aligning.
        return startRef.addBits(bitSize * 8).alignToByte();
    }

    /**
     * Returns the end of the object's data, see {@link #getDataEnd()}.
     */
    @Override
    public BitPosition getEndPosition() {
        return getDataEnd();
    }

    /**
     * Reads object header.
     */
    public void readHeader(DwgReader reader) throws EOFException {
        if (reader.hasBlockFlag()) {
            // The end lies bitSize*8 minus bitOffset bits past the start; for example, bitSize 4
            // with bitOffset 5 gives 32 - 5 = 27 bits.
            BitPosition endPosition = startRef.addBits((bitSize << 3) - bitOffset);
            // The span from start to end in raw bits, narrowed to int, is passed to
            // readObjectHeader as the header length.
            int i = (int) (endPosition.getRawBits() - startRef.getRawBits());

            OrderedPair targetInfo = reader.readObjectHeader(this.startRef, i);
            resolved = (BitPosition) targetInfo.first;
            length   = (long) targetInfo.second;
            // Stores the same span as i, kept as a long.
            this.offset = endPosition.getRawBits() - startRef.getRawBits();

            reader.readObjectAt(endPosition, bitOffset);
        }
    }

    void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public CopyTarget<?> getOwnerObject() {
        return ownerObject;
    }

    public void setOwnerObject(CopyTarget<?> owner) {
        ownerObject = owner;
    }

    /**
     * Returns the start reference advanced by {@code bitSize} bytes.
     * @return position
     */
    public BitPosition getDataStart() {
        // Unlike getDataEnd, this adds bitSize as bytes and does no alignment.
        return startRef.addBytes(bitSize);
    }

    void setOffset(long offset) {
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    void setResolved(BitPosition start) {
        resolved = start;
    }

    @Override
    public BitPosition getTarget() {
        // Throws InternalError if neither readHeader under the block flag nor setResolved has set
        // the position yet.
        if (resolved == null) {
            throw new InternalError("Called too early!");
        }
        return resolved;
    }

    @Override
    public long getLength() {
        return length;
    }
}
