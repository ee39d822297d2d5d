/*
 * Reads the end-of-sequence marker entity, which carries no body data beyond the common entity
 * fields.
 */
package unnamed;

import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.io.dwg.DwgReader;

class SeqEndReader extends EntityReaderBase<SeqEnd> {

	@Override
	public SeqEnd createObject(final DwgReader reader) {
		return new SeqEnd(reader.getDocument());
	}

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final SeqEnd seqEnd) {
		// nothing to read
	}

	@Override
	public String getDxfName() {
		return "SEQEND";
	}

	@Override
	public Integer getTypeCode() {
		// The literal 06 is octal and equals 6.
		return 06;
	}

	@Override
	public String getClassName() {
		return "AcDbEntity";
	}
}
