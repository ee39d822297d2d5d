/*
 * Reads an MText entity's body in stream order: geometry, sizes, attachment, direction, text and
 * text style, followed by optional line spacing, background fill and column data. Which optional
 * blocks appear depends on the reader's object-count, embedded-header, section and large-handle
 * flags, and each flag gates a nested part of the stream.
 */
package unnamed;

import de.torrino.ac.database.MTextBackgroundFill;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.LineSpacing;
import de.torrino.ac.database.TextStyled;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

class MTextReader extends EntityReaderBase<MTextEntity>
{
    @Override
    public String getDxfName() {
        return "MTEXT";
    }

    @Override
    public Integer getTypeCode() {
        return 0x2c;
    }

    @Override
    public String getClassName() {
        return "AcDbMText";
    }

    @Override
    public MTextEntity createObject(DwgReader reader) {
        return new MTextEntity(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, MTextEntity mtext) {
        readBody(reader, context, mtext.getObject().getValue(), mtext);
    }

    /**
     * Takes the handle as a separate argument, so callers can read MText fields under a handle
     * other than the entity's own.
     */
    protected void readBody(DwgReader reader, ReadContext context, long handle, MTextEntity mtext) {
        mtext.setInsertionPoint(reader.readPoint3dDouble());
        mtext.setUpwardDir(reader.readPoint3dRaw());
        mtext.setXAxisDirection(reader.readPoint3dRaw());
        mtext.setReferenceRectangleWidth(reader.readDouble());
        // Without the object-count flag, the reference height is not in the stream and is left
        // unset.
        if (reader.hasObjectCount())
            mtext.setReferenceRectangleHeight(reader.readDouble());
        mtext.setNominalHeight(reader.readDouble());
        // TopLeft and ByStyle are given as the defaults for codes that the enums do not map.
        mtext.setAttachment(MTextEntity.Attachment.fromCode(reader.readRawShort(), MTextEntity.Attachment.TopLeft));
        mtext.setDrawingDirection(MTextEntity.DrawingDirection.fromCode(reader.readRawShort(), MTextEntity.DrawingDirection.ByStyle));
        mtext.setVerticalTextSize(reader.readDouble());
        mtext.setHorizontalTextSize(reader.readDouble());
        mtext.setText(reader.readStringB());
        // The cast exposes the entity as TextStyled for the shared text-style handle reader.
        ObjectReaders.readTextStyleHandle(reader, handle, (TextStyled) mtext);
        if (reader.hasEmbeddedHeaderFlag()) {
            mtext.setLineSpacing(LineSpacing.Kind.fromCode(reader.readRawShort(), LineSpacing.Kind.AtLeast));
            mtext.setLineSpacingFactor(reader.readDouble());
            // The bit must still be consumed to keep the stream aligned.
            reader.readBit();   // not used
            if (reader.hasSectionFlag()) {
                // Read background fill.
                MTextEntity.MTextBackgroundFill background = mtext.getBackground();
                // The whole mask is stored, but only the UsesColor bit decides whether scale,
                // color and transparency follow.
                Iterables<MTextBackgroundFill> flagMask = MTextBackgroundFill.fromMask(reader.readInt());
                background.setFillSetting(flagMask);
                if (flagMask.contains(MTextBackgroundFill.UsesColor)) {
                    background.setFillBoxScale(reader.readDouble());
                    // Color first, then transparency. Both are present only when the fill uses a
                    // color; the fill keeps no transparency, so that value is only stepped over.
                    background.setBackgroundColor(reader.readTextStringA());
                    reader.readInt();
                }
                // Because of short-circuiting, the presence bit is not read at all when the reader
                // has no large handles.
                if (reader.hasLargeHandle() && reader.readBit()) {
                    // Columns, behind the context header: class version, "default" flag, application
                    reader.readBitShort();
                    reader.readBit();
                    // Skips the application reference against this entity's handle before the
                    // column context fields are read.
                    reader.skipHandle(handle);
                    MTextContextReader.readBody(reader, mtext.getColumnContext().getDelegate());
                }
            }
        }
    }
}
