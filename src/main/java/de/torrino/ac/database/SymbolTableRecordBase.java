/*
 * Named records of the symbol tables build on this common base, which keeps a trimmed name and a
 * reference count. The name is read from DXF group 2 and written back after the object header and,
 * for ACAD-version drawings, the subclass markers. Copying goes through a DatabaseSession: copyTo
 * reuses a clone the session already holds for this record, or clones and registers one, and then
 * adds the copy to its drawing's tables. addReference raises the count and releaseReference lowers
 * it, setting it back to zero when it would go negative. A rename fires a change event only when
 * the trimmed name differs from the current one.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.AtomicCounter;
import unnamed.Counter;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * T is the concrete record type, so copyTo can hand back the copy typed as that subclass.
 */
public abstract class SymbolTableRecordBase<T extends SymbolTableRecordBase<T>> extends CopyTarget<T> implements NamedEntity, ObjectVisitor {
    /**
     * Marker written after the generic AcDbSymbolTableRecord marker by writeDxf. It can be
     * overridden to give a record type its own marker.
     */
    public String getSubclassMarker() {
        return "AcDbSymbolTableRecord";
    }

    /**
     * Only addReference and releaseReference change it, and getReferenceCount reads it.
     */
    private Counter refCounter;
    /**
     * Kept trimmed by the named constructor and by rename; copyFrom takes the source's value as it
     * is.
     */
    private String name;

    protected SymbolTableRecordBase(final Drawing drawing) {
        super(drawing);
        refCounter = new AtomicCounter();
        // Records made without a name start with the empty string until group 2 or rename sets
        // one.
        name = "";
    }

    protected SymbolTableRecordBase(final String name, final Drawing drawing) {
        super(drawing);
        refCounter = new AtomicCounter();
        // Blanks around the name are dropped, so " WALL " is stored as "WALL". A null name throws
        // NullPointerException.
        this.name = name.trim();
    }


    @Override
    protected void copyFrom(final CopyTarget<?> other, final DatabaseSession session) {
        super.copyFrom(other, session);

        SymbolTableRecordBase<?> otherStr = (SymbolTableRecordBase<?>) other;
        // Only the name is taken from the source here; the copy keeps its own counter from its
        // constructor.
        name = otherStr.name;
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return false;
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        return false;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        // Group 2 carries the name and goes through rename, so it is trimmed and may fire a change
        // event. Every other code is offered to the superclass.
        switch (code) {
        case 2:
            rename(value);
            return true;
        }
        return super.readString(code, value, context);
    }

    /**
     * Tells whether this record is marked to be purged; table records never are.
     */
    public boolean isFlaggedForPurge() {
        return false;
    }

    /**
     * Called before the groups of this record are read from a DXF file; tells whether the record
     * takes them.
     */
    public boolean readRecord(final ParseContext context) {
        return true;
    }

    /**
     * Finishes a record made in code, as if it had been read from a file of its drawing.
     */
    public void finishRead() {
        // Runs the validation a parsed record gets, using a fresh ParseContext for this record's
        // drawing.
        validate(new ParseContext(getDrawing()));
    }

    public int getReferenceCount() {
        return refCounter.get();
    }

    void addReference() {
        refCounter.increment();
    }

    public void releaseReference() {
        // If the value returned by decrement is below zero, there were more releases than
        // references. The case is logged and the count is reset to 0, so getReferenceCount never
        // reports a negative value afterwards.
        if (refCounter.decrement() < 0) {
            Debug.error("Unreferenced called more often than referenced for %0 '%1'!",
                getDebugName(), getEntryName());
            refCounter.set(0);
        }
    }

    @Override
    public String getEntryName() {
        return name;
    }

    /**
     * Returns the name of this record; the same as {@link #getEntryName()}.
     */
    public String getName() {
        return name;
    }

    @Override
    public void rename(final String value) {
        // The trimmed value is compared, so renaming "WALL" to " WALL " changes nothing and fires
        // no event.
        String trimmed = value.trim();
        if (!trimmed.equals(name)) {
            String oldName = name;
            name = trimmed;
            // Listeners get both the old and the new name under the ac.namedObject.name key.
            fireChange("ac.namedObject.name", oldName, trimmed);
        }
    }

    public String getDebugName() {
        return getDisplayName();
    }

    /**
     * Writes the common object groups, the subclass markers and the name.
     */
    protected void writeDxf(final TrackingWriter writer) {
        writeHeader(writer);
        // The two subclass markers are written only for ACAD-version drawings, but the name under
        // group 2 is always written.
        if (getDrawing().isAcadVersion()) {
            writeOptionalString(writer, "AcDbSymbolTableRecord");
            writeOptionalString(writer, getSubclassMarker());
        }
        writer.writeUpperStringCompat(2, getEntryName());
    }

    @Override
    public void writeData(final TrackingWriter writer) {
        throw new RuntimeException("write method is not implemented for AcTable!");
    }

    @Override
    public void collectProperties(final Consumer<Property> consumer) {
        super.collectProperties(consumer);
        // Exposes the name as a property tied to group code 2, the same code readString and
        // writeDxf use.
        consumer.accept(PropertyFactory.createCoded("infTableName", name, new int[]{2}));
    }

    void syncWithOwner() {
        // Called after a copy is made and after the owner handle changes. It re-adds the record to
        // the drawing's tables.
        attachTo(getDrawing().getTables());
    }

    void syncOwnerState() {
        attachTo(getDrawing().getTables());
    }

    /**
     * Adds this record to its table among the given tables unless it is there already; while the
     * drawing still builds its tables there are none to join.
     */
    private void attachTo(final SymbolTables tables) {
        // getTables may return null while the drawing is still building its tables; in that case
        // there is nothing to join.
        if (tables != null) {
            tables.accept(this);
        }
    }

    @Override
    protected T copyTo(final DatabaseSession session, final Drawing drawing) {
        // The session maps originals to their copies, so a record reached twice during one copy
        // yields a single clone.
        SymbolTableRecordBase<T> copy = session.lookup(this);
        if (copy == null) {
            copy = (SymbolTableRecordBase<T>) cloneInto(session);
            // Registering the handle pair lets later lookups in the same session find this copy.
            session.registerClone(getHandle(), copy.getHandle());
        }
        // Runs for a reused copy as well as a new one, so the copy joins its drawing's tables in
        // either case.
        copy.syncWithOwner();

        return (T) copy;
    }

    @Override
    public void setOwnerHandle(final Handle handle) {
        super.setOwnerHandle(handle);

        // The tables are synced before the check, so the record is attached even when the warning
        // below fires.
        syncWithOwner();
        // The comparison is by reference between the handle passed in and the one the superclass
        // now reports.
        if (handle != getOwnerHandle()) {
            Debug.warn("%0 %1 is owned by %2 instead of %3!",
                getDebugName(), getEntryName(),
                getOwnerHandle(), handle);
        }
    }

    @Override
    protected Iterables<EntityType> getDependencies() {
        // Adds EntityType.Name to the dependencies the superclass reports.
        return super.getDependencies()
            .with(EntityType.Name);
    }

    public Iterable<T> getEntries() {
        // The base record has no entries and returns an empty list.
        return Lists.empty();
    }

    void init(final Drawing drawing) {

    }


    @Override
    public String toString() {
        // Appends the name in double quotes; for example, a superclass text Rec and the name WALL
        // give Rec "WALL".
        return String.format("%s \"%s\"", super.toString(), name);
    }
}
