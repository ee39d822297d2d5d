/*
 * Reads a view-style object in this stream order: its mode, name and enabled bit, followed by a
 * description and a sort index only from document version V2018_2023 on.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.ModelDocViewStyle;
import de.torrino.ac.io.dwg.DwgReader;

abstract class EntityFieldsReader<T extends ModelDocViewStyle> extends DxfObjectReaderBase<T> {
	@Override
	protected void readFields(DwgReader reader, ReadContext context, T object) {
		object.setMode(reader.readRawShort());
		object.rename(reader.readStringB());
		object.setEnabled(reader.readBit());
		if (reader.getVersion().isAtLeast(DocumentVersion.V2018_2023)) {
			object.setDescription(reader.readStringB());
			object.setSortIndex(reader.readInt());
		}
	}
}
