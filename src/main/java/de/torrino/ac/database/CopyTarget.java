package de.torrino.ac.database;

import de.torrino.ac.db.context.AnnotativeState;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.EedEntryList;
import unnamed.EedGroup;
import unnamed.ObjectTag;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.SuspendablePropertyChangeSupport;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * Base of every object in a drawing database: it owns its handle, takes the group codes the reader
 * hands it, writes itself back and copies itself into another drawing through a
 * {@link DatabaseSession}.
 *
 * @param <T> the concrete class
 */
public abstract class CopyTarget<T extends CopyTarget<T>> implements PropertyCollector, Preparable, unnamed.RecordListener {
    /** Maps an object to its handle; {@code null} stays {@code null}. */
    public static final Function<CopyTarget<?>, Handle> TO_HANDLE = o -> o == null ? null : o.getHandle();

    /** Group codes from this one on are extended data. */
    private static final short XDATA_CODES = 1000;

    /** Longest string that fits into one DXF group. */
    private static final int MAX_CHUNK = 250;

    /**
     * Not final: setDrawing rebinds a read or copied object.
     */
    private Drawing drawing;
    /**
     * Every object has a handle from the start; its value comes later, from group 5 or from
     * copying.
     */
    private final Handle handle = new Handle(this);
    /**
     * Null for objects without an owner; group 330 and copying set it.
     */
    private Handle ownerHandle;
    private Dictionary xDictionary;
    private EedEntryList xData;
    /** Handles of the objects reacting to this one, or null when there are none. */
    private Set<Handle> reactors;
    /**
     * False until activate(); addReference and removeReference do nothing while it is false.
     */
    private boolean active;
    private boolean dirty;
    /**
     * Created on first request only; fireChange does nothing before that.
     */
    private SuspendablePropertyChangeSupport changeSupport;

    protected CopyTarget(final Drawing drawing) {
        this.drawing = drawing;
    }

    //region drawing and handles

    /**
     * Returns the drawing this object belongs to.
     */
    public Drawing getDrawing() {
        return drawing;
    }

    /**
     * Binds this object to the given drawing, as when a read or copied object joins it.
     */
    public void setDrawing(final Drawing drawing) {
        this.drawing = drawing;
    }

    /**
     * Returns the drawing this object belongs to.
     */
    public Drawing getDocument() {
        return drawing;
    }

    /**
     * Returns the version of the drawing.
     */
    public DocumentVersion getDxfVersion() {
        // A null drawing throws NullPointerException here.
        return drawing.getVersion();
    }

    /**
     * Returns the handle of this object.
     */
    public Handle getHandle() {
        return handle;
    }

    /**
     * Returns the handle of this object.
     */
    public Handle getObject() {
        return handle;
    }

    /**
     * Returns the handle value as hex text, for messages.
     */
    public String getHandleName() {
        // The same text is written as group 5, so messages and output show the same handle.
        return Handle.toHexString(handle.getValue());
    }

    /**
     * Returns the handle of the owning object, or {@code null}.
     */
    public Handle getOwnerHandle() {
        return ownerHandle;
    }

    /**
     * Sets the handle of the owning object.
     */
    public void setOwnerHandle(final Handle ownerHandle) {
        this.ownerHandle = ownerHandle;
    }

    /**
     * Returns the owning object, or {@code null}.
     */
    public CopyTarget<?> getOwnerObject() {
        return ownerHandle == null ? null : ownerHandle.getOwner();
    }

    /**
     * Sets the owning object; {@code null} clears the owner.
     */
    public void setOwnerObject(final CopyTarget<?> owner) {
        this.ownerHandle = owner == null ? null : owner.getHandle();
    }

    /**
     * Tells whether this is a graphical entity.
     */
    public boolean isEntity() {
        return false;
    }

    /**
     * Returns this object as the given type; reports and returns {@code null} when it is none,
     * unless the options allow failure.
     */
    public <S extends CopyTarget<?>> S resolveAs(final Class<S> type, final Iterables<LookupOption> options) {
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        // AllowFailure only silences the warning; null comes back either way.
        if (!options.contains(LookupOption.AllowFailure)) {
            Debug.warn("Object %0 is no %1", describe(this), type.getSimpleName());
        }
        return null;
    }

