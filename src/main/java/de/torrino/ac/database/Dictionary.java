/*
 * Maintains a case-insensitive map from names to entries, each holding a hard or soft reference to
 * a database object, and keeps the referenced objects' owner and referrer links in step with that
 * map. Entries arrive from readString, which pairs group code 3 with a following 350 or 360
 * handle, from copyFrom, or from addEntry; removeEntry undoes the links addEntry set. Activating
 * or deactivating the dictionary carries over to its entry objects. During live editing, a shared
 * listener rekeys an entry when its object reports a name change. writeDxf emits the entries in
 * the map's order after the base fields.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Countable;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.RecordWritable;
import unnamed.TrackingWriter;

/**
 * A dictionary is a list of named objects, or rather, names assigned to object handles.
 * The names of a DXF dictionary are unique, except when specified otherwise.
 *
 */
public class Dictionary extends DxfObject<Dictionary> {
    /** Group code which is used to indicate a soft reference */
    public static final short SOFT_OWNERSHIP_CODE = Handle.ReferenceType.SoftOwnershipReference.dxfCode;
    /** Group code which is used to indicate a hard reference */
    public static final short HARD_OWNERSHIP_CODE = Handle.ReferenceType.HardOwnershipReference.dxfCode;

    /**
     * Zero-length array used only as the type argument to toArray; a non-empty map yields a new
     * array, while an empty map returns this shared array itself.
     */
    private static final Entry[] entryArray = new Entry[0];

    /**
     * Decides the reference type of entries added through the public addEntry, and picks the
     * create mode in copyFrom; read from and written as group code 280.
     */
    private boolean hardOwner;
    /**
     * Read from group code 281 and written back as the enum's ordinal.
     */
    private DimDuplicateAction duplicateRecordType;
    /**
     * Keys compare without case, so 'Layer' and 'LAYER' name the same entry, and iteration (which
     * drives writeDxf and collectProperties) runs in case-insensitive alphabetical order.
     */
    private final Map<String, Entry> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Set by markModified and copied in copyFrom; getModifiedCopy, and through it createEmpty,
     * branch on it.
     */
    private boolean modified;

    public Dictionary(Drawing _document) {
        this(_document, false);
    }

    /**
     * Every new dictionary starts with KeepExisting as its duplicate-record action; the
     * one-argument constructor also makes it a soft owner.
     */
    public Dictionary(Drawing _document, boolean hardOwner) {
        super(_document);
        this.hardOwner = hardOwner;
        this.duplicateRecordType = DimDuplicateAction.KeepExisting;
    }

    void markModified() {
        modified = true;
    }

    public boolean containsEntry(final String name) {
        return entries.containsKey(name);
    }

