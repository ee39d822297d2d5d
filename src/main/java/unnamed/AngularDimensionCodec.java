/*
 * Reads an angular dimension entity. It creates the entity on the reader's database and lets the
 * base dimension reader fill the shared fields, then reads its own points. It reports type code 24
 * and the Angular style kind.
 */
package unnamed;

import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.LineAngularDimension;
import de.torrino.ac.io.dwg.DwgReader;

class AngularDimensionCodec extends DimensionReader<LineAngularDimension> {

    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Angular;
    }

    @Override
    public LineAngularDimension createObject(DwgReader r) {
        return new LineAngularDimension(r.getDatabase());
    }

    @Override
    public void readBody(DwgReader r, ReadContext context, LineAngularDimension dim) {
        super.readBody(r, context, dim);
        // Field order must match the stream: the plane point, then the first, second, dimension
        // and text points.
        dim.setAngle(r.readPlanePoint());
        dim.setFirstPoint(r.readPoint());
        dim.setSecondPoint(r.readPoint());
        dim.setDimPoint(r.readPoint());
        dim.setTextPoint(r.readPoint());
    }

    @Override
    public Integer getTypeCode() {
        return 24;
    }
}
