/*
 * Reads radial dimension object-context data: the base context fields first, then the center
 * point. getTypeCode returns null, so the codec has only its class and DXF names and no fixed type
 * code.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.RadialDimensionObjectContext;
import de.torrino.ac.db.context.RadialDimensionContext;
import de.torrino.ac.io.dwg.DwgReader;

class RadialDimensionContextCodec extends ObjectContextReader<RadialDimensionObjectContext, RadialDimensionContext> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> owner, RadialDimensionContext target) {
        // The base fields come first in the sequential stream, so super must run before the center
        // is read.
        super.readFields(reader, context, owner, target);
        target.setCenter(reader.readPoint3dDouble());
    }

    @Override
    public String getClassName() {
        return "AcDbRadialDimensionObjectContextData";
    }

    @Override
    public String getDxfName() {
        return "ACDB_RADIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected RadialDimensionObjectContext createObject(DwgReader reader) {
        return new RadialDimensionObjectContext(reader.getDocument());
    }
}
