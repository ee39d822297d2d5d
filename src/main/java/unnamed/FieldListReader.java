/*
 * Reads a list of fields: a reference count, one bit that is read and discarded, and then that
 * many references.
 */
package unnamed;

import de.torrino.ac.database.Field;
import de.torrino.ac.database.FieldList;
import de.torrino.ac.io.dwg.DwgReader;

public class FieldListReader extends DxfObjectReaderBase<FieldList> {
	@Override
	protected FieldList createObject(DwgReader reader) {
		return new FieldList(reader.getDocument());
	}

	@Override
	protected void readFields(DwgReader reader, ReadContext context, FieldList object) {
		long current = object.getHandle().getValue();
		int c = reader.readInt();
		reader.readBit();
		for (int i = 0; i < c; i++) {
			// Each reference is resolved through a callback keyed by this list's handle. Entries
			// that do not resolve to a Field are reported as unhandled and left out, so the list
			// can end up shorter than the count.
			reader.resolveReference(current, d -> {
				Field fld = d.getObject(Field.class);
				if (fld == null) {
					reader.warnUnhandled(d, "FIELD");
				} else {
					object.getFields().add(fld);
				}
			});
		}
	}

	@Override
	public String getClassName() {
		return "AcDbFieldList";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getDxfName() {
		return "FIELDLIST";
	}
}
