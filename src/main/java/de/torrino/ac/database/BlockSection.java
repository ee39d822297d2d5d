/*
 * Manages the drawing's BLOCKS section as a BlockTable of BlockBegin entries, and hands reading,
 * writing, lookup, counting and iteration to that table. The constructor installs the
 * AnonymousBlockNamer as the table's listener. readSection fills the table, checks the section end
 * and then links each block to its block record. onLoaded defers the table's finish step to the
 * cleanup phase. The static initSpaces sets up the model and paper space blocks, their records and
 * their layouts, and assigns fixed values only when the drawing was not loaded.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import de.torrino.cad.Drawing;

import unnamed.Countable;
import unnamed.PreparationListener;
import unnamed.SectionReader;
import unnamed.TrackingWriter;

public class BlockSection extends Section implements Countable<BlockBegin> {

	protected BlockTable blocks;
	private final AnonymousBlockNamer blockIndex = new AnonymousBlockNamer();

	/**
	 * Sets up the model and paper space blocks and their block records. Unless {@code loaded} is set,
	 * the handles of the blocks and the layouts of both spaces are created as well.
	 * @param section the {@link BlockSection} containing the spaces.
	 * @param loaded whether the drawing was loaded
	 */
	static void initSpaces(BlockSection section, boolean loaded) {
		final Drawing drawing = section.getDocument();

		// All setup happens only when the drawing reports isAcadVersion; otherwise initSpaces does
		// nothing at all.
		if (drawing.isAcadVersion()) {
			final BlockBegin modelBlock = drawing.getOrCreateBlock("*Model_Space");
			// Fixed values for the block and its end block are assigned only for a drawing that
			// was not loaded; a loaded drawing keeps the values it already has.
			if (!loaded) {
				modelBlock.getObject().setValue(32L);
				final EndBlock modelBlockEnd = modelBlock.ensureEndBlock();
				modelBlockEnd.getObject().setValueInternal(33L, true);
			}

			final BlockBegin paperBlock = drawing.getOrCreateBlock("*Paper_Space");
			if (!loaded) {
				paperBlock.getObject().setValueInternal(212L, true);
				final EndBlock paperBlockEnd = paperBlock.ensureEndBlock();
				paperBlockEnd.getObject().setValueInternal(213L, true);
			}

			final ObjectsSection objects = drawing.getObjects();
			assert objects != null;

			// mark the paper space block
			section.getBlock("*Paper_Space").setPaperSpace(true);

			// Records are looked up by name and may be absent; a null record skips its whole
			// branch, so no layout is created for it.
			final BlockTableRecord modelSpace = drawing.findBlockRecord("*Model_Space");
			if (modelSpace != null) {
				// For the model space record, the value and the extension dictionary (requested
				// with 462L) are set even for a loaded drawing; only the layout depends on loaded.
				modelSpace.getObject().setValue(31L);
				modelSpace.getOrCreateXDictionary(462L);
				if (!loaded) {
					// The model layout gets tab order 0 and Layout1 below gets 1, so the model
					// layout sorts first.
					final Layout layout = objects.createModelLayout(modelSpace);
					layout.setTabOrder(0);
					layout.getObject().setValueInternal(34L, true);
				}
			}

			final BlockTableRecord paperSpace = drawing.findBlockRecord("*Paper_Space");
			if (paperSpace != null) {
				paperSpace.getObject().setValue(210L);
				if (!loaded) {
					final Layout layout = objects.addLayout("Layout1", paperSpace);
					layout.setTabOrder(1);
					layout.getObject().setValue(211L);
				}
			}

		}
	}


	BlockSection(Drawing drawing) {
		super(drawing, "BLOCKS");
		// The namer is installed as the table's listener before any block is read or added.
		this.blocks = new BlockTable(drawing);
		this.blocks.setListener(blockIndex);
	}

	public AnonymousBlockNamer getBlockIndex() {
		return blockIndex;
	}

	@Override
	void readSection(SectionReader reader) {
		// The table is read fully and the end marker checked before linking, so every block exists
		// when records are linked.
		reader.readTable(blocks);
		checkEnd(reader);

		for (final Iterator<BlockBegin> iterator = blocks.iterator(); iterator.hasNext(); ) {
			final BlockBegin next = iterator.next();
			next.linkBlockRecord();
		}
	}

	public BlockBegin getBlock(String name) {
		return blocks.getBlock(name);
	}

	// =========================================================================================
	// Interface Section
	// =========================================================================================

	@Override
	public void postLoad(PreparationListener preparation) {
		super.postLoad(preparation);
		blocks.postLoad(preparation);
	}

	@Override
	public void writeTo(TrackingWriter t) {
		writeHeader(t);
		blocks.writeTo(t);
		writeEnd(t);
	}

	public void addBlock(BlockBegin block) {
		blocks.addBlock(block);
	}

	public boolean containsBlock(BlockBegin block) {
		// This is an identity check: it is true only when the block registered under this name is
		// this very object, not just a block with an equal name.
		return blocks.getBlock(block.getName()) == block;
	}

	public Collection<BlockBegin> getBlocks() {
		// The result is a fresh ArrayList, so adding to or removing from it leaves the table
		// unchanged.
		return new ArrayList<>(blocks.getBlocks());
	}

	@Override
	void onLoaded(Collection<Runnable> cleanup) {
		super.onLoaded(cleanup);
		// finish is not run here; it is queued and runs only when the caller executes the cleanup
		// runnables, after the superclass has queued its own.
		cleanup.add(() -> {
			blocks.finish();
		});
	}

	/**
	 * Tells the listener of blocks added, removed or replaced.
	 */
	@SuppressWarnings("unchecked")
	public void addListener(ObjectListener<BlockBegin> listener) {
		blocks.addListener(listener);
	}

	/**
	 * Removes the block listeners the given block reference registered.
	 */
	public void removeBlockRecord(Object owner) {
		// Only listeners registered under owner are dropped; no block or block record is removed
		// from the table.
		blocks.removeListenersOf(owner);
	}

	public void setListener(ObjectListener<BlockBegin> listener) {
		blocks.setListener(listener);
	}

	public void add(Object o) {
		blocks.add(o);
	}

	@Override
	public int size() {
		return blocks.size();
	}

	@Override
	public Iterator<BlockBegin> iterator() {
		return blocks.iterator();
	}
}
