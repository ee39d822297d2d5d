package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import java.util.Collection;
import java.util.Collections;

import unnamed.PreparationListener;
import unnamed.RecordWritable;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Sink3D;

/** An {@link ObservableList} containing {@link Entity Entities}.
 * This class can optionally be bound to a <em>{@code block name}</em>:
 * a {@link Entity#isBlockTerminator() block terminator} with that DXF name
 * is not added, any other block terminator is reported as misplaced and added.
 * <p>This class also keeps track of the {@link Entity#getDxfName() DXF names}
 * of entries in its {@link #counts} field.</p>
 *
 * @param <T> The type of {@link Entity} items to be queued in this list.
 */
public class EntityList<T extends Entity<?>>
        extends ObservableList<T>
        implements EntityCollection<T>,
        RecordWritable {
    protected final EntityCounter counts;
    private final EntityResolver style;
    private final String blockName;

    /** Creates a new, empty {@code ObservableList}.
     * @param document The owning {@link Drawing document}
     * @param blockName The name of the owning {@link Block},
     * or <code>null</code>
     */
    EntityList(Drawing document, String blockName) {
        this(document, blockName,
             document.getEffectiveSettings().getFile());
    }

    /** Creates a new, empty {@code ObservableList}.
     * @param document The owning {@link Drawing document}
     * @param blockName The name of the owning {@link Block},
     * or <code>null</code>
     * @param initialCapacity The initial capacity
     */
    EntityList(Drawing document, String blockName,
            int initialCapacity) {
        this(document, blockName,
             document.getEffectiveSettings().getFile(),
             initialCapacity);
    }

    /** Creates a new, empty {@code ObservableList}.
     * @param document The owning {@link Drawing document}
     * @param blockName The name of the owning {@link Block},
     * or <code>null</code>
     * @param initialStyle The entity resolver
     */
    public EntityList(Drawing document, String blockName,
            EntityResolver initialStyle) {
        super(document);
        this.blockName = blockName;
        this.counts = new EntityCounter();
        // The counter must listen before any item arrives, or those items would be missing from
        // the counts.
        this.addListener(this.counts);
        this.style = initialStyle;
    }

    /** Creates a new, empty {@code ObservableList}.
     * @param document The owning {@link Drawing document}
     * @param blockName The name of the owning {@link Block},
     * or <code>null</code>
     * @param initialStyle The entity resolver
     * @param initialCapacity The initial capacity
     */
    EntityList(Drawing document, String blockName,
            EntityResolver initialStyle,
            int initialCapacity) {
        super(document, initialCapacity);
        this.blockName = blockName;
        this.counts = new EntityCounter();
        this.addListener(this.counts);
        this.style = initialStyle;
    }


    /** Creates a clone of the specified list.
     * @param refList The list to clone
     * @param style The entity resolver of the clone
     * @param session The session used for cloning
     */
    public EntityList(EntityList<T> refList, EntityResolver style,
            DatabaseSession session) {
        super(refList, session);
        this.blockName = refList.blockName;
        // The items are already copied by super() before the listener is added, so the counter is
        // seeded from refList's counts instead.
        this.counts = new EntityCounter(refList.counts);
        this.addListener(this.counts);
        this.style = style;
    }

    public void addAll(Iterable<T> other,
            DatabaseSession session) {
        for (Entity<?> entity : other) {
            // Each entity is cloned into the session before adding, and every clone passes the
            // block terminator check.
            Entity<?> clone = (Entity<?>) entity.cloneInto(session);
            add(clone);
        }
    }

    @Override
    public boolean add(Entity<?> entity) {
        return addEntity(entity);
    }

    @Override
    public boolean contains(T entity) {
        return this.items.contains(entity);
    }

    /**
     * @param entity The new {@link Entity} to append.
     * @see #add(Entity)
     */
    public void appendEntity(T entity) {
        add(entity);
    }

    /**
     * @param entity The {@link Entity} to add
     * @return <code>false</code> if the {@link Entity} is the
     * {@link Entity#isBlockTerminator() block terminator} matching
     * this list's block name and was not added, else <code>true</code>
     */
    protected boolean addEntity(Entity<?> entity) {
        // A terminator matching this list's block name is silently dropped and false is returned.
        // With a null or different block name the terminator is kept after a warning.
        if (entity.isBlockTerminator()) {
            if (this.blockName == null
                    || !this.blockName.equals(entity.getDxfName())) {
                entity.getDrawing().warnFormat("warnMisplacedTermEntity",
                        entity);
            } else {
                return false;
            }
        }
        @SuppressWarnings("unchecked")
        T cast = (T) entity;
        add(cast);
        return true;
    }

    /** Retrieves the number of elements of this container.
     * @return The number of elements.
     */
    @Override
    public final int count() {
        return this.items.size();
    }

    /** Gets an {@link Entity} at the specified list <code>index</code>.
     * @param index The zero-based index of the item to retrieve.
     * @return An {@link Entity} at the specified <code>index</code>
     */
    @Override
    @SuppressWarnings("unchecked")
    public T entityAt(int index) {
        return this.items.get(index);
    }

    @Override
    public void prepare(PreparationListener l) {
        for (Entity<?> entity : this.items) {
            entity.collectChildren(l);
        }
    }

    @Override
    public void writeTo(TrackingWriter output) {
        writeDxf(output);
    }

    /**
     * Writes all entities in list order.
     * @param output the writer
     */
    public void writeDxf(TrackingWriter output) {
        for (Entity<?> entity : this.items) {
            entity.writeDxf(output);
        }
    }

    @Override
    public void explode(Sink3D visitor,
            Transform transform, CompletionMode completionMode,
            boolean visible) {
        for (Entity<?> entity : this.items) {
            entity.drawWith(
                    visitor, transform,
                    completionMode, visible);
        }
    }

    @Override
    public Collection<T> asCollection() {
        // A read-only view backed by the items, so it reflects later changes to the list.
        return Collections.unmodifiableCollection(this.items);
    }

    @Override
    public Collection<Property> getCounts() {
        return EntityCounter.toInfoList(this.counts, true);
    }

    /** Returns a list of all {@link Entity} types queued in self.
     * @param totalNeeded Whether the sum of all entities should
     * be returned as well.
     * @return A list of count entries.
     */
    @Override
    public Collection<Property> getCountList(boolean totalNeeded) {
        return EntityCounter.toInfoList(this.counts, totalNeeded);
    }

    @Override
    public Collection<Property> getCountListFor(Drawing document,
            boolean totalNeeded) {
        EntityCounter target = new EntityCounter();
        accumulateCounts(target, document, 1);
        return EntityCounter.toInfoList(target, totalNeeded);
    }

    @Override
    public void accumulateCounts(EntityCounter target,
            Drawing document, int factor) {
        // Own counts are multiplied by factor. With a document, each entity's sub block is added
        // too, scaled by its entity count. E.g. factor 1, entity count 6 and a sub block of 3 LINEs
        // add 18 LINE.
        this.counts.addAllTo(target, factor);
        if (document != null) {
            for (Entity<?> entity : this.items) {
                EntityCollection el = entity.buildSubEntityBlock();
                if (el != null) {
                    el.accumulateCounts(target, document,
                            factor * entity.getEntityCount());
                }
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public EntityResolver getStyle() {
        return this.style;
    }

    @Override
    public void addFrom(CopyTarget mergeList) {
        // mergeList must be an Entity, and it goes through the same terminator check as any
        // addition.
        @SuppressWarnings("unchecked")
        T cast = (T) (Entity<?>) mergeList;
        appendEntity(cast);
    }
}
