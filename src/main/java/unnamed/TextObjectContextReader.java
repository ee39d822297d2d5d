/*
 * Reads the context data of a text object by delegating to readContextData. That method is static
 * and accepts any TextContext, so other readers can reuse the same four-field sequence.
 * getTypeCode returns null, so no numeric code is given.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.TextProperties;
import de.torrino.ac.database.TextObjectContextData;
import de.torrino.ac.db.context.DefaultTextContext;
import de.torrino.ac.db.context.TextContext;
import de.torrino.ac.io.dwg.DwgReader;

class TextObjectContextReader extends ContextDataReader<TextObjectContextData, DefaultTextContext> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> parent, DefaultTextContext contextData) {
        readContextData(reader, contextData);
    }

    /**
     * Field order is horizontal alignment, rotation, position, alignment point; callers rely on this
     * fixed layout.
     */
    static void readContextData(DwgReader reader, TextContext<?> contextData) {
        contextData.setHAdjust(TextProperties.TextHorizontalAlignment.fromIndex(reader.readShort()));
        // The rotation is read as a plain double and wrapped by Angle.of.
        contextData.setRotation(Angle.of(reader.readDouble()));
        // Position and alignment point are read as plane points, so no Z value is consumed for
        // either of them.
        contextData.setPosition(reader.readPlanePoint());
        contextData.setAdjustPoint(reader.readPlanePoint());
    }

    @Override
    public String getDxfName() {
        return "ACDB_TEXTOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbTextObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected TextObjectContextData createObject(DwgReader reader) {
        return new TextObjectContextData(reader.getDrawing());
    }
}
