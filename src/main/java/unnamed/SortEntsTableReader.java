package unnamed;

import de.torrino.ac.database.BlockRecord;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.SortEntry;
import de.torrino.util.debug.Debug;

class SortEntsTableReader extends ObjectReader2<SortEntsTable> {

	@Override
	protected SortEntsTable newObject(final DwgReader reader) {
		return reader.newSortEntsTable();
	}

	@Override
	protected void readBody(final DwgReader reader, final ReadContext context, final SortEntsTable table) {
		long handle = table.getHandle().getValue();
		
		reader.resolveHandle(handle, h -> {
			BlockRecord r = h.getObject(BlockRecord.class);
			if (r == null) {
				Debug.warn("Not a BLOCK_RECORD: %0", h.getOwner());
			}
			else {
				reader.attachBlockRecord(table, r);
			}
		});
		
		int count = reader.readBitLong();
		for (int i = 0; i < count; i++) {
			SortEntry sortEntry = reader.getSortEntities().get(handle);
			reader.resolveHandle(handle, h -> {
				Long previous = table.getEntries().put(h, sortEntry.getHandle());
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
	public String getObjectName() {
		return "AcDbSortentsTable";
	}
}
