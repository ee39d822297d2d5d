/*
 * Reads an ARC entity with type code 17: the elevated-entity fields from the superclass, then
 * start and end angles, each read as a double and wrapped with Angle.of.
 */
package unnamed;

import de.torrino.ac.database.Arc;
import de.torrino.ac.io.dwg.DwgReader;

class ArcCodec extends AbstractElevatedEntityReader<Arc> {
    @Override
    public Arc createObject(DwgReader reader) {
        return new Arc(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "ARC";
    }

    @Override
    public Integer getTypeCode() {
        return 17;
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Arc arc) {
        // The base fields come first because the angles follow them in the stream.
        super.readBody(reader, context, arc);
        arc.setStartAngle(Angle.of(reader.readDouble()));
        arc.setEndAngle(Angle.of(reader.readDouble()));
    }

    @Override
    public String getDxfName() {
        return "AcDbArc";
    }
}
