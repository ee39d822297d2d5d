/*
 * Models the common part of every drawing database object: its own handle, the owner handle, a
 * sorted set of reactor handles and an optional extension dictionary. readString fills these
 * fields from group codes. It tracks the bracketed 102 groups through the parse context's current
 * key and defers handles that cannot be resolved yet. writeOwnership writes them back in the same
 * order. Copying into another drawing goes through a DatabaseSession (visit, cloneWithMode,
 * cloneInto, then copyFrom), and activate/deactivate attach the object to the model, the objects
 * section, the class table and change listeners. The inner ProxyObjectData holds the raw bit data
 * and handle references of proxy objects.
 */
package de.torrino.ac.db;

import de.torrino.ac.database.*;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.ac.database.Handle.ReferenceType;
import de.torrino.ac.db.context.AnnotativeState;
import de.torrino.cad.ModelAccessor;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.SuspendablePropertyChangeSupport;
import unnamed.ReaderNode;
import unnamed.ParseContext;
import unnamed.RecordWritable;
import unnamed.TrackingWriter;
import unnamed.Resolvable;
import unnamed.Countable;
import unnamed.EmptyArrays;
import unnamed.ListLike;
import unnamed.Lists;
import unnamed.ComposableFunction;
import unnamed.EedEntryList;
import unnamed.EedGroup;
import unnamed.PreparationListener;
import unnamed.Tag;
import unnamed.ObjectTag;

/**
 * Base class for objects within the AutoCAD database.
 *
 * @param <T> the actual object implementation
 */
public abstract class DbObject<T extends DbObject<T>> extends AbstractDbObject<T> implements DimStyleVisitor<T>, DimStyleModifier, ObjectHolder, PropertyCollector {
	/**
	 * Null-tolerant mapping: a null input yields null instead of throwing.
	 */
	public static final ComposableFunction<Handle,DbObject<?>> HANDLE_OF = o -> o == null ? null : o.getObject();
	/**
	 * Orders objects by comparing their handles; both objects must be non-null, because
	 * getObject() is called on each.
	 */
	public static final Comparator<DbObject<?>> BY_HANDLE = (o1, o2) -> o1.getObject().compareHandle(o2.getObject());

	/**
	 * Final for the object's lifetime; only its value changes, when a handle group code is read or
	 * when cloneInto copies the source value.
	 */
	private final Handle handle;
	/**
	 * Created lazily and reset to null by removeReactorHandle once it becomes empty, so null means
	 * "no reactors" and the 102 reactor group is then skipped on write.
	 */
	private Set<Handle> reactors;
	private Dictionary xDictionary;
	/**
	 * Soft owner reference, read from a 330 outside any brace group and written back as 330.
	 */
	private Handle ownerHandle;

	private final SuspendablePropertyChangeSupport changeSupport = new SuspendablePropertyChangeSupport(this);
	private boolean active;
	private boolean dirty;
	/**
	 * Created on demand in apply; write order follows the order in which buffers were added.
	 */
	private List<EmbeddedObjectBuffer> embeddedObjects;
	/**
	 * Created once in getPropertyListener, so that the same instance is both added and removed on
	 * dictionaries and records.
	 */
	private PropertyChangeListener propertyListener;
	/**
	 * Shown as a property only when greater than 0.
	 */
	private long id;
	/**
	 * When set, getEffectiveXDictionary delegates up this chain instead of using this object's own
	 * dictionary.
	 */
	protected DbObject<?> ownerObject;


	protected DbObject(final Drawing drawing) {
		super(drawing);
		// The handle object is taken once from the base class and then mutated in place rather
		// than replaced.
		this.handle = getHandle();
	}


	/**
	 * Copies the data of the given source object into this object.
	 *
	 * @param original the source object
	 * @param request the session
	 */
	@SuppressWarnings("WeakerAccess")
	@Override
	protected void copyFrom(final CopyTarget<?> original, final DatabaseSession request) {
		// The base state is copied first, then the dictionary and the reactors.
		super.copyFrom(original, request);
		final DbObject<?> source = (DbObject<?>) original;

		if (source.xDictionary != null) {
			// The dictionary is cloned into the session rather than shared, since the object owns
			// it through a hard reference.
			this.xDictionary = source.xDictionary.cloneInto(request);
		}

		if (source.reactors != null) {
			for (final Handle h : source.reactors) {
				// With DontCreate a reactor is added only once the session maps the handle to an
				// object in the target; nothing new is created for it.
				request.copyReference(h, DatabaseSession.CreateMode.DontCreate,
						(requested, found) -> addReactorHandle(found));
			}
		}
	}


	@Override
	public DimStyleModifier apply(final ParseContext context) {
		// Each call appends a fresh buffer and returns it, so the parser feeds the following
		// embedded data into that buffer; the list itself is created on the first call.
		if (embeddedObjects == null) {
			Debug.message("Encountering unknown embedded object for %0!", this);
			embeddedObjects = new LinkedList<>();
		}
		final EmbeddedObjectBuffer buffer = new EmbeddedObjectBuffer(context.getEmbeddedObjectType(), this);
		embeddedObjects.add(buffer);
		return buffer;
	}


