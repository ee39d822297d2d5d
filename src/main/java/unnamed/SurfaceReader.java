package unnamed;

import de.torrino.ac.database.Surface;
import de.torrino.ac.io.dwg.DwgReader;

class SurfaceReader extends SurfaceReaderBase<Surface> {

	@Override
	public Surface createObject(final DwgReader reader) {
		return new Surface(reader.getDocument());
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