    /**
     * Returns the object cast to the type, or {@code null} when it is not of that type.
     */
    public static <S> S castOrNull(final Object object, final Class<S> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * Resolves a possibly {@code null} object as the given type.
     */
    public static <S extends CopyTarget<?>> S asOrNull(final CopyTarget<?> object, final Class<S> type, final Iterables<LookupOption> options) {
        return object == null ? null : object.resolveAs(type, options);
    }

    /**
     * Describes an object by its name and handle, for messages.
     */
    public static String describe(final CopyTarget<?> object) {
        return object == null ? "null" : object.getDisplayName() + " [" + object.getHandleName() + ']';
    }

    /**
     * Describes an object by its type and identity, for messages.
     */
    public static String describeWithId(final Object object) {
        // Works for any object, with or without a handle, as it uses the identity hash.
        return object == null ? "null" : object.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * Ensures that the other object belongs to the same drawing as this one.
     */
    protected void checkSameDrawing(final CopyTarget<?> other) {
        assertDrawing(drawing, other);
    }

    /**
     * Ensures that an object belongs to the given drawing.
     *
     * @throws IllegalArgumentException if it belongs to another drawing
     */
    public static void assertDrawing(final Drawing drawing, final CopyTarget<?> object) {
        // Null passes; drawings are compared by identity, not by equals.
        if (object != null && object.getDrawing() != drawing) {
            throw new IllegalArgumentException("Object " + describe(object) + " belongs to another drawing");
        }
    }
    //endregion

    //region reading and writing

    /**
     * Handles a short group: codes from 1000 on are extended data; {@code false} when the code is
     * not known here.
     */
    public boolean readShort(final short code, final short value, final ParseContext context) {
        // The && keeps codes below 1000 from creating an empty extended data list; subclasses try
        // their own codes first and fall back here.
        return code >= XDATA_CODES && getOrCreateXData().readShort(code, value, context);
    }

    /**
     * Handles an int group: codes from 1000 on are extended data; {@code false} when the code is
     * not known here.
     */
    public boolean readInt(final short code, final int value, final ParseContext context) {
        return code >= XDATA_CODES && getOrCreateXData().readInt(code, value, context);
    }

    /**
     * Handles a long group: codes from 1000 on are extended data; {@code false} when the code is
     * not known here.
     */
    public boolean readLong(final short code, final long value, final ParseContext context) {
        return code >= XDATA_CODES && getOrCreateXData().readLong(code, value, context);
    }

    /**
     * Handles a double group: codes from 1000 on are extended data; {@code false} when the code is
     * not known here.
     */
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        return code >= XDATA_CODES && getOrCreateXData().readDouble(code, value, context);
    }

    /**
     * Handles a string group: the handle (5), the subclass marker (100), the owner (330) and
     * extended data (from 1000 on) are known here.
     */
    public boolean readString(final short code, final String value, final ParseContext context) {
        switch (code) {
            case 5:
                // The value is set before the handle is registered, so the context sees the value
                // just read.
                handle.setValue(Handle.parseHandle(value));
                context.registerHandle(handle);
                return true;
            case 100:
                // Later groups are read against this marker; Camera, for one, takes its tags only
                // after AcDbXrecord.
                context.setSubclass(value);
                return true;
            case 102:
                // The "{ACAD_XDICTIONARY" block holds the handle (360) of the extension dictionary.
                if (context.currentKey() == null && "{ACAD_XDICTIONARY".equals(value)) {
                    context.setKey("InAcadXDict");
                    return true;
                }
                // Only the brace that closes this block is taken; a } elsewhere returns false.
                if ("InAcadXDict".equals(context.currentKey()) && "}".equals(value)) {
                    context.setKey(null);
                    return true;
                }
                return false;
            case 330:
                // Looked up at once, unlike the 360 below, which waits for the context's callback.
                ownerHandle = drawing.getObject(Handle.parseHandle(value));
                return true;
            case 360:
                if ("InAcadXDict".equals(context.currentKey())) {
                    // The callback sets the dictionary once the context resolves the handle, so
                    // the dictionary may be read after this object.
                    context.resolveHandle(Handle.parseHandle(value), h -> xDictionary = h.getObject(Dictionary.class));
                    return true;
                }
                // A 360 outside the dictionary block is left to subclasses.
                return false;
            default:
                // Unknown codes below 1000 return false so the caller can report them.
                return code >= XDATA_CODES && getOrCreateXData().readString(code, value, context);
        }
    }

    /**
     * Handles a binary group: codes from 1000 on are extended data; {@code false} when the code is
     * not known here.
     */
    public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
        return code >= XDATA_CODES && getOrCreateXData().readBytes(code, value, context);
    }

    /**
     * Returns the reader for an object embedded into this one (after group 101).
     *
     * @throws UnexpectedGroupException if this object takes no embedded objects
     */
    public EmbeddedReader createEmbeddedReader(final ParseContext context) {
        // Only objects that carry embedded data override this.
        throw new UnexpectedGroupException("Embedded objects are not supported by " + getDisplayName());
    }

    /**
     * Checks the object after reading; {@code false} drops it.
     */
    public boolean validate(final ParseContext context) {
        // Objects without extended data always pass; otherwise the extended data decides.
        return xData == null || xData.readObject(context);
    }

