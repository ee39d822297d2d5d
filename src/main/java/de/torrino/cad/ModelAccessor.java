/*
 * Exposes a drawing's internal structures in three layers. The first is a shared ObjectFactory
 * whose callbacks each forward to one bookkeeping call on a Drawing or Document. The second is a
 * set of static helpers that make the same calls directly. The third is the protected abstract
 * methods a subclass implements to create and adjust headers, sections, tables, entities, geometry
 * elements and polyline vertices. The factory and the helpers keep no state of their own, and
 * every effect lands on the drawing or document reached from the argument.
 */
package de.torrino.cad;

import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.BlockSection;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.Geometry;
import de.torrino.ac.database.Group;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.HeaderVariables;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.ObjectFactory;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.Ole2Frame;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.NamedPlotSettings;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.database.Section;
import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.SortentsTable;
import de.torrino.ac.database.SymbolTableRecordBase;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.ThumbnailImage;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.VisualStyle;
import de.torrino.util.Iterables;

import java.util.Collection;

import unnamed.SectionReader;
import unnamed.Tag;

/**
 * Access to the internal structures of a {@link Drawing}.
 */
public abstract class ModelAccessor
{
    public static final ObjectFactory DEFAULT_HANDLER = new ObjectFactory()
    {
        @Override
        protected void beginNode(CopyTarget<?> object) {
            // Begin and end go through object.getDrawing() at call time, so the object's drawing
            // must be set before beginNode and must not change before endNode, or the removal
            // reaches a different drawing.
            object.getDrawing().addObject(object);
        }

        @Override
        protected void endNode(CopyTarget<?> object) {
            object.getDrawing().removeObject(object);
        }

        @Override
        protected void applyFlags(Drawing drawing, long fid, boolean resolveFlags) {
            // The boolean passes straight through as renumberObject's second argument, the same
            // call the static renumber helper makes.
            drawing.renumberObject(fid, resolveFlags);
        }

        @Override
        protected void finish(ImageRef object) {
            // Paired with release: attachImageDefinition here, detachImageDefinition there.
            object.getDrawing().attachImageDefinition(object);
        }

        @Override
        protected void release(ImageRef object) {
            object.getDrawing().detachImageDefinition(object);
        }

        @Override
        protected void applyNamed(Drawing drawing, String name, Section section) {
            // Same call as the static register(Drawing, String, Section).
            drawing.storeSection(name, section);
        }

        @Override
        protected EntitiesSection obtainEntitiesSection(Drawing drawing) {
            // Returns whatever getEntitiesOrNull yields with no fallback, so callers of
            // obtainEntitiesSection must cope with a missing section.
            return drawing.getEntitiesOrNull();
        }

        @Override
        protected void commit(Entity<?> object) {
            // Entities are reported to their drawing through reportFutureEntity, not added with
            // addObject as nodes are.
            object.getDrawing().reportFutureEntity(object);
        }

        @Override
        protected void registerObjectClass(Handle handle, Class<? extends CopyTarget<?>> value) {
            // Same call as reportMismatch, but the class already has the right generic type, so no
            // cast is needed.
            handle.getDocument().noteObjectClass(handle, value);
        }
    };

    /**
     * Registers an object with the drawing it belongs to, as {@link #DEFAULT_HANDLER} does when a
     * node begins.
     */
    public static void register(CopyTarget<?> object)
    {
        // Needs getDrawing() to return a drawing; a null one ends in a NullPointerException on
        // this line.
        object.getDrawing().addObject(object);
    }

    /**
     * Removes an object from the drawing it belongs to.
     */
    public static void unregister(CopyTarget<?> object)
    {
        // Must reach the drawing the object was registered with, since the lookup goes through
        // getDrawing() at the time of the call.
        object.getDrawing().removeObject(object);
    }

    /**
     * Moves the object whose handle value changed from the old value to its new one in the
     * drawing's handle index.
     */
    public static void renumber(Drawing drawing, long oldHandle, boolean fromIo)
    {
        // Passes straight through; the boolean lines up with applyFlags' resolveFlags in the
        // default handler.
        drawing.renumberObject(oldHandle, fromIo);
    }

