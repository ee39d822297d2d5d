/*
 * Reads tolerance context data. Its specific fields are only an insertion point read as three
 * doubles and a raw x-axis direction. readToleranceData is static, so the same field sequence can
 * be read outside this reader. There is no fixed type code, so lookup relies on the class and DXF
 * names.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;

import de.torrino.ac.db.DbObject;
import de.torrino.ac.database.FcfObjectContextData;
import de.torrino.ac.db.context.ToleranceContext;
import de.torrino.ac.io.dwg.DwgReader;

class FcfContextDataReader extends ContextDataReader<FcfObjectContextData, ToleranceContext> {
	@Override
	protected void readFields(DwgReader reader, ReadContext context,
			CopyTarget<?> owner, ToleranceContext object) {
		readToleranceData(reader, object);
	}

	/** Liest die Toleranzfelder */
	static void readToleranceData(DwgReader reader, ToleranceContext object) {
		object.setInsertPoint(reader.readPoint3dDouble());
		object.setXAxisDirection(reader.readPoint3dRaw());
	}

	@Override
	public String getClassName() {
		return "AcDbFcfObjectContextData";
	}

	@Override
	public String getDxfName() {
		return "ACDB_FCFOBJECTCONTEXTDATA_CLASS";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	protected FcfObjectContextData createObject(DwgReader reader) {
		return new FcfObjectContextData(reader.getDocument());
	}
}
