package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.torrino.cad.Drawing;

import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * A table of drawing objects in reading order, which tells its listeners of every object added,
 * removed or replaced.
 *
 * @param <T> the object type
 */
public abstract class ObjectTable<T extends CopyTarget<?>> implements ObjectContainer<T>, Iterable<T> {

    private final Drawing drawing;
    private final EntityResolver resolver;
    /**
     * Keeps insertion order and allows duplicates.
     */
    private final List<T> objects = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification without a
     * ConcurrentModificationException. The loop still runs over the list as it was when the loop
     * began.
     */
    private final List<ObjectListener<? super T>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Creates an empty table.
     * @param drawing the drawing the objects belong to
     * @param resolver the resolver of the entities read into the table, or {@code null}
     */
    protected ObjectTable(Drawing drawing, EntityResolver resolver) {
        this.drawing = drawing;
        this.resolver = resolver;
    }

    /** Returns the drawing the objects belong to. */
    public Drawing getDrawing() {
        return drawing;
    }

    /** Returns the resolver of the entities read into the table, or {@code null}. */
    public EntityResolver getResolver() {
        return resolver;
    }

    /**
     * Adds an entity read into the table.
     * @return {@code true}, as every entity is taken
     */
    protected boolean addEntity(Entity<?> entity) {
        addObject(entity);
        return true;
    }

    /** Adds the object at the end and tells the listeners. */
    @SuppressWarnings("unchecked")
    protected void addObject(CopyTarget target) {
        final T object = (T) target;
        // The object is in the list before listeners are told, so they can already find it when
        // they iterate.
        objects.add(object);
        for (ObjectListener<? super T> listener : listeners) {
            listener.onObjectAdded(this, object);
        }
    }

    /**
     * Removes the object and tells the listeners.
     * @return whether the table held the object
     */
    @SuppressWarnings("unchecked")
    protected boolean removeObject(CopyTarget target) {
        // Only the first equal occurrence is removed, and listeners are told only when something
        // was removed.
        if (!objects.remove(target)) {
            return false;
        }
        for (ObjectListener<? super T> listener : listeners) {
            listener.onObjectRemoved(this, (T) target);
        }
        return true;
    }

    /** Puts the replacement at the place of the old object and tells the listeners. */
    @SuppressWarnings("unchecked")
    protected void replaceObject(CopyTarget oldObject, CopyTarget replacement) {
        final int index = objects.indexOf(oldObject);
        // An old object that is not in the table is no error: the replacement is appended, and
        // listeners get onObjectAdded instead of onObjectReplaced.
        if (index < 0) {
            addObject(replacement);
            return;
        }
        objects.set(index, (T) replacement);
        for (ObjectListener<? super T> listener : listeners) {
            listener.onObjectReplaced(this, (T) oldObject, (T) replacement);
        }
    }

    /** Adds an object given without its type; an object of another type fails with a ClassCastException. */
    public void add(Object object) {
        addObject((CopyTarget) object);
    }

    @Override
    public void addListener(ObjectListener<? super T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ObjectListener<? super T> listener) {
        listeners.remove(listener);
    }

    /** Removes the listeners whose owner is the given object. */
    public void removeListenersOf(Object owner) {
        // Owners are compared by identity, not by equals.
        listeners.removeIf(listener -> listener.getOwner() == owner);
    }

    /** Makes the listener the only one told of changes. */
    public void setListener(ObjectListener<? super T> listener) {
        listeners.clear();
        listeners.add(listener);
    }

    /** Returns the number of objects. */
    public int size() {
        return objects.size();
    }

    /** Returns the objects in order, read-only. */
    @Override
    public Iterator<T> iterator() {
        // The wrapper makes iterator removal throw, so changes must go through the methods that
        // tell listeners.
        return Collections.unmodifiableList(objects).iterator();
    }

    /** Lets every object collect the objects it refers to. */
    public void postLoad(PreparationListener listener) {
        for (T object : objects) {
            // Runs over the live list, so collectChildren must not add objects to this table or
            // remove them from it.
            object.collectChildren(listener);
        }
    }

    /** Writes every object as DXF. */
    public void writeTo(TrackingWriter writer) {
        for (T object : objects) {
            object.writeTo(writer);
        }
    }
}