    Map<String, Entry> getEntries() {
        return entries;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    protected void copyFrom(final CopyTarget _source, final DatabaseSession importSession) {
        super.copyFrom(_source, importSession);
        final Dictionary source = (Dictionary) _source;
        this.modified = source.modified;
        this.hardOwner = source.hardOwner;
        this.duplicateRecordType = source.duplicateRecordType;
        // hardOwner was just taken from the source, so the source's flag picks SeparateCreate or
        // SharedCreate for every entry, while each recreated entry keeps its own hard or soft
        // reference type.
        for (final Entry entry : source.entries.values()) {
            final Handle entryHandle = entry.getHandleObject();
            // Entries whose object is null or has no handle are not carried over.
            if (entryHandle != null) {
                // The entry is added in the callback, once the session supplies the cloned handle,
                // under the original name and bound to the clone's owner object.
                importSession.copyReference(entryHandle,
                        hardOwner ? DatabaseSession.CreateMode.SeparateCreate : DatabaseSession.CreateMode.SharedCreate,
                        (original, clone) -> addEntry(entry.getName(), clone.getOwner(), entry.getReferenceType()));
            }
        }
    }

    /**
     * When flagged modified this returns the drawing's named object dictionary rather than a new
     * object, otherwise null; createEmpty passes this result through unchanged.
     */
    public Dictionary getModifiedCopy(Drawing doc) {
        if (isModified()) {
            return doc.getNamedObjectDictionary();
        } else {
            return null;
        }
    }

    protected Dictionary createInstance(Drawing doc) {
        return new Dictionary(doc);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return false;
    }

    @Override
    public String getTypeName() {
        return "DICTIONARY";
    }

    @Override
    public String getDxfName() {
        return "AcDbDictionary";
    }

    @Override
    public boolean readString(final short code, final String text, final ParseContext context) {
        // An entry spans two group values: code 3 parks the name in the parse context under
        // pendingEntryName, and the next 350 or 360 value pairs it with a handle. A 350 or 360
        // with no pending name returns false and is not handed to the superclass.
        switch (code) {
            // entry name
            case 3:
                context.setAttribute("pendingEntryName", text);
                return true;
            // hard and soft reference
            case 350:
            case 360:
                final String pendingName = (String) context.getAttribute("pendingEntryName");
                if (pendingName != null) {
                    final Long handleUid = Handle.parseHandle(text);
                    // A zero handle adds nothing, but the pending name is still removed below, so
                    // it cannot pair with a later handle.
                    if (handleUid != 0L) {
                        final Handle h = context.findHandle(handleUid);
                        if (h != null) {
                            addEntry(pendingName, h.getOwner(), code);
                        } else {
                            // The target object may only be read later in the file, so the entry
                            // is added from a callback once the handle resolves; name and code are
                            // captured now because the context attribute is removed right after.
                            context.onHandleResolved(handleUid, h1 -> {
                                addEntry(pendingName, h1.getOwner(), code);
                            });
                        }
                    }
                    context.removeAttribute("pendingEntryName");
                    return true;
                } else {
                    return false;
                }
        }
        return super.readString(code, text, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        switch (code) {
            // hard owner
            case 280:
                // Any nonzero value, for example 1 or -1, makes the dictionary a hard owner.
                hardOwner = value != 0;
                return true;
            // duplicate record type
            case 281:
                // An index that maps to no action falls back to KeepExisting instead of failing
                // the parse.
                duplicateRecordType = DimDuplicateAction.fromIndex(value, DimDuplicateAction.KeepExisting);
                return true;
        }
        return super.readShort(code, value, context);
    }

    @Override
    public void writeDxf(final TrackingWriter w) {
        writeBase(w);
        // Codes 280 and 281 are skipped while they hold their defaults, false and 0.
        w.writeBooleanIfChanged(280, hardOwner, false);
        w.writeIntIfChanged(281, duplicateRecordType.ordinal(), 0);
        // Entry.writeTo skips any entry whose object has no handle, so the count written can be
        // lower than entryCount.
        for (final Entry entry : entries.values()) {
            entry.writeTo(w);
        }
        writeTrailer(w);
    }

    @Override
    public void collectProperties(final Consumer<Property> result) {
        super.collectProperties(result);
        result.accept(PropertyFactory.create("infDICTIONARYhardOwner", hardOwner, 280));
        result.accept(PropertyFactory.create("infDICTIONARYduplicateRecordType", duplicateRecordType.getLabel(), new int[]{281}));
        for (final Entry entry : entries.values()) {
            // Each entry is reported under codes 3 and its own reference code, so hard and soft
            // entries can be told apart.
            result.accept(PropertyFactory.create("infDICTIONARYentry",
                    new Object[]{entry.getName()}, entry.getHandleObject(),
                    new int[]{3, entry.getReferenceType()}));
        }
    }

    public boolean isHardOwner() {
        return hardOwner;
    }

    public void setHardOwner(boolean hardOwner) {
        this.hardOwner = hardOwner;
    }

    public DimDuplicateAction getDuplicateRecordType() {
        return duplicateRecordType;
    }

    public void setDuplicateRecordType(final DimDuplicateAction duplicateRecordType) {
        this.duplicateRecordType = duplicateRecordType;
    }

    public Entry[] toEntryArray() {
        return entries.values().toArray(entryArray);
    }

    public Countable<Entry> entryCollection() {
        return Countable.fromCollection(entries.values());
    }

    public int entryCount() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Converts a group code to the hard/soft flag: only HARD_OWNERSHIP_CODE gives a hard entry,
     * and any other code gives a soft one.
     */
    void addEntry(final String name, final CopyTarget<?> e, final short referenceType) {
        addEntry(name, e, referenceType == HARD_OWNERSHIP_CODE);
    }

    /**
     * A name already bound to the same object (compared by identity) is a no-op; a name bound to a
     * different object logs a warning, and the new entry replaces the old one in the map. Hard
     * entries set this dictionary's handle as the object's owner handle and register a hard
     * referrer, while soft entries register only a soft referrer; either way the name is recorded
     * on the object.
     */
    void addEntry(final String name, final CopyTarget<?> e, final boolean setHard) {
        if (entries.containsKey(name)) {
            final CopyTarget<?> existing = entries.get(name).getObject();
            if (existing == e) return;
            Debug.warn("Duplicate entry name '%0' in %1", name, this);
        }
        final Entry entry = new Entry(name, e, setHard);
        entries.put(name, entry);
        if (setHard) {
            e.setOwnerHandle(getHandle());
            e.addHardReferrer(this);
        } else {
            e.addSoftReferrer(this);
        }
        e.registerEntryName(this, name);

        if (isActive() && e instanceof DxfObject) {
            // If the dictionary is included in a database, include the added object
            e.activate();
        }
    }

    /**
     * The reference type follows the hardOwner flag, so a hard-owning dictionary claims ownership
     * of every object added this way.
     */
    public void addEntry(final String name, final CopyTarget<?> e) {
        addEntry(name, e, hardOwner);
    }

    /**
     * Returns the removed object's handle, or null when no entry matches the name
     * (case-insensitively) or its object is null. A hard entry clears the object's owner handle
     * and hard referrer, and a soft entry only removes this dictionary's handle from the object's
     * reactors.
     */
    public Handle removeEntry(final String name) {
        final Entry entry = entries.remove(name);
        if (entry == null) return null;

        final Handle result = entry.getHandleObject();
        final CopyTarget<?> entryObject = entry.getObject();
        // Only hard entries release ownership; soft entries drop just their referrer link.
        if (entry.isHardReference()) {
            if (entryObject != null) {
                entryObject.setOwnerHandle(null);
                entryObject.removeHardReferrer(this);
            }
        } else if (entryObject != null) {
            entryObject.removeReactorHandle(getHandle());
        }
        // Only an active dictionary deactivates the removed object; the name listener is detached
        // only in live editing, the one mode in which onActivate attaches it.
        if (isActive() && entryObject != null) {
            entryObject.deactivate();
            if (getDrawing().isLiveEditing()) {
                entryObject.getChangeSupport().removePropertyChangeListener(entryNameListener);
            }
        }

        return result;
    }

    public String findEntryName(final CopyTarget<?> entry) {
        final Entry e = findEntry(entry);
        return e != null ? e.getName() : null;
    }

    /**
     * Linear scan comparing objects by identity; if several names point to the same object, the
     * first in case-insensitive key order is returned, and null if none matches.
     */
    public Entry findEntry(final CopyTarget<?> entry) {
        for (final Map.Entry<String, Entry> mapEntry : entries.entrySet()) {
            if (mapEntry.getValue().getObject() == entry) return mapEntry.getValue();
        }
        return null;
    }

    public CopyTarget<?> getEntryObject(final String name) {
        final Entry entry = entries.get(name);
        if (entry != null) {
            return entry.getObject();
        } else {
            return null;
        }
    }

    public <T extends CopyTarget<?>> T getEntryObject(final String name, final Class<T> type) {
        return getEntryObject(name, type, LookupOption.DEFAULT);
    }

    /**
     * Converts the stored object with resolveAs under the given lookup options; null when the name
     * is unknown or the entry's object is null.
     */
    public <T extends CopyTarget<?>> T getEntryObject(final String name, final Class<T> type, final Iterables<LookupOption> unwrappers) {
        CopyTarget<?> entryObject = getEntryObject(name);
        return entryObject != null ? entryObject.resolveAs(type, unwrappers) : null;
    }

    /**
     * Empties the map only; owner, referrer and listener links that addEntry or onActivate set on
     * the objects are left as they are.
     */
    void clearEntries() {
        entries.clear();
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        final boolean liveEditing = getDrawing().isLiveEditing();
        // add all entry objects to the database, and listen to them when live editing
        for (final Entry entry : new ArrayList<>(entries.values())) {
            // Resolves with LookupOption.ANY, while onDeactivate resolves with the default
            // options.
            final DxfObject entryObject = entry.getObject(DxfObject.class, LookupOption.ANY);
            if (entryObject != null) {
                entryObject.activate();
            }
            if (liveEditing) {
                CopyTarget<?> object = entry.getObject();
                if (object != null) {
                    object.getChangeSupport().addPropertyChangeListener(entryNameListener);
                }
            }
        }
    }

    @Override
    protected void onDeactivate() {
        final ObjectsSection dbObjects = getDrawing().getObjects();
        assert dbObjects != null;
        final List<DxfObject<?>> allDatabaseObjects = dbObjects.getObjects();
        // The set is built from the database's current objects; only entry objects whose handles
        // are absent from it are deactivated.
        final Set<Handle> allEntryHandles = Lists.mapInto(new HashSet<>(allDatabaseObjects.size()), allDatabaseObjects, CopyTarget.TO_HANDLE);
        final boolean liveEditing = getDrawing().isLiveEditing();
        // remove all entry objects that are not included in the database any more
        for (final Entry entry : new ArrayList<>(entries.values())) {
            final DxfObject object = entry.getObject(DxfObject.class);
            // An entry object whose handle still appears among the drawing's objects stays active.
            if (object != null && !allEntryHandles.contains(object.getHandle())) {
                object.deactivate();
            }
            if (liveEditing) {
                CopyTarget<?> entryObject = entry.getObject();
                if (entryObject != null) {
                    entryObject.getChangeSupport().removePropertyChangeListener(entryNameListener);
                }
            }
        }
        super.onDeactivate();
    }

    /**
     * Returns the map's live key set, so it reflects later additions, removals and renames.
     */
    public Set<String> entryNames() {
        return entries.keySet();
    }

    /** Moves an entry from its old name to its new name when a rename is reported. */
    private final PropertyChangeListener entryNameListener = event -> {
        // Each property change event from a watched object is handled here, with its old and new
        // values taken as names: old 'A' and new 'B' move the entry from key 'A' to key 'B', while
        // an old value that is not a key leaves the map unchanged.
        final String oldName = (String) event.getOldValue();
        final Entry entry = entries.remove(oldName);
        if (entry != null) {
            final String newName = (String) event.getNewValue();
            entries.put(newName, entry);
        }
    };

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().with(EntityType.Name);
    }

    /**
     * Marks its object as hard-owned; its toString prefix '=>' tells it apart from SoftReference's
     * '~>' in Entry.toString.
     */
    public static class HardReference<T extends CopyTarget<?>> implements ObjectReference {
        private final T object;

        public HardReference(final T object) {
            this.object = object;
        }

        @Override
        public boolean isHardReference() {
            return true;
        }

        @Override
        public T getObject() {
            return object;
        }

        @Override
        public String toString() {
            return "=>" + object;
        }
    }

    public static class SoftReference<T extends CopyTarget<?>> implements ObjectReference<T> {
        private final T object;

        public SoftReference(final T object) {
            this.object = object;
        }

        @Override
        public boolean isHardReference() {
            return false;
        }

        @Override
        public T getObject() {
            return object;
        }

        @Override
        public String toString() {
            return "~>" + object;
        }
    }

    public interface ObjectReference<T> {
        boolean isHardReference();

        T getObject();
    }

    /**
     * Name paired with a hard or soft reference, both fixed at construction, so turning an entry
     * from hard to soft or back means replacing it in the map.
     */
    public static class Entry implements RecordWritable {
        private final String name;
        private final ObjectReference<CopyTarget<?>> reference;

        Entry(final String name, final CopyTarget<?> object, boolean hardRef) {
            this.name = name;
            this.reference = hardRef ? new HardReference<>(object) : new SoftReference<>(object);
        }

        @Override
        public void prepare(final PreparationListener listener) {
        }

        @Override
        public void writeTo(final TrackingWriter w) {
            final Handle handle = getHandleObject();
            if (handle != null) {
                w.writeString(3, name);
                w.writeHandle(getReferenceType(), handle);
            }
        }

        public String getName() {
            return name;
        }

        public CopyTarget<?> getObject() {
            return reference.getObject();
        }

        public <T extends CopyTarget<?>> T getObject(final Class<T> type) {
            return getObject(type, LookupOption.DEFAULT);
        }

        public <T extends CopyTarget<?>> T getObject(final Class<T> type, final Iterables<LookupOption> unwrappers) {
            final CopyTarget<?> object = getObject();
            return object != null ? object.resolveAs(type, unwrappers) : null;
        }

        public Handle getHandleObject() {
            final CopyTarget<?> object = getObject();
            return object == null ? null : object.getHandle();
        }

        public short getReferenceType() {
            return reference.isHardReference() ? HARD_OWNERSHIP_CODE : SOFT_OWNERSHIP_CODE;
        }

        public boolean isHardReference() {
            return reference.isHardReference();
        }

        @Override
        public String toString() {
            return "Entry{" +
                    "name='" + name + '\'' +
                    ", reference=" + reference +
                    '}';
        }
    }

    /**
     * Takes ownership only of entry objects that have no owner yet, leaving existing owners alone;
     * with deep set, it recurses into every entry that resolves to a Dictionary under
     * LookupOption.ANY and applies the same rule there.
     */
    void assignOwners(final boolean deep) {
        entryCollection().forEach(entry -> {
            final CopyTarget<?> object = entry.getObject();
            if (object != null) {
                // This dictionary becomes the owner if no owner is set
                if (object.getOwnerObject() == null) {
                    object.setOwnerObject(this);
                }
                if (deep) {
                    final Dictionary dictionary = object.resolveAs(Dictionary.class, LookupOption.ANY);
                    if (dictionary != null) {
                        dictionary.assignOwners(true);
                    }
                }
            }
        });
    }

    @Override
    protected void collectHandles(final CopyTarget.CopyVisitor copier) {
        super.collectHandles(copier);
        // Hands every entry object, hard or soft, to the copier through a mapped view over the
        // entries, so a copy run takes in everything the dictionary references.
        copier.addAllObjects(Lists.mapView(entryCollection(), Dictionary.Entry::getObject));
    }

    @Override
    protected Dictionary createEntity(Drawing doc) {
        return createInstance(doc);
    }

    /**
     * Because this delegates to getModifiedCopy, the result is null unless the dictionary is
     * flagged modified.
     */
    @Override
    public Dictionary createEmpty(Drawing doc) {
        return getModifiedCopy(doc);
    }
}