    /**
     * Writes the object in DXF: its header, subclass marker and extended data.
     */
    public void writeTo(final TrackingWriter writer) {
        // Same order as writeBase followed by writeData.
        writeHeader(writer);
        writeOptionalString(writer, getClassName());
        writeData(writer);
    }

    /**
     * Writes the groups every object starts with: type name, handle and owner.
     */
    protected void writeHeader(final TrackingWriter writer) {
        writer.writeString(0, getTypeName());
        writer.writeString(5, getHandleName());
        // The block is written only for an object that has an extension dictionary; a null owner
        // writes no 330.
        if (xDictionary != null) {
            writer.writeString(102, "{ACAD_XDICTIONARY");
            writer.writeHandleRef(360, xDictionary.getHandle());
            writer.writeString(102, "}");
        }
        if (ownerHandle != null) {
            writer.writeObjectHandle(330, ownerHandle);
        }
    }

    /**
     * Returns the extension dictionary of this object, or {@code null} when it has none.
     */
    public Dictionary getExtensionDictionary() {
        return xDictionary;
    }

    /**
     * Copies the tags for the session; handles among them point at their copies.
     */
    protected List<Tag> remapList(final List<Tag> values, final DatabaseSession target) {
        // Sized to the source, as each source tag yields exactly one entry.
        final List<Tag> result = new ArrayList<>(values.size());
        remapInto(result, values, target);
        return result;
    }

    /**
     * Adds the tags, copied for the session, to the destination; handles point at their copies.
     */
    protected void remapInto(final List<Tag> destination, final List<Tag> source, final DatabaseSession target) {
        final Drawing drawing = getDrawing();
        // Within the same drawing, tags are copied unchanged and no remapping is needed.
        if (target.getTarget() == drawing) {
            destination.addAll(source);
            return;
        }

        for (final Tag t : source) {
            if (t.getType() == Tag.HANDLE) {
                final Handle h = t.resolveHandle(drawing);
                if (h != null) {
                    // A placeholder tag keeps the position. The session callback later replaces
                    // the slot at this captured index, so the order of the source list is kept
                    // even when resolution is deferred.
                    final int idx = destination.size();
                    destination.add(new ObjectTag(t.getGroupCode()));

                    target.copyReference(h, DatabaseSession.CreateMode.SharedCreate,
                            (r, found) -> destination.set(idx, new ObjectTag(t.getGroupCode(), found)));
                } else {
                    // Handles that cannot be resolved in the source drawing are kept as they are.
                    destination.add(t);
                }
            } else {
                destination.add(t);
            }
        }
    }

    /**
     * Returns the extension dictionary of this object, creating it under the given handle value
     * when it has none.
     */
    public Dictionary getOrCreateXDictionary(final long handleValue) {
        // An existing dictionary keeps its handle, and the value is then ignored.
        if (xDictionary == null) {
            final Dictionary created = new Dictionary(getDrawing());
            created.getHandle().setValue(handleValue);
            // Owner and drawing are set before the dictionary is attached to this object.
            created.setOwnerHandle(getHandle());
            getDrawing().addObject(created);
            xDictionary = created;
        }
        return xDictionary;
    }

    /**
     * Sets the extension dictionary of this object; {@code null} removes it.
     */
    public void setXDictionary(final Dictionary xDictionary) {
        this.xDictionary = xDictionary;
    }

    /**
     * Hook called when a dictionary takes this object under the name; objects named by their
     * dictionary entry (like groups and colors) take the name over, others keep no name.
     */
    protected void registerEntryName(final Dictionary dictionary, final String name) {
        // only named subclasses record the entry name
    }

    /**
     * Adds the handle of an object that reacts to this one, like a dictionary holding it.
     */
    public void addReactorHandle(final Handle reactor) {
        if (reactors == null) {
            // A sorted set: a handle is held once and reactors are kept in handle order, which
            // needs Handle to be comparable.
            reactors = new TreeSet<>();
        }
        reactors.add(reactor);
    }

    /**
     * Removes the handle of an object that reacted to this one; an empty set goes back to none.
     */
    public void removeReactorHandle(final Handle reactor) {
        // Back to null when empty, so objects without reactors hold no set; removing an unknown
        // handle changes nothing.
        if (reactors != null && reactors.remove(reactor) && reactors.isEmpty()) {
            reactors = null;
        }
    }

    /**
     * Notes a dictionary that owns this object as an entry; it becomes a reactor.
     */
    public void addHardReferrer(final Dictionary dictionary) {
        // Hard and soft referrers end up as the same reactor entry.
        addReactorHandle(dictionary.getHandle());
    }

    /**
     * Notes a dictionary that lists this object without owning it; it becomes a reactor.
     */
    public void addSoftReferrer(final Dictionary dictionary) {
        addReactorHandle(dictionary.getHandle());
    }

