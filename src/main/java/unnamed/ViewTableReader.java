/*
 * Reads one VIEW table record. createRecord takes the drawing's view of that name, and
 * readRecordBody reads the view geometry and four bits that it turns into view mode flags. It then
 * reads the render mode, UCS values and references in sections guarded by hasDataFlag or
 * hasExtraFlag. All reads are sequential, so leaving out any read, including one whose value is
 * dropped, would shift every later value.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

/**
 * Reader for records of the {@code VIEW} symbol table.
 */
class ViewTableReader extends SymbolTableRecordReaderBase<de.torrino.ac.database.ViewRecord> {
    @Override
    protected de.torrino.ac.database.ViewRecord createRecord(DwgReader reader, long handle, String name) {
        // Unlike the style and UCS readers, this reader never adds a record; whatever getView
        // returns for the name is filled.
        return reader.getDrawing().getView(name);
    }

    @Override
    protected void readRecordBody(DwgReader reader, de.torrino.ac.database.ViewRecord entity) {
        entity.setHeight(reader.readDouble());
        entity.setWidth(reader.readDouble());
        entity.setCenterPoint(reader.readPoint2dAlt());
        entity.setTarget(reader.readPoint3D());
        entity.setViewDirection(reader.readPoint2D());
        // The twist is stored in radians and wrapped into an Angle.
        entity.setTwistAngle(Angle.fromRadians(reader.readDouble()));
        entity.setFocalLength(reader.readDouble());
        entity.setFrontClip(reader.readDouble());
        entity.setBackClip(reader.readDouble());

        // Starts from NONE, and each set bit adds one flag. Example: bits 1, 0, 1, 1 give
        // Perspective and BackClipping, while FrontClipNotAtEye is left out because the fourth bit
        // is 1.
        Iterables viewOptions = de.torrino.ac.database.ViewportLike.ViewportStatusFlag.NONE;

        if (reader.readBit()) // is perspective?
            viewOptions = viewOptions.with(de.torrino.ac.database.ViewportLike.ViewportStatusFlag.Perspective);
        if (reader.readBit()) // is front clip?
            viewOptions = viewOptions.with(de.torrino.ac.database.ViewportLike.ViewportStatusFlag.FrontClipping);
        if (reader.readBit()) // is back clip?
            viewOptions = viewOptions.with(de.torrino.ac.database.ViewportLike.ViewportStatusFlag.BackClipping);
        // This bit is inverted: a 0 adds FrontClipNotAtEye.
        if (!reader.readBit()) // not front clip at eye?
            viewOptions = viewOptions.with(de.torrino.ac.database.ViewportLike.ViewportStatusFlag.FrontClipNotAtEye);

        entity.setViewMode(viewOptions);
        long handle = entity.getHandle().getValue();
        if (reader.hasDataFlag()) {
            entity.setRenderMode(de.torrino.ac.database.ViewportLike.ViewportRenderMode.fromIndex(reader.readByte()));

            // The extra data after the render mode is a bit, a byte, two doubles and a byte block.
            // All of it is read and dropped so that the next bit is read from the right place.
            if (reader.hasExtraFlag()) {
                // unused values
                reader.readBit();
                reader.readByte();
                reader.readDouble();
                reader.readDouble();
                reader.skipBytes();
            }
        }

        // A set bit adds ViewTargetPaper as a record flag, which is kept apart from the view mode
        // set above.
        if (reader.readBit())
            entity.addFlag(de.torrino.ac.database.XRefState.ViewTargetPaper);
        // hasUcs stays false when the data flag is absent, so the UCS references below are
        // resolved only when this section says that a UCS is present.
        boolean hasUcs = false;

        if (reader.hasDataFlag()) {
            hasUcs = reader.readBit();
            if (hasUcs) {
                // A view that has its own UCS is also marked as perspective here.
                entity.setPerspective(true);
                entity.setUcsOrigin(reader.readPoint3D());
                entity.setUcsXAxis(reader.readPoint2D());
                entity.setUcsYAxis(reader.readPoint2D());
                entity.setLensLength(reader.readDouble());
                entity.setOrthographicType(de.torrino.ac.database.UcsRecord.OrthoType.fromCode(reader.readShort()));
            }
            if (reader.hasExtraFlag()) {
                entity.setCameraPlottable(reader.readBit());
            }
        }

        // References come after all the values: three queued ones under the extra flag, then the
        // base and current UCS when hasUcs is true, then one more queued one.
        if (reader.hasDataFlag()) {
            if (reader.hasExtraFlag()) {
                reader.queueReference(handle);
                reader.queueReference(handle);
                reader.queueReference(handle);
            }
            if (hasUcs) {
                // The first resolution sets the base UCS reference and the second the UCS
                // reference. A target that is not a UCS is reported and leaves that field unset.
                reader.resolveHandle(handle, ref -> {
                    de.torrino.ac.database.UcsRecord ucs = ref.getObject(de.torrino.ac.database.UcsRecord.class);
                    if (ucs == null) {
                        reader.reportWrongType(ref, "UCS");
                        return;
                    }
                    entity.setBaseUcsReference(ucs);
                });
                reader.resolveHandle(handle, ref -> {
                    de.torrino.ac.database.UcsRecord ucs = ref.getObject(de.torrino.ac.database.UcsRecord.class);
                    if (ucs == null) {
                        reader.reportWrongType(ref, "UCS");
                        return;
                    }
                    entity.setUcsReference(ucs);
                });
            }
            if (reader.hasExtraFlag())
                reader.queueReference(handle);
        }
    }

    @Override
    public String getDxfName() {
        return "VIEW";
    }

    @Override
    public Integer getTypeCode() {
        return 61;
    }

    @Override
    public String getClassName() {
        return "AcDbViewTableRecord";
    }
}
