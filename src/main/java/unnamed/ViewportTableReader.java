/*
 * Reads one VPORT record into the viewport that requireVPort returns for its name. It reads view
 * size and geometry, status bits, optional render data, window corners, zoom, UCS icon, grid and
 * snap settings, and last, when the data flag is set, UCS values and references. Reads are
 * strictly sequential, so every call, including those whose value is dropped, must stay in stream
 * order.
 */
package unnamed;

import de.torrino.ac.database.ViewMode;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

/**
 * Reader for records of the {@code VPORT} symbol table.
 */
class ViewportTableReader extends SymbolTableRecordReaderBase<de.torrino.ac.database.ViewportEntity> {
    @Override
    protected de.torrino.ac.database.ViewportEntity createRecord(DwgReader reader, long handle, String name) {
        return reader.getDrawing().getTables().requireVPort(name);
    }

    @Override
    protected void readRecordBody(DwgReader reader, de.torrino.ac.database.ViewportEntity entity) {
        // The first double is kept in a local variable because the next one is divided by it.
        double screenHeight = reader.readDouble();
        entity.setViewHeight(screenHeight);
        // The second double is stored as a ratio to the height. Example: a height of 10 and a
        // value of 16 give an aspect ratio of 1.6. A height of 0 gives an infinite or NaN ratio
        // under double division.
        entity.setAspectRatio(reader.readDouble() / screenHeight);
        entity.setCenter(reader.readPoint2dAlt());
        entity.setViewTarget(reader.readPoint3D());
        entity.setViewDirection(reader.readPoint2D());
        entity.setTwistAngle(Angle.fromRadians(reader.readDouble()));
        // Lens length, front and back clip are the groups 42, 43 and 44 of the record.
        entity.setFrontClipDist(reader.readDouble());
        entity.setBackClipDist(reader.readDouble());
        // A third double after the clip distances is stored as twist, apart from the twist angle
        // read above.
        entity.setTwist(reader.readDouble());

        // The flags are collected here but stored only after the UCS-follows bit further down, so
        // setStatusFlags receives all five possible flags.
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

        if (reader.hasDataFlag()) {
            entity.setRenderMode(de.torrino.ac.database.ViewportLike.ViewportRenderMode.fromIndex(reader.readByte()));

            if (reader.hasExtraFlag()) {
                // unused values
                reader.readBit();
                reader.readByte();
                reader.readDouble();
                reader.readDouble();
                reader.skipBytes();
            }
        }

        // The window corners come after the optional render data, so that block must be read in
        // full before them.
        entity.setLowerLeft(reader.readPoint2dAlt());
        entity.setUpperRight(reader.readPoint2dAlt());
        if (reader.readBit()) // UCS follows?
            viewOptions = viewOptions.with(de.torrino.ac.database.ViewportLike.ViewportStatusFlag.UcsFollows);
        entity.setStatusFlags(viewOptions);
        entity.setCircleZoom(reader.readShort());
        reader.readBit(); // fast zoom

        // Two bits build entityFlags: the first sets 0x001 and the second 0x002. Example: bits 1,
        // 0 give 1, so the UCS icon is visible; bits 0, 1 give 2, and it is not.
        short entityFlags = 0;
        if (reader.readBit()) entityFlags |= 0x001;
        if (reader.readBit()) entityFlags |= 0x002;
        entity.setFlags(de.torrino.ac.database.ViewportFlags.fromBits(entityFlags));
        entity.setUcsIconVisible((entityFlags & 0x001) != 0);

        entity.setGridEnabled(reader.readBit());
        entity.setGridSpacing(reader.readPoint3dAlt());
        entity.setSnapEnabled(reader.readBit());
        // A set bit selects isometric snap and a clear bit standard snap, followed by a short that
        // is mapped to a Side.
        entity.setSnapStyle(reader.readBit() ? de.torrino.ac.database.SnapStyle.Isometric : de.torrino.ac.database.SnapStyle.Standard);
        entity.setSide(de.torrino.ac.database.Side.fromCode(reader.readShort()));
        entity.setSnapAngle(Angle.fromRadians(reader.readDouble()));
        entity.setSnapBase(reader.readPoint2dAlt());
        entity.setSnapSpacing(reader.readPoint3dAlt());

        final long handle = entity.getHandle().getValue();
        // In this section one leading bit is dropped before the UCS-per-viewport flag, and a
        // double is dropped before the ortho type.
        if (reader.hasDataFlag()) {
            reader.readBit(); // unused
            entity.setUcsPerViewport(reader.readBit());
            entity.setUcsOrigin(reader.readPoint3D());
            entity.setUcsXAxis(reader.readPoint2D());
            entity.setUcsYAxis(reader.readPoint2D());

            reader.readDouble(); // unused
            entity.setOrthoType(de.torrino.ac.database.UcsRecord.OrthoType.fromCode(reader.readShort()));

            // References are taken in stream order: one here, three more under the extra flag
            // after two ignored shorts, then the two UCS references that are resolved.
            reader.queueReference(handle); // external reference block
            if (reader.hasExtraFlag()) {
                // unused values and references
                reader.readShort();
                reader.readShort();

                reader.queueReference(handle);
                reader.queueReference(handle);
                reader.queueReference(handle);
            }

            // The first resolved reference becomes the viewport's UCS and the second its base UCS.
            // A target that is not a UCS is reported as the wrong type and leaves that value
            // unset.
            reader.resolveHandle(handle, ref -> {
                de.torrino.ac.database.UcsRecord ucs = ref.getObject(de.torrino.ac.database.UcsRecord.class);
                if (ucs == null) {
                    reader.reportWrongType(ref, "UCS");
                    return;
                }
                entity.setUcs(ucs);
            });
            reader.resolveHandle(handle, ref -> {
                de.torrino.ac.database.UcsRecord ucs = ref.getObject(de.torrino.ac.database.UcsRecord.class);
                if (ucs == null) {
                    reader.reportWrongType(ref, "UCS");
                    return;
                }
                entity.setBaseUcs(ucs);
            });
        }
    }

    @Override
    public String getDxfName() {
        return "VPORT";
    }

    @Override
    public Integer getTypeCode() {
        return 65;
    }

    @Override
    public String getClassName() {
        return "AcDbViewportTableRecord";
    }
}
