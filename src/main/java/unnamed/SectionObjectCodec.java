/*
 * Reads a section entity: type, slice count, name, vertical direction, heights, indicator
 * transparency and color, then two vertex lists and a reference to its SectionSettings.
 * readVertices rejects a negative count with an IOException, which ends the read of this entity.
 */
package unnamed;

import de.torrino.ac.database.SectionObject;
import de.torrino.ac.database.SectionSettings;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Codec to read {@link SectionObject} entries.
 */
class SectionObjectCodec extends EntityReaderBase<SectionObject> {
    @Override
    public SectionObject createObject(DwgReader reader) {
        return new SectionObject(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext readContext, SectionObject object) throws IOException {
        object.setType(SectionObject.SectionType.fromCode(reader.readInt(), object.getType()));
        object.setSliceCount(reader.readInt());
        object.setName(reader.readStringB());
        object.setVerticalDirection(reader.readPoint3dRaw());
        object.setTopHeight(reader.readDouble());
        object.setBottomHeight(reader.readDouble());
        object.setIndicatorTransparency(reader.readRawShort());
        object.setIndicatorColor(reader.readTextStringA());

        // The main vertices come before the back-line vertices in the stream, and both lists share
        // the same count-prefixed layout.
        object.setVertices(readVertices(reader));
        object.setBackLineVertices(readVertices(reader));

        // A resolved object that is not a SectionSettings is only warned about, leaving the
        // settings unset.
        reader.resolveReference(object.getObject().getValue(), dbObject -> {
            final SectionSettings settings = dbObject.getObject(SectionSettings.class);
            if (settings == null) {
                reader.warnUnhandled(dbObject, "SECTION_SETTINGS");
            } else {
                object.setSettings(settings);
            }
        });
    }

    private static Countable<Point3> readVertices(DwgReader reader) throws IOException {
        // Zero returns Countable.empty() early, while a negative count throws; for example, -3
        // gives the message "Too many vertices for an internal array: -3".
        final int numVertices = reader.readInt();   // numVertices
        if (numVertices == 0) {
            return Countable.empty();
        }
        if (numVertices < 0) {
            throw new IOException(String.format("Too many vertices for an internal array: %d", numVertices));
        }
        final List<Point3> vectors = new ArrayList<>();
        for (int i = 0 ; i < numVertices ; i++) {
            vectors.add(reader.readPoint3dDouble());
        }
        return Countable.fromCollection(vectors);
    }

    @Override
    public String getDxfName() {
        return "SECTIONOBJECT";
    }

    @Override
    public String getClassName() {
        return "AcDbSection";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
