/*
 * Reads a sort-entities table object. The owning block record is linked through a deferred handle
 * callback, and then a list of sort handles is read from the data stream. Each sort handle is
 * paired with an entity handle resolved later from the handle references. The pairs are stored
 * both in the reader's global sort map and in the table's own sort keys.
 */
package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.SortentsTable;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.SortEntry;
import de.torrino.util.debug.Debug;

class SortEntsTableReader extends DxfObjectReaderBase<SortentsTable> {

	@Override
	protected SortentsTable createObject(final DwgReader reader) {
		return reader.newSortEntsTable();
	}

	@Override
	protected void readFields(final DwgReader reader, final ReadContext context, final SortentsTable table) {
		long handle = table.getHandle().getValue();
		
		// Attaches the table to its block record only when the resolved object is one; otherwise a
		// warning is logged and the table stays unattached.
		reader.resolveHandle(handle, h -> {
			BlockTableRecord r = h.getObject(BlockTableRecord.class);
			if (r == null) {
				Debug.warn("Not a BLOCK_RECORD: %0", h.getOwner());
			}
			else {
				reader.attachBlockRecord(table, r);
			}
		});
		
		int count = reader.readBitLong();
		// the sort handles come with the data, the entity handles with the handle references
		long[] sortHandles = new long[count];
		// All sort handles are read eagerly, in order, before any entity callback is registered.
		for (int i = 0; i < count; i++) {
			sortHandles[i] = reader.readHandleFor(handle).getHandle();
		}
		// One callback is registered per sort handle, so the i-th resolved entity handle is paired
		// with the i-th sort handle.
		for (long sortHandle : sortHandles) {
			reader.resolveHandle(handle, h -> {
				SortEntry sortEntry = new SortEntry(h.getValue(), sortHandle);
				// The reader-wide map is keyed by entity, so a later entry for the same entity
				// replaces an earlier one.
				reader.getSortEntities().put(sortEntry.getEntity(), sortEntry);
				table.getSortKeys().put(h, sortEntry.getHandle());
			});
		}
	}

	@Override
	public String getDxfName() {
		return "SORTENTSTABLE";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbSortentsTable";
	}
}
