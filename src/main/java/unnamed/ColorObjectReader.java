/*
 * Reads a DBCOLOR object from a DWG stream into a DbColor that the reader creates. The section
 * flag chooses the layout. When it is set, the record holds a packed RGB value, a shortcut color
 * and two strings. When it is clear, the record holds a single index.
 */
package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

/**
 * {@link DbColor} reader for DWG.
 */
class ColorObjectReader extends DxfObjectReaderBase<DbColor> {

    /** {@inheritDoc} */
    @Override
    protected DbColor createObject(DwgReader reader) {
        return reader.newColor();
    }

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext context, DbColor dbColor) {
        reader.printLine("// Position: " + reader.getStreamPosition());
        // With the section flag set, the record holds two ints and then 8 bits that no setter
        // takes. Those bits must still be read so that the name and book name start at the right
        // position.
        if (reader.hasSectionFlag()) {
            final int rgbColor = reader.readInt();
            final int shortcutColor = reader.readInt();
            reader.readBits(8);
            final String name = reader.readStringB();
            final String bookName = reader.readStringB();

            // An unmapped shortcut falls back to AciColor.DEFAULT_COLOR, and the packed RGB value
            // is then applied on top of it with withPacked.
            dbColor.setColor(AciColor.fromShortcutOr(shortcutColor, AciColor.DEFAULT_COLOR).withPacked(rgbColor));
            dbColor.rename(name);
            dbColor.setBookName(bookName);
        } else {
            final int index = DoubleUtil.toInt(reader.readRawShort());
            try {
                dbColor.setColor(AciColor.ofIndexAlt((short)index));
                dbColor.setColorIndex(index);
            } catch (IllegalArgumentException ex) {
                // If ofIndexAlt throws, setColor and setColorIndex do not run. The error is logged
                // and reading continues.
                Debug.error(ex);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "DBCOLOR";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbColor";
    }
}