    /**
     * Forgets a dictionary that owned this object as an entry.
     */
    public void removeHardReferrer(final Dictionary dictionary) {
        // Drops the reactor entry whether the dictionary was added as hard or soft referrer.
        removeReactorHandle(dictionary.getHandle());
    }

    /**
     * Returns the extended data of this object, or {@code null} when it has none.
     */
    public EedEntryList getXData() {
        return xData;
    }

    /**
     * Returns the extended data group of the given application, or {@code null} when there is none.
     */
    public EedGroup getXData(final String appId) {
        return xData == null ? null : xData.findByAppId(appId);
    }

    /**
     * Returns the extended data of this object, created empty when it has none.
     */
    public EedEntryList getOrCreateXData() {
        if (xData == null) {
            xData = new EedEntryList();
        }
        return xData;
    }

    /**
     * Returns the extended data of the application, or {@code null}.
     */
    public EedGroup findXData(final String appId) {
        return xData == null ? null : xData.findByAppId(appId);
    }

    /**
     * Replaces the extended data of the record's application with the record.
     */
    public void setAppRecord(final EedGroup record) {
        // Records of the same application are removed first, unlike addAppRecord, which only
        // appends.
        getOrCreateXData().removeByAppId(record.getName());
        getOrCreateXData().add(record);
    }

    /**
     * Appends the record to the extended data of this object.
     */
    public void addAppRecord(final EedGroup record) {
        getOrCreateXData().add(record);
    }

    /**
     * Returns how the object is annotative (from its "AcadAnnotative" extended data), or
     * {@code null} when it is not declared annotative.
     */
    public AnnotativeState getAnnotation() {
        return AnnotativeState.fromContext(this);
    }

    /**
     * Tells whether the object is scaled by annotation scales.
     */
    public boolean isAnnotative() {
        return AnnotativeState.fromContextOrOff(this).getScaleFlag();
    }

    /**
     * Tells whether an annotative object is shown at every scale.
     */
    public boolean isAlwaysVisible() {
        return AnnotativeState.fromContextOrOff(this).getPositionFlag();
    }

    /**
     * Writes the data that follows the object's own groups: its extended data.
     */
    protected void writeData(final TrackingWriter writer) {
        writeXData(writer);
    }

    /**
     * Writes what starts the object's groups: its header and subclass marker.
     */
    protected void writeBase(final TrackingWriter writer) {
        writeHeader(writer);
        writeOptionalString(writer, getClassName());
    }

    /**
     * Writes what ends the object's groups; the same as {@link #writeData}.
     */
    protected void writeTrailer(final TrackingWriter writer) {
        writeData(writer);
    }

    /**
     * Writes the extended data, if any.
     */
    protected void writeXData(final TrackingWriter writer) {
        if (xData != null) {
            xData.writeTo(writer);
        }
    }

    /**
     * Returns the name of the application that defines this object's class in the given version.
     */
    public String getAppName(final DocumentVersion version) {
        // Every class gets the same answer here; only the version counts.
        return DxfClassTable.getAppName(version);
    }

    /**
     * Returns the DXF class name (subclass marker) or {@code null}.
     */
    public String getClassName() {
        return null;
    }

    /**
     * Returns the name to show for this object: its type name.
     */
    public String getDisplayName() {
        // The chain runs getDisplayName, getTypeName, getDxfName; overriding a later one changes
        // the earlier ones.
        return getTypeName();
    }

    /**
     * Returns the DXF type name (group 0) of this object.
     */
    public String getTypeName() {
        // Overriding only getDxfName changes group 0 too; BlockLookupAction overrides both to keep
        // them apart.
        return getDxfName();
    }

    /**
     * Returns the name of this object's type, for listings.
     */
    public String getObjectName() {
        return getTypeName();
    }

    /**
     * Returns the DXF name of this object's class.
     */
    public String getDxfName() {
        // Upper-cased in the root locale from the simple class name: a class Line gives LINE.
        return getClass().getSimpleName().toUpperCase(java.util.Locale.ROOT);
    }

    /**
     * Tells whether the object needs a DXF class entry (CLASSES section) in the given version.
     */
    protected boolean needsClassEntry(final DocumentVersion version) {
        // Subclasses like Circle return false for types that never need a CLASSES entry.
        return true;
    }

    /**
     * Writes a subclass marker (group 100) when the name is given.
     */
    public static void writeOptionalString(final TrackingWriter writer, final String name) {
        // Null writes nothing; the default getClassName is null, so objects that keep it write no
        // marker.
        if (name != null) {
            writer.writeString(100, name);
        }
    }

    /**
     * Writes a string that may be longer than one group: full chunks go to the continuation code,
     * the rest to the last code.
     */
    public static void writeLongString(final TrackingWriter writer, final int lastCode, final int chunkCode, final String text) {
        int start = 0;
        // Chunks of 250 characters: 600 characters give two chunk groups of 250 and a last group
        // of 100; exactly 250 give one last group. Empty text still writes one last group; null
        // throws.
        while (text.length() - start > MAX_CHUNK) {
            writer.writeString(chunkCode, text.substring(start, start + MAX_CHUNK));
            start += MAX_CHUNK;
        }
        writer.writeString(lastCode, text.substring(start));
    }
    //endregion

