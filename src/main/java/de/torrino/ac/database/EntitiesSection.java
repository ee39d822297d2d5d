/*
 * Holds every entity of the ENTITIES section in one EntityList and offers model space and paper
 * space as filtered views of that list, each created on first request. readSection fills the list
 * from a SectionReader, onLoaded attaches it, and postLoad lets each entity collect its children.
 * writeTo emits the section header, then the entities in list order, then the end marker. The
 * visible variants reorder a view through the SORTENTS table of the matching block record.
 * explode, toPath and getViewState draw only the model space entities into a sink.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import java.util.Collection;

import unnamed.Bounds3DBuilder;
import unnamed.PreparationListener;
import unnamed.SectionReader;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Sink3D;
import unnamed.ViewState;

public class EntitiesSection
        extends Section
        implements EntityOwner {
    /** The list of all {@link Entity entities} of this section.
     */
    protected EntityList<Entity<?>> entities;
    private EntityCollection<Entity<?>> modelSpaceList;
    private EntityCollection<Entity<?>> paperSpaceList;

    static EntitiesSection create(Drawing document) {
        return new EntitiesSection(document);
    }

    EntitiesSection(Drawing document) {
        super(document, "ENTITIES");
        // Block name null means any block terminator added here is warned about as misplaced and
        // is still kept.
        this.entities = new EntityList<>(document, null);
    }

    @Override
    public EntityResolver getStyle() {
        return getDocument().getEntityRegistry();
    }

    @Override
    public boolean add(Entity<?> entity) {
        return this.entities.addEntity(entity);
    }

    public boolean remove(Entity<?> entity) {
        return this.entities.removeItem(entity);
    }

    @Override
    void readSection(SectionReader l) {
        // checkEnd runs only after readEntities has consumed every entity of the section.
        l.readEntities(this);
        checkEnd(l);
    }

    public Collection<Entity<?>> getModelSpaceEntities() {
        return getModelSpaceList().asCollection();
    }

    /** Retrieves visible model space entities, i.e. sorted
     * according to their <code>SORTENTS</code> entry in
     * the {@link BlockTableRecord#getSortEntities() block record}
     * for the <em>model space</em>.
     *
     * @return A collection of visible entities
     * @see #getEntities(boolean)
     */
    public Collection<Entity<?>> getVisibleModelSpaceEntities() {
        Collection<Entity<?>> entities = getModelSpaceEntities();
        // An empty view is returned as is, without looking up a block record.
        if (!entities.isEmpty()) {
            BlockTableRecord bs = getDocument().findBlockRecord("*Model_Space");
            // Without a block record or a sort table the view keeps plain list order.
            if (bs != null) {
                SortentsTable table = bs.getSortEntities();
                if (table != null) {
                    return table.sortEntities(entities);
                }
            }
        }
        return entities;
    }

    public Collection<Entity<?>> getEntities(boolean visible) {
        return visible ? getVisibleModelSpaceEntities() : getModelSpaceEntities();
    }

    public Collection<Entity<?>> getPaperSpaceEntitiesAll() {
        return getPaperSpaceList().asCollection();
    }

    public Collection<Entity<?>> getVisiblePaperSpaceEntities() {
        Collection<Entity<?>> entities = getPaperSpaceEntitiesAll();
        if (!entities.isEmpty()) {
            BlockTableRecord bs = getDocument().findBlockRecord("*Paper_Space");
            if (bs != null) {
                SortentsTable table = bs.getSortEntities();
                if (table != null) {
                    return table.sortEntities(entities);
                }
            }
        }
        return entities;
    }

    public Collection<Entity<?>> getPaperSpaceEntities(
            boolean visible) {
        return visible ? getVisiblePaperSpaceEntities() 
                : getPaperSpaceEntitiesAll();
    }

    public EntityCollection<Entity<?>> getModelSpaceList() {
        // Created once and cached; false selects entities whose isPaperSpace() is false. The view
        // follows later additions to the entity list through its listeners.
        if (this.modelSpaceList == null) {
            this.modelSpaceList = new FilteredEntityList<>(this.entities, false);
        }
        return this.modelSpaceList;
    }

    public EntityCollection<Entity<?>> getPaperSpaceList() {
        if (this.paperSpaceList == null) {
            // Same lazy caching as the model space view, but true selects entities whose
            // isPaperSpace() is true.
            this.paperSpaceList = new FilteredEntityList<>(this.entities, true);
        }
        return this.paperSpaceList;
    }

    public EntityCollection<Entity<?>> getEntityList() {
        return this.entities;
    }

    public int size() {
        return this.entities.count();
    }

    @Override
    public void postLoad(PreparationListener l) {
        super.postLoad(l);
        this.entities.prepare(l);
    }

    @Override
    public void writeTo(TrackingWriter output) {
        writeHeader(output);
        this.entities.writeDxf(output);
        writeEnd(output);
    }

    public void explode(Sink3D visitor, Transform transform) {
        // Defaults to CompletionMode.Ignore and passes true as drawWith's last argument.
        explode(visitor, transform, CompletionMode.Ignore);
    }

    public void explode(Sink3D visitor,
            Transform transform, CompletionMode completionMode) {
        explode(visitor, transform, completionMode, true);
    }

    public void explode(Sink3D visitor,
            Transform transform, CompletionMode completionMode,
            boolean visible) {
        // Draws only model space entities, in list order and not in SORTENTS order.
        for (Entity<?> entity : getModelSpaceEntities()) {
            entity.drawWith(
                    visitor, transform,
                    completionMode, visible);
        }
    }
    
    /**
     * Collects the model space geometry untransformed, ignoring completion, into a new Bounds3DBuilder
     * sink.
     */
    public Bounds3DBuilder toPath() {
        Bounds3DBuilder result = new Bounds3DBuilder();
        // Uses the identity transform and ignored completion, so the bounds are in stored
        // coordinates.
        explode(result, Transform.IDENTITY);
        return result;
    }

    /** Returns the plan view that shows all model space geometry. */
    public ViewState getViewState() {
        // Rebuilds the bounds on every call, so the result reflects the current entities.
        return new ViewState(toPath());
    }

    @Override
    void onLoaded(Collection<Runnable> todo) {
        super.onLoaded(todo);
        // The list is attached only after the base section's onLoaded has run.
        this.entities.attach();
    }
}
