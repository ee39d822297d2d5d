package unnamed;

import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;

/**
 * An object of the objects section being read: where it starts, its type, where its data and its
 * handle references begin.
 */
public class ObjectEntry extends DwgObjectRecord {

    /** The object type code. */
    public final short typeCode;
    /** The position of the object's size field. */
    public final BitPosition startPosition;
    /** The position of the object data behind the type. */
    public final BitPosition dataStart;

    private final BitPosition objectStart;
    private final long size;
    private int handleSize;
    private BitPosition handlePosition;
    private boolean hasDictionary;

    /**
     * Creates a new entry.
     *
     * @param typeCode         the object type code
     * @param startPosition    the position of the object's size field
     * @param objectStart      the position of the object type, where the counted bytes begin
     * @param dataStart        the position behind the object type
     * @param size             the size of the object in bytes
     * @param handleStreamSize the size of the handle references in bits, 0 if not stored in front
     */
    public ObjectEntry(final short typeCode, final BitPosition startPosition, final BitPosition objectStart,
                       final BitPosition dataStart, final long size, final int handleStreamSize) {
        // The end passed up is objectStart plus size bytes, the same position getEndPosition
        // returns.
        super(typeCode, objectStart, startPosition, objectStart.addBytes(size), size, handleStreamSize);
        this.typeCode = typeCode;
        this.startPosition = startPosition;
        this.objectStart = objectStart;
        this.dataStart = dataStart;
        this.size = size;
        this.handleSize = handleStreamSize;
        // A handle stream size of 0 leaves handlePosition null until setHandlePosition is called.
        if (handleStreamSize > 0) {
            // The handle references fill the last handleStreamSize bits of the object. Example: 10
            // bytes from bit 0 with 24 handle bits puts them at bit 56.
            this.handlePosition = getEndPosition().addBits(-handleStreamSize);
        }
    }

    /** @return the position behind the last byte of the object */
    public BitPosition getEndPosition() {
        // Derived each time from objectStart and size, so changing the handle size or position
        // does not move the end.
        return objectStart.addBytes(size);
    }

    /**
     * Moves the reader to the object data behind the type, and its texts and handle references to
     * the string and handle streams of the object where the handle data position is known.
     *
     * @param reader the reader
     * @throws EOFException the data lie behind the stream
     */
    public void beginRead(final DwgReader reader) throws EOFException {
        reader.seekTo(dataStart);
        // handlePosition may still be null here, and is passed on as null.
        reader.beginObject(handlePosition, getEndPosition());
        // The data end is recorded only when the handle position was known before reading.
        if (handlePosition != null) {
            setResolved(reader.getDataEnd());
        }
    }

    /** @return the object read for this entry, or {@code null} */
    public AbstractDbObject<?> getObject() {
        final CopyTarget<?> owner = getOwnerObject();
        // A missing owner, or one that is not an AbstractDbObject, gives null.
        return owner instanceof AbstractDbObject ? (AbstractDbObject<?>) owner : null;
    }

    /** @param handleSize the size of the object data in bits, where the handle references begin */
    public void setHandleSize(final int handleSize) {
        // This does not move handlePosition; that must be set separately.
        this.handleSize = handleSize;
    }

    /** @return the size of the object data in bits */
    public int getHandleSize() {
        return handleSize;
    }

    /** @param handlePosition the position of the handle references */
    public void setHandlePosition(final BitPosition handlePosition) {
        this.handlePosition = handlePosition;
    }

    /** @return the position of the handle references, or {@code null} if not known yet */
    public BitPosition getHandlePosition() {
        return handlePosition;
    }

    /** @param hasDictionary whether the object has an extension dictionary */
    public void setHasDictionary(final boolean hasDictionary) {
        this.hasDictionary = hasDictionary;
    }

    /** @return whether the object has an extension dictionary */
    public boolean hasDictionary() {
        return hasDictionary;
    }
}
