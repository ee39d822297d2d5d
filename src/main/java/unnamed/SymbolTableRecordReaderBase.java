/*
 * Common reader for symbol table records. It reads the shared object data into a chained writer,
 * then reads the record name and creates the concrete record from the handle and name.
 * Cross-reference state flags follow, in a layout that depends on whether the reader is in xref
 * mode. The subclass body comes next, and the record's owned handle is last.
 */
package unnamed;

import de.torrino.ac.database.FlaggedObject;
import de.torrino.ac.database.XRefState;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.EOFException;

@SuppressWarnings("rawtypes")
abstract class SymbolTableRecordReaderBase<T extends FlaggedObject> implements ObjectTypeReader {

	protected abstract T createRecord(final DwgReader reader, long handle, String name);

	protected abstract void readRecordBody(final DwgReader reader, T record);

	@Override
	public void read(final DwgReader reader, final ObjectEntry collector) throws EOFException {
		// The handle is taken from the writer after the common data is read, so the record can be
		// created only after that call.
		var sink = new ChainedStreamWriter(reader);
		ObjectReaders.readEntityData(reader, sink, collector);
		var name = reader.readText();
		// The name must be read before the record exists because createRecord needs it.
		var record = createRecord(reader, sink.getHandle(), name);
		collector.setOwnerObject(record);
		// From here on, data written to the sink goes to this record.
		sink.pushContext(record);
		// In xref mode a single bit short carries the state, and only bit 0x100 is checked,
		// marking the record xref dependent.
		if (reader.isXRefMode()) {
			int flag = reader.readBitShort();
			if ((flag & 0x100) != 0) {
				record.addFlag(XRefState.XRefDependent);
			}
		}
		else {
			if (reader.readBit()) {
				record.addFlag(XRefState.Referenced);
			}
			// The stored value is offset by one: raw 0 gives -1 and no flag, while raw 1 gives 0
			// and sets XRefResolved.
			int xRefResolvedFlag = reader.readBitShort() - 1;
			if (xRefResolvedFlag >= 0) {
				record.addFlag(XRefState.XRefResolved);
			}
			if (reader.readBit()) {
				record.addFlag(XRefState.XRefDependent);
			}
		}
		// The subclass body runs after the flags and before the owned handle, so subclasses must
		// read exactly their own fields.
		readRecordBody(reader, record);
		reader.readOwnedHandle(record.getHandle());
	}
	
	@Override
	public WritePriority getPriority() {
		return WritePriority.Highest;
	}
}
