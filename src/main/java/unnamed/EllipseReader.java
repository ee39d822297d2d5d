/*
 * Reads an ellipse entity: a center point, two direction vectors, an aspect ratio, and start and
 * end angles, in that order.
 */
package unnamed;

import de.torrino.ac.database.Ellipse;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link Ellipse} reader for DWG.
 */
class EllipseReader extends EntityReaderBase<Ellipse> {
    /** {@inheritDoc} */
    @Override
    public Ellipse createObject(DwgReader reader) {
        return new Ellipse(reader.getDocument());
    }

    /** {@inheritDoc} */
    @Override
    public void readBody(DwgReader reader, ReadContext context, Ellipse object) {
        object.setCenter(reader.readPoint3dDouble());
        // The two direction vectors use readPoint3dRaw, while the center uses readPoint3dDouble.
        // Mixing these up would misalign every later field.
        object.setAxisDir(reader.readPoint3dRaw());
        object.setUpwardDir(reader.readPoint3dRaw());
        object.setAspectRatio(reader.readDouble());
        // Both angles are read as radians and wrapped with Angle.fromRadians, start angle first.
        object.setStartAngle(Angle.fromRadians(reader.readDouble()));
        object.setEndAngle(Angle.fromRadians(reader.readDouble()));
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "ELLIPSE";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return 35;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbEllipse";
    }
}
