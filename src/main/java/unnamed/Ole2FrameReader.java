/*
 * Supplies object creation, the class and DXF names and type code 74 for Ole2Frame objects; their
 * data is read by the binary data base reader.
 */
package unnamed;

import de.torrino.ac.database.Ole2Frame;
import de.torrino.ac.io.dwg.DwgReader;

class Ole2FrameReader extends AbstractBinaryDataReader<Ole2Frame> {
	@Override
	public Ole2Frame createObject(DwgReader reader) {
		return reader.newOle2Frame();
	}

	@Override
	public String getClassName() {
		return "AcDbOle2Frame";
	}

	@Override
	public Integer getTypeCode() {
		return 74;
	}

	@Override
	public String getDxfName() {
		return "OLE2FRAME";
	}
}