    /**
     * Stores a section in the drawing under the given name.
     */
    public static void register(Drawing drawing, String name, Section section)
    {
        drawing.storeSection(name, section);
    }

    /**
     * Notes that the object of a handle was expected to be of the given class.
     */
    @SuppressWarnings("unchecked")
    public static void reportMismatch(Handle handle, Class<? extends CopyTarget> type)
    {
        // The cast is unchecked: generic types are erased, so nothing at runtime confirms the
        // class, and any CopyTarget subclass passes through.
        handle.getDocument().noteObjectClass(handle, (Class<? extends CopyTarget<?>>) type);
    }

    // access to the drawing header

    protected abstract HeaderVariables    createHeader (Drawing drawing);
    /**
     * Creates a new header for the drawing.
     *
     * @param drawing to create for
     * @param version document version
     * @param options to consider
     *
     * @return the new {@link HeaderVariables}
     */
    protected abstract HeaderVariables    createHeader(Drawing drawing, DocumentVersion version, DrawingOptions options);
    /**
     * Takes a name and a Tag and returns nothing; any lookup or conversion of the tag is left to
     * the subclass.
     */
    protected abstract void putHeaderVar(HeaderVariables header, String name, Tag tag);

    // access to sections

    protected abstract DxfClassTable newClassTable   (Drawing drawing);

    /**
     * Kept apart from newClassTable, which is meant for reading.
     */
    protected abstract DxfClassTable createClassTable(Drawing drawing);

    /**
     * Symbol tables, entities, objects and dictionaries come in new/create pairs by drawing, like
     * the class table, while the block section has only a new method plus a separate flag setter
     * with a merge boolean.
     */
    protected abstract SymbolTables       newSymbolTables (Drawing drawing);
    protected abstract SymbolTables       createSymbolTables(Drawing drawing);
    protected abstract BlockSection       newBlockSection (Drawing drawing);
    protected abstract void setBlockSectionFlag(BlockSection section, boolean merge);
    protected abstract EntitiesSection  newEntitiesSection (Drawing drawing);
    protected abstract EntitiesSection  createEntitiesSection(Drawing drawing);
    protected abstract ObjectsSection     newObjectsSection(Drawing drawing);
    protected abstract ObjectsSection     createObjectsSection(Drawing drawing);
    /**
     * Like setBlockSectionFlag, this takes only the section.
     */
    protected abstract void                    initLayouts(ObjectsSection section);
    protected abstract DictionaryTable    newDictionaryTable(Drawing drawing);
    protected abstract DictionaryTable    createDictionaryTable(Drawing drawing);
    protected abstract ThumbnailImage     newThumbnail(Drawing drawing);

    protected abstract Section            newSection       (Drawing drawing, String section_name);
    /**
     * Receives a Collection<Runnable> next to the section; whether tasks are added to it is left
     * to the subclass.
     */
    protected abstract void onSectionLoaded(Section section, Collection<Runnable> obtainTaskList);

    /**
     * The only abstract method here that declares a checked exception, DocumentException.
     */
    protected abstract void readSection(Section section, SectionReader reader) throws DocumentException;

    protected abstract void finishSection(Section section);

    protected abstract void setHandleValue(Handle handle, long num, boolean with_last_num);
    protected abstract void addReactor(CopyTarget<?> ctx, Handle own_h);

    /**
     * activate and deactivate form a pair, as in the default handler.
     */
    protected abstract void activate(CopyTarget<?> obj);
    protected abstract void deactivate(CopyTarget<?> obj);
    protected abstract void syncWithOwner(final SymbolTableRecordBase<?> obj);

    protected abstract BlockBegin         newBlockBegin        (Drawing drawing, String name);
    /**
     * Unlike newBlockRecord, this also takes a long offset next to the name.
     */
    protected abstract BlockTableRecord        createBlockRecord(Drawing drawing, String name, long off);

