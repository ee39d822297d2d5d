/*
 * Holds a table cell style map as an ordered list of CellStyle objects, which it reads, copies,
 * prepares and writes. Reading uses a reader stack kept in the parse context. The subclass marker
 * initializes the stack, TABLEFORMAT_BEGIN adds a style and pushes it as the active reader, and
 * CELLSTYLE_BEGIN pushes a CellStyleHandler for the last style until CELLSTYLE_END pops it. Each
 * read method first offers the group to the current reader, if there is one. Writing emits the
 * object header, the style count and then each style in list order.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.CellStyle;
import unnamed.ParseContext;
import unnamed.Persistable;
import unnamed.PreparationListener;
import unnamed.ReaderHandler;
import unnamed.ReaderStacks;
import unnamed.TableDataKind;
import unnamed.TrackingWriter;

/**
 * The cell style map.
 */
public class CellStyleMap extends DxfObject {

	/**
	 * List order matters: each new style's index and the CELLSTYLE_BEGIN lookup of the last style
	 * both depend on it.
	 */
	private final List<CellStyle> cellStyles = new LinkedList<>();

	public CellStyleMap(Drawing drawing) {
		super(drawing);
	}

	@Override
	protected void copyFrom(CopyTarget source, DatabaseSession session) {
		super.copyFrom(source, session);
		// Copies are appended after any styles already in the list.
		for (CellStyle cellStyle : ((CellStyleMap) source).cellStyles) {
			cellStyles.add(cellStyle.copy(session));
		}
	}

	public CellStyleMap createNew(Drawing drawing) {
		return null;
	}

	protected CellStyleMap createInstance(Drawing drawing) {
		return new CellStyleMap(drawing);
	}


	public List<CellStyle> getCellStyles() {
		// The live list is returned, so changes made through it affect what collectChildren and
		// writeTo see.
		return cellStyles;
	}

	// =========================================================================================
	// Reading and writing
	// =========================================================================================

	@Override
	public String getDxfName() {
		return "AcDbCellStyleMap";
	}

	@Override
	public String getTypeName() {
		return "CELLSTYLEMAP";
	}

	@Override
	public boolean readString(short groupCode, String data, ParseContext q) {
		final ReaderHandler reader = ReaderStacks.currentReader(q);
		// While any reader is pushed, every string group goes to it, including the BEGIN strings
		// checked below.
		if (reader != null) {
			return reader.readString(groupCode, data, q);
		}
		switch (groupCode) {
			case 1:
				if ("TABLEFORMAT_BEGIN".equals(data)) {
					final CellStyle cs;
					// The new style receives the current list size as its index: 0 for the first
					// style, 1 for the second.
					cellStyles.add(cs = new CellStyle(TableDataKind.Table, "CELLSTYLE", cellStyles.size()));
					ReaderStacks.pushReader(q, cs);
					return true;
				} else if ("CELLSTYLE_BEGIN".equals(data)) {
					// The handler fills the most recent style; with an empty list, get(-1) throws
					// IndexOutOfBoundsException.
					ReaderStacks.pushReader(q, new CellStyleHandler(cellStyles.get(cellStyles.size() - 1)));
					return true;
				}
				break;
			case 100:
				if ("AcDbCellStyleMap".equals(data)) {
					// The subclass marker initializes the reader stack before any style groups
					// arrive, and the break still passes the marker on to the superclass.
					ReaderStacks.init(q);
				}
				break;
			case 300:
				if ("CELLSTYLE".equals(data)) {
					// A 300 CELLSTYLE string outside a pushed reader is consumed with no effect.
					return true;
				}
				break;
		}
		return super.readString(groupCode, data, q);
	}

	@Override
	public boolean readDouble(short groupCode, double data, ParseContext q) {
		final ReaderHandler reader = ReaderStacks.currentReader(q);
		if (reader != null) {
			return reader.readDouble(groupCode, data, q);
		}
		return super.readDouble(groupCode, data, q);
	}

	@Override
	public boolean readShort(short groupCode, short data, ParseContext q) {
		final ReaderHandler reader = ReaderStacks.currentReader(q);
		if (reader != null) {
			return reader.readShort(groupCode, data, q);
		}
		return super.readShort(groupCode, data, q);
	}

