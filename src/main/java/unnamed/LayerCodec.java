/*
 * Reads layer table records. The record is looked up by name in the document; then its state bits,
 * color and references are read. State is collected in one flag set that is written back once, and
 * plot style, material and line type are resolved through callbacks against the record's handle.
 * Which fields are present depends on reader flags.
 */
package unnamed;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.DxfObject;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.XRefState;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

/**
 * Class to read layers.
 */
class LayerCodec extends SymbolTableRecordReaderBase<DbRecord> {
    @Override
    public String getDxfName() {
        return "LAYER";
    }

    @Override
    public Integer getTypeCode() {
        return 51;
    }

    @Override
    public String getClassName() {
        return "AcDbLayerTableRecord";
    }

    @Override
    protected DbRecord createRecord(DwgReader reader, long objectPosition, String name) {
        return reader.getDocument().lookupLayer(name);
    }

    @Override
    protected void readRecordBody(DwgReader reader, DbRecord object) {
        Iterables xrefFlags = object.getFlags();
        // New-format streams hold four separate bits; older ones pack the same state plus the line
        // weight into one short.
        if (reader.hasNewStringFormat()) {
            if (reader.readBit())   // IS_FROZEN_0
                xrefFlags = xrefFlags.add(XRefState.LayerFrozen);
            // In this branch frozen, auto-frozen and locked are only added and never cleared, so
            // flags already on the record stay set.
            object.setVisible(!reader.readBit());   // ON (bit inverted)

            final boolean bit3 = reader.readBit();
            if (bit3) {
                xrefFlags = xrefFlags.add(XRefState.LayerAutoFrozen);
            }
            if (reader.readBit())   // IS_LOCKED
                xrefFlags = xrefFlags.add(XRefState.LayerLocked);
        } else {
            short v = reader.readRawShort();
            // Bits 5 to 9 hold the line weight: for v = 0x0062, (0x62 >>> 5) & 0x1f = 3, which
            // LineWeights.toStandard then maps. That same v has bit 1 set, so the layer is read as
            // not visible.
            object.setLineWeight(LineWeights.toStandard((short)((v >>> 5) & 0x001f)));
            // Unlike the new-format branch, each flag here is explicitly set or cleared from its
            // bit in the short.
            xrefFlags = xrefFlags.set(XRefState.LayerFrozen, (v & 0x0001) != 0)
                    .set(XRefState.LayerAutoFrozen, (v & 0x0004) != 0)
                    .set(XRefState.LayerLocked, (v & 0x0008) != 0)
                    .set(XRefState.LayerPlotting, (v & 0x0010) != 0);
            object.setVisible((v & 2) == 0);
        }
        // add and set return the updated set into the local variable, so it is written back once
        // after either branch.
        object.setFlags(xrefFlags);
        object.setColor(reader.readTextStringA());
        // The visibility just read becomes the layer's initial one, as after reading from DXF.
        object.restoreVisibility();
        final long objHandle = object.getObject().getValue();
        reader.getHandleEntry(objHandle);
        // Plot style is read only with the embedded-header flag, and material only when the
        // object-count flag is also set; a resolved object of the wrong type is warned about and
        // left unset.
        if (reader.hasEmbeddedHeaderFlag()) {
            reader.resolveReference(objHandle, dbObject -> {
                final DxfObject dxfObject = dbObject.getObject(DxfObject.class);
                if (dxfObject == null) {
                    reader.warnUnhandled(dbObject, "PLOTSTYLE");
                    return;
                }
                object.setPlotStyle(dxfObject);
            });
            if (reader.hasObjectCount()) {
                reader.resolveReference(objHandle, dbObject -> {
                    final Material material = dbObject.getObject(Material.class);
                    if (material == null) {
                        reader.warnUnhandled(dbObject, "MATERIAL");
                        return;
                    }
                    object.setMaterial(material);
                });
            }
        }
        // The line type reference is resolved unconditionally and handed to lineTypeChanged as a
        // TextStyle; any other type only produces a warning.
        reader.resolveReference(objHandle, dbObject -> {
            final TextStyle dbId = dbObject.getObject(TextStyle.class);
            if (dbId == null) {
                reader.warnUnhandled(dbObject, "LTYPE");
                return;
            }
            object.lineTypeChanged(dbId);
        });
        if (reader.isExtended()) {
            // A trailing handle, the visual style, is consumed only from R2013.
            reader.getHandleEntry(objHandle);
        }
    }
}
