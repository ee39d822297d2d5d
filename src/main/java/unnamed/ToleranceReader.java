/*
 * Builds a Tolerance on the reader's drawing and fills it from the stream. Optional extra values
 * are read and discarded first, then position, direction, normal and text are read, and the
 * dimension style is set from a resolved handle.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader class for tolerances.
 */
class ToleranceReader extends EntityReaderBase<de.torrino.ac.database.Tolerance> {
    @Override
    public de.torrino.ac.database.Tolerance createObject(DwgReader reader) {
        return new de.torrino.ac.database.Tolerance(reader.getDrawing());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, de.torrino.ac.database.Tolerance entity) {
        // A count and two doubles come before the position when extra data is present. They must
        // still be read so that the position is read from the right place.
        if (reader.hasExtraData()) {
            // unused values
            reader.readCount();
            reader.readDouble();
            reader.readDouble();
        }

        entity.setPosition(reader.readPoint3D());
        entity.setDirection(reader.readPoint2D());
        entity.setNormal(reader.readPoint2D());
        entity.setText(reader.readString());
        // The callback receives the resolved reference. A target that is not a DimStyle is
        // reported as the wrong type, and the entity's style is left unset.
        reader.resolveHandle(entity.getHandle().getValue(), ref -> {
            de.torrino.ac.database.DimStyle dimStyle = ref.getObject(de.torrino.ac.database.DimStyle.class);
            if (dimStyle == null) {
                reader.reportWrongType(ref, "DIMSTYLE");
                return;
            }
            entity.setDimStyle(dimStyle);
        });
    }

    @Override
    public String getDxfName() {
        return "TOLERANCE";
    }

    @Override
    public Integer getTypeCode() {
        return 46;
    }

    @Override
    public String getClassName() {
        return "AcDbTolerance";
    }
}
