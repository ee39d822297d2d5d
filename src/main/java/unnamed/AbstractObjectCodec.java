package unnamed;

import de.torrino.ac.database.Grips;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Base decoder for evaluation expression objects
 */
abstract class AbstractObjectCodec<T extends Grips<T>> extends DxfObjectReaderBase<T> {
    /**
     * Reads the common evaluation expression fields
     * @param t the object to write the data to
     * @param dd a context for deferred resolution
     * @param reader the reader to read the data from
     * @throws IOException error reading the data
     */
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, T t) throws IOException {
        // Fields are read in fixed stream order. Each read consumes the next field, so moving a
        // call misreads everything after it.
        t.setUnknownDwgInt(reader.readInt());
        t.setMajorVersion(reader.readInt());
        t.setMinorVersion(reader.readInt());
        // The evaluated value is stored under an empty name.
        t.setEvalGraph(new Grips.NamedValue("", readValue(reader)));
        t.setNodeIndex(reader.readInt());
    }

    @Override
    public String getClassName() {
        return "AcDbEvalExpr";
    }

    protected static Grips.Variant readValue(DwgReader reader) throws IOException {
        short code = reader.readRawShort();
        // -9999 marks an absent value. Nothing more is read after this code.
        if (code == -9999) {
            // no value
            return Grips.Variant.NULL;
        }
        final Grips.ValueType valueType = Grips.ValueType.fromCode(code);
        // A code with no known type stops the read, because the size of the value that follows
        // cannot be known.
        if (valueType == null) {
            throw new IOException("Unsupported value type in dynamic block evaluation: " + code + "!");
        }
        switch (valueType) {
            case Point3D:
                return Grips.TypedVariant.ofPoint3D(reader.readPoint3dDouble());
            case Int16:
                return Grips.TypedVariant.ofInt16(reader.readRawShort());
            case Int32:
                return Grips.TypedVariant.ofInt32(reader.readInt());
            case UInt32:
                // UInt32 is read through the same signed readInt as Int32; only the variant type
                // tells them apart.
                return Grips.TypedVariant.ofUInt32(reader.readInt());
            case Float:
                return Grips.TypedVariant.ofReal(reader.readDouble());
            case Text:
                return Grips.TypedVariant.parseOneLine(reader.readStringB());
            default:
                throw new IOException("Unsupported standard value type in dynamic block evaluation: " + valueType + "!");
        }
    }

    @Override
    public Integer getTypeCode() {
        // No fixed type code.
        return null;
    }

    /**
     * Reads a node reference
     * @param reader the reader
     * @return the node reference
     */
    public static Grips.GripIndex readNode(DwgReader reader) {
        // A node reference is a group number followed by a control string, in that order.
        int group = reader.readInt();
        String controlString = reader.readStringB();
        return new Grips.GripIndex(group, controlString);
    }

}
