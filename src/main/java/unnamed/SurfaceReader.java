/*
 * Reads a generic SURFACE entity, with the ACIS data and U/V densities handled by
 * SurfaceReaderBase.
 */
package unnamed;

import de.torrino.ac.database.SurfaceEntity;
import de.torrino.ac.io.dwg.DwgReader;

class SurfaceReader extends SurfaceReaderBase<SurfaceEntity> {

	@Override
	public SurfaceEntity createObject(final DwgReader reader) {
		return new SurfaceEntity(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "SURFACE";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbSurface";
	}
}
