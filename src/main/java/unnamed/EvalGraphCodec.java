package unnamed;

import de.torrino.ac.database.Geometry;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

/**
 * Decoder for an evaluation graph object
 */
class EvalGraphCodec extends DxfObjectReaderBase<Geometry> {

    @Override
    protected Geometry createObject(DwgReader reader) {
        return new Geometry(reader.getDocument());
    }

    /**
     * The "Evaluation Graph" is a kind of a graph with nodes and edges describing a parametric data structure
     * @param t the object to write the data to
     * @param dd a context for deferred resolution
     * @param reader the reader to read the data from
     */
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, Geometry t) {
        // Node expression handles are resolved relative to the graph's own handle.
        long clsH = t.getHandle().getValue();

        // Maximum used node index
        t.setMaxNodeId(reader.readInt());

        // Group node index
        t.setGroup(reader.readInt());

        // Nodes
        int nodesCount = reader.readInt();
        // A count of zero or less reads no nodes.
        for (int i = 0; i < nodesCount; i++) {
            readGraphNode(reader, t, clsH);
        }

        // Edges
        int edgeCount = reader.readInt();
        for (int i = 0; i < edgeCount; i++) {
            readEdge(reader, t);
        }
    }

    private static void readGraphNode(DwgReader reader, Geometry t, long clsH) {
        int nodeNumber = reader.readInt();

        // Node numbers are compared with the current node count. A mismatch is only logged, and
        // reading goes on.
        if(nodeNumber != t.getNodeCount()) {
            Debug.debug("Internal wiring of evaluation graph %0 is broken for node %1 (expected is %2)!", t, nodeNumber, t.getNodeCount());
        }

        int x = reader.readInt();
        int y = reader.readInt();
        Geometry.GeometryNode node = reader.readTableCell(t, x, y);
        reader.resolveReference(clsH, node::setExpression);
        // Java evaluates arguments left to right, so the four ints are read in stream order.
        reader.setTableCellSize(node, reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
    }

    private static void readEdge(DwgReader reader, Geometry t) {
        int edgeNumber = reader.readInt();

        // Eight ints are read as arguments, left to right, matching the stream.
        Geometry.Edge edge = reader.readTableCellStyle(t, reader.readInt(),
                reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(),
                reader.readInt(), reader.readInt(), reader.readInt());

        // The edge number is checked only after the edge is read. A mismatch is logged, not
        // thrown.
        if(edgeNumber != edge.getIndex()) {
            Debug.debug("Internal wiring of evaluation graph %0 is broken for edge %1 (expected is %2)!", t, edgeNumber, edge.getIndex());
        }
    }

    @Override
    public String getDxfName() {
        return "ACAD_EVALUATION_GRAPH";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getClassName() {
        return "AcDbEvalGraph";
    }
}
