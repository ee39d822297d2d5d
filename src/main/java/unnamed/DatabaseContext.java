/*
 * Declares the operations readers use to build a drawing: factory methods that hand out database
 * objects of many kinds, setters that link objects to handles, flags, owners, raw data and block
 * records, setters that record the handles of the symbol tables, and a finish call. Handle values
 * pass as Handle objects in some methods and as raw long values in others. The interface holds no
 * state itself, so every effect depends on the implementation.
 */
package unnamed;

import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.Geometry;
import de.torrino.ac.database.Group;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.Ole2Frame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.NamedPlotSettings;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.database.SortentsTable;
import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.util.Iterables;

/**
 * Bridge through which readers create and link the objects of a drawing.
 */
public interface DatabaseContext {

    BlockTableRecord getOrCreateBlockRecord(String name);

    /**
     * Takes the block record the BlockBegin is made for, unlike the parameterless factory methods
     * around it.
     */
    BlockBegin createBlockFor(BlockTableRecord br);

    AttributeDefinition createAttributeDefinition();

    Attribute createAttribute();

    ShapeEntity createShape();

    Layout createLayout();

    MLine createMLine();

    Group createGroup();

    TableEntity createTableEntity();

    DbColor createColor();

    DimAssoc createDimAssoc();

    void setDimAssocOwner(DimAssoc dimAssoc, Handle handle);

    OleFrame createOleFrame();

    Ole2Frame createOle2Frame();

    /**
     * Takes the object, a short type code and the raw byte payload, for OLE objects of any type
     * argument.
     */
    void setRawData(OleObject<?> object, short type, byte[] data);

    ImageRef createImageDefinition();

    /**
     * The polyline and vertex flag setters take Iterables of the nested flag enums, so several
     * flags are passed in one call.
     */
    void setPolylineFlags(Polyline<?, ?, ?> pl, Iterables<Polyline.TypeFlags> flags);

    void setEntityFlags(PolylineVertex<?, ?> entity, Iterables<PolylineVertex.VertexType> flags);

    Polyline2d.Vertex2d createPolyline2dBuilder();

    Polyline3D.Vertex3D createLeaderBuilder();

    PolygonMesh.PolygonMeshVertex createToleranceBuilder();

    PolyFaceMesh.PolyFaceVertex createMLineSegment();

    PolyFaceMesh.FaceRecord createMLineVertex();

    SortentsTable createSortEntities();

    Material createMaterial();

    VisualStyle createVisualStyle();

    NamedPlotSettings createPlotSettings();

    Leader createMLeader();

    MLeaderStyle createMLeaderStyle();

    void setSortentsBlock(SortentsTable table, BlockTableRecord record);

    void setHandleValue(Handle handle, long newValue);

    /**
     * Takes the paper-space and model-space block handles together as raw longs. The table-handle
     * setters that follow likewise take one raw long each.
     */
    void setLayoutBlockHandles(long paper, long model);

    void setLayerTableHandle(long layer);

    void setUcsTableHandle(long ucs);

    void setViewportTableHandle(long vpt);

    void setBlockRecordTableHandle(long block);

    void setTextStyleTableHandle(long textStyle);

    void setLineTypeTableHandle(long lineType);

    void setAppIdTableHandle(long appId);

    void setDimStyleTableHandle(long dimStyle);

    void setViewTableHandle(long viewStyle);

    void setProperty(String key, Object value);

    /**
     * Links a reactor Handle to a CopyTarget of any type argument.
     */
    void addReactor(CopyTarget<?> object, Handle reactor);

    DictionaryTable getOrCreateAcdsData();

    boolean isMviewRecord(Viewport viewport);

    /**
     * Creates a GeometryNode for the given owner from a color and a data type. setRowData then
     * takes such a node and four int values.
     */
    Geometry.GeometryNode createRow(Geometry owner, int color, int dataType);

    void setRowData(Geometry.GeometryNode result, int value1, int value2, int value3, int value4);

    /**
     * Takes the owning Geometry, a cell index, row, column and field counts, and four type codes.
     */
    Geometry.Edge createCell(Geometry owner, int index, int nRows, int nColumns, int nFields, int rowType, int columnType, int fieldType, int itemType);

    void finish();
}
