package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Scale;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * State shared by the group code handlers while one drawing is read: the current subclass marker,
 * named scratch values, values kept per reading object, and handle references that resolve once
 * their target is registered.
 */
public class ParseContext {
    /** Key of a value kept for one reading object; owners compare by identity. */
    private static final class Owned {
        /**
         * Owned keys share the values map with plain String names. An Owned never equals a String,
         * so an owner's key cannot clash with a named scratch value of the same text.
         */
        private final Object owner;
        private final String key;

        Owned(Object owner, String key) {
            this.owner = owner;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            // Identity, not equals, decides the owner, so two reading objects that compare equal
            // still keep separate values. The key must not be null, because both equals and
            // hashCode call into it.
            return o instanceof Owned && ((Owned) o).owner == owner && ((Owned) o).key.equals(key);
        }

        @Override
        public int hashCode() {
            // identityHashCode matches the identity test in equals. The int multiply may wrap,
            // which does no harm to a hash.
            return System.identityHashCode(owner) * 31 + key.hashCode();
        }
    }

    private final Drawing drawing;
    /**
     * Holds both String names and Owned keys. put and putOwnedData never store null, so a present
     * key always maps to a non-null value.
     */
    private final Map<Object, Object> values = new HashMap<>();
    /**
     * Handles registered during this read, keyed by value. Registering the same value again
     * replaces the earlier handle.
     */
    private final Map<Long, Handle> handles = new HashMap<>();
    /**
     * Callbacks waiting for a value not yet registered, in the order they asked. An empty list
     * marks a value referenced without a callback. An entry leaves when its handle is registered
     * or when runDeferred clears them all.
     */
    private final Map<Long, List<Consumer<Handle>>> pending = new HashMap<>();
    private final List<Runnable> deferred = new ArrayList<>();
    private String subclass;
    private String key;
    /**
     * Counts over the whole read; nextRecord does not reset it.
     */
    private int consumed;

    /**
     * Creates a context for reading into the given drawing.
     *
     * @param drawing the drawing being read
     */
    public ParseContext(Drawing drawing) {
        this.drawing = drawing;
    }

    /** Returns the drawing being read. */
    public Drawing getDrawing() {
        return drawing;
    }

    /** Returns the drawing being read. */
    public Drawing getDatabase() {
        return drawing;
    }

    /** Returns the version of the drawing being read. */
    public DocumentVersion getVersion() {
        return drawing.getVersion();
    }

    /** Returns the version of the drawing being read. */
    public DocumentVersion getCache() {
        return getVersion();
    }

    /** Tells whether the drawing's version is at least the given one. */
    public boolean isAtLeast(DocumentVersion version) {
        // The version checks below are all this same comparison under other names.
        return getVersion().isAtLeast(version);
    }

    /** Tells whether the drawing's version supports what the given version introduced. */
    public boolean supports(DocumentVersion version) {
        return isAtLeast(version);
    }

    /** Tells whether the drawing's version is recognised as at least the given one. */
    public boolean isRecognized(DocumentVersion version) {
        return isAtLeast(version);
    }

    /** Tells whether the drawing's version allows what the given version introduced. */
    public boolean isAllowed(DocumentVersion version) {
        return isAtLeast(version);
    }

    /** Tells whether the drawing's version has what the given version introduced. */
    public boolean has(DocumentVersion version) {
        return isAtLeast(version);
    }

    /** Returns the mode the drawing is read in. */
    public DrawingOptions.ReadMode getReadMode() {
        // Read from the drawing on each call, so it follows the drawing's flag rather than a value
        // fixed when the context was built.
        return drawing.isReadForWriting() ? DrawingOptions.ReadMode.ReadForWriting : DrawingOptions.ReadMode.ReadForViewing;
    }

    /** Returns the read mode that embedded objects are buffered with. */
    public DrawingOptions.ReadMode getEmbeddedObjectType() {
        return getReadMode();
    }

    /** Returns the drawing's current annotation scale. */
    public Scale getAnnotScale() {
        return drawing.getCurrentAnnotationScale();
    }

    // ---- records and groups taken while reading ----

    /**
     * Starts a new record of the object being read, once a reader has settled which kind of
     * record follows: the subclass marker and the open bracket are reset.
     */
    public void nextRecord() {
        // Only the subclass marker and the open block are reset. Scratch values, owned values,
        // handles, queued tasks and the consumed count carry over to the next record.
        subclass = null;
        key = null;
    }

