/*
 * Reads a layout object: first its plot settings, then name, tab order, flags, limits, UCS
 * placement and extents, and finally a run of references resolved against the layout's handle. The
 * callbacks fill the plot view name, block record, viewport, and named and base UCS. Several reads
 * depend on the section and object-count flags, so those checks must match the stream.
 */
package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.LookupOption;
import de.torrino.ac.database.UcsRecord;
import de.torrino.ac.database.ViewRecord;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportEntity;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

class LayoutCodec extends DxfObjectReaderBase<Layout> {

    @Override
    protected Layout createObject(DwgReader reader) {
        return reader.newLayout();
    }

    @Override
    protected void readFields(final DwgReader reader, ReadContext readContext, Layout object) {
        // Plot settings come before the layout's own fields and go into the layout's settings
        // object, which is where the plot view name is later stored.
        PlotSettingsReader.readPlotSettingsData(reader, object.getSettings(), object);
        object.rename(reader.readStringB());
        object.setTabOrder(reader.readRawShort());
        object.setFlags(Layout.LayoutFlags.fromValue(reader.readRawShort()));
        object.setInsertionBase(reader.readPoint3dDouble());
        object.setMinLimits(reader.readPoint2dAlt());
        object.setMaxLimits(reader.readPoint2dAlt());
        object.setUcsOrigin(reader.readPoint3dDouble());
        object.setUcsXAxis(reader.readPoint3dRaw());
        object.setUcsYAxis(reader.readPoint3dRaw());
        object.setElevation(reader.readDouble());
        object.setUcsOrthoType(UcsRecord.OrthoType.fromCode(reader.readRawShort()));
        object.setMinExtent(reader.readPoint3dDouble());
        object.setMaxExtent(reader.readPoint3dDouble());
        final long objHandle = object.getObject().getValue();
        // The plot view reference is present only with the section flag; a resolved ViewRecord
        // contributes only its name.
        if (reader.hasSectionFlag()) {
            reader.resolveReference(objHandle, dbObject -> {
                final ViewRecord viewRecord = dbObject.getObject(ViewRecord.class);
                if (viewRecord == null) {
                    reader.warnUnhandled(dbObject, "VIEW");
                    return;
                }
                object.getSettings().setPlotViewName(viewRecord.getName());
            });
            if (reader.hasObjectCount()) {
                // With the object-count flag one more handle entry follows; it is read but its
                // result is not kept.
                reader.getHandleEntry(objHandle);
            }
        }
        reader.resolveReference(objHandle, dbObject -> {
            @SuppressWarnings("rawtypes")
            final BlockTableRecord record = dbObject.getObject(BlockTableRecord.class);
            if (record == null) {
                reader.warnUnhandled(dbObject, "BLOCK_RECORD");
                return;
            }
            object.setBlockRecord(record);
        });
        // The viewport is tried first as a Viewport with AllowFailure and then as a
        // ViewportEntity; a warning is issued only when both fail, and each kind of match goes to
        // its own setter.
        reader.resolveReference(objHandle, dbObject -> {
            final Viewport viewport = dbObject.getObject(Viewport.class, Iterables.of(LookupOption.AllowFailure));
            if (viewport == null) {
                final ViewportEntity vpEntity = dbObject.getObject(ViewportEntity.class);
                if (vpEntity != null) {
                    object.setViewportFromBlock(vpEntity);
                    return;
                }
                reader.warnUnhandled(dbObject, "VIEWPORT/VPORT");
                return;
            }
            object.setViewportFromLayout(viewport);
        });
        // Two UCS references follow in a fixed order: the first becomes the named UCS and the
        // second the base UCS, so swapping these callbacks would swap the two.
        reader.resolveReference(objHandle, dbObject -> {
            final UcsRecord viewport = dbObject.getObject(UcsRecord.class);
            if (viewport == null) {
                reader.warnUnhandled(dbObject, "UCS");
                return;
            }
            object.setNamedUcs(viewport);
        });
        reader.resolveReference(objHandle, dbObject -> {
            final UcsRecord viewport = dbObject.getObject(UcsRecord.class);
            if (viewport == null) {
                reader.warnUnhandled(dbObject, "UCS");
                return;
            }
            object.setBaseUcs(viewport);
        });
        // Under the section flag, a count-prefixed list of view handles ends the object; each
        // entry is read and not kept.
        if (reader.hasSectionFlag()) {
            final int viewCount = reader.readInt();
            for (int i = 0; i < viewCount; i++) {
                reader.getHandleEntry(objHandle);
            }
        }
    }

    @Override
    public String getDxfName() {
        return "LAYOUT";
    }

    @Override
    public Integer getTypeCode() {
        return 82;
    }

    @Override
    public String getClassName() {
        return "AcDbLayout";
    }
}
