package unnamed;

import de.torrino.ac.database.Solid;
import de.torrino.ac.io.dwg.DwgReader;

class SolidReader extends EntityReader<Solid> {

	@Override
	public Solid createObject(final DwgReader reader) {
		return new Solid(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "SOLID";
	}

	@Override
	public Integer getTypeCode() {
		return 0x1f;
	}

	@Override
	public String getClassName() {
		return "AcDbTrace";
	}
}
