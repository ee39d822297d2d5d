/*
 * Reads a line entity in one of two body layouts. In the new string format the start and end are
 * two full 3D points. Otherwise the coordinates come in pairs, each end value read relative to its
 * start value, and a leading bit can omit both z values. Thickness and the upward direction follow
 * in either layout.
 */
package unnamed;

import de.torrino.ac.database.Line;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings({"Duplicates", "WeakerAccess"})
class LineReader extends EntityReaderBase<Line> {
    @Override
    public Line createObject(DwgReader reader) {
        return new Line(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Line obj) {
        double x0;
        double y0;
        double z0;
        double x1;
        double y1;
        double z1;

        if (reader.hasNewStringFormat()) {
            obj.setStartPoint(reader.readPoint3dDouble());
            obj.setEndPoint(reader.readPoint3dDouble());
        } else {
            // When this bit is set, no z values are stored and both points lie at z = 0.
            boolean zIsZero = reader.readBit();
            x0 = reader.readRawDouble();
            // readScaledDouble takes x0 as its reference, so the end coordinate depends on the
            // start coordinate just read.
            x1 = reader.readScaledDouble(x0);
            y0 = reader.readRawDouble();
            y1 = reader.readScaledDouble(y0);
            if (zIsZero) {
                z0 = 0.0;
                z1 = 0.0;
            } else {
                z0 = reader.readRawDouble();
                z1 = reader.readScaledDouble(z0);
            }
            obj.setStartPoint(x0, y0, z0);
            obj.setEndPoint(x1, y1, z1);
        }
        obj.setThickness(reader.readBitDoubleAlt());
        obj.setUpwardDir(reader.readPoint2dAlt2());
    }

    @Override
    public String getDxfName() {
        return "LINE";
    }

    @Override
    public Integer getTypeCode() {
        return 19;
    }

    @Override
    public String getClassName() {
        return "AcDbLine";
    }
}
