/*
 * Decodes a VIEWPORT entity from a DWG stream into a Viewport. readBody always reads the centre
 * point, width and height first. With the new string format the remaining state must already be
 * registered for the viewport's handle. Otherwise the view, snap, grid, frozen layer, status, UCS
 * and optional visual style and lighting fields are read inline, followed by handle references in
 * a fixed order. References are not set directly: each is passed to reader.resolveReference as a
 * callback keyed by the viewport's own handle.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LightingProperties;
import de.torrino.ac.database.UcsRecord;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportLike;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class ViewportCodec extends EntityReaderBase<Viewport> {
    @Override
    public Viewport createObject(final DwgReader reader) {
        return new Viewport(reader.getDocument());
    }

    @Override
    public void readBody(final DwgReader reader, final ReadContext c, final Viewport l) throws IOException {
        l.setCenterPoint(reader.readPoint3dDouble());
        l.setWidth(reader.readDouble());
        l.setHeight(reader.readDouble());

		// The viewport's own handle value keys every resolveReference and getHandleEntry call
		// below, tying each referenced object to this viewport.
		final long handle = l.getHandle().getValue();

        if (reader.hasNewStringFormat()) {
            // In this branch nothing after width and height is read from the body; if the reader
            // holds no registration for the handle, reading stops with an IOException.
            if (!reader.isRegistered(handle))
                throw new IOException("Initialization of VIEWPORT from its EED data failed!");
        } else {
            l.setViewTarget(reader.readPoint3dDouble());
            l.setViewDirection(reader.readPoint3dRaw());
            // Twist and snap angles are stored in the stream as plain doubles and wrapped with
            // Angle.fromValue.
            l.setViewTwistAngle(Angle.fromValue(reader.readDouble()));
            l.setViewHeight(reader.readDouble());
            l.setFocalLength(reader.readDouble());
            l.setFrontClipZ(reader.readDouble());
            l.setBackClipZ(reader.readDouble());
            l.setSnapAngle(Angle.fromValue(reader.readDouble()));
            l.setViewCenter(reader.readPoint2dAlt());
            l.setSnapBase(reader.readPoint2dAlt());
            l.setSnapSpacing(reader.readPoint3dAlt());
            l.setGridSpacing(reader.readPoint3dAlt());
            l.setCircleZoomPercent(reader.readRawShort());

            // The shadow map size sits here whenever hasObjectCount is true, but it is stored only
            // if hasSectionFlag also holds; otherwise the value is read and dropped, which keeps
            // the stream aligned. It stays 0 when absent.
            short shadowMapSize = 0;
            if (reader.hasObjectCount()) {
                shadowMapSize = reader.readRawShort();
            }

            // One handle reference follows per frozen layer, and a count of 0 or less reads none.
            // Each callback adds the resolved object if it is a DbRecord; otherwise it warns with
            // the expected type name and skips it.
            final int frozenCount = reader.readInt();
            for (int i = 0; i < frozenCount; i++) {
                reader.resolveReference(handle, dbObject -> {
                    final DbRecord v = dbObject.getObject(DbRecord.class);
                    if (v == null) {
                        reader.warnUnhandled(dbObject, "LAYER");
                        return;
                    }
                    l.addFrozenLayer(v);
                });
            }

            l.setStatusBits(ViewportLike.ViewportStatusFlag.fromValue(reader.readInt()));
            l.setPlotStyleSheet(reader.readStringB());
            l.setRenderMode(ViewportLike.ViewportRenderMode.fromIndex(reader.readRawChar()));
            l.setUcsAtOrigin(reader.readBit());
            l.setOwnUcs(reader.readBit());
            l.setUcsOrigin(reader.readPoint3dDouble());
            l.setUcsXAxis(reader.readPoint3dRaw());
            l.setUcsYAxis(reader.readPoint3dRaw());
            l.setUcsElevation(reader.readDouble());
            l.setOrthographicUcsType(UcsRecord.OrthoType.fromCode(reader.readRawShort()));

            if (reader.hasSectionFlag()) {
                l.setVisualStyle(Viewport.VisualStyle.fromIndex(reader.readRawShort()));
                if (reader.hasObjectCount()) {
                    LightingProperties shadowStyle = l.getExtension();
                    // Lighting settings go into the viewport's existing extension object, which
                    // the assert expects to be present at this point.
                    assert shadowStyle != null;
                    shadowStyle.setShadowMapSize(shadowMapSize);
                    shadowStyle.setCastsShadows(reader.readBit());
                    shadowStyle.setLightCount(LightingProperties.LightCount.fromIndex(reader.readRawChar()));
                    shadowStyle.setLightIntensity(reader.readDouble());
                    shadowStyle.setSecondaryIntensity(reader.readDouble());
                    shadowStyle.setShadowColor(new LightingProperties.ColorSetting(reader.readTextStringA()));
                }
            }

            // Handle entries are consumed in stream order, so the sequence from here on must stay
            // as it is: the clip boundary, then the V2000-only entry, named UCS, orthographic UCS,
            // and finally four more entries.
            reader.resolveReference(handle, l::setClippingBoundary);

            if (reader.getVersion().equals(DocumentVersion.V2000))
                reader.getHandleEntry(handle); // unused handle reference

            // Named UCS and orthographic UCS come from two consecutive handle entries with
            // identical type checks, so swapping these blocks would give each setter the other
            // record.
            reader.resolveReference(handle, dbObject -> {
                final UcsRecord c1 = dbObject.getObject(UcsRecord.class);
                if (c1 == null) {
                    reader.warnUnhandled(dbObject, "UCS");
                    return;
                }
                l.setNamedUcs(c1);
            });

            reader.resolveReference(handle, dbObject -> {
                final UcsRecord c1 = dbObject.getObject(UcsRecord.class);
                if (c1 == null) {
                    reader.warnUnhandled(dbObject, "UCS");
                    return;
                }
                l.setOrthographicUcs(c1);
            });

            // When hasObjectCount is true, four more handle entries are consumed without being
            // used, so the next read starts after them.
            if (reader.hasObjectCount()) {
				// unused handle references
				reader.getHandleEntry(handle);
				reader.getHandleEntry(handle);
				reader.getHandleEntry(handle);
				reader.getHandleEntry(handle);
            }
        }
    }

    @Override
    public String getClassName() {
        // Fixed identifying string for this codec's object type; the type code and DXF name below
        // are constants too.
        return "AcDbViewport";
    }

    @Override
    public Integer getTypeCode() {
        return 34;
    }

    @Override
    public String getDxfName() {
        return "VIEWPORT";
    }
}
