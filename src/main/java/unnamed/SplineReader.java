package unnamed;

import de.torrino.ac.database.Spline;
import de.torrino.ac.io.dwg.DwgReader;

class SplineReader extends SplineReaderBase<Spline> {

	@Override
	public Spline createObject(final DwgReader reader) {
		return new Spline(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "SPLINE";
	}

	@Override
	public Integer getTypeCode() {
		return 36;
	}

	@Override
	public String getClassName() {
		return "AcDbSpline";
	}
}