	@Override
	public boolean readInt(short groupCode, int data, ParseContext q) {
		final ReaderHandler reader = ReaderStacks.currentReader(q);
		if (reader != null) {
			return reader.readInt(groupCode, data, q);
		}
		if (q.isSubclass("AcDbCellStyleMap")) {
			switch (groupCode) {
				case 90: // cell style count
					// The stored count is ignored; the list grows from the BEGIN markers instead.
					return true;
			}
		}
		return super.readInt(groupCode, data, q);
	}

	@Override
	public boolean readLong(short groupCode, long data, ParseContext q) {
		final ReaderHandler reader = ReaderStacks.currentReader(q);
		if (reader != null) {
			return reader.readLong(groupCode, data, q);
		}
		return super.readLong(groupCode, data, q);
	}

	@Override
	public boolean readBytes(short groupCode, byte[] data, ParseContext q) {
		final ReaderHandler reader = ReaderStacks.currentReader(q);
		if (reader != null) {
			return reader.readBytes(groupCode, data, q);
		}
		return super.readBytes(groupCode, data, q);
	}

	// =========================================================================================
	// Handling
	// =========================================================================================

	@Override
	public void collectChildren(PreparationListener preparation) {
		super.collectChildren(preparation);
		for (CellStyle cellStyle : cellStyles) {
			cellStyle.collectChildren(preparation);
		}
	}

	@Override
	public void writeTo(TrackingWriter t) {
		writeDxf(t);
		int numStyles = cellStyles.size();
		// The count is taken from the list at write time, not kept from reading.
		t.writeInt(90, numStyles);
		for (CellStyle cellStyle : cellStyles) {
			cellStyle.writeTo(t);
		}
	}

	// =========================================================================================
	// Interface
	// =========================================================================================

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		return true;
	}

	@Override
	public Iterables<ObjectCapability> getCapabilities() {
		return ObjectCapability.CLONE_PROXY;
	}

	@Override
	public void accept(DbVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Category getCategory() {
		return Category.Venial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return getDependencies().with(EntityType.Name);
	}

	@Override
	protected CopyTarget createEntity(Drawing drawing) {
		return createInstance(drawing);
	}

	@Override
	public CopyTarget createEmpty(Drawing drawing) {
		return createNew(drawing);
	}

	// =========================================================================================
	// CellStyleHandler
	// =========================================================================================

	private final class CellStyleHandler implements ReaderHandler {
		/**
		 * This is the style that was last in the map when the handler was pushed.
		 */
		private final CellStyle style;

		private CellStyleHandler(CellStyle style) {
			this.style = style;
		}

		@Override
		public void readChild(ParseContext q, ReaderHandler reader) {
		}

		@Override
		public void collectChildren(PreparationListener preparation) {
		}

		@Override
		public void writeTo(TrackingWriter t) {
		}

		@Override
		public boolean readDouble(short groupCode, double data, ParseContext q) {
			return false;
		}

		@Override
		public boolean readShort(short groupCode, short data, ParseContext q) {
			return false;
		}

		@Override
		public boolean readInt(short groupCode, int data, ParseContext q) {
			switch (groupCode) {
				case 90: // cell flags
					style.setFlags(data);
					return true;
				case 91: // cell type
					// Label is passed to fromValue along with the raw type value.
					style.setValueType(TableStyle.CellType.fromValue(data, TableStyle.CellType.Label));
					return true;
			}
			// Other int codes return false, leaving them unhandled by this handler.
			return false;
		}

		@Override
		public boolean readLong(short groupCode, long data, ParseContext q) {
			return false;
		}

		@Override
		public boolean readString(short groupCode, String data, ParseContext q) {
			switch (groupCode) {
				case 300:
					style.setFormat(data);
					return true;
				case 309:
					if ("CELLSTYLE_END".equals(data)) {
						ReaderStacks.popReader(q); // go back to the CellStyleMap reader
						return true;
					}
					// A 309 string other than CELLSTYLE_END is not handled here.
					break;
			}
			return false;
		}

		@Override
		public boolean readBytes(short groupCode, byte[] data, ParseContext q) {
			return false;
		}

		@Override
		public boolean readObject(ParseContext q) {
			return false;
		}
	}
}
