/*
 * Base class for objects holding a set of references to objects of one element class, written as
 * repeated 330 handle tags under AcDbIdSet. Parsing collects the raw handles in a list kept in the
 * parse context under a per-object key, and a single deferred task turns them into objects once
 * all handles can be resolved. The set is attached in onActivate and detached in onDeactivate, in
 * reverse order to super.
 */
package de.torrino.ac.database;

import java.util.LinkedList;
import java.util.List;

import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public abstract class IdSetObject<T extends IdSetObject<T,E>, E extends CopyTarget<E>> extends DxfObject<T> {
    private ObjectSet<E> set;
    /**
     * Used by the deferred parse task to check that each resolved object has the permitted type.
     */
    private final Class<E> elementClass;

    /**
     * Creates a new IdSetObject object in the Drawing.
     *
     * @param c the owning {@code Drawing}
     * @param e the type of the only permitted elements of the set
     */
    protected IdSetObject(Drawing c, Class<E> e) {
        super(c);
        this.elementClass = e;
        this.set = new ObjectSet<>(c);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        super.copyFrom(source, session);
        final IdSetObject g = (IdSetObject) source;
        // The new set is built from the source set through the session, so its members are mapped
        // to the target drawing.
        set = new ObjectSet<>(g.set, session);
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        visitor.addAllObjects(set);
    }

    @Override
    public String getObjectName() {
        return "AcDbIdSet";
    }

    public ObjectSet<E> getSet() {
        return set;
    }

    @Override
    public boolean readString(short groupCode, String text, ParseContext q) {
        // Only 330 codes under the AcDbIdSet marker are claimed here; everything else goes to the
        // superclass.
        if (groupCode == 330 && q.isClassName("AcDbIdSet")) {
            final Long handle = Handle.parseHandle(text);
            @SuppressWarnings("unchecked") List<Long> state = (List<Long>) q.getState(stateKey());
            // The first 330 for this object creates the state list and registers the single
            // resolving task; later ones only append to the list.
            if (state == null) {
                state = new LinkedList<>();
                q.putState(stateKey(), state);
                q.addTask(new Runnable() {
                    @Override
                    public void run() {
                        @SuppressWarnings("unchecked") List<Long> state = (List<Long>) q.getState(stateKey());
                        if (state != null) {
                            for (Long ref : state) {
                                Handle h = q.findHandle(ref);
                                if (h == null) {
                                    Debug.debug("No object with handle %0",Handle.toHexString(ref));
                                    // A handle that cannot be found ends the task, so later
                                    // handles in the list are not added to the set.
                                    return;
                                }
                                E obj = h.getObject(elementClass);
                                if (obj == null) {
                                    Debug.debug("Incorrect type of object for %0: %1", this, h.getOwner());
                                    return;
                                } else {
                                    // Elements are added in the order their handles were read.
                                    set.add(obj);
                                }
                            }
                        }
                    }
                });
            }
            // A zero handle is not stored, yet the tag still counts as consumed.
            if (handle != 0) {
                state.add(handle);
            }
            return true;
        } else {
            return super.readString(groupCode, text, q);
        }
    }

    private String stateKey() {
        // Keyed by handle name, so several id sets parsed in the same context keep separate lists.
        return "IdSetValues" + getHandleName();
    }

    @Override
    public void writeDxf(TrackingWriter writer) {
        super.writeDxf(writer);
        for (E e : set) {
            writer.writeHandle(330, e);
        }
        // do not write SEQEND
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        set.attach();
    }

    @Override
    protected void onDeactivate() {
        // Detach runs in the reverse order of onActivate: the set first, then super.
        set.detach();
        super.onDeactivate();
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

}
