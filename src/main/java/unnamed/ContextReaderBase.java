/*
 * Base reader for object context data: the object-level hook forwards to readContextFields with
 * the object's own context, which first reads the class version and a flag bit. readContextFields
 * is protected so subclasses can extend it after these two common fields.
 */
package unnamed;

import de.torrino.ac.database.ContextDataObject;
import de.torrino.ac.db.DbObject;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.db.context.ObjectContextData;

/** Eine Reader für Object Context Daten */
abstract class ContextReaderBase<T extends ContextDataObject<T, C>, C extends ObjectContextData<C>> extends DxfObjectReaderBase<T> {
	@Override
	protected void readFields(DwgReader reader, ReadContext context, T object) {
		// The object itself is passed as the owner of its own context data.
		readContextFields(reader, context, object, object.getContext());
	}

	/** Liest die Felder der Contextdaten */
	protected void readContextFields(DwgReader reader, ReadContext context,
			DbObject<?> owner, C contextData) {
		contextData.setClassVersion(reader.readRawShort());
		contextData.setFlag290(reader.readBit());
	}
}
