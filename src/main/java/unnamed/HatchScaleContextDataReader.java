/*
 * Registers the hatch scale context data type: it creates the object and supplies the class and
 * DXF names, with no fixed type code. All field reading is inherited from the hatch context base
 * reader.
 */
package unnamed;

import de.torrino.ac.database.HatchScaleContextDataClass;
import de.torrino.ac.db.context.HatchContext;
import de.torrino.ac.io.dwg.DwgReader;

class HatchScaleContextDataReader extends AbstractHatchContextReader<HatchScaleContextDataClass, HatchContext> {
	@Override
	public String getClassName() {
		return "AcDbHatchScaleContextData";
	}

	@Override
	public String getDxfName() {
		return "ACDB_HATCHSCALECONTEXTDATA_CLASS";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	protected HatchScaleContextDataClass createObject(DwgReader reader) {
		return new HatchScaleContextDataClass(reader.getDocument());
	}
}
