/*
 * Reads a field object: its code and suffix, references to child fields and other objects, a
 * format string, four state enums, evaluator data, a result value, cached text and a keyed map of
 * custom values. References are resolved through callbacks keyed by the field's handle. Values are
 * parsed by TableReader.readTableValue.
 */
package unnamed;

import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.Field;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class FieldReader extends DxfObjectReaderBase<Field> {
	@Override
	protected Field createObject(DwgReader reader) {
		return new Field(reader.getDocument());
	}

	@Override
	protected void readFields(DwgReader reader, ReadContext context, Field object) {
		long current = object.getHandle().getValue();
		object.setFieldCode(reader.readStringB());
		object.setFieldCodeSuffix(reader.readStringB());
		int c = reader.readInt();
		for (int i = 0; i < c; i++) {
			reader.resolveReference(current, d -> {
				Field fld = d.getObject(Field.class);
				if (fld == null) Debug.error("Not a FIELD: %0", d.toString());
				object.getChildFields().add(fld);
			});
		}
		c = reader.readInt();
		for (int i = 0; i < c; i++) {
			reader.resolveReference(current, d -> object.getObjectRefs().add(d.getObject(de.torrino.ac.db.DbObject.class)));
		}
		// The format string is part of the stream only when the reader has no object count.
		if (!reader.hasObjectCount()) object.setFormatString(reader.readStringB());
		object.setUpdateMode(Field.UpdateMode.fromCode(reader.readInt()));
		object.setFilingFlag(Field.FilingFlag.fromCode(reader.readInt()));
		object.setFieldState(Field.FieldState.fromCode(reader.readInt()));
		object.setEvalStatus(Field.EvalStatus.fromCode(reader.readInt()));
		object.setEvaluatorFlags(reader.readInt());
		object.setEvaluatorName(reader.readStringB());
		object.setResultValue(TableReader.readTableValue(reader, current));
		object.setCachedText(reader.readStringB());
		// An int is read and discarded here, which keeps the stream positioned at the custom data
		// count.
		reader.readInt();
		c = reader.readInt();
		for (int i = 0; i < c; i++) {
			// Each custom entry is a string key followed by a table value, in the same format as
			// the result value.
			String key = reader.readStringB();
			DataValue value = TableReader.readTableValue(reader, current);
			object.getCustomData().put(key, value);
		}
	}

	@Override
	public String getClassName() {
		return "AcDbField";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getDxfName() {
		return "FIELD";
	}
}