    // create methods for any concrete class

    protected abstract AttributeDefinition newAttributeDefinition(Drawing drawing);

    protected abstract Attribute           newAttribute          (Drawing drawing);

    protected abstract ShapeEntity         newShapeEntity        (Drawing drawing);

    protected abstract BlockTableRecord         newBlockRecord        (Drawing drawing, String name);
    /**
     * Takes an existing block record instead of a drawing and returns a BlockBegin for it.
     */
    protected abstract BlockBegin          ensureBlockDef(BlockTableRecord block);

    protected abstract Layout              newLayout       (Drawing drawing);

    protected abstract MLine               newMLine              (Drawing drawing);

    protected abstract Group               newGroup              (Drawing drawing);

    protected abstract TableEntity             newTableEntity        (Drawing drawing);

    protected abstract DbColor             newDbColor            (Drawing drawing);

    protected abstract DimAssoc            newDimAssoc           (Drawing drawing);

    protected abstract void                    setDimAssocOwner(DimAssoc propertyW, Handle h);

    protected abstract OleFrame            newOleFrame           (Drawing drawing);

    protected abstract Ole2Frame           newOle2Frame          (Drawing drawing);

    /**
     * Receives a short and raw bytes next to the OLE object; neither is interpreted in this class.
     */
    protected abstract void                    initOleObject(OleObject<?> propertyW, short i, byte[] som);

    protected abstract ImageRef            newImageRef           (Drawing drawing);

    protected abstract SortentsTable       newSortentsTable      (Drawing drawing);

    protected abstract Material            newMaterial           (Drawing drawing);

    protected abstract VisualStyle         newVisualStyle        (Drawing drawing);

    protected abstract NamedPlotSettings       newPlotSettings       (Drawing drawing);

    protected abstract Leader              newLeader             (Drawing drawing);

    protected abstract MLeaderStyle        newMLeaderStyle       (Drawing drawing);

    protected abstract void                    setSortentsBlock(SortentsTable owner, BlockTableRecord p);

    /**
     * A query rather than a factory: it returns a boolean for the given viewport.
     */
    protected abstract boolean                 isMviewRecord(Viewport port);

    // geometry data elements

    /** {@link Geometry.GeometryNode} */
    protected abstract Geometry.GeometryNode   createNode(Geometry obj, int node_id, int size);

    /** {@link Geometry.GeometryNode} extra */
    protected abstract void                    setNodeEdges(Geometry.GeometryNode obj, int inst_x1, int inst_y1, int inst_x2, int inst_y2);

    /** {@link Geometry.Edge} */
    protected abstract Geometry.Edge            createEdge(Geometry obj, int edge_id, int node1, int node2, int refA, int refB, int dir, int with_coord, int data_for_points);

    /**
     * Flags arrive as an Iterables of enum values rather than as a bit mask, and vertex types
     * below use the same form.
     */
    protected abstract void                    setPolylineFlags(Polyline<?, ?, ?> obj, Iterables<Polyline.TypeFlags> entries);

    protected abstract void                    setVertexTypes(PolylineVertex<?, ?> obj, Iterables<PolylineVertex.VertexType> entries);

    // poly objects

    protected abstract Polyline2d.Vertex2d                        newVertex2d                       (Drawing drawing);

    /**
     * Each vertex or record factory takes only the drawing, with one method per kind.
     */
    protected abstract Polyline3D.Vertex3D                        newVertex3D                       (Drawing drawing);

    protected abstract PolygonMesh.PolygonMeshVertex              newMeshVertex              (Drawing drawing);

    protected abstract PolyFaceMesh.PolyFaceVertex                newPolyFaceVertex                 (Drawing drawing);

    protected abstract PolyFaceMesh.FaceRecord                    newFaceRecord                     (Drawing drawing);

    /**
     * Takes any CopyTarget, so it covers every object kind the factories above produce.
     */
    protected abstract void                                       markDirty(CopyTarget<?> obj);
}
