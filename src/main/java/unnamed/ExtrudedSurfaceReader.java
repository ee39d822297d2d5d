/*
 * Reads an extruded surface. After the inherited body fields come the extrusion vector, an entity
 * transform read by readMatrix4, and the surface data, which is read into the object's existing
 * surface data object. There is no fixed type code, so the reader is identified by its class and
 * DXF names.
 */
package unnamed;

import de.torrino.ac.database.ExtrudedSurface;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class ExtrudedSurfaceReader extends ParamBaseCodec<ExtrudedSurface> {
	@Override
	public void readBody(DwgReader reader, ReadContext context,
			ExtrudedSurface object) throws IOException {
		super.readBody(reader, context, object);
		object.setExtrusionVector(reader.readPoint3dRaw());
		object.setEntityTransform(readMatrix4(reader));
		readAcisData(reader, object.getSurfaceData(), context);
	}

	@Override
	public ExtrudedSurface createObject(DwgReader reader) {
		return new ExtrudedSurface(reader.getDocument());
	}

	@Override
	public String getClassName() {
		return "AcDbExtrudedSurface";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getDxfName() {
		return "EXTRUDEDSURFACE";
	}
}
