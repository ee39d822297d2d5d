/*
 * Reads one UCS record. createRecord returns the drawing's UCS of that name or adds one.
 * readRecordBody reads the origin and both axes, and only when the data flag is set does it also
 * read an elevation, two ignored shorts and two references.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

/**
 * Reader for records of the {@code UCS} table.
 */
class UcsTableReader extends SymbolTableRecordReaderBase<de.torrino.ac.database.UcsRecord> {
    @Override
    public String getDxfName() {
        return "UCS";
    }

    @Override
    public String getClassName() {
        return "AcDbUCSTableRecord";
    }

    @Override
    protected de.torrino.ac.database.UcsRecord createRecord(DwgReader reader, long handle, String name) {
        // Reusing an existing record keeps a repeated name from adding a second entry.
        de.torrino.ac.database.UcsRecord ucs = reader.getDrawing().getUcs(name);
        if (ucs == null) {
            ucs = reader.getDrawing().getTables().addUcs(name);
        }
        return ucs;
    }

    @Override
    protected void readRecordBody(DwgReader reader, de.torrino.ac.database.UcsRecord entity) {
        entity.setOrigin(reader.readPoint3D());
        entity.setXAxis(reader.readPoint2D());
        entity.setYAxis(reader.readPoint2D());

        // Without the data flag the record keeps only its origin and axes, and no references are
        // resolved.
        if (reader.hasDataFlag()) {
            entity.setElevation(reader.readDouble());
            // unused values
            reader.readShort();
            reader.readShort();

            // Both calls use the record's own handle. The first resolved reference becomes the
            // base UCS and the second the parent, so swapping the calls would swap the two.
            long handle = entity.getHandle().getValue();
            reader.resolveHandle(handle, ref -> {
                de.torrino.ac.database.UcsRecord target = ref.getObject(de.torrino.ac.database.UcsRecord.class);
                if (target == null) {
                    // A target that is not a UcsRecord only produces a warning, and the field
                    // stays unset.
                    Debug.warn("Not an UCS: %0!", ref.getOwner());
                    return;
                }
                entity.setBaseUcs(target);
            });

            reader.resolveHandle(handle, ref -> {
                de.torrino.ac.database.UcsRecord target = ref.getObject(de.torrino.ac.database.UcsRecord.class);
                if (target == null) {
                    Debug.warn("Not an UCS: %0!", ref.getOwner());
                    return;
                }
                entity.setParentUcs(target);
            });
        }
    }

    @Override
    public Integer getTypeCode() {
        return 63;
    }
}
