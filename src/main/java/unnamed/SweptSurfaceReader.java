package unnamed;

import de.torrino.ac.database.SweptSurface;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class SweptSurfaceReader extends AcisReaderBase<SweptSurface> {

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final SweptSurface surface) throws IOException {
		super.readBody(reader, context, surface);
		surface.setFirstMatrix(readMatrix4(reader));
		surface.setSecondMatrix(readMatrix4(reader));
		
		readAcisData(reader, surface.getProfile(), context);
		readAcisData(reader, surface.getPath(), context);
	}

	@Override
	public SweptSurface newObject(final DwgReader reader) {
		return new SweptSurface(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "SWEPTSURFACE";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getObjectName() {
		return "AcDbSweptSurface";
	}
}
