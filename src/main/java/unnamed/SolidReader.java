/*
 * Reads a SOLID entity using only the generic body handling of EntityReader, with no extra fields
 * of its own.
 */
package unnamed;

import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.io.dwg.DwgReader;

class SolidReader extends EntityReader<SolidEntity> {

	@Override
	public SolidEntity createObject(final DwgReader reader) {
		return new SolidEntity(reader.getDocument());
	}

	@Override
	public String getDxfName() {
		return "SOLID";
	}

	@Override
	public Integer getTypeCode() {
		// Hex 0x1f is type code 31.
		return 0x1f;
	}

	@Override
	public String getClassName() {
		return "AcDbTrace";
	}
}
