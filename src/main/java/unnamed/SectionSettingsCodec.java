/*
 * Reads section settings: a flag word, then a count of type entries, each with a handle list, an
 * owner reference, a name and a count of geometry entries. Geometry entries carry display values,
 * and their layer and line type are stored by name and resolved later through addPostReadTask
 * against the document.
 */
package unnamed;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.SectionSettings;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class SectionSettingsCodec extends DxfObjectReaderBase<SectionSettings> {
    @Override
    public String getDxfName() {
        return "SECTION_SETTINGS";
    }

    @Override
    public String getClassName() {
        return "AcDbSectionSettings";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected SectionSettings createObject(DwgReader reader) {
        return new SectionSettings(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, SectionSettings object) {
        final long objHandle = object.getObject().getValue();
        object.setFlags(reader.readInt());
        final int numTypes = reader.readInt();
        for (int i = 0 ; i < numTypes ; i++) {
            // Each type entry is created on the object first and then filled, so it exists even if
            // its later fields are empty.
            final SectionSettings.TypeSettings sectionType = object.addTypeSettings();
            sectionType.setSequence(reader.readInt());
            sectionType.setCount(reader.readInt());

            // handle list
            final int numHandles = reader.readInt();
            for (int j = 0 ; j < numHandles; j++) {
                // Each listed handle, and then the owner, go straight to the type entry's
                // addHandle and setOwnerHandle without any type check.
                reader.resolveReference(objHandle, sectionType::addHandle);
            }
            reader.resolveReference(objHandle, sectionType::setOwnerHandle);

            // group settings
            sectionType.setName(reader.readStringB());
            final int numGeoSettings = reader.readInt();
            for (int j = 0; j < numGeoSettings; j++) {
                final SectionSettings.GeometrySettings geoSettings = sectionType.addGeometrySettings();
                geoSettings.setSequence(reader.readInt());
                geoSettings.setCount(reader.readInt());
                geoSettings.setIndex(reader.readInt());
                // The color is read with readTextStringA and reduced to its short index.
                geoSettings.setColorNumber(reader.readTextStringA().getShortIndex());
                final String layerName = reader.readStringB();
                // An empty name means no layer and queues no task; otherwise the name lookup runs
                // in the deferred task, which logs rather than fails when no layer matches.
                if (!layerName.isEmpty()) {
                    reader.addPostReadTask(() -> {
                        final DbRecord layer = reader.getDocument().getLayer(layerName);
                        if (layer != null) {
                            geoSettings.setLayer(layer);
                        } else {
                            Debug.debug("Cannot resolve layer %0", layerName);
                        }
                    });
                }
                final String lineTypeName = reader.readStringB();
                // Line types follow the same pattern: they are looked up with findLineType and
                // stored as a TextStyle.
                if (!lineTypeName.isEmpty()) {
                    reader.addPostReadTask(() -> {
                        final TextStyle lineType = reader.getDocument().findLineType(lineTypeName);
                        if (lineType != null) {
                            geoSettings.setLineType(lineType);
                        } else {
                            Debug.debug("Cannot resolve linetype %0", lineTypeName);
                        }
                    });
                }
                geoSettings.setScale(reader.readDouble());
                geoSettings.setLabel(reader.readStringB());
                // The line weight is read as an int and narrowed to short, so only its low 16 bits
                // are kept.
                geoSettings.setLineWeight((short) reader.readInt());
                geoSettings.setPlotFlags(reader.readRawShort());
                geoSettings.setExtraFlags(reader.readRawShort());
                geoSettings.setPriority(reader.readRawShort());
                geoSettings.setPlotStyleName(reader.readStringB());
                // The hatch angle is kept as an angle rather than as a raw double.
                geoSettings.setHatchAngle(Angle.of(reader.readDouble()));
                geoSettings.setOffsetX(reader.readDouble());
                geoSettings.setOffsetY(reader.readDouble());
            }
        }
    }
}
