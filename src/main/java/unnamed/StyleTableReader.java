/*
 * Reads one text style record. createRecord returns the drawing's style of that name, or adds one
 * to the tables, and readRecordBody then fills it from the stream in a fixed order.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader for text styles in the {@code STYLE} table.
 */
class StyleTableReader extends SymbolTableRecordReaderBase<de.torrino.ac.database.TextStyleRecord> {
    @Override
    public String getDxfName() {
        return "STYLE";
    }

    @Override
    public Integer getTypeCode() {
        return 53;
    }

    @Override
    public String getClassName() {
        return "AcDbTextStyleTableRecord";
    }

    @Override
    protected de.torrino.ac.database.TextStyleRecord createRecord(DwgReader reader, long handle, String name) {
        de.torrino.ac.database.TextStyleRecord style = reader.getDrawing().getTextStyle(name);
        // Looking the name up first means that a second record with the same name updates the
        // existing style instead of adding another.
        if (style == null) {
            style = reader.getDrawing().getTables().addStyle(name);
        }
        return style;
    }

    @Override
    protected void readRecordBody(DwgReader reader, de.torrino.ac.database.TextStyleRecord entity) {
        // Each flag is set only when its bit is 1. A 0 bit leaves the current value, which can
        // matter when an existing style is reused.
        if (reader.readBit())
            entity.setShape(true);
        if (reader.readBit())
            entity.setVertical(true);

        // Height, width factor and slant angle are three doubles read back to back, so their order
        // must match the stream.
        entity.setHeight(reader.readDouble());
        entity.setWidthFactor(reader.readDouble());
        entity.setSlantAngle(reader.readDouble());
        entity.setDirection(de.torrino.ac.database.TextProperties.TextDirection.fromFlags(reader.readByte()));

        // The last height comes after the direction byte and before the two font name strings.
        entity.setLastHeight(reader.readDouble());
        entity.setFontName(reader.readString());
        entity.setBigFontName(reader.readString());
    }
}
