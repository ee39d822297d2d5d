/*
 * Reads a table content object by delegating the whole body to TableReader, passing the content's
 * DXF handler and handle value.
 */
package unnamed;

import de.torrino.ac.database.TableContent;
import de.torrino.ac.io.dwg.DwgReader;

class TableContentReader extends DxfObjectReaderBase<TableContent> {

	@Override
	public String getDxfName() {
		return "TABLECONTENT";
	}

	@Override
	public String getClassName() {
		return "AcDbTableContent";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	protected TableContent createObject(final DwgReader reader) {
		return new TableContent(reader.getDocument());
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final TableContent content) {
		TableReader.readTableContents(reader, content.getDxfHandler(), content.getHandle().getValue());
	}
}
