/*
 * Base for reading symbol table objects. It creates the concrete table, makes it the collector's
 * owner, reads the shared object data into it through an adapter, and then walks the entry
 * handles. Subclasses supply only the table factory.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SymbolTableRecordBase;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;

@SuppressWarnings("rawtypes")
abstract class SymbolTableReaderBase<E extends SymbolTableRecordBase, T extends SymbolTables.Table<E>> implements ObjectTypeReader {

	protected abstract T createTable(final Drawing document);

	@Override
	public void read(final DwgReader reader, final ObjectEntry collector) throws EOFException {
		var table = createTable(reader.getDocument());
		// The owner is set before the common data is read so that data is attributed to this
		// table.
		collector.setOwnerObject(table);
		ObjectReaders.readEntityData(reader, new StreamWriterAdapter(reader, table), collector);
		readEntries(reader, table);
	}

	protected void readEntries(final DwgReader reader, final T table) {
		// A count of zero or below reads no entry handles; each entry handle is read relative to
		// the table's handle.
		short count = reader.readBitShort();
		Handle handle = table.getHandle();
		for (int i = 0; i < count; i++) {
			reader.readEntryHandle(handle.getValue());
		}
		// The owned handle is read after all entries, matching the stream order.
		reader.readOwnedHandle(table.getHandle());
	}
	
	@Override
	public WritePriority getPriority() {
		return WritePriority.Highest;
	}

	@Override
	public String getClassName() {
		return "AcDbSymbolTable";
	}
}
