package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

/**
 * Creates the objects the DWG reader fills, and sets the values it reads that are not public.
 */
public final class DwgObjectFactory {

    /**
     * Only static methods; no instances are made.
     */
    private DwgObjectFactory() {
    }

    /** @param d the drawing @return a new multiline */
    public static MLine newMLine(final Drawing d) {
        // Each factory method returns a new object bound to the given drawing on every call.
        return new MLine(d);
    }

    /** @param d the drawing @return a new multileader style */
    public static MLeaderStyle newMLeaderStyle(final Drawing d) {
        return new MLeaderStyle(d);
    }

    /** @param d the drawing @return a new color object */
    public static DbColor newColor(final Drawing d) {
        return new DbColor(d);
    }

    /** @param d the drawing @return a new OLE frame */
    public static OleFrame newOleFrame(final Drawing d) {
        return new OleFrame(d);
    }

    /** @param d the drawing @return a new OLE2 frame */
    public static Ole2Frame newOle2Frame(final Drawing d) {
        return new Ole2Frame(d);
    }

    /** @param d the drawing @return a new polyface mesh face record */
    public static PolyFaceMesh.FaceRecord newFaceRecord(final Drawing d) {
        return new PolyFaceMesh.FaceRecord(d);
    }

    /** @param d the drawing @return a new polyface mesh vertex */
    public static PolyFaceMesh.PolyFaceVertex newPolyFaceVertex(final Drawing d) {
        return new PolyFaceMesh.PolyFaceVertex(d);
    }

    /** @param d the drawing @return a new 3D polyline vertex */
    public static Polyline3D.Vertex3D newVertex3d(final Drawing d) {
        return new Polyline3D.Vertex3D(d);
    }

    /** @param d the drawing @return a new 2D polyline vertex */
    public static Polyline2d.Vertex2d newVertex2d(final Drawing d) {
        return new Polyline2d.Vertex2d(d);
    }

    /** @param d the drawing @return a new layout */
    public static Layout newLayout(final Drawing d) {
        return new Layout(d);
    }

    /** @param d the drawing @return a new attribute definition */
    public static AttributeDefinition newAttributeDefinition(final Drawing d) {
        return new AttributeDefinition(d);
    }

    /** @param d the drawing @return a new attribute */
    public static Attribute newAttribute(final Drawing d) {
        return new Attribute(d);
    }

    /** @param d the drawing @return a new table entity */
    public static TableEntity newTableEntity(final Drawing d) {
        return new TableEntity(d);
    }

    /** @param d the drawing @return a new plot settings object */
    public static NamedPlotSettings newPlotSettings(final Drawing d) {
        return new NamedPlotSettings(d);
    }

    /** @param d the drawing @return a new group */
    public static Group newGroup(final Drawing d) {
        return new Group(d);
    }

    /** @param d the drawing @return a new visual style */
    public static VisualStyle newVisualStyle(final Drawing d) {
        return new VisualStyle(d);
    }

    /** @param d the drawing @return a new dimension association */
    public static DimAssoc newDimAssoc(final Drawing d) {
        return new DimAssoc(d);
    }

    /** @param d the drawing @return a new data table */
    public static DictionaryTable newDictionaryTable(final Drawing d) {
        return new DictionaryTable(d);
    }

    /**
     * Adds a node to an evaluation graph.
     *
     * @param graph the graph
     * @return the new node
     */
    public static Geometry.GeometryNode addGraphNode(final Geometry graph) {
        // The node is created by the graph itself, not built here and then attached.
        return graph.createNode();
    }

    /**
     * Adds an edge to an evaluation graph.
     *
     * @param graph          the graph
     * @param flags          the edge flags
     * @param referenceCount the reference count
     * @param links          the start and end node and the previous and next incoming and outgoing edges
     * @return the new edge
     */
    public static Geometry.Edge addGraphEdge(final Geometry graph, final int flags, final int referenceCount, final int... links) {
        final Geometry.Edge edge = graph.createEdge();
        // Flags go under code 93 and the reference count under code 94, both before the links.
        edge.readInt((short) 93, flags, null);
        edge.readInt((short) 94, referenceCount, null);
        for (final int link : links) {
            // Every link is passed under the same code 92, so only their order tells start node,
            // end node and neighbouring edges apart. The order of the arguments must be kept. With
            // no links, no code 92 value is passed.
            edge.readInt((short) 92, link, null);
        }
        return edge;
    }

    /**
     * Sets the block record whose entities a sort table orders.
     *
     * @param table  the sort table
     * @param record the block record
     */
    public static void setBlockRecord(final SortentsTable table, final de.torrino.ac.db.BlockTableRecord record) {
        // Forwards to the table so that the reader can set the record, as the class comment says.
        table.setBlockRecord(record);
    }

    /**
     * Adds an object read to the objects section.
     *
     * @param section the objects section
     * @param object  the object
     */
    public static void addObject(final ObjectsSection section, final DxfObject<?> object) {
        // The object is passed on exactly as read; nothing is checked or created here.
        section.addObject(object);
    }

    /**
     * Sets the owner of a dimension association.
     *
     * @param assoc the association
     * @param owner the owner
     */
    public static void setOwner(final DimAssoc assoc, final Handle owner) {
        // The owner is given as a handle, not as an object.
        assoc.setOwnerHandle(owner);
    }

    /**
     * Sets the vertex type flags of a vertex.
     *
     * @param vertex the vertex
     * @param type   the flags
     */
    public static void setVertexType(final PolylineVertex<?, ?> vertex, final Iterables<PolylineVertex.VertexType> type) {
        // The flags object is passed on as given.
        vertex.setVertexType(type);
    }

    /**
     * Sets the type flags of a polyline.
     *
     * @param polyline the polyline
     * @param flags    the flags
     */
    public static void setTypeFlags(final Polyline<?, ?, ?> polyline, final Iterables<Polyline.TypeFlags> flags) {
        // The flags object is passed on as given.
        polyline.setTypeFlags(flags);
    }
}