	public SuspendablePropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}


	/**
	 * Fires a property change on this objects property values.
	 * <p>
	 * This will typically fail, if the set value is changed by
	 * touching the value instead of setting a new value.
	 *
	 * @param name    the property name
	 * @param oldVal  the old value
	 * @param newVal  the new value
	 */
	protected void fireChange(final String name, final Object oldVal, final Object newVal) {
		changeSupport.firePropertyChange(name, oldVal, newVal);
	}


	@Override
	public Handle getObject() {
		return handle;
	}


	@Override
	public boolean readString(final short code, final String val, final ParseContext context) {
		// Brace groups are tracked through the context key: an opening 102 is accepted only while
		// no key is active, and the closing "}" only clears the matching key. Example: 102
		// "{ACAD_REACTORS", 330 "1A", 330 "2B", 102 "}" sets the key, adds two reactors and clears
		// it again.
		switch (code) {
		case 102:
			if (context.currentKey() == null && "{ACAD_REACTORS".equals(val)) {
				context.setKey("InAcadReactors");
				return true;
			}
			if ("InAcadReactors".equals(context.currentKey()) && "}".equals(val)) {
				context.setKey(null);
				return true;
			}

			if (context.currentKey() == null && "{ACAD_XDICTIONARY".equals(val)) {
				context.setKey("InAcadXDict");
				return true;
			}
			if ("InAcadXDict".equals(context.currentKey()) && "}".equals(val)) {
				context.setKey(null);
				return true;
			}
			break;

		case 330:
			if ("InAcadReactors".equals(context.currentKey())) {
				if (reactors == null) {
					reactors = new TreeSet<>();
				}
				// A parsed value of 0 means "no handle"; the line is still consumed, but nothing
				// is stored.
				final Long handle = Handle.parseHandle(val);
				if (handle != 0) {
					final Handle found = context.resolveHandle(handle);
					if (found != null) {
						reactors.add(found);
					} else {
						// The referenced object may appear later in the file, so the add is
						// deferred until the context can resolve that handle.
						context.deferResolve(handle, h -> reactors.add(h));
					}
				}
				return true;
			}

			if ("InAcadXDict".equals(context.currentKey())) {
				final Long handle = Handle.parseHandle(val);
				if (handle != 0) {
					final Handle found = context.resolveHandle(handle);
					if (found != null) {
						setXDictionary(found.getObject(Dictionary.class));
					} else {
						context.deferResolve(handle, r -> setXDictionary(r.getObject(Dictionary.class)));
					}
				}
				break;
			}

			// A 330 outside any brace group is the owner reference.
			if (context.currentKey() == null) {
				final Long handle = Handle.parseHandle(val);
				if (handle != 0) {
					final Handle found = context.resolveHandle(handle);
					if (found != null) {
						ownerHandle = found;
					} else {
						context.deferResolve(handle, v -> ownerHandle = v);
					}
				}
				return true;
			}
			break;

		case 360:
			// A 360 inside the extension dictionary group is the hard owner link to the
			// dictionary.
			if ("InAcadXDict".equals(context.currentKey())) {
				final Long handle = Handle.parseHandle(val);
				if (handle != 0) {
					final Handle found = context.resolveHandle(handle);
					if (found != null) {
						setXDictionary(found.getObject(Dictionary.class));
					} else {
						context.deferResolve(handle, r -> setXDictionary(r.getObject(Dictionary.class)));
					}
				}
				return true;
			}
			break;
		}

		// Checked after the switch so that subclasses overriding getHandleGroupCode still get
		// their handle read; registering it lets later references resolve to this object.
		if (code == getHandleGroupCode()) {
			handle.setValue(Handle.parseHandle(val));
			context.registerHandle(handle);
			return true;
		}

		return super.readString(code, val, context);
	}


	/**
	 * Subclasses may return a different code; readString, writeOwnership and collectProperties all
	 * use this value.
	 */
	protected short getHandleGroupCode() {
		return 5;
	}


	@SuppressWarnings("WeakerAccess")
	protected void writeOwnership(final TrackingWriter w) {
		final Drawing drawing = getDrawing();
		// With handling disabled no handle data is written at all, not even the object's own
		// handle.
		if (!drawing.isHandlingEnabled()) {
			return;
		}

		// The own handle goes first, then the dictionary group, the reactor group and the owner.
		// This is the same order readString accepts.
		w.writeHandleRef(getHandleGroupCode(), getObject());

		if (drawing.isAcadVersion()) {
			if (xDictionary != null) {
				w.writeString(102, "{ACAD_XDICTIONARY");
				w.writeHandleRef(360, xDictionary.getObject());
				w.writeString(102, "}");
			}

			if (reactors != null) {
				w.writeString(102, "{ACAD_REACTORS");
				for (final Handle h : reactors) {
					w.writeHandleRef(330, h);
				}
				w.writeString(102, "}");
			}

			// The owner reference is written only for R14_ALT and later, even when one is set.
			if (w.getVersion().isAtLeast(DocumentVersion.R14_ALT)) {
				w.writeHandleRef(330, ownerHandle);
			}
		}
	}


	@SuppressWarnings("WeakerAccess")
	public Handle getOwnerHandle() {
		return ownerHandle;
	}


	/* package */ void setOwnerObjectHandle(final DbObject<?> ownerObject) {
		setOwnerHandle(ownerObject == null ? null : ownerObject.getObject());
	}


	/**
	 * Returns null when no owner handle is set.
	 */
	public DbObject<?> getOwner() {
		final Handle ownerHandle = getOwnerHandle();
		return ownerHandle != null ? castOrNull(ownerHandle.getOwner(), DbObject.class) : null;
	}


	public <T extends DbObject<T>> T getOwnerAs(final Class<T> type) {
		return getOwnerAsChecked(type, LoadOption.all);
	}


	public <T extends DbObject<T>> T getOwnerAsChecked(final Class<T> type, final Iterables<LoadOption> options) {
		final DbObject<?> owner = getOwner();
		return owner != null ? owner.getAsChecked(type, options) : null;
	}


	/**
	 * Owners are checked to belong to this object's drawing; null clears the owner without a
	 * check.
	 */
	public void setOwnerHandle(final Handle ownerHandle) {
		if (ownerHandle != null) {
			checkSameDrawing(ownerHandle.getOwner());
		}
		this.ownerHandle = ownerHandle;
	}


	/* package */ void setOwnerObject(final DbObject<?> ownerObject) {
		setOwnerHandle(ownerObject != null ? ownerObject.getObject() : null);
	}


	/* package */ void addXDictReactor(final Dictionary xDict) {
		// The dictionary is recorded as a reactor of this object through its handle.
		addReactorHandle(xDict.getObject());
	}


	/* package */ void removeXDictReactor(final Dictionary xDict) {
		removeReactorHandle(xDict.getObject());
	}


	@Override
	public void addReactorHandle(final Handle reactor) {
		// A TreeSet keeps reactors sorted by handle and ignores duplicates, so adding the same
		// handle twice leaves a single entry.
		if (reactors == null) {
			reactors = new TreeSet<>();
		}
		reactors.add(reactor);
	}


	/* package */ void addReactorObject(final DbObject<?> reactor) {
		addReactorHandle(reactor.getObject());
	}


	@Override
	public void removeReactorHandle(final Handle reactor) {
		if (reactors == null) {
			return;
		}

		// The set is dropped as soon as the last reactor is removed, keeping null as the only
		// "empty" state.
		if (reactors.remove(reactor) && reactors.isEmpty()) {
			reactors = null;
		}
	}


	/**
	 * Creates the dictionary on first use, so apart from the version exception this does not
	 * return null.
	 */
	public Dictionary getXDictionary() {
		return getOrCreateXDictionary(0);
	}


	/**
	 * A nonzero handle is applied only if no object in the drawing already uses it. Example: 0
	 * keeps the new dictionary's own handle, and a free value such as 0x3F is taken over. Before
	 * R13 an InvalidVersionException is thrown instead. The new dictionary is hard-owned by this
	 * object and goes into the objects section only when this object is already active; otherwise
	 * onActivate does that.
	 */
	public Dictionary getOrCreateXDictionary(final long handle) {
		if (xDictionary == null) {
			if (!getDxfVersion().isR13OrLater()) {
				throw new InvalidVersionException("err!UnsupportedInVersion", "XDICT", getDxfVersion());
			}

			xDictionary = new Dictionary(getDrawing());
			if (handle != 0 && getDrawing().getObject(handle) == null) {
				xDictionary.getObject().setValue(handle);
			}
			xDictionary.setHardOwner(true);
			xDictionary.setOwnerHandle(getObject());

			if (isActive()) {
				registerXDict(xDictionary);
			}
		}

		return xDictionary;
	}


	/**
	 * Create a clone of this object using the runtime context.
	 *
	 * @return the newly created object
	 */
	@SuppressWarnings("unchecked")
	public final T getOwnerOfDefault() {
		return cloneInto(getRuntimeContext());
	}


	/**
	 * Returns the session that copies within this object's own drawing.
	 */
	protected DatabaseSession getRuntimeContext() {
		return getDrawing().getCache();
	}


	/**
	 * Returns the position of this object in the file it was read from, or 0 when unknown.
	 */
	public long getId() {
		return id;
	}


	/**
	 * Sets the position of this object in the file it was read from.
	 */
	public void setId(final long id) {
		this.id = id;
	}


	/**
	 * Looks up the session first so each source object is copied at most once per session. A
	 * second visit of the same object returns the copy made by the first.
	 */
	@Override
	public final T visit(final DatabaseSession request) {
		/*
		- check if object is already mapped
		- if not, clone it and map the handles
		 */
		DbObject<?> copy = request.lookup(this);
		if (copy == null) {
			copy = cloneInto(request);
			request.registerClone(handle, copy.handle);
		}

		return (T) copy;
	}


	public T cloneWithMode(final DatabaseSession request, final DatabaseSession.CreateMode mode, final RegisteredCloneListener<? super T> receiver) {
		// DontCreate and SharedCreate reuse an existing mapping or an object the target drawing
		// already offers. Failing that, they register a callback and return null, and the receiver
		// gets the object later if it has the requested type. SeparateCreate always makes a fresh
		// copy.
		switch (mode) {
		case DontCreate:
		case SharedCreate:
		{
			final DbObject<?> lookup = request.lookup(this);
			if (lookup != null) {
				return (T) lookup;
			}

			final DbObject<?> created = (DbObject<?>) createFromDocument(request.getTarget());
			if (created != null) {
				// The mapping is registered so that later lookups in this session return the same
				// target object.
				request.registerClone(getObject(), created.getObject());
				return (T) created;
			}

			// So, we will receive this object later on
			@SuppressWarnings("unchecked")
			final Class<T> type = (Class<T>) getClass();
			request.copyReference(getObject(), mode, (o,r) -> {
				final T value = r.getObject(type);

				if (value == null) {
					// A mismatch is only logged; the receiver is then never called.
					Debug.warn("Cannot cast a %0 to a %1!", r.getOwner().getDisplayName(), type);
				} else {
					receiver.cloneRegistered(value);
				}
			});
			break;
		}
		case SeparateCreate:
			return cloneInto(request);
		}

		return null;
	}


	/**
	 * Tries to clone the given object.
	 *
	 * @param object  the object to be cloned, or <CODE>null</CODE>
	 * @param request the cloning request handler
	 * @param mode    the create mode
	 * @param finish  a routine for further work on the newly shared object
	 * @return <CODE>null</CODE>, if <CODE>object</CODE> is <CODE>null</CODE>, the cloned object otherwise.
	 * If this routine returns <CODE>null</CODE>, the <CODE>finish</CODE> routine will be called later.
	 */
	public static <H extends DbObject<H>> H cloneIfNotNull(final H object, final DatabaseSession request,
														   final DatabaseSession.CreateMode mode,
														   final RegisteredCloneListener<? super H> finish) {
		if (object == null) {
			return null;
		}

		return object.cloneWithMode(request, mode, finish);
	}

	/**
	 * Falls back to the given value when cloneWithMode defers the copy and returns null.
	 */
	public T cloneOr(final T or, final DatabaseSession request, final DatabaseSession.CreateMode mode,
					 final RegisteredCloneListener<? super T> finish) {
		final DbObject<?> copy = cloneWithMode(request, mode, finish);
		return copy != null ? (T) copy : or;
	}


	public final T cloneInto(final DatabaseSession request) {
		final DbObject<?> copy = createEmpty(request.getTarget());

		// Sessions that keep handles give the copy the source's handle value; otherwise the copy
		// keeps the handle it was created with.
		if (request.keepsHandles()) {
			copy.getObject().setValue(getObject().getValue());
		}
		// Registered before copyFrom, so a lookup of this object during copying already finds the
		// copy instead of starting another one.
		request.registerClone(this.getObject(), copy.getObject());

		copy.copyFrom(this, request);

		return (T) copy;
	}


	/**
	 * Returns the object of the given drawing that stands for this one, or <CODE>null</CODE> when a copy must be
	 * made; by default the same as createEntity.
	 */
	public CopyTarget<?> createFromDocument(Drawing strategy) {
		return createEntity(strategy);
	}


	@SuppressWarnings("unused")
	T cloneUsingDocument(DatabaseSession request) {
		return createClone(request, request.getTarget());
	}


	protected abstract T createClone(DatabaseSession request, Drawing newStrategy);


	/**
	 * Returns the effective extended dictionary, which is the one of the owner object if one is set.
	 *
	 * @return the extended dictionary, or <CODE>null</CODE>
	 */
	public Dictionary getEffectiveXDictionary() {
		return ownerObject != null ? ownerObject.getEffectiveXDictionary() : xDictionary;
	}


	public void setXDictionary(final Dictionary xDictionary) {
		// Objects-section and listener registration happen only while active, because onActivate
		// and onDeactivate handle the inactive case; old and new dictionaries are swapped
		// symmetrically.
		if (this.xDictionary != null && isActive()) {
			unregisterXDict(this.xDictionary);
			unregisterListener(this.xDictionary);
		}
		this.xDictionary = xDictionary;

		if (xDictionary != null && isActive()) {
			registerXDict(xDictionary);
			registerListener(xDictionary);
		}
	}


	public <E extends DbObject<E>> E getXDictEntry(final String key, final Class<E> type) {
		// Uses the effective dictionary, so entries may come from an owner's dictionary.
		final Dictionary dict = getEffectiveXDictionary();
		return dict != null ? dict.getEntryObject(key, type) : null;
	}


	@Override
	public void collectProperties(final Consumer<Property> collector) {
		// Properties are reported in a fixed order: type, file position, extended data groups,
		// handle, then owner, dictionary and reactor references.
		collector.accept(PropertyFactory.create("infObjectType", getTypeName()));

		if (getId() > 0) {
			collector.accept(PropertyFactory.create("infFilePos", getId()));
		}

		final EedEntryList xData = getXData();
		if (xData != null) {
			for (final EedGroup group : xData.toArray()) {
				collector.accept(PropertyFactory.createGrouped("infEED", group.getName(), group));
			}
		}

		if (getDrawing().isHandlingEnabled()) {
			collector.accept(PropertyFactory.createReference("infHandle", getObject(), getHandleGroupCode()));
		}

		if (getDrawing().isAcadVersion()) {
			if (ownerHandle != null) {
				collector.accept(PropertyFactory.createReference("infSoftHandleToOwnerObject", ownerHandle, 330));
			}

			if (xDictionary != null) {
				collector.accept(PropertyFactory.createReference("infHardHandleToOwnerDict", xDictionary.getObject(), 360));
			}

			if (reactors != null) {
				// Reactors are numbered by position in sorted order, e.g. three reactors get 0, 1
				// and 2.
				int tag = 0;
				for (final Handle h : reactors) {
					collector.accept(PropertyFactory.createFormattedReferenceSingle("infSoftHandleToOwnerDict", new Object[]{tag++}, h, 330));
				}
			}
		}

		final AnnotativeState annotation = getAnnotation();
		if (annotation != null) {
			collector.accept(PropertyFactory.createBoolean("infAnnotative", annotation.getScaleFlag()));

			collector.accept(PropertyFactory.createBoolean("infAnnotationAlwaysVisible", annotation.getPositionFlag()));
		}
	}


	@Override
	public String getDisplayName() {
		return getTypeName();
	}


	@Override
	public void collectChildren(final PreparationListener listener) {
		// Children are reported before this object itself.
		super.collectChildren(listener);
		listener.preparing(this);
	}


	protected void writeDxf(final TrackingWriter writer) {
		writer.beginEntity(this);
		// The type name goes under group 0 ahead of the ownership data.
		writer.writeString(0, getDisplayName());
		writeOwnership(writer);
	}


	public final void activate() {
		// A second activation is logged and ignored, so onActivate runs once per activation.
		if (active) {
			Debug.error("Object activated twice: %0", this);
			return;
		}
		active = true;
		// onActivate runs before the event, so listeners see a fully registered object.
		onActivate();
		if (changeSupport.hasListeners("AC.ACTIVE")) {
			changeSupport.firePropertyChange("AC.ACTIVE", false, true);
		}
	}


	protected synchronized PropertyChangeListener getPropertyListener() {
		// Synchronized so that concurrent callers get one instance; removal relies on that
		// identity. Events whose source is this object are not re-fired, which keeps a listener
		// registered on itself from echoing them.
		if (propertyListener == null) {
			propertyListener = e -> {
				if (e.getSource() != this) {
					changeSupport.firePropertyChange(e);
				}
			};
		}

		return propertyListener;
	}


	protected void onActivate() {
		ModelAccessor.register(this);

		// The dictionary is put into the objects section, listened to and activated only if it is
		// not active yet, since activate logs an error on a second call.
		if (xDictionary != null) {
			registerXDict(xDictionary);
			registerListener(xDictionary);
			// Like other owners, pass activation on; a dictionary read with the file may be active already.
			if (!xDictionary.isActive()) {
				xDictionary.activate();
			}
		}

		final DocumentVersion version = getDrawing().getVersion();
		// Class registration applies only from R13 on, and only if this type needs a class entry in
		// the drawing's version.
		if (version.isR13OrLater() && this.needsClassEntry(version)) {
			final DxfClassTable classes = getDrawing().getClasses();

			assert classes != null;

			classes.registerClass(this, version);
		}
	}


	protected void registerXDict(final DxfObject<?> xDictionary) {
		final ObjectsSection objects = getDrawing().getObjects();
		// When the drawing has no objects section, nothing is registered.
		if (objects != null) {
			objects.addObject(xDictionary);
		}
	}


	protected void unregisterXDict(final DxfObject<?> xDictionary) {
		final ObjectsSection objects = getDrawing().getObjects();
		if (objects != null) {
			objects.removeObject(xDictionary);
		}
	}


	public final void deactivate() {
		// A second deactivation only warns. Unlike activate, the event is fired here whether or
		// not listeners exist.
		if (!active) {
			Debug.warn("deactivate() called more than once for %0", this);
			return;
		}

		active = false;
		onDeactivate();
		changeSupport.firePropertyChange("AC.ACTIVE", true, false);
	}


	protected void onDeactivate() {
		final DocumentVersion version = getDrawing().getVersion();
		// The class entry is released through the same needsClassEntry test used when activating.
		if (needsClassEntry(version)) {
			final DxfClassTable classes = getDrawing().getClasses();

			assert classes != null;

			classes.unregisterClass(this, version);
		}

		ModelAccessor.unregister(this);

		// Deactivation drops the owner link, releases the dictionary from the objects section
		// and from listening, and passes deactivation on to it.
		ownerHandle = null;
		if (xDictionary != null) {
			unregisterXDict(xDictionary);
			unregisterListener(xDictionary);
			if (xDictionary.isActive()) {
				xDictionary.deactivate();
			}
		}

		if (reactors != null) {
			// Handles are copied to a list before removal, so the set is not modified while it is
			// iterated; the set itself remains, now empty.
			final List<Handle> temp = new ArrayList<>(reactors);
			for (final Handle r : temp) {
				reactors.remove(r);
			}
		}
	}


	protected void registerListener(final CopyTarget<?> object) {
		// Listeners are attached only in live editing; unregisterListener checks the same flag, so
		// the two stay paired.
		if (getDrawing().isLiveEditing()) {
			object.getChangeSupport().addPropertyChangeListener(getPropertyListener());
		}
	}


	/**
	 * Registers the listener on the given record and adds a reference to it if this object is active.
	 *
	 * @param halfHandle the record
	 */
	protected void registerWithOwner(final SymbolTableRecordBase<?> halfHandle) {
		registerListener(halfHandle);
		// References are counted only while active; unregisterWithOwner releases them under the
		// same condition.
		if (isActive()) {
			addReference(halfHandle);
		}
	}


	protected void unregisterListener(final CopyTarget<?> object) {
		if (getDrawing().isLiveEditing()) {
			object.getChangeSupport().removePropertyChangeListener(getPropertyListener());
		}
	}


	protected void unregisterWithOwner(final SymbolTableRecordBase<?> record) {
		if (isActive()) {
			record.releaseReference();
		}
		unregisterListener(record);
	}


	public boolean isActive() {
		return active;
	}


	/**
	 * Converts the object to the given type, using the
	 * default error handling.
	 *
	 * @param type the desired result type
	 * @param <S>  the receiver class
	 * @return the object, cast to the desired class, or <CODE>null</CODE>
	 */
	public final <S extends DbObject<?>> S getAs(final Class<S> type) {
		return getAsChecked(type, LoadOption.all);
	}


	public <S extends DbObject<?>> S getAsChecked(final Class<S> type, final Iterables<LoadOption> options) {
		// Returns this object when it is an instance of type. Otherwise a mismatch is reported
		// unless AllowFailure is among the options, and null is returned.
		if (type.isInstance(this)) {
			return type.cast(this);
		}

		if (!options.contains(LoadOption.AllowFailure)) {
			// mark mismatched
			ModelAccessor.reportMismatch(getObject(), type);
		}
		return null;
	}


	public static <S extends DbObject<S>> S getObjectAs(final DbObject<?> object, final Class<S> type) {
		return getObjectAsChecked(object, type, LoadOption.all);
	}


	/**
	 * Null-tolerant: a null object yields null without any mismatch report.
	 */
	public static <S extends DbObject<S>> S getObjectAsChecked(final DbObject<?> object, final Class<S> type, final Iterables<LoadOption> options) {
		return object != null ? object.getAsChecked(type, options) : null;
	}


	/**
	 * Hook which does nothing by default.
	 */
	void onXDictAttached(final Dictionary id, final String value) {
	}


	public void assignOwnerHandle(final Handle ownerHandle) {
		setOwnerHandle(ownerHandle);
	}


	@Override
	public String toString() {
		return super.toString() + "#" + handle;
	}


	public static String describe(final DbObject<?> obj) {
		// obj must be non-null, because getObject() is called on it.
		return AbstractDbObject.describeWithId(obj) + "#" + obj.getObject();
	}


	public String getDebugName() {
		return getDrawing().describe() + "#" + handle;
	}


	/**
	 * Writes the extended data and any embedded objects.
	 *
	 * @param writer the storing object
	 */
	protected void writeData(final TrackingWriter writer) {
		// Extended data is written first, then the embedded buffers in the order they were read.
		writeXData(writer);

		if (embeddedObjects != null) {
			for (final EmbeddedObjectBuffer b : embeddedObjects) {
				b.writeTo(writer);
			}
		}
	}


	public boolean isReadOnly() {
		return false;
	}


	protected static <T extends Resolvable<T>> void assignFromRange(final ArrayList<T> list, final Countable<? extends T> range) {
		// Each element is replaced by its resolved form.
		fillFromRange(list, range, Resolvable::resolve);
	}


	protected static <T extends Resolvable<T>> void assignFromCollection(final ArrayList<T> list, final Collection<? extends T> collection) {
		assignFromRange(list, Countable.fromCollection(collection));
	}


	protected static <S, T> void fillFromRange(final ArrayList<T> list, final Countable<S> range, final Function<S, T> mapping) {
		// The list is cleared, sized for the range, filled in range order and trimmed. An empty
		// range leaves an empty, trimmed list.
		list.clear();
		list.ensureCapacity(range.size());
		range.forEach(value -> list.add(mapping.apply(value)));
		list.trimToSize();
	}


	protected static <S, T> void fillFromCollection(final ArrayList<T> list, final Collection<S> collection, final Function<S, T> mapping) {
		fillFromRange(list, Countable.fromCollection(collection), mapping);
	}


	/**
	 * Marks the object as dirty.
	 */
	public void markDirty() {
		dirty = true;
	}


	/**
	 * Returns whether the object has been marked as dirty.
	 *
	 * @return <CODE>true</CODE> if the object was marked dirty
	 */
	public boolean isDirty() {
		// Also true when the base class reports changes, even if markDirty was never called.
		return dirty || super.isDirty();
	}


	public final Set<Handle> getAllHandles() {
		// Null handles are dropped and the rest come back sorted and without duplicates.
		final Set<Handle> result = new TreeSet<>();
		collectHandles(h -> {
			if (h != null) {
				result.add(h);
			}
		});
		return result;
	}


	@SuppressWarnings("WeakerAccess")
	protected void collectHandles(final CopyVisitor action) {
		// Covers reactors, the extension dictionary and the owner; subclasses can add more by
		// overriding.
		action.addAllHandles(reactors);
		action.addObject(xDictionary);
		action.add(ownerHandle);
	}


	protected static <T extends Entity<T>> void copyItems(final EntityList<T> target, final EntityList<T> source,
														  final DatabaseSession context) {
		// The target list must belong to the session's target drawing; each source entity is
		// cloned into the session in source order.
		assert target.getDocument() == context.getTarget();

		for (final Object lt : source) {
			target.add(((Entity<?>) lt).cloneInto(context));
		}
	}


	/**
	 * Holds raw data of a proxy object: class ids, data versions, two bit-counted byte buffers and
	 * a list of handle references. It is read field by field from group codes and written back by
	 * writeTo in a layout chosen by file version.
	 */
	public class ProxyObjectData implements PropertyCollector, ReaderNode {
		/**
		 * Fixed at construction and only compared with group 90 when reading; objectClassId is the
		 * value returned by getClassId and used by getProxyClass.
		 */
		private final short classId;
		private short objectClassId;
		private int mainVersion;
		private int version;
		private boolean originalDataFormat;
		private long numBits;
		private byte[] data;
		private long stringBits;
		private byte[] stringData;

		/**
		 * Raw handle values, resolved only when getHandle is called.
		 */
		private final List<OwnerHandleRef> entries = new LinkedList<>();


		/* package */ ProxyObjectData(final short classId) {
			this.classId = classId;
			// Both buffers start as empty arrays, so the getters and clone() never meet null.
			this.data = EmptyArrays.EMPTY_BYTES;
			this.stringData = EmptyArrays.EMPTY_BYTES;
		}


		/* package */ void copyFrom(final ProxyObjectData from, final DatabaseSession request) {
			// The byte arrays are cloned, while OwnerHandleRef entries are immutable and shared.
			// Soft references are copied with SeparateCreate and other types with SharedCreate;
			// the callback is empty, so entries keep the source's raw handle values.
			assert classId == from.classId;
			this.objectClassId = from.objectClassId;
			this.mainVersion = from.mainVersion;
			this.version = from.version;
			this.originalDataFormat = from.originalDataFormat;
			this.numBits = from.numBits;
			this.data = from.data.clone();
			this.stringBits = from.stringBits;
			this.stringData = from.stringData.clone();

			for (final OwnerHandleRef ref : from.entries) {
				entries.add(ref);
				final Handle handle = ref.getHandle();
				if (handle != null) {
					request.copyReference(handle, ref.getType().isSoft() ? DatabaseSession.CreateMode.SeparateCreate : DatabaseSession.CreateMode.SharedCreate, 
							(requested, found) -> {
					});
				}
			}
		}


		@Override
		public void collectProperties(final Consumer<Property> collector) {
			final DxfClassEntry entry = getProxyClass();
			// Shows "???" when the drawing has no class entry at objectClassId.
			collector.accept(PropertyFactory.createGroupedSingle("AcHandledEntity:DwgProxy:class", Lists.toStringOr(entry, "???"), entry, 91));

			collector.accept(PropertyFactory.create("AcHandledEntity:DwgProxy:dataVersion", String.format("%s.%d", DocumentVersion.getCompatibleVersions(mainVersion), getVersion())));
		}


		public Drawing getDocument() {
			return getDrawing();
		}


		public short getClassId() {
			return objectClassId;
		}


		public void setClassId(final short newId) {
			this.objectClassId = newId;
		}


		public void setOriginalDataFormat(final boolean originalDataFormat) {
			this.originalDataFormat = originalDataFormat;
		}


		public long getNumBits() {
			return numBits;
		}


		public void setData(final long numBits, final byte[] data) {
			// The array must hold at least numBits / 8 whole bytes; for example 24 bits with a
			// 2-byte array is rejected.
			if (numBits < 0) {
				throw new IllegalArgumentException("numBits has to be non-negative!");
			}
			if (numBits / Byte.SIZE > data.length) {
				throw new IllegalArgumentException(String.format("data is not large enough (%d bytes) to hold %d bits!", data.length, numBits));
			}

			// The caller's array is cloned, so later changes to it do not reach this object.
			this.data = data.clone();
			this.numBits = numBits;
		}


		public long getStringBits() {
			return stringBits;
		}


		public void setStringData(final long numBits, final byte[] data) {
			if (numBits < 0) {
				throw new IllegalArgumentException("numBits has to be non-negative!");
			}
			if (numBits / Byte.SIZE > data.length) {
				throw new IllegalArgumentException(String.format("data is not large enough (%d bytes) to hold %d bits!", data.length, numBits));
			}

			this.stringData = data.clone();
			this.stringBits = numBits;
		}


		public int getDataVersion() {
			return mainVersion;
		}


		public void setMainVersion(final int mainVersion) {
			this.mainVersion = mainVersion;
		}


		public int getVersion() {
			return version;
		}


		public void setVersion(final int version) {
			if (version < 0 || version > 255) {
				throw new IllegalArgumentException("Version " + version + " is not inside range [0,255]!");
			}
			this.version = version;
		}


		public void setVersionFromBits(final int versionBits) {
			// Splits the packed value: the low 16 bits are the main version, bits 16 to 23 the
			// version. Example: 0x00020005 gives main version 5 and version 2. Bits 24 and up are
			// dropped.
			setMainVersion(versionBits & 0xffff);
			setVersion(versionBits >>> 16 & 0xff);
		}


		public byte[] getData() {
			return data.clone();
		}


		public byte[] getStringData() {
			return stringData.clone();
		}


		public ListLike<OwnerHandleRef> getEntries() {
			// Returns a snapshot; adding entries afterwards does not change it.
			return ListLike.copyOf(entries);
		}


		public void addEntry(final Handle.ReferenceType refType, final long handle) {
			entries.add(new OwnerHandleRef(refType, handle));
		}


		void collectEntryHandles(final CopyVisitor action) {
			entries.forEach(ref -> action.add(ref.getHandle()));
		}


		@Override
		public boolean readShort(final short groupCode, final short value, final ParseContext context) {
			switch (groupCode) {
			case 70:
				originalDataFormat = value != 0;
				break;
			case 71:
				mainVersion = value;
				break;
			default:
				// Returning false lets the caller try other handlers for this code.
				return false;
			}
			return true;
		}


		@Override
		public boolean readInt(final short groupCode, final int value, final ParseContext context) {
			switch (groupCode) {
			case 90:
				// A differing class id is only logged and not stored.
				if (value != classId) {
					Debug.warn("PROXY uses incorrect class id %0", value);
				}
				break;

			case 91:
				objectClassId = (short) value;
				break;

			case 93:
				// The signed int is widened as unsigned and passed on to the 161 path; for example
				// 100 bits leads to a 13-byte reader.
				readLong((short) 161, value & 0xffffffffL, context);
				break;

			case 94: // ignore, should be 0
				break;

			case 95:
				// The packed form of the main version and version, as written before V2018_2023.
				setVersionFromBits(value);
				break;
			case 97:
				version = value;
				break;
			default:
				return false;
			}
			return true;
		}


		@Override
		public boolean readString(final short groupCode, final String value, final ParseContext context) {
			switch (groupCode) {
			case 330:
			case 340:
			case 350:
			case 360:
				// Each of 330, 340, 350 and 360 maps to its own reference type; the handle is
				// stored raw and not resolved here.
				final ReferenceType type = ReferenceType.fromCode(groupCode);
				assert type != null;
				final long handle = Handle.parseHandle(value);
				entries.add(new OwnerHandleRef(type, handle));
				break;
			default:
				return false;
			}
			return true;
		}


		@Override
		public boolean readBytes(final short groupCode, final byte[] value, final ParseContext context) {
			switch (groupCode) {
			case 311:
			{
				// A reader already attached under this key is reused, so several 311 chunks append
				// into one buffer. The first chunk creates and attaches an appending reader.
				BinaryDataSink read = (BinaryDataSink) context.getAttached(this, "PROXY_STRING_DATA_311");
				if (read == null) {
					read = new AppendingBinaryReader<ProxyObjectData>(this) {
						@Override
						protected void onComplete(final ProxyObjectData target, final byte[] data) {
							target.stringData = data;
						}
					};
					context.attach(this, "PROXY_STRING_DATA_311", read);
				}
				read.accept(value);
				break;
			}

			default:
				return false;
			}
			return true;
		}


		@Override
		public boolean readDouble(final short groupCode, final double value, final ParseContext context) {
			return false;
		}


		@Override
		public boolean readLong(final short groupCode, final long value, final ParseContext context) {
			switch (groupCode) {
			case 161:
			{
				// Bits are rounded up to whole bytes: 100 bits gives (100 + 7) / 8 = 13 bytes. A
				// negative count such as -100 gives -11 and is only logged. In both cases the code
				// is consumed.
				final long bytelen = (value + 7L) / 8L;
				if (bytelen < 0 || bytelen > Integer.MAX_VALUE) {
					Debug.message("Entity data too large: %0", value);
				} else {
					numBits = value;
					// The 310 chunks that follow are collected by a fixed-size reader, which
					// stores the buffer in data once complete.
					context.attach(DbObject.this, "BINARY_310", new FixedBinaryReader<ProxyObjectData>(this, (int) bytelen) {
						@Override
						protected void onComplete(final ProxyObjectData target, final byte[] data) {
							target.data = data;
						}
					});
				}
				return true;
			}

			case 162:
			{
				final long bytelen = (value + 7L) / 8L;
				if (bytelen < 0 || bytelen > Integer.MAX_VALUE) {
					Debug.message("String data too large: %0", value);
				} else {
					stringBits = value;
					// Attached under the key that the 311 handler looks for, so following string
					// chunks go into this fixed-size reader.
					context.attach(DbObject.this, "PROXY_STRING_DATA_311", new FixedBinaryReader<ProxyObjectData>(this, (int) bytelen) {
						@Override
						protected void onComplete(final ProxyObjectData target, final byte[] value) {
							target.stringData = value;
						}
					});
				}
				return true;
			}

			default:
				return false;
			}
		}


		@Override
		public boolean readObject(final ParseContext context) {
			// Returns true without further work.
			return true;
		}


		@Override
		public void collectChildren(final PreparationListener listener) {
		}


		@Override
		public void writeTo(final TrackingWriter writer) {
			writer.writeInt(90, classId);
			writer.writeInt(91, objectClassId);

			// From V2000 the data versions and format flag are written. V2018_2023 and later write
			// 71 and 97 separately; earlier versions pack them into 95. Example: version 2, main
			// version 5 gives 2 << 16 | 5 = 131077.
			if (writer.getVersion().isAtLeast(DocumentVersion.V2000)) {
				if (writer.getVersion().isAtLeast(DocumentVersion.V2018_2023)) {
					writer.writeShort(71, mainVersion);
					writer.writeInt(97, version);
				} else {
					writer.writeInt(95, version << 16 | mainVersion);
				}

				writer.writeBoolean(70, originalDataFormat);
			}

			// From V2010 bit counts are written as 162 and 161, with string data only when
			// stringBits is positive. Earlier versions write the data bit count as an int under 93
			// and no string data.
			if (writer.getVersion().isAtLeast(DocumentVersion.V2010)) {
				if (stringBits > 0) {
					writer.writeLong(162, stringBits);
					writer.writeBytes(311, stringData);
				}

				writer.writeLong(161, numBits);

				if (numBits > 0) {
					writer.writeBytes(310, data);
				}
			} else {
				writer.writeInt(93, (int) numBits);

				if (numBits > 0) {
					writer.writeBytes(310, data);
				}
			}

			for (final OwnerHandleRef ref : entries) {
				ref.writeTo(writer);
			}

			// A closing 94 with value 0, which readInt accepts and ignores.
			writer.writeInt(94, 0);
		}


		public DxfClassEntry getProxyClass() {
			// Looked up by objectClassId, the value read from group 91.
			return getDocument().getClassAt(objectClassId);
		}
	}


	/**
	 * Immutable pair of reference type and raw handle value. The handle is looked up in the
	 * drawing on every getHandle call, so it is null while no object with that value exists.
	 */
	public class OwnerHandleRef implements RecordWritable {
		private final ReferenceType type;
		private final long handleValue;


		private OwnerHandleRef(final ReferenceType type, final long handle) {
			this.type = type;
			this.handleValue = handle;
		}


		public ReferenceType getType() {
			return type;
		}


		public Handle getHandle() {
			return DbObject.this.getDrawing().getObject(handleValue);
		}


		public long getHandleValue() {
			return handleValue;
		}


		@Override
		public void prepare(final PreparationListener listener) {
		}


		@Override
		public void writeTo(final TrackingWriter writer) {
			// The group code comes from the reference type, so each entry is written under the
			// code it was read with.
			writer.writeHandleRef(type.dxfCode, getHandle());
		}
	}
}
