/*
 * Concrete SPLINE reader: it supplies the Spline2 object and type code 36, while all body parsing
 * is inherited from SplineReaderBase.
 */
package unnamed;

import de.torrino.ac.database.Spline2;
import de.torrino.ac.io.dwg.DwgReader;

class SplineReader extends SplineReaderBase<Spline2> {

	@Override
	public Spline2 createObject(final DwgReader reader) {
		return new Spline2(reader.getDocument());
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
