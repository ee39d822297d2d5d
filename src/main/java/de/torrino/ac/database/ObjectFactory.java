/*
 * Supplies one shared ModelAccessor whose hooks build and set up drawing parts by calling the
 * matching constructor, static factory or setter. These parts include the header, class and symbol
 * tables, block, entity and object sections, entities, geometry nodes and edges, and polyline
 * vertices. The accessor is an anonymous subclass held in a static final field, so one instance
 * serves every caller and keeps no state of its own. Many hooks come in pairs: a new* hook calls a
 * plain constructor, while a create* hook calls a static factory or a table method. The abstract
 * methods are left to subclasses.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import java.util.Collection;

import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.ModelAccessor;
import de.torrino.util.Iterables;
import unnamed.SectionReader;
import unnamed.Tag;

public abstract class ObjectFactory {

  /**
   * Every override forwards to a single call on its argument, so this is where the ModelAccessor
   * hooks reach members such as setValueInternal and deactivate.
   */
  public static final ModelAccessor adapter = new ModelAccessor() {

    @Override
    protected HeaderVariables createHeader(Drawing drawing) {
      return new HeaderVariables(drawing);
    }

    @Override
    protected void onSectionLoaded(Section section, Collection<Runnable> finishTasks) {
      // Passes the caller's collection unchanged to section.onLoaded; the accessor itself runs
      // none of the tasks.
      section.onLoaded(finishTasks);
    }

    @Override
    protected HeaderVariables createHeader(Drawing drawing, DocumentVersion version, DrawingOptions options) {
      return HeaderVariables.create(drawing, version, options);
    }

    @Override
    protected void putHeaderVar(HeaderVariables header, String name, Tag value) {
      // Stores the tag under the variable name through HeaderVariables.set; the accessor does not
      // check the name.
      header.set(name, value);
    }

    @Override
    protected DxfClassTable newClassTable(Drawing drawing) {
      // Plain constructor; createClassTable uses DxfClassTable.createDefaults instead.
      return new DxfClassTable(drawing);
    }

    @Override
    protected DxfClassTable createClassTable(Drawing drawing) {
      return DxfClassTable.createDefaults(drawing);
    }

    @Override
    protected SymbolTables newSymbolTables(Drawing drawing) {
      // Passes false as the second constructor argument, unlike createSymbolTables, which calls
      // SymbolTables.create.
      return new SymbolTables(drawing, false);
    }

    @Override
    protected SymbolTables createSymbolTables(Drawing drawing) {
      return SymbolTables.create(drawing);
    }

    @Override
    protected BlockSection newBlockSection(Drawing drawing) {
      return new BlockSection(drawing);
    }

    @Override
    protected void setBlockSectionFlag(BlockSection blockSection, boolean isUsed) {
      // Goes to the static BlockSection.initSpaces with the isUsed flag rather than to a method on
      // the instance.
      BlockSection.initSpaces(blockSection, isUsed);
    }

    @Override
    protected EntitiesSection newEntitiesSection(Drawing drawing) {
      return new EntitiesSection(drawing);
    }

    @Override
    protected EntitiesSection createEntitiesSection(Drawing drawing) {
      return EntitiesSection.create(drawing);
    }

    @Override
    protected ObjectsSection newObjectsSection(Drawing drawing) {
      // Passes false as the constructor's second argument, while createObjectsSection calls
      // ObjectsSection.createDefault.
      return new ObjectsSection(drawing, false);
    }

    @Override
    protected ObjectsSection createObjectsSection(Drawing drawing) {
      return ObjectsSection.createDefault(drawing);
    }

    @Override
    protected void initLayouts(ObjectsSection objectsSection) {
      objectsSection.initLayouts();
    }

    @Override
    protected DictionaryTable newDictionaryTable(Drawing drawing) {
      return new DictionaryTable(drawing);
    }

    @Override
    protected DictionaryTable createDictionaryTable(Drawing drawing) {
      return DictionaryTable.create(drawing);
    }

    @Override
    protected ThumbnailImage newThumbnail(Drawing drawing) {
      return new ThumbnailImage(drawing);
    }

    @Override
    protected Section newSection(Drawing drawing, String headerData) {
      return new Section(drawing, headerData);
    }

    @Override
    protected void readSection(Section section, SectionReader acLexer) throws DocumentException {
      // Any DocumentException from section.readSection reaches the caller unchanged.
      section.readSection(acLexer);
    }

    @Override
    protected void finishSection(Section section) {
      section.finish();
    }

    @Override
    protected void setHandleValue(Handle handle, long value, boolean markDirty) {
      // Opens Handle.setValueInternal to outside callers, forwarding markDirty as given.
      handle.setValueInternal(value, markDirty);
    }

    @Override
    protected void addReactor(CopyTarget<?> target, Handle reactorHandle) {
      target.addReactorHandle(reactorHandle);
    }

    @Override
    protected void activate(CopyTarget<?> target) {
      // activate and deactivate each forward straight to the target's own method of the same name.
      target.activate();
    }

    @Override
    protected void deactivate(CopyTarget<?> target) {
      target.deactivate();
    }

    @Override
    protected void syncWithOwner(SymbolTableRecordBase<?> record) {
      record.syncWithOwner();
    }

    @Override
    protected BlockBegin newBlockBegin(Drawing drawing, String blockName) {
      // The BlockBegin constructor takes the block name first and the drawing second.
      return new BlockBegin(blockName, drawing);
    }

    @Override
    protected BlockTableRecord createBlockRecord(Drawing drawing, String name, long recordFlags) {
      // Goes through the drawing's tables, whereas newBlockRecord builds a BlockTableRecord
      // directly from name and drawing.
      return drawing.getTables().createBlockRecord(name, recordFlags);
    }

    @Override
    protected AttributeDefinition newAttributeDefinition(Drawing drawing) {
      return new AttributeDefinition(drawing);
    }

    @Override
    protected Attribute newAttribute(Drawing drawing) {
      return new Attribute(drawing);
    }

    @Override
    protected ShapeEntity newShapeEntity(Drawing drawing) {
      return new ShapeEntity(drawing);
    }

    @Override
    protected BlockTableRecord newBlockRecord(Drawing drawing, String name) {
      return new BlockTableRecord(name, drawing);
    }

    @Override
    protected BlockBegin ensureBlockDef(BlockTableRecord blockRecord) {
      // Returns whatever the record's ensureBlockDef returns.
      return blockRecord.ensureBlockDef();
    }

    @Override
    protected Layout newLayout(Drawing drawing) {
      return new Layout(drawing);
    }

    @Override
    protected MLine newMLine(Drawing drawing) {
      return new MLine(drawing);
    }

    @Override
    protected Group newGroup(Drawing drawing) {
      return new Group(drawing);
    }

    @Override
    protected TableEntity newTableEntity(Drawing drawing) {
      return new TableEntity(drawing);
    }

    @Override
    protected DbColor newDbColor(Drawing drawing) {
      return new DbColor(drawing);
    }

    @Override
    protected DimAssoc newDimAssoc(Drawing drawing) {
      return new DimAssoc(drawing);
    }

    @Override
    protected void setDimAssocOwner(DimAssoc dimAssoc, Handle value) {
      // Sets the association's owner to the given handle.
      dimAssoc.setOwnerHandle(value);
    }

    @Override
    protected OleFrame newOleFrame(Drawing drawing) {
      return new OleFrame(drawing);
    }

    @Override
    protected Ole2Frame newOle2Frame(Drawing drawing) {
      return new Ole2Frame(drawing);
    }

    @Override
    protected void initOleObject(OleObject<?> oleObject, short oleVersion, byte[] presentationData) {
      // Sets the OLE version first, then the presentation data.
      oleObject.setOleVersion(oleVersion);
      oleObject.setPresentationData(presentationData);
    }

    @Override
    protected ImageRef newImageRef(Drawing drawing) {
      return new ImageRef(drawing);
    }

    @Override
    protected SortentsTable newSortentsTable(Drawing drawing) {
      return new SortentsTable(drawing);
    }

    @Override
    protected Material newMaterial(Drawing drawing) {
      return new Material(drawing);
    }

    @Override
    protected VisualStyle newVisualStyle(Drawing drawing) {
      return new VisualStyle(drawing);
    }

    @Override
    protected NamedPlotSettings newPlotSettings(Drawing drawing) {
      return new NamedPlotSettings(drawing);
    }

    @Override
    protected Leader newLeader(Drawing drawing) {
      return new Leader(drawing);
    }

    @Override
    protected MLeaderStyle newMLeaderStyle(Drawing drawing) {
      return new MLeaderStyle(drawing);
    }

    @Override
    protected void setSortentsBlock(SortentsTable sortentsTable, BlockTableRecord block) {
      // Ties the sort table to the given block record.
      sortentsTable.setBlockRecord(block);
    }

    @Override
    protected boolean isMviewRecord(Viewport viewport) {
      // The answer comes from viewport.readMviewRecord.
      return viewport.readMviewRecord();
    }

    @Override
    protected Geometry.GeometryNode createNode(Geometry geometry, final int flags, final int id) {
      // The node comes from geometry.createNode and gets its flags and id before it is returned.
      final Geometry.GeometryNode node = geometry.createNode();
      node.setFlags(flags);
      node.setId(id);
      return node;
    }

    @Override
    protected void setNodeEdges(Geometry.GeometryNode node, int nodeFirstInEdgeIndex, int nodeLastInEdgeIndex, int nodeFirstOutEdgeIndex, int nodeLastOutEdgeIndex) {
      // Stores the first and last indices of the incoming and outgoing edges; nothing here checks
      // that first comes before last.
      node.setFirstInEdgeIndex(nodeFirstInEdgeIndex);
      node.setLastInEdgeIndex(nodeLastInEdgeIndex);
      node.setFirstOutEdgeIndex(nodeFirstOutEdgeIndex);
      node.setLastOutEdgeIndex(nodeLastOutEdgeIndex);
    }

    @Override
    protected Geometry.Edge createEdge(Geometry geometry, int flags, int startNode, int endNode, int prevInEdge, int nextInEdge, int prevOutEdge, int nextOutEdge, int reversed) {
      // Gets the edge from geometry.createEdge, then fills in flags, both end-node indices, the
      // neighbouring in and out edge indices and the reversed marker before returning it.
      final Geometry.Edge edge = geometry.createEdge();
      edge.setFlags(flags);
      edge.setStartNodeIndex(startNode);
      edge.setEndNodeIndex(endNode);
      edge.setPrevInEdgeIndex(prevInEdge);
      edge.setNextInEdgeIndex(nextInEdge);
      edge.setPrevOutEdgeIndex(prevOutEdge);
      edge.setNextOutEdgeIndex(nextOutEdge);
      edge.setReversed(reversed);
      return edge;
    }

    @Override
    protected void setPolylineFlags(Polyline<?, ?, ?> polyline, Iterables<Polyline.TypeFlags> flagSet) {
      // Replaces the polyline's type flags with the given set.
      polyline.setTypeFlags(flagSet);
    }

    @Override
    protected void setVertexTypes(PolylineVertex<?, ?> vertex, Iterables<PolylineVertex.VertexType> vertexTypes) {
      vertex.setVertexType(vertexTypes);
    }

    @Override
    protected Polyline2d.Vertex2d newVertex2d(Drawing drawing) {
      // Each vertex factory below builds its vertex with a plain constructor on the drawing.
      return new Polyline2d.Vertex2d(drawing);
    }

    @Override
    protected Polyline3D.Vertex3D newVertex3D(Drawing drawing) {
      return new Polyline3D.Vertex3D(drawing);
    }

    @Override
    protected PolygonMesh.PolygonMeshVertex newMeshVertex(Drawing drawing) {
      return new PolygonMesh.PolygonMeshVertex(drawing);
    }

    @Override
    protected PolyFaceMesh.PolyFaceVertex newPolyFaceVertex(Drawing drawing) {
      return new PolyFaceMesh.PolyFaceVertex(drawing);
    }

    @Override
    protected PolyFaceMesh.FaceRecord newFaceRecord(Drawing drawing) {
      return new PolyFaceMesh.FaceRecord(drawing);
    }

    @Override
    protected void markDirty(CopyTarget<?> copyTarget) {
      // Forwards to copyTarget.markDirty.
      copyTarget.markDirty();
    }
  };

  protected abstract void beginNode(CopyTarget<?> node);
  protected abstract void endNode(CopyTarget<?> node);

  /**
   * Takes a long flag value and a markDirty switch, as setHandleValue does.
   */
  protected abstract void applyFlags(Drawing drawing, long flags, boolean markDirty);
  /**
   * finish and release both take an ImageRef; this class gives them no default behaviour.
   */
  protected abstract void finish(ImageRef imageRef);

  protected abstract void release(ImageRef imageRef);

  protected abstract void applyNamed(Drawing drawing, String key, Section section);

  protected abstract EntitiesSection obtainEntitiesSection(Drawing drawing);

  protected abstract void commit(Entity<?> entity);

  /**
   * The bound on type only admits subclasses of CopyTarget.
   */
  protected abstract void registerObjectClass(Handle handle, Class<? extends CopyTarget<?>> type);

}
