/*
 * Reads the fields shared by all dimension entities from a DwgReader in stream order. These are
 * optional style flags, direction and text placement, elevation, reference flags, text and angles,
 * optional text layout values, the insertion point, and then the dimension style and block
 * references. Subclasses give the style kind, whose DXF name getDxfName returns.
 */
package unnamed;

import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.DimensionBase.DimensionReferenceFlag;
import de.torrino.ac.database.MTextEntity.Attachment;
import de.torrino.ac.database.SpacingSource.LineSpacingStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

abstract class DimensionReader<T extends DimensionBase<T>> extends EntityReaderBase<T> {
    protected abstract DimensionBase.DimensionType getStyleKind();

    @Override
    public String getDxfName() {
        return getStyleKind().getDxfName();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, T dim) {
        if (reader.hasBlockFlag()) {
            dim.setStyleFlags((short) reader.readRawChar());
        }
        dim.setUpwardDir(reader.readPoint3dRaw());
        dim.setTextCenterPoint(reader.readPoint2dAlt());
        dim.setElevation(reader.readDouble());
        Iterables flags = DimensionReferenceFlag.FLAG_SET;
        // Bit 0 clear adds UserDefinedTextPosition and bit 1 set adds SingleReference, so 2 gives
        // both flags and 1 gives neither.
        char flagBits = reader.readRawChar();
        if ((flagBits & 1) == 0) {
            flags = flags.with(DimensionReferenceFlag.UserDefinedTextPosition);
        }
        if ((flagBits & 2) != 0) {
            flags = flags.with(DimensionReferenceFlag.SingleReference);
        }
        dim.setReferenceFlags(flags);
        dim.setText(reader.readStringB());
        dim.setTextRotation(Angle.of(reader.readDouble()));
        dim.setHorizontal(Angle.of(reader.readDouble()));
        // The insertion scale has no field here; it is read only to keep the position.
        reader.readPoint3dRaw();
        dim.setRotation(Angle.of(reader.readDouble()));
        // Attachment and spacing fall back to TopLeft and AtLeast; the three display bits also
        // need the object count flag.
        if (reader.hasEmbeddedHeaderFlag()) {
            dim.setAttachment(Attachment.fromCode(reader.readRawShort(), Attachment.TopLeft));
            dim.setSpacing(LineSpacingStyle.fromCode(reader.readRawShort(), LineSpacingStyle.AtLeast));
            dim.setLineSpacingFactor(reader.readDouble());
            dim.setActualMeasureValue(reader.readDouble());
            if (reader.hasObjectCount()) {
                dim.setHasBackground(reader.readBit());
                dim.setHasFrame(reader.readBit());
                dim.setHasLeader(reader.readBit());
            }
        }
        // The 2D point is mapped through the transform the dimension holds at this point, or
        // through identity when it has none.
        dim.setInsertPoint(dim.getTransformOrIdentity().transform(reader.readPoint2dAlt()));
        long handle = dim.getHandle().getValue();
        // The style is resolved by callback; a referenced object that is not a DimStyle only logs
        // a warning and leaves the style as it was.
        reader.resolveReference(handle, object -> {
            DimStyle dimStyle = object.getObject(DimStyle.class);
            if (dimStyle == null) {
                reader.warnUnhandled(object, "DIMSTYLE");
            } else {
                dim.setStyle(dimStyle);
            }
        });
        ObjectReaders.readBlockHandle(handle, reader, dim::setBlock);
    }

    @Override
    public String getClassName() {
        return "DIMENSION";
    }
}
