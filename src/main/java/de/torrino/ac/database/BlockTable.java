/*
 * Keeps the block definitions of a drawing as a table of BlockBegin records, plus a map from
 * upper-cased name to record for case-insensitive lookup. Adding goes through addOrReplace, which
 * applies the drawing's name clash policy and then either registers a new name or swaps out the
 * block that already holds it. Removal unregisters the name only when the table actually removed
 * the record. A listener on each registered record moves its map entry when the block is renamed.
 */
package de.torrino.ac.database;


import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.i18n.Messages;

public class BlockTable extends ObjectTable<BlockBegin> {
    private final Map<String,BlockBegin> blocksByName;
    private final PropertyChangeListener nameListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            // Both keys are upper-cased, so a rename from "Door" to "Door2" moves the entry from
            // "DOOR" to "DOOR2"; a record that is not in the map is ignored.
            final String oldName = ((String)event.getOldValue()).toUpperCase();
            final BlockBegin record = blocksByName.remove(oldName);
            if (record != null) {
                final String newName = ((String) event.getNewValue()).toUpperCase();
                blocksByName.put(newName, record);
            }
        }
    };

    private static final EntityResolver RESOLVER = new EntityResolver() {
        @Override
        public boolean isKnown(final String name) {
            // No name is reported as known, and findEntity accepts only "BLOCK", rejecting any
            // other name with InvalidVersionException.
            return false;
        }

        @Override
        public Entity<?> findEntity(final Drawing drawing, final String name) {
            if ("BLOCK".equals(name)) {
                return drawing.getEntityRegistry().findEntity(drawing, name);
            } else {
                throw new InvalidVersionException("err!UnexpectedEntity4Blocks", name);
            }
        }
    };

    public BlockTable(final Drawing drawing) {
        super(drawing, RESOLVER);
        this.blocksByName = new HashMap<>();
    }

    public BlockBegin getBlock(final String name) {
        // Returns null for a null name; otherwise "door" finds a block registered as "Door".
        return name != null && blocksByName != null ? blocksByName.get(name.toUpperCase()) : null;
    }

    public void addBlock(final BlockBegin record) {
        // addObject is overridden below, so this call ends in addOrReplace.
        addObject(record);
    }

    private void registerName(BlockBegin record) {
        blocksByName.put(record.getName().toUpperCase(), record);
        record.getChangeSupport().addPropertyChangeListener("ac.namedObject.name", nameListener);
    }

    private void unregisterName(BlockBegin record) {
        blocksByName.remove(record.getName().toUpperCase());
        record.getChangeSupport().removePropertyChangeListener("ac.namedObject.name", nameListener);
    }

    @Override
    protected boolean addEntity(Entity<?> entity) {
        try {
            return super.addEntity(entity);
        } catch (ClassCastException ex) {
            throw new InvalidVersionException("err!Read", Messages.format("err!BlocksNoBlock",entity.getDxfName()), entity.getHandleName());
        }
    }

    protected void addOrReplace(final BlockBegin record) {
        // The clash policy runs before the lookup, so the name checked below is whatever the
        // policy leaves on the record.
        getDrawing().getNameClashPolicy().resolveClash(record);

        final BlockBegin existing = getBlock(record.getName());
        if (existing == null || !record.getName().equalsIgnoreCase(existing.getName())) {
            // blocksByName is assigned only after the superclass constructor returns, so it is
            // still null during any call made from inside that constructor.
            if (blocksByName != null) {
                registerName(record);
            }
            // Calls super.addObject directly, because this class's addObject would route back into
            // addOrReplace.
            super.addObject(record);
        } else {
            if (blocksByName != null) {
                // The old record's key and rename listener are dropped before the new record is
                // registered under the same name.
                unregisterName(existing);
                registerName(record);
            }

            this.replaceObject(existing, record);

            Layout layout = existing.getBlockRecord() != null ? existing.getBlockRecord().getLayout() : null;
            // Only the replaced block's layout is refreshed, and only while the drawing is not
            // deferred-ready.
            if (!getDrawing().isDeferredReady() && layout != null) {
                layout.updateViewport();
            }
        }
    }

    protected boolean removeBlock(final BlockBegin record) {
        if (super.removeObject(record)) {
            unregisterName(record);
            return true;
        } else {
            return false;
        }
    }

    public Collection<BlockBegin> getBlocks() {
        // This is the map's live values view, so later additions, removals and renames show
        // through it.
        return blocksByName.values();
    }

    /**
     * Makes every block not yet active part of the drawing, once loading is done.
     */
    public void finish() {
        for (final BlockBegin block : this) {
            if (!block.isActive()) {
                block.activate();
            }
        }
    }

    @Override
    protected boolean removeObject(final CopyTarget target) {
        return removeBlock((BlockBegin) target);
    }

    @Override
    protected void addObject(final CopyTarget target) {
        addOrReplace((BlockBegin) target);
    }
}