    /** Same as {@link #nextRecord()}. */
    public void consumeRecord() {
        nextRecord();
    }

    /** Marks the current group as taken by a reader, so it is counted in {@link #getConsumed()}. */
    public void consume() {
        consumed++;
    }

    /** Returns how many groups readers marked as taken. */
    public int getConsumed() {
        return consumed;
    }

    // ---- the current subclass marker (group 100) ----

    /** Records the current subclass marker. */
    public void setSubclass(String name) {
        subclass = name;
    }

    /** Records the current subclass marker. */
    public void recordString(String name) {
        setSubclass(name);
    }

    /** Records the current section marker. */
    public void setSection(String name) {
        setSubclass(name);
    }

    /** Records the current context marker. */
    public void markContext(String name) {
        setSubclass(name);
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getSubclass() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getSection() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getClassName() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getCurrentClass() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getCurrentSubclass() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getSubclassName() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getObjectName() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getEntityName() {
        return subclass;
    }

    /** Returns the current subclass marker, or {@code null}. */
    public String getName() {
        return subclass;
    }

    /** Returns the current context marker, or {@code null}. */
    public String currentContextName() {
        return subclass;
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean isSubclass(String name) {
        // Objects.equals makes a null name match when no marker is set, as right after nextRecord.
        return Objects.equals(subclass, name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean matchesSubclass(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean isInSubclass(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean isSubclassOf(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean hasSubclass(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean matchesType(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean isClass(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean isClassName(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current subclass marker is the given name. */
    public boolean isObjectType(String name) {
        return isSubclass(name);
    }

    /** Tells whether the current section marker is the given name. */
    public boolean isInSection(String name) {
        return isSubclass(name);
    }

    /** Records which bracketed block (group 102) is open; {@code null} when none. */
    public void setKey(String key) {
        this.key = key;
    }

    /** Returns the open bracketed block (group 102), or {@code null}. */
    public String currentKey() {
        return key;
    }

    // ---- named scratch values ----

    /** Returns the value stored under the key, or {@code null}. */
    public Object get(String name) {
        return values.get(name);
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T get(String name, Class<T> type) {
        final Object value = values.get(name);
        // isInstance is false for null, so a missing key and a value of another type both give
        // null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void put(String name, Object value) {
        // A null value is never stored, which keeps hasData in step with a non-null get.
        if (value == null)
            values.remove(name);
        else
            values.put(name, value);
    }

    /** Removes the value stored under the key and returns it. */
    public Object remove(String name) {
        return values.remove(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getAttribute(String name) {
        return get(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object findAttribute(String name) {
        return get(name);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void setAttribute(String name, Object value) {
        put(name, value);
    }

    /** Removes the value stored under the key. */
    public void removeAttribute(String name) {
        remove(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object lookup(String name) {
        return get(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getData(String name) {
        return get(name);
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T getData(String name, Class<T> type) {
        return get(name, type);
    }

    /** Tells whether any value is stored under the key. */
    public boolean hasData(String name) {
        return values.containsKey(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object lookupData(String name) {
        return get(name);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void putData(String name, Object value) {
        put(name, value);
    }

    /** Removes the value stored under the key. */
    public void removeData(String name) {
        remove(name);
    }

    /** Returns and removes the value stored under the key if it has the given type. */
    public <T> T takeData(String name, Class<T> type) {
        // The value is removed even when it has another type. The caller then gets null and the
        // value is gone all the same.
        final T value = get(name, type);
        remove(name);
        return value;
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T getSection(String name, Class<T> type) {
        return get(name, type);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object findSection(String name) {
        return get(name);
    }

    /** Tells whether any value is stored under the key. */
    public boolean hasSection(String name) {
        return hasData(name);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void putSection(String name, Object value) {
        put(name, value);
    }

    /** Removes the value stored under the key. */
    public void removeSection(String name) {
        remove(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getValue(String name) {
        return get(name);
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T getValue(String name, Class<T> type) {
        return get(name, type);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void setValue(String name, Object value) {
        put(name, value);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void putValue(String name, Object value) {
        put(name, value);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void storeValue(String name, Object value) {
        put(name, value);
    }

    /** Removes the value stored under the key. */
    public void removeValue(String name) {
        remove(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getNamedValue(String name) {
        return get(name);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void putNamed(String name, Object value) {
        put(name, value);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getProperty(String name) {
        return get(name);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void putProperty(String name, Object value) {
        put(name, value);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void setProperty(String name, Object value) {
        put(name, value);
    }

    /** Removes the value stored under the key. */
    public void removeProperty(String name) {
        remove(name);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getState(String name) {
        return get(name);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void putState(String name, Object value) {
        put(name, value);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void register(String name, Object value) {
        put(name, value);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void store(String name, Object value) {
        put(name, value);
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T getCurrent(String name, Class<T> type) {
        return get(name, type);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void setCurrent(String name, Object value) {
        put(name, value);
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T getObjectByName(String name, Class<T> type) {
        return get(name, type);
    }

    /** Returns the value stored under the key, or {@code null}. */
    public Object getHelper(String name) {
        return get(name);
    }

    /** Returns the value stored under the key if it has the given type, else {@code null}. */
    public <T> T getHelper(String name, Class<T> type) {
        return get(name, type);
    }

    /** Stores a value under the key; {@code null} removes it. */
    public void setHelper(String name, Object value) {
        put(name, value);
    }

    /** Removes the value stored under the key. */
    public void removeHelper(String name) {
        remove(name);
    }

    /** Stores an association under the key; {@code null} removes it. */
    public void storeAssociation(String name, Object value) {
        put(name, value);
    }

    /** Returns the association stored under the key if it has the given type, else {@code null}. */
    public <T> T findAssociation(String name, Class<T> type) {
        return get(name, type);
    }

    /** Stores an attachment under the key; {@code null} removes it. */
    public void putAttachment(String name, Object value) {
        put(name, value);
    }

    /** Returns the attachment stored under the key if it has the given type, else {@code null}. */
    public <T> T getAttachment(String name, Class<T> type) {
        return get(name, type);
    }

    // ---- values kept for one reading object ----

    /** Returns the value the owner keeps under the key, or {@code null}. */
    public Object getOwnedData(Object owner, String name) {
        // A fresh Owned key is built for each lookup. It finds the stored entry because equals and
        // hashCode go by owner identity and key text.
        return values.get(new Owned(owner, name));
    }

    /** Stores a value for the owner under the key; {@code null} removes it. */
    public void putOwnedData(Object owner, String name, Object value) {
        if (value == null)
            values.remove(new Owned(owner, name));
        else
            values.put(new Owned(owner, name), value);
    }

    /** Drops every value the owner keeps, as its reading is complete. */
    public void completeOwned(Object owner) {
        // keySet is a view of the map, so removeIf drops the entries themselves. Every key is
        // scanned, including plain String names, which never match.
        values.keySet().removeIf(k -> k instanceof Owned && ((Owned) k).owner == owner);
    }

    /** Returns the value the owner keeps under the key, or {@code null}. */
    public Object getObject(Object owner, String name) {
        return getOwnedData(owner, name);
    }

    /** Stores a value for the owner under the key. */
    public void putObject(Object owner, String name, Object value) {
        putOwnedData(owner, name, value);
    }

    /** Returns the value the owner keeps under the key, or {@code null}. */
    public Object getHelper(Object owner, String name) {
        return getOwnedData(owner, name);
    }

    /** Stores a helper for the owner under the key. */
    public void putHelper(Object owner, String name, Object value) {
        putOwnedData(owner, name, value);
    }

    /** Returns the value the owner keeps under the key, or {@code null}. */
    public Object getAttached(Object owner, String name) {
        return getOwnedData(owner, name);
    }

    /** Stores a value for the owner under the key. */
    public void attach(Object owner, String name, Object value) {
        putOwnedData(owner, name, value);
    }

    /** Stores a reader for the owner under the key, which collects the data that follows. */
    public void attachReader(Object owner, String name, Object reader) {
        putOwnedData(owner, name, reader);
    }

    /** Stores a loader for the owner under the key, which collects the data that follows. */
    public void registerLoader(Object owner, String name, Object loader) {
        putOwnedData(owner, name, loader);
    }

    /** Stores a collector for the binary data the owner expects under the key. */
    public void expectBinary(Object owner, String name, Object collector) {
        putOwnedData(owner, name, collector);
    }

    /** Stores a value for the owner under the key. */
    public void store(Object owner, String name, Object value) {
        putOwnedData(owner, name, value);
    }

    // ---- handles ----

    /**
     * Registers a handle read from the file, so references to it resolve; runs the callbacks
     * waiting for it.
     */
    public void registerHandle(Handle handle) {
        // The handle's value is the key that resolveHandle and the waiting callbacks look up.
        final long value = handle.getValue();
        // Stored before the callbacks run, so a callback that resolves this value again gets the
        // handle at once instead of being queued behind itself.
        handles.put(value, handle);
        // The list is taken out of pending before it runs, so each waiting callback runs only
        // once. An empty list left by addReference runs nothing.
        final List<Consumer<Handle>> waiting = pending.remove(value);
        if (waiting != null)
            waiting.forEach(c -> c.accept(handle));
    }

    /** Returns the handle of the given value if it is known yet, else {@code null}. */
    public Handle resolveHandle(long value) {
        final Handle known = handles.get(value);
        // Handles registered in this read win over the drawing's. The drawing is asked only for
        // values not registered here.
        return known != null ? known : drawing.getObject(value);
    }

    /** Returns the handle of the given value if it is known yet, else {@code null}. */
    public Handle lookupHandle(long value) {
        return resolveHandle(value);
    }

    /** Returns the handle of the given value if it is known yet, else {@code null}. */
    public Handle lookup(long value) {
        return resolveHandle(value);
    }

    /** Returns the handle of the given value if it is known yet, else {@code null}. */
    public Handle findHandle(long value) {
        return resolveHandle(value);
    }

    /** Returns the handle of the given value if it is known yet, else {@code null}. */
    public Handle resolve(long value) {
        return resolveHandle(value);
    }

    /** Returns the handle of the given value if it is known yet, else {@code null}. */
    public Handle getObject(long value) {
        return resolveHandle(value);
    }

    /**
     * Hands the handle of the given value to the callback: now if it is known, else once it is
     * registered. Value 0 refers to nothing and is ignored.
     */
    public void resolveHandle(long value, Consumer<Handle> callback) {
        // Value 0 never reaches pending, so its callback is never called, not even by runDeferred.
        if (value == 0L)
            return;
        final Handle known = resolveHandle(value);
        // A known handle goes to the callback before this method returns. Otherwise the callback
        // runs inside a later registerHandle, or never if the value is not registered before
        // runDeferred.
        if (known != null)
            callback.accept(known);
        else
            pending.computeIfAbsent(value, v -> new ArrayList<>()).add(callback);
    }

    /** Marks a handle value as referenced; it resolves once registered. */
    public void addReference(long value) {
        // Leaves only an empty list in pending. Registering the value later finds it and runs
        // nothing.
        if (value != 0L && resolveHandle(value) == null)
            pending.computeIfAbsent(value, v -> new ArrayList<>());
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void whenResolved(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void deferResolve(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void onHandleResolved(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void resolveLater(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void onResolved(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void onResolve(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void whenLoaded(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void resolveHandleLater(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void onHandle(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void deferHandle(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void readHandle(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void whenHandleResolved(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void addDeferred(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void addHandle(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void addPendingReference(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void waitForObject(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void addTask(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    /** Same as {@link #resolveHandle(long, Consumer)}. */
    public void resolve(long value, Consumer<Handle> callback) {
        resolveHandle(value, callback);
    }

    // ---- work done once all is read ----

    /** Queues a task to run once the whole drawing is read. */
    public void defer(Runnable task) {
        deferred.add(task);
    }

    /** Queues a task to run once the whole drawing is read. */
    public void addTask(Runnable task) {
        defer(task);
    }

    /**
     * Runs the queued tasks in order (tasks queued meanwhile run too) and drops callbacks whose
     * handle never got registered.
     */
    public void runDeferred() {
        // Indexed loop rather than an iterator. A task may queue more tasks, which are appended
        // and run in the same pass, whereas an iterator would throw
        // ConcurrentModificationException.
        for (int i = 0; i < deferred.size(); i++)
            deferred.get(i).run();
        // Cleared only after every task ran. If a task throws, the queue and the waiting callbacks
        // are left as they are.
        deferred.clear();
        // Cleared after the tasks, so handles they register can still fire waiting callbacks.
        // Whatever still waits then is dropped uncalled.
        pending.clear();
    }
}