    //region description

    /**
     * Returns the weight of this object for error handling.
     */
    public Category getCategory() {
        // Default for objects that do not override it.
        return Category.Venial;
    }

    /**
     * Returns what other programs may do with this object when they do not know its class.
     */
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.ALL;
    }

    /**
     * Tells whether this object only marks a place (like a class entry or an end marker).
     */
    public boolean isSentinel() {
        return false;
    }

    /**
     * Tells whether this object only stands in for data of a class not known here (a proxy or an
     * unknown object), so references to it are not checked for their kind.
     */
    public boolean isExternal() {
        // Uses instanceof, so subclasses of these classes count as external too.
        return this instanceof AcProxyObject || this instanceof AcProxyEntity || this instanceof UnknownObject
            || this instanceof UnknownEntity || this instanceof UnknownTypeEntity;
    }

    /**
     * Returns the kinds of values this object carries.
     */
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    /**
     * Returns the kinds of values every object carries: its extended data.
     */
    protected Iterables<EntityType> getDependencies() {
        return EntityType.eedOnly;
    }

    /**
     * Reports the objects this object needs before it is written.
     */
    public void collectChildren(final PreparationListener listener) {
        // The object reports itself before the children of its extended data.
        listener.preparing(this);
        if (xData != null) {
            xData.collectChildren(listener);
        }
    }

    @Override
    public void collectProperties(final Consumer<Property> collector) {
        collector.accept(PropertyFactory.create("infHandle", getHandleName()));
        if (ownerHandle != null) {
            // Group 330 goes with the owner reference, as in the output.
            collector.accept(PropertyFactory.createReference("infOwner", ownerHandle, 330));
        }
    }

    @Override
    public String toString() {
        return describe(this);
    }
    //endregion

    //region changes

    /**
     * Returns the listeners to changes of this object.
     */
    public synchronized SuspendablePropertyChangeSupport getChangeSupport() {
        // Synchronized so two threads cannot each create a support and lose the listeners added to
        // the other.
        if (changeSupport == null) {
            changeSupport = new SuspendablePropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /**
     * Tells the listeners that a property changed.
     */
    protected void fireChange(final String name, final Object oldValue, final Object newValue) {
        // Without a support nobody listens, and none is created just to fire.
        if (changeSupport != null) {
            changeSupport.firePropertyChange(name, oldValue, newValue);
        }
    }
    //endregion

    //region life cycle

    /**
     * Makes the object part of its drawing; a second activation is reported and ignored.
     */
    public void activate() {
        // A second call returns here, so onActivate and its class count run once.
        if (active) {
            Debug.error("Object activated twice: %0", this);
            return;
        }
        // Set before onActivate so references it counts through addReference are not ignored.
        active = true;
        onActivate();
    }

    /**
     * Takes the object out of its drawing; an inactive object stays as it is. The object still
     * counts as active while {@link #onDeactivate()} runs.
     */
    public void deactivate() {
        if (active) {
            // Called while still active, so removeReference in it still releases references.
            onDeactivate();
            active = false;
        }
    }

    /**
     * Tells whether the object is part of its drawing.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Tells whether the object was erased, that is, is not part of its drawing.
     */
    public boolean isErased() {
        // A never-activated object also counts as erased.
        return !active;
    }

    /**
     * Marks the object as changed against the state that was read.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Tells whether the object was marked as changed.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Called when the object becomes part of its drawing: its class is counted in the CLASSES
     * section of versions that have one.
     */
    protected void onActivate() {
        final DocumentVersion version = drawing.getVersion();
        final DxfClassTable classes = drawing.getClasses();
        // Only R13 and later have a CLASSES section; without a class table nothing is counted.
        if (version.isR13OrLater() && classes != null) {
            classes.registerClass(this, version);
        }
    }

    /**
     * Called when the object leaves its drawing: its class is no longer counted.
     */
    protected void onDeactivate() {
        final DocumentVersion version = drawing.getVersion();
        final DxfClassTable classes = drawing.getClasses();
        if (version.isR13OrLater() && classes != null) {
            // The same condition as onActivate, so registrations and removals stay balanced for
            // one version.
            classes.unregisterClass(this, version);
        }
    }
    //endregion

    //region copying

    /**
     * Creates an empty object of this class in the given drawing.
     */
    protected abstract T createEmpty(Drawing drawing);

    /**
     * Copies the data of the source into this object; references go through the session.
     */
    protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
        // A new list built for the session; the copy never shares the source's extended data list.
        xData = source.xData == null ? null : new EedEntryList(source.xData, session);
        if (source.ownerHandle != null) {
            // The owner is not created through this call; the callback sets ownerHandle only once
            // the session has the owner's copy.
            session.copyReference(source.ownerHandle, DatabaseSession.CreateMode.DontCreate, (original, copy) -> ownerHandle = copy);
        }
    }

    /**
     * Creates a copy of this object in the session's drawing and maps it.
     */
    @SuppressWarnings("unchecked")
    public T cloneInto(final DatabaseSession session) {
        // The copy lives in the session's drawing, not in this object's.
        final T copy = createEmpty(session.getDrawing());
        if (session.keepsHandles()) {
            // Otherwise the copy keeps the handle value a new object starts with.
            copy.getHandle().setValue(handle.getValue());
        }
        // mapped before copying, so references back to this object find the copy
        session.registerClone(handle, copy.getHandle());
        // As the copy is already mapped, a reference cycle ends at visit, which finds the copy
        // instead of cloning again.
        copy.copyFrom(this, session);
        return copy;
    }

    /**
     * Returns the copy of this object in the session, creating it when there is none yet.
     */
    @SuppressWarnings("unchecked")
    public T visit(final DatabaseSession session) {
        final CopyTarget<?> copy = session.lookup(this);
        // A session copies an object once; later visits get the same copy.
        return copy != null ? (T) copy : cloneInto(session);
    }

    /**
     * Copies this object into the drawing of the session as a top level object, e.g. when a user
     * copies it into another drawing; the copy is returned.
     */
    protected T copyTo(final DatabaseSession session, final Drawing drawing) {
        return visit(session);
    }

    /**
     * Returns the copy of this object in the session. When the mode makes the session create it
     * later, the fallback is returned now and the receiver gets the copy once it exists.
     */
    @SuppressWarnings("unchecked")
    public T cloneOr(final T fallback, final DatabaseSession session, final DatabaseSession.CreateMode mode, final Consumer<? super T> receiver) {
        if (mode == DatabaseSession.CreateMode.SeparateCreate) {
            // SeparateCreate always makes a new copy, even when the session has one.
            return cloneInto(session);
        }
        final CopyTarget<?> copy = session.lookup(this);
        if (copy != null) {
            return (T) copy;
        }
        // an equal object that the target drawing already has stands in for a copy
        final T existing = createEntity(session.getDrawing());
        if (existing != null) {
            // Mapped so later lookups in the session find the existing object.
            session.registerClone(handle, existing.getHandle());
            return existing;
        }
        // The receiver gets the created copy's owner object; a null receiver throws once the
        // session calls back.
        session.copyReference(handle, mode, (original, created) -> receiver.accept((T) created.getOwner()));
        // The fallback only stands in until the receiver is called.
        return fallback;
    }

    /**
     * Returns the copy of this object in the session, or {@code null} when the receiver gets it
     * later; see {@link #cloneOr}.
     */
    public T cloneWithMode(final DatabaseSession session, final DatabaseSession.CreateMode mode, final Consumer<? super T> receiver) {
        return cloneOr(null, session, mode, receiver);
    }

    /**
     * Returns the object of the given drawing that stands for this one (like the table record of
     * the same name), or {@code null} when a copy must be made.
     */
    protected T createEntity(final Drawing drawing) {
        return null;
    }

    /**
     * Copies a possibly {@code null} reference, see {@link #cloneOr}.
     */
    protected static <S extends CopyTarget<S>> S cloneIfNotNull(final S source, final DatabaseSession session, final DatabaseSession.CreateMode mode, final Consumer<? super S> receiver) {
        // Null gives null without calling the receiver.
        return source == null ? null : source.cloneOr(null, session, mode, receiver);
    }

    /**
     * Fills a list with the mapped elements of a collection.
     */
    public static <S, D> void fillFromCollection(final List<D> target, final Collection<S> source, final Function<S, D> mapping) {
        // Clears the target first, so it ends up with exactly the mapped elements, in source
        // order.
        target.clear();
        for (final S s : source) {
            target.add(mapping.apply(s));
        }
    }

    /**
     * Returns a copy of a possibly {@code null} byte array.
     */
    protected static byte[] cloneBytes(final byte[] bytes) {
        // The array is copied, not shared; its elements are bytes, so nothing more needs copying.
        return bytes == null ? null : bytes.clone();
    }

    /**
     * Counts a reference from this object to a table record; {@code null} is ignored, and so is
     * an inactive object, whose references {@link #onActivate()} counts.
     */
    protected void addReference(final SymbolTableRecordBase<?> record) {
        // Null records and inactive objects are skipped, so only active objects hold counted
        // references.
        if (record != null && active) {
            record.addReference();
        }
    }

    /**
     * Releases a reference from this object to a table record; {@code null} is ignored, and so
     * is an inactive object.
     */
    protected void removeReference(final SymbolTableRecordBase<?> record) {
        // Nothing is released while the object is inactive, as in addReference.
        if (record != null && active) {
            record.releaseReference();
        }
    }

    /**
     * Reports the handles this object refers to, so they are copied along.
     */
    protected void collectHandles(final CopyVisitor visitor) {
        // May pass null when there is no owner.
        visitor.add(ownerHandle);
    }
    //endregion

    /**
     * Receives the handles an object refers to.
     */
    @FunctionalInterface
    public interface CopyVisitor {
        /**
         * Takes one handle; {@code null} is ignored by the callers' contract.
         */
        void add(Handle handle);

        /**
         * Takes the handle of a possibly {@code null} object.
         */
        default void addObject(final CopyTarget<?> object) {
            if (object != null) {
                add(object.getHandle());
            }
        }

        /**
         * Takes the handle of a possibly {@code null} object.
         */
        default void visit(final CopyTarget<?> object) {
            addObject(object);
        }

        /**
         * Takes all handles.
         */
        default void addAllHandles(final Iterable<Handle> handles) {
            if (handles != null) {
                // Null elements are passed on to add as they are.
                handles.forEach(this::add);
            }
        }

        /**
         * Takes the handles of all objects.
         */
        default void addAllObjects(final Iterable<? extends CopyTarget<?>> objects) {
            if (objects != null) {
                objects.forEach(this::addObject);
            }
        }

        /**
         * Takes the handle a tag refers to, if it is a handle tag.
         */
        default void addReference(final Tag tag, final Drawing drawing) {
            if (tag != null && tag.getType() == Tag.HANDLE) {
                // The tag's handle is resolved in the given drawing; a null result is passed on.
                add(tag.resolveHandle(drawing));
            }
        }

        /**
         * Takes the handles of all handle tags.
         */
        default void addAllReferences(final Iterable<Tag> tags, final Drawing drawing) {
            if (tags != null) {
                tags.forEach(t -> addReference(t, drawing));
            }
        }
    }

    /**
     * The data of a proxy: the class it stands for, its binary data and the handles in it.
     */
    public class ProxyData implements PropertyCollector {
        private final short proxyClassId;
        private short classId;
        private int low;
        private int high;
        private boolean flag;
        private long numBits;
        /**
         * Starts empty, not null, so write and copyFrom work before any data is read.
         */
        private byte[] data = new byte[0];
        private long extraBits;
        /**
         * Null until setExtraData or copying sets it.
         */
        private byte[] extraData;
        /**
         * Parallel to references: index i of both belongs to one reference, and addReference fills
         * both.
         */
        private final List<Handle.ReferenceType> referenceTypes = new ArrayList<>();
        private final List<Long> references = new ArrayList<>();
        /**
         * Collects the 310 chunks in reading order.
         */
        private final ByteArrayOutputStream chunks = new ByteArrayOutputStream();

        /**
         * Creates the data for a proxy of the given class id (498 entities, 499 objects).
         */
        public ProxyData(final short proxyClassId) {
            this.proxyClassId = proxyClassId;
        }

        /** Sets the class id of the object the proxy stands for. */
        public void setClassId(final short classId) {
            this.classId = classId;
        }

        /** Sets the class id of the object the proxy stands for. */
        public void setCode(final int classId) {
            // Narrowed to short: 70000 gives 4464.
            this.classId = (short) classId;
        }

        /** Sets the low word of the drawing format. */
        public void setLow(final int low) {
            this.low = low;
        }

        /** Sets the high word of the drawing format. */
        public void setHigh(final int high) {
            this.high = high;
        }

        /** Sets whether the data was written in DXF format. */
        public void setFlag(final boolean flag) {
            this.flag = flag;
        }

        /** Sets the main data and its size in bits. */
        public void setData(final Long numBits, final byte[] data) {
            // The Long is unboxed, so null throws.
            this.numBits = numBits;
            this.data = data;
        }

        /** Sets the extra data and its size in bits. */
        public void setExtraData(final Long numBits, final byte[] data) {
            this.extraBits = numBits;
            this.extraData = data;
        }

        /** Adds a handle that the data refers to. */
        public void addReference(final Handle.ReferenceType type, final long handleValue) {
            referenceTypes.add(type);
            references.add(handleValue);
        }

        /**
         * Returns the handles that the data refers to; a value without an object in the drawing
         * is left out.
         */
        public List<Handle> getReferences() {
            // Values with no object are dropped, so indices here need not match the reference
            // list.
            final List<Handle> result = new ArrayList<>(references.size());
            for (final Long value : references) {
                final Handle handle = getDrawing().getObject(value);
                if (handle != null) {
                    result.add(handle);
                }
            }
            return result;
        }

        /** Reads a short group of the proxy section. */
        public boolean read(final short code, final short value, final ParseContext context) {
            if (code == 70) {
                // Any non-zero value sets the flag.
                flag = value != 0;
                return true;
            }
            return false;
        }

        /** Reads an int group of the proxy section. */
        public boolean read(final short code, final int value, final ParseContext context) {
            switch (code) {
                // Taken but not kept: write produces 90 from proxyClassId and 94 as 0.
                case 90:
                case 94:
                    return true;
                case 91:
                    classId = (short) value;
                    return true;
                case 93:
                    numBits = value;
                    return true;
                case 95:
                    // The low and high words of one int: 0x00150003 gives low 3 and high 0x15.
                    low = value & 0xffff;
                    high = value >>> 16;
                    return true;
                default:
                    return false;
            }
        }

        /** Reads a long group of the proxy section. */
        public boolean read(final short code, final long value, final ParseContext context) {
            // Narrowed to int; the upper 32 bits are dropped.
            return read(code, (int) value, context);
        }

        /** Reads a handle group of the proxy section. */
        public boolean read(final short code, final String value, final ParseContext context) {
            for (final Handle.ReferenceType type : Handle.ReferenceType.values()) {
                // The first type with the code wins; a code of no type returns false.
                if (type.dxfCode == code) {
                    addReference(type, Handle.parseHandle(value));
                    return true;
                }
            }
            return false;
        }

        /** Reads a binary chunk of the proxy data. */
        public boolean read(final short code, final byte[] value, final ParseContext context) {
            if (code != 310) {
                return false;
            }
            chunks.write(value, 0, value.length);
            // Rebuilt from every chunk read so far, so after two chunks of 127 bytes data holds
            // 254.
            data = chunks.toByteArray();
            return true;
        }

        /** Writes the proxy section. */
        public void write(final TrackingWriter writer) {
            writer.writeInt(90, proxyClassId);
            writer.writeInt(91, classId);
            writer.writeInt(93, (int) numBits);
            // 127 bytes per group: 300 bytes give groups of 127, 127 and 46; no data writes no
            // 310.
            for (int i = 0; i < data.length; i += 127) {
                writer.writeBytes(310, java.util.Arrays.copyOfRange(data, i, Math.min(data.length, i + 127)));
            }
            for (int i = 0; i < references.size(); i++) {
                // Written pairwise, each value with the code of its type.
                writer.writeString(referenceTypes.get(i).dxfCode, Handle.toHexString(references.get(i)));
            }
            writer.writeInt(94, 0);
            // & binds before |, so low is masked: high 0x15 and low 3 give 0x150003, the value
            // read for 95.
            writer.writeInt(95, high << 16 | low & 0xffff);
            // Written as 1 or 0; any non-zero value read comes back as 1.
            writer.writeShort(70, flag ? 1 : 0);
        }

        /** Copies the data of another proxy. */
        public void copyFrom(final ProxyData other, final DatabaseSession session) {
            classId = other.classId;
            low = other.low;
            high = other.high;
            flag = other.flag;
            numBits = other.numBits;
            // Arrays are copied, so the two proxies never share bytes.
            data = cloneBytes(other.data);
            extraBits = other.extraBits;
            extraData = cloneBytes(other.extraData);
            // Appended to this proxy's list, not replacing it.
            referenceTypes.addAll(other.referenceTypes);
            // handles resolved in the source drawing, in the order of the references
            final List<Handle> sourceHandles = new ArrayList<>(other.references.size());
            // accept adds one entry per reference, nulls included, so index i matches
            // other.references.
            other.accept(sourceHandles::add);
            for (int i = 0; i < other.references.size(); i++) {
                final Handle h = sourceHandles.get(i);
                // Captured before the add, so the callback replaces this slot even when it runs
                // later.
                final int idx = references.size();
                // The source value stays when the target is the same drawing or the handle does
                // not resolve.
                references.add(other.references.get(i));
                // Copies are only asked for across drawings.
                if (h != null && session.getTarget() != h.getOwner().getDrawing()) {
                    session.copyReference(h, DatabaseSession.CreateMode.SharedCreate,
                            (r, found) -> references.set(idx, found.getValue()));
                }
            }
        }

        /** Reports the handles the data refers to. */
        public void accept(final CopyVisitor visitor) {
            for (final Long value : references) {
                visitor.add(getDrawing().getObject(value));
            }
        }

        @Override
        public void collectProperties(final Consumer<Property> collector) {
            collector.accept(PropertyFactory.createInt("infProxyClassId", classId));
            // Bit counts beyond the int range are cut.
            collector.accept(PropertyFactory.createInt("infProxyDataBits", (int) numBits));
            collector.accept(PropertyFactory.createInt("infProxyExtraBits", (int) extraBits));
            collector.accept(PropertyFactory.createInt("infProxyReferences", references.size()));
        }
    }
}
