package unnamed;

import de.torrino.ac.database.BlockFactory;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DictionaryEntry;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.DimensionSet;
import de.torrino.ac.database.DxObjects;
import de.torrino.ac.database.EntityFactory;
import de.torrino.ac.database.EntityGroup;
import de.torrino.ac.database.Geometry;
import de.torrino.ac.database.Group;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.IndexedRecord;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.LayoutSet;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.Mesh;
import de.torrino.ac.database.MultiLine;
import de.torrino.ac.database.OwnerMap;
import de.torrino.ac.database.PlotStyle;
import de.torrino.ac.database.PlotStyleKey;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Registry;
import de.torrino.ac.database.Space;
import de.torrino.ac.database.SpaceRecord;
import de.torrino.ac.database.SpaceReference;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableRegistry;
import de.torrino.ac.database.VisualStyle;
import de.torrino.util.Iterables;

public interface DatabaseContext {

    Space getSpace(String name);

    SpaceRecord getSpaceRecord(Space recordObj);

    Registry getRegistry();

    OwnerMap getOwnerMap();

    TableRegistry getTableRegistry();

    Layout getLayout();

    DimensionSet getDimensionSet();

    Group getGroup();

    TableEntity getTableEntity();

    BlockFactory getBlockFactory();

    DimAssoc getDimAssoc();

    void setDimAssocOwner(DimAssoc copy, Handle owner);

    EntityFactory getEntityFactory();

    DxObjects getDxObjects();

    LayoutSet getLayoutSet();

    void addRecord(IndexedRecord<?> record, short index, byte[] data);

    void addPolyline(Polyline<?, ?, ?> polyline, Iterables<Polyline.TypeFlags> polyTypes);

    void addEntityGroup(EntityGroup<?, ?> aGroup, Iterables<EntityGroup.GroupType> groupTypes);

    Polyline2d.Vertex2d getPolyline2dVertex();

    Hatch.Boundary getHatchBoundary();

    Mesh.Vertex getMeshVertex();

    MultiLine.Segment getMultiLineSegment();

    MultiLine.Element getMultiLineElement();

    SpaceReference getSpaceReference();

    PlotStyle getPlotStyle();

    VisualStyle getVisualStyle();

    Material getMaterial();

    Leader getLeader();

    MLeaderStyle getMLeaderStyle();

    void setSpace(SpaceReference spaceRef, Space space);

    void setHandle(Handle owner, long handle);

    void setRange(long begin, long end);

    void setCounter(long count);

    void setValueB(long value);

    void setValueC(long value);

    void setValueD(long value);

    void setValueE(long value);

    void setValueF(long value);

    void setValueG(long value);

    void setValueH(long value);

    void setValueI(long value);

    void setProperty(String key, Object value);

    void addCopyTarget(CopyTarget<?> copyTarget, Handle handle);

    DictionaryEntry getDictionaryEntry();

    boolean containsPlotStyle(PlotStyleKey plotStyle);

    Geometry.GeometryNode addGeometryNode(Geometry owner, int x, int y);

    void setGeometryNodeBounds(Geometry.GeometryNode geometryNode, int minx, int maxx, int miny, int maxy);

    Geometry.GeometryFace addGeometryFace(Geometry owner, int from, int to, int detail, int s, int t, int u1, int u2, int color);

    void reset();
}
