/*
 * Presents those entities of another EntityCollection whose paper space flag equals visibleOnly,
 * without keeping its own copy: each read rebuilds the filtered list from the source, in source
 * order. A private EntityCounter, registered as one of this view's own listeners, keeps per-name
 * counts, so count, size and isEmpty come from it without a scan. Changes reach the view by two
 * routes, the source's add and remove events and each entity's "ac.entity.tile" property event.
 * Both routes end in fireAdded or fireRemoved for this view's listeners.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.ChainablePredicate;
import unnamed.Lists;
import unnamed.Transform;
import unnamed.Sink3D;

/** This class represents a filtered view of someone else's {@link Entity Entities} collection.
 * <p>It is used to access model and paper space data of the
 * {@link EntitiesSection entities section}.</p>
 * <p>Entities added to this list get their paper space flag set to match
 * this view and are added to the underlying collection.</p>
 */
public class FilteredEntityList<T extends Entity<?>>
        implements EntityCollection<T> {

    /**
     * Selects entities whose isPaperSpace() is true; it is used when visibleOnly is true.
     */
    private static final ChainablePredicate<Entity<?>> visibleFilter
            = Entity::isPaperSpace;

    /**
     * The complement of visibleFilter, used when visibleOnly is false.
     */
    private static final ChainablePredicate<Entity<?>> hiddenFilter
            = e -> !e.isPaperSpace();

    private final EntityCollection<T> source;
    private final boolean visibleOnly;
    /**
     * Per-DXF-name counts of the entities currently in this view; total() is the view's size.
     */
    private final EntityCounter counts;

    /** External listeners to entity collection changes. */
    private final List<CollectionListener<? super T>> listeners;
    /**
     * These listeners are held in fields so they stay strongly reachable from this list, while the
     * registered wrappers reach them only through weak references.
     */
    private final PropertyChangeListener tileListener;
    private final CollectionListener<T> entityListener;

    public FilteredEntityList(EntityCollection<T> source,
            boolean visibleOnly) {
        this.listeners = new LinkedList<>();
        this.source = source;
        this.visibleOnly = visibleOnly;
        this.counts = new EntityCounter();

        // initialize counts
        for (Entity<?> entity : Lists.filter(source,
                visibleOnly ? visibleFilter : hiddenFilter)) {
            counts.increment(entity);
        }
        // From here on the counts change only through fireAdded and fireRemoved.
        addListener(this.counts);

        // Create listeners
        this.tileListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The new property value is compared with visibleOnly in the same way
                // isPaperSpace() is elsewhere: a match means the entity entered this view,
                // otherwise it left. The value must be a non-null Boolean.
                boolean newValue = ((Boolean) evt.getNewValue()).booleanValue();
                if (newValue == visibleOnly) {
                    @SuppressWarnings("unchecked")
                    T casted = (T) evt.getSource();
                    fireAdded(casted);
                } else {
                    @SuppressWarnings("unchecked")
                    T casted = (T) evt.getSource();
                    fireRemoved(casted);
                }
            }
        }; // tileListener

        /* Holds the tile listener only weakly, so the entities' listener
         * lists do not keep this list alive; once it is gone, the
         * forwarder removes itself.
         */
        final PropertyChangeListener tileForwarder = new PropertyChangeListener() {
            final WeakReference<PropertyChangeListener> listenerRef
                = new WeakReference<>(FilteredEntityList.this.tileListener);

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                PropertyChangeListener listener = this.listenerRef.get();
                // Once the weakly held listener is cleared, the forwarder unregisters itself from
                // the entity instead of forwarding the event.
                if (listener == null) {
                    @SuppressWarnings("unchecked")
                    T casted = (T) evt.getSource();
                    casted.getChangeSupport()
                      .removePropertyChangeListener(this);
                } else {
                    listener.propertyChange(evt);
                }
            }
        };

        this.entityListener = new CollectionListener<T>() {
            public void onItemAdded(ObservableCollection<? extends T> source,
                    T item) {
                // Only entities on this view's side are announced. The tile forwarder is attached
                // to every added entity, however, so a later flag change can still move that
                // entity into the view.
                if (item.isPaperSpace() == visibleOnly) {
                    fireAdded(item);
                }
                item.getChangeSupport().addPropertyChangeListener(
                        "ac.entity.tile", tileForwarder);
            }

            public void onItemRemoved(ObservableCollection<? extends T> source,
                    T item) {
                if (item.isPaperSpace() == visibleOnly) {
                    fireRemoved(item);
                }
                // The forwarder is detached from every removed entity, whichever side it was on.
                item.getChangeSupport().removePropertyChangeListener(
                        "ac.entity.tile", tileForwarder);
            }

            public void onItemReplaced(ObservableCollection<? extends T> source,
                    T oldItem, T newItem) {
                // A replacement is handled as a removal followed by an addition, so the counts and
                // the forwarder registration follow both items.
                onItemRemoved(source, oldItem);
                onItemAdded(source, newItem);
            }

            public Object getKey() {
                return FilteredEntityList.this;
            }
        };

        // The source holds only this wrapper, which reaches entityListener through a weak
        // reference; when that reference is cleared, the next event removes the wrapper from the
        // source.
        source.addListener(new CollectionListener<T>() {
            final WeakReference<CollectionListener<T>> listenerRef
                = new WeakReference<>(FilteredEntityList.this.entityListener);

            @Override
            public void onItemAdded(ObservableCollection<? extends T> source,
                    T item) {
                CollectionListener<T> listener = this.listenerRef.get();
                if (listener == null) {
                    source.removeListener(this);
                } else {
                    listener.onItemAdded(source, item);
                }
            }

            @Override
            public void onItemRemoved(ObservableCollection<? extends T> source,
                    T item) {
                CollectionListener<T> listener = this.listenerRef.get();
                if (listener == null) {
                    source.removeListener(this);
                } else {
                    listener.onItemRemoved(source, item);
                }
            }

            @Override
            public void onItemReplaced(
                    ObservableCollection<? extends T> source,
                    T oldItem, T newItem) {
                // Each half re-checks the weak reference on its own.
                onItemRemoved(source, oldItem);
                onItemAdded(source, newItem);
            }

            @Override
            public Object getKey() {
                return FilteredEntityList.this;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> filteredItems() {
        // Builds a new list on every call, using the counter total as the initial capacity, so the
        // result does not change when the source changes afterwards.
        return Lists.filterInto(new ArrayList(this.counts.total()),
            this.source,
            this.visibleOnly ? visibleFilter : hiddenFilter);
    }

    protected void fireAdded(T item) {
        // Iterates over a copy, so a listener can add or remove listeners during the callback
        // without disturbing the loop.
        for (CollectionListener<? super T> l : new ArrayList<>(this.listeners)) {
            l.onItemAdded(this, item);
        }
    }

    protected void fireRemoved(T item) {
        for (CollectionListener<? super T> l : this.listeners) {
            l.onItemRemoved(this, item);
        }
    }

    @Override
    public boolean add(Entity<?> item) {
        // The flag is set before handing the entity to the source, so the source's add event
        // already sees this view's side and announces the entity. The result is the source's add
        // result.
        item.setPaperSpace(this.visibleOnly);

        @SuppressWarnings("unchecked")
        T casted = (T) item;
        return this.source.add((Entity<?>) casted);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean contains(T entity) {
        return ((EntityCollection) this.source).contains(entity);
    }

    @Override
    public int count() {
        // Read from the counter rather than by scanning the source.
        return this.counts.total();
    }

    @Override
    public T entityAt(int index) {
        // The index counts only filtered entities in source order; every call rebuilds the
        // filtered list, so looping over entityAt costs a full filter pass per element.
        return filteredItems().get(index);
    }

    @Override
    public void explode(Sink3D visitor, Transform trans,
            CompletionMode mode, boolean visible) {
        for (Entity<?> entity : filteredItems()) {
            entity.drawWith(visitor, trans,
                    mode, visible);
        }
    }

    @Override
    public Collection<T> asCollection() {
        return Collections.unmodifiableCollection(filteredItems());
    }

    @Override
    public Collection<Property> getCounts() {
        return EntityCounter.toInfoList(this.counts, true);
    }

    @Override
    public Collection<Property> getCountList(boolean totalNeeded) {
        return EntityCounter.toInfoList(this.counts, totalNeeded);
    }

    @Override
    public Collection<Property> getCountListFor(Drawing doc, boolean b) {
        EntityCounter target = new EntityCounter();
        accumulateCounts(target, doc, 1);
        return EntityCounter.toInfoList(target, b);
    }

    @Override
    public void accumulateCounts(EntityCounter target,
            Drawing doc, int factor) {
        // Same scheme as EntityList.accumulateCounts: own counts are multiplied by factor, and sub
        // blocks come only from this view's entities.
        this.counts.addAllTo(target, factor);
        if (doc != null) {
            for (Entity<?> entity : filteredItems()) {
                EntityCollection el = entity.buildSubEntityBlock();
                if (el != null) {
                    el.accumulateCounts(target, doc,
                            factor * entity.getEntityCount());
                }
            }
        }
    }

    @Override
    public List<T> getItems() {
        return Collections.unmodifiableList(filteredItems());
    }

    public void removeEntity(T entity) {
        // Sets the entity's paper space flag to this view's side and passes the entity to the
        // source's addFrom.
        entity.setPaperSpace(this.visibleOnly);
        this.source.addFrom(entity);
    }

    @Override
    public void addListener(CollectionListener<? super T> l) {
        // Listeners are kept in insertion order and duplicates are allowed; removeListener drops
        // only the first match.
        this.listeners.add(l);
    }

    @Override
    public boolean removeListener(CollectionListener<? super T> l) {
        return this.listeners.remove(l);
    }

    @Override
    public Iterator<T> iterator() {
        return filteredItems().iterator();
    }

    @Override
    public int size() {
        return this.counts.total();
    }

    @Override
    public boolean isEmpty() {
        return this.counts.total() == 0;
    }

    @Override
    public Drawing getDocument() {
        return this.source.getDocument();
    }

    @Override
    public EntityResolver getStyle() {
        // The resolver comes from the document settings, not from the source's getStyle.
        return getDocument().getEffectiveSettings().getFile();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addFrom(CopyTarget mergeList) {
        // A CopyTarget that is not an Entity fails here with a ClassCastException.
        Entity<?> casted = (Entity<?>) mergeList;
        removeEntity((T) casted);
    }
}
