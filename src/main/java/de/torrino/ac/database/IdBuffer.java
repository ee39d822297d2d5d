/*
 * Keeps an IDBUFFER object: a set of object handles stored as a Collection and written out as
 * repeated 330 handle tags. Handles read from a file are resolved later by a parse-context task
 * and added through addSorted, as are those added through add, addAll and copyFrom, so the list
 * stays ordered by compareHandle. The remaining Collection methods delegate directly to the linked
 * list.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class IdBuffer extends DxfObject implements Collection {
    /**
     * A linked list, so addSorted can insert in the middle with its iterator without shifting
     * elements.
     */
    private final List<Handle> ids = new LinkedList<>();

    /**
     * Creates a new, empty IdBuffer object in the specified {@code Drawing}.
     *
     * @param c the owning {@code Drawing}
     */
    public IdBuffer(Drawing c) {
        super(c);
    }

    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
        super.copyFrom(source, session);
        final IdBuffer other = (IdBuffer) source;
        for (Handle handle : other.ids) {
            // Each handle is mapped with DontCreate, so only referenced objects that the session
            // already maps come across, inserted in sorted position by the callback.
            session.copyReference(handle, DatabaseSession.CreateMode.DontCreate,
                    (sourceHandle, targetHandle) -> this.addSorted(targetHandle));
        }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        // Lists every buffered handle so a copy session can map them together with this object.
        visitor.addAllHandles(ids);
    }

    public IdBuffer copyFor(Drawing drawing) {
        // Returns null, and createEntity hands that result on unchanged.
        return null;
    }

    protected IdBuffer newInstance(Drawing c) {
        return new IdBuffer(c);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean readString(short groupCode, String text, ParseContext q) {
        if ("AcDbIdBuffer".equals(q.getClassName())) {
            switch (groupCode) {
                case 330: {
                    final long handle = Handle.parseHandle(text);
                    // A handle that parses to 0 is skipped; others are added by a deferred task
                    // once the parse context can resolve them.
                    if (handle != 0) {
                        q.addTask(handle, this::addSorted);
                    }
                    break;
                }
                default: // use super
            }
        }
        // Also called after a 330 has been handled, so the superclass still sees that group code.
        return super.readString(groupCode, text, q);
    }

    @Override
    public void writeDxf(TrackingWriter writer) {
        super.writeDxf(writer);
        // Written in list order, which addSorted keeps sorted by compareHandle.
        for (Handle id : ids) {
            writer.writeHandle(330, id);
        }
        // do not write SEQEND
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return version.isR13OrLater();
    }

    @Override
    public String getTypeName() {
        return "IDBUFFER";
    }

    @Override
    public String getObjectName() {
        return "AcDbIdBuffer";
    }

    @Override
    public int size() {
        return ids.size();
    }

    @Override
    public boolean isEmpty() {
        return ids.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return ids.contains(o);
    }

    @Override
    public Iterator<Handle> iterator() {
        return ids.iterator();
    }

    @Override
    public Object[] toArray() {
        return ids.toArray();
    }

    @Override
    public Object[] toArray(Object[] ts) {
        return ids.toArray(ts);
    }

    /**
     * Walks the list until it finds an element that compares below the new handle, steps back, and
     * inserts there; with no such element the handle goes at the end. For example, with handles 9,
     * 5, 2 in that order, adding 6 stops at 5 and gives 9, 6, 5, 2. An equal handle is placed
     * after the existing one, duplicates are kept, and the method always returns true.
     */
    public boolean addSorted(Handle handle) {
        ListIterator<Handle> iterator = ids.listIterator();

        while (iterator.hasNext()) {
            Handle next = iterator.next();
            if (next.compareHandle(handle) < 0) {
                iterator.previous();
                break;
            }
        }

        iterator.add(handle);
        return true;
    }

    @Override
    public boolean remove(Object o) {
        return ids.remove(o);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return ids.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection collection) {
        // Every element must be a Handle, or the cast throws ClassCastException; each is placed
        // through addSorted, not appended.
        for (Object o : collection) {
            addSorted((Handle) o);
        }
        return true;
    }

    @Override
    public boolean removeAll(Collection collection) {
        return ids.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        return ids.retainAll(collection);
    }

    @Override
    public void clear() {
        ids.clear();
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
    protected CopyTarget createEmpty(Drawing c) {
        return newInstance(c);
    }

    @Override
    public CopyTarget createEntity(Drawing c) {
        // Returns whatever copyFor gives, without checking it.
        return copyFor(c);
    }

    @Override
    public boolean add(Object o) {
        return addSorted((Handle) o);
    }
}
