/*
 * Keeps a layer index as an ordered list of entries, each pairing a layer name with an id buffer
 * and an integer value. While reading the AcDbIndex subclass, group 8 opens a new entry and groups
 * 360 and 90 fill in the most recent one, so a file must give 8 before its 360 and 90. Writing
 * puts each entry back out as the same 8, 360, 90 triple, and copying rebuilds every entry through
 * the cloning session.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.database.CopyTarget.CopyVisitor;
import de.torrino.ac.database.DatabaseSession.CreateMode;
import de.torrino.util.debug.Debug;
import de.torrino.util.Iterables;

import java.util.LinkedList;
import java.util.List;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class LayerIndex extends IndexBase {
	// group 8, 360, 90

	private final List<IndexEntry> entries = new LinkedList<>();

	public LayerIndex(Drawing drawng) {
		super(drawng);
	}

	@Override
	protected void copyFrom(CopyTarget source, DatabaseSession session) {
		super.copyFrom(source, session);
		// Each entry is rebuilt rather than shared, so the copy's buffer comes from the session
		// and not from the source drawing.
		for (IndexEntry e : ((LayerIndex) source).entries) {
			entries.add(new IndexEntry(e, session));
		}
	}

	@Override
	protected void collectHandles(CopyVisitor visitor) {
		super.collectHandles(visitor);
		entries.forEach(e -> visitor.addObject((CopyTarget) e.buffer));
	}

	public LayerIndex getIndexIn(Drawing drawing) {
		return null;
	}

	protected LayerIndex createFor(Drawing drawing) {
		return new LayerIndex(drawing);
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		return version.isR13OrLater();
	}

	@Override
	public String getTypeName() {
		return "LAYER_INDEX";
	}

	@Override
	public String getClassName() {
		return "AcDbIndex";
	}

	@Override
	public void accept(DbVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean readInt(short code, int value, ParseContext context) {
		if ("AcDbIndex".equals(context.getCurrentSubclass())) {
			switch (code) {
				// The value is stored on the last entry, yet the call still falls through to the
				// superclass, whose answer decides whether the group counts as handled.
				case 90:
					if (!entries.isEmpty()) {
						entries.get(entries.size() - 1).setValue(value);
					} else {
						Debug.error("Group 90 before group 8 in 1st LAYER_INDEX entry!");
					}
					break;
			}
		}

		return super.readInt(code, value, context);
	}

	@Override
	public boolean readString(short code, String value, ParseContext context) {
		if ("AcDbIndex".equals(context.getCurrentSubclass())) {
			switch (code) {
				case 8:
					entries.add(new IndexEntry(value));
					return true;

				case 360:
					long idBufferId = Handle.parseHandle(value);

					// The last entry is captured now, so with groups 8 "A", 360 h, 8 "B" the
					// handle h still lands on "A" once it resolves.
					if (idBufferId != 0L && !entries.isEmpty()) {
						IndexEntry e = entries.get(entries.size() - 1);
						context.onResolved(idBufferId, idb -> {
							IdBuffer lb = idb.getObject(IdBuffer.class);
							if (lb == null) Debug.error("Not an IDBUFFER: %0", idb.getOwner());
							else e.setBuffer(lb);
						});
					}

					// A zero handle skips resolution and only warns; either way the group is
					// consumed here.
					if (idBufferId == 0L) {
						Debug.warn("Unset IDBUFFER handle in LAYER_INDEX entry!");
					} else if (entries.isEmpty()) {
						Debug.error("Group 360 before group 8 in 1st LAYER_INDEX entry!");
					}
					return true;
			}
		}
		return super.readString(code, value, context);
	}

	@Override
	public void writeTo(TrackingWriter t) {
		super.writeTo(t);

		// The triple order mirrors the reader, which needs group 8 first to open each entry.
		for (IndexEntry e : entries) {
			t.write(8, e.getName());
			t.write(360, e.getBuffer());
			t.writeInt32(90, e.getValue());
		}
	}

	@Override
	public Category getCategory() {
		return Category.Venial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return getDependencies();
	}

	@Override
	protected CopyTarget createEmpty(Drawing drawing) {
		return createFor(drawing);
	}

	@Override
	public CopyTarget createFromDocument(Drawing drawing) {
		return getIndexIn(drawing);
	}

	/**
	 * Holds one layer's entry; the name is fixed at creation, while the reader sets buffer and
	 * value afterwards through the private setters.
	 */
	public static class IndexEntry {
		private String layerName;
		private IdBuffer buffer;
		private int value;

		private IndexEntry(IndexEntry e, DatabaseSession session) {
			this.layerName = e.getName();
			this.value = e.value;

			if (e.buffer != null) {
				// The buffer stays null until the session hands back the copied reference.
				session.copyReference(e.buffer.getHandle(), DatabaseSession.CreateMode.SeparateCreate, (r1, r2) -> {
					buffer = r2.getObject(IdBuffer.class);
				});
			}
		}

		private IndexEntry(String name) {
			this.layerName = name;
		}

		public String getName() {
			return layerName;
		}

		public int getValue() {
			return value;
		}

		private void setValue(int value) {
			this.value = value;
		}

		public IdBuffer getBuffer() {
			return buffer;
		}

		private void setBuffer(IdBuffer buffer) {
			this.buffer = buffer;
		}
	}
}
