/*
 * Holds an evaluation graph (class name AcDbEvalGraph) made of nodes kept in a map sorted by id
 * and edges kept in a list, plus two header integers written as groups 96 and 97. Nodes and edges
 * link to each other only by integer positions; each getter turns a position into an object and
 * returns null when it is out of range. During reading, group 91 or 92 creates a node or edge and
 * stores it in the parse context as the current sub-reader. That sub-reader sees later values
 * first and fills its link slots in a fixed order until full, so a value it rejects starts the
 * next item. Writing and copying rebuild the same order, and collectProperties exposes every field
 * for display.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;

import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;

public class Geometry extends DxfObject {
    /**
     * Read from group 96, but addNode overwrites it with the highest node id, so once nodes exist
     * it tracks the largest key rather than the stored value; in a written file 96 precedes the
     * nodes and is replaced as they are read.
     */
    private int maxNodeId;          // 96
    private int group;              // 97
    /**
     * Keyed by node id and sorted ascending, so writing, property listing and getNodeAt all walk
     * nodes in id order, not insertion order.
     */
    private final SortedMap<Integer, GeometryNode> nodes = new TreeMap<>();
    /**
     * An edge's position in this list is its index; node and edge link slots refer to edges by
     * that position.
     */
    private final List<Edge> edges = new ArrayList<>();

    public Geometry(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget other, DatabaseSession session) {
        super.copyFrom(other, session);
        Geometry src = (Geometry) other;
        maxNodeId = src.maxNodeId;
        group = src.group;

        // addNode renumbers each copied node by insertion order and resets maxNodeId to the highest
        // copied id, so the maxNodeId copied above only stands when the source has no nodes.
        for (GeometryNode node : src.nodes.values()) {
            addNode(new GeometryNode(node, session));
        }
        for (Edge edge : src.edges) {
            addEdge(new Edge(edge));
        }
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext q) {
        if (q.isInSubclass("AcDbEvalGraph")) {
            // Let the node or edge currently being read handle the value first
            ReaderNode sub = (ReaderNode) q.lookupData("AcDbEvalGraph#SUB");
            if (sub != null) {
                if (sub.readInt(groupCode, value, q)) {
                    return true;
                }
            }
            switch (groupCode) {
                case 91 -> {
                    // Node creation
                    if (value != nodes.size()) {
                        Debug.warn("Node index mismatch: %0 != %1", value, nodes.size());
                    }
                    // Nodes never accept code 91, so each 91 after a node's fields reaches here
                    // and starts the next node; an edge passes a 91 through only after its start
                    // and end slots are full.
                    q.putData("AcDbEvalGraph#SUB", createNode());
                    return true;
                }
                case 92 -> {
                    // Example: a node's four 92 link slots are full, so the next 92 it sees is
                    // rejected and reaches here, creating the first edge. Between edges, the next
                    // edge's leading 92 arrives after the current edge's five 92 slots are filled
                    // and starts a new one.
                    q.putData("AcDbEvalGraph#SUB", createEdge());
                    return true;
                }
                case 96 -> {
                    maxNodeId = value;
                    return true;
                }
                case 97 -> {
                    group = value;
                    return true;
                }
            }
        }
        return super.readInt(groupCode, value, q);
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext q) {
        if (q.isInSubclass("AcDbEvalGraph")) {
            // Only group 360 goes to the sub-reader; nodes use it for their expression handle,
            // while edges reject it, so it then goes to the superclass.
            if (groupCode == 360) {
                // Let the node or edge currently being read handle the value first
                ReaderNode sub = (ReaderNode) q.lookupData("AcDbEvalGraph#SUB");
                if (sub != null) {
                    if (sub.readString(groupCode, value, q)) {
                        return true;
                    }
                }
            }
        }
        return super.readString(groupCode, value, q);
    }

    @Override
    public boolean validate(ParseContext q) {
        // Resolve nodes and edges
        for (GeometryNode node : nodes.values()) {
            // Each node and edge gets readObject; their returned values are not combined, and the
            // result is that of the superclass validation.
            node.readObject(q);
        }
        for (Edge edge : edges) {
            edge.readObject(q);
        }
        return super.validate(q);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    public Geometry copyOrNull(Drawing drawing) {
        return null;
    }

    protected Geometry createInstance(Drawing drawing) {
        return new Geometry(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion documentVersion) {
        return true;
    }

    public static final Iterables<ObjectCapability> registry = Iterables.ofType(1153, ObjectCapability.class);

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return registry;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }


    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.nameOnly;
    }


    @Override
    public String getTypeName() {
        return "ACAD_EVALUATION_GRAPH";
    }

    @Override
    public String getClassName() {
        return "AcDbEvalGraph";
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // Header groups 96 and 97 come first, then nodes in ascending id order and edges in list
        // order, each led by a 91 or 92 running index; reading relies on these leading codes to
        // start each item.
        super.writeDxf(t);
        t.writeInt(96, maxNodeId);
        t.writeInt(97, group);
        int index = 0;
        for (GeometryNode node : nodes.values()) {
            t.writeInt(91, index++);
            node.writeTo(t);
        }
        index = 0;
        for (Edge edge : edges) {
            t.writeInt(92, index++);
            edge.writeTo(t);
        }
        writeXData(t);
    }

    @Override
    protected void collectHandles(DbObject.CopyVisitor visitor) {
        super.collectHandles(visitor);
        // Collect handles of nodes
        visitor.addAllHandles(Lists.transform(nodes.values(), GeometryNode::getExpression));
    }

    @Override
    public void collectProperties(Consumer consumer) {
        super.collectProperties(consumer);
        consumer.accept(PropertyFactory.createCoded("infEvalGraph#maxNodeId", maxNodeId, new int[] {96}));
        consumer.accept(PropertyFactory.createCoded("infEvalGraph#grp97", group, new int[] {97}));
        consumer.accept(PropertyFactory.create("infEvalGraph#numNodes", nodes.size()));
        // Nodes are labeled by their running position in id order, while edges use their stored
        // index, which equals their list position.
        int index = 0;
        for (GeometryNode node : nodes.values()) {
            consumer.accept(PropertyFactory.createGrouped("infEvalGraph#node",
                    Messages.getMessage("valEvalGraph#nodeName", index++),
                    node));
        }
        consumer.accept(PropertyFactory.create("infEvalGraph#numEdges", edges.size()));
        for (Edge edge : edges) {
            consumer.accept(PropertyFactory.createGrouped("infEvalGraph#edge",
                    Messages.getMessage("valEvalGraph#edgeName", edge.index),
                    edge));
        }
    }

    // <editor-fold desc="Property Accessors">
    public void setMaxNodeId(int maxNodeId) {
        this.maxNodeId = maxNodeId;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public Collection<GeometryNode> getNodes() {
        return nodes.values();
    }

    public GeometryNode getNode(int id) {
        // Looks up by id key; getNodeAt below looks up by position in id order, which is what edge
        // start and end slots use.
        return nodes.get(id);
    }

    public GeometryNode getNodeAt(int index) {
        // Returns null for positions outside 0 to size-1, including the Integer.MIN_VALUE marker
        // of an unfilled slot.
        return index < 0 || index >= nodes.size() ? null : Lists.elementAt(nodes.values(), index);
    }

    GeometryNode createNode() {
        // Starts under the placeholder id -1 with all four edge slots at Integer.MIN_VALUE, the
        // marker readInt uses to find the next slot to fill; a 95 value then moves it to its real
        // key through setId.
        GeometryNode node = new GeometryNode(-1, null, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        addNode(node);
        return node;
    }

    /**
     * The index is the node count before insertion. If the id is already a key, the put replaces
     * that node and the count does not grow. Also overwrites maxNodeId with the highest id. lastKey
     * cannot fail here because the map was just made non-empty.
     */
    private void addNode(GeometryNode node) {
        node.setIndex(nodes.size());
        nodes.put(node.getId(), node);
        maxNodeId = nodes.lastKey();
    }

    public int getNodeCount() {
        return nodes.size();
    }

    private void addEdge(Edge edge) {
        // The index is the list size before adding, so it always equals the edge's list position.
        edge.setIndex(edges.size());
        edges.add(edge);
    }

    Edge createEdge() {
        // Integer.MIN_VALUE marks every link slot and reversed as unfilled for readInt; the index
        // field is set by addEdge, not by this argument.
        Edge edge = new Edge(Integer.MIN_VALUE);
        addEdge(edge);
        return edge;
    }
    // </editor-fold>

    @Override
    protected DbObject createEmpty(Drawing drawing) {
        return createInstance(drawing);
    }

    @Override
    public DbObject createFromDocument(Drawing drawing) {
        return copyOrNull(drawing);
    }

    public class GeometryNode implements PropertyCollector, ReaderNode {
        private int index;          // on creation: next empty index
        private int flags = 0x20;   // 93
        private int id;             // 95
        /**
         * Assigned through callbacks, from the parse context when reading and from the session
         * when copying, not directly from the read value.
         */
        private Handle expression;  // 360
        /**
         * The four edge slots hold positions in edges; while reading, Integer.MIN_VALUE means not
         * yet filled.
         */
        private int firstInEdgeIndex;
        private int lastInEdgeIndex;
        private int firstOutEdgeIndex;
        private int lastOutEdgeIndex;

        private GeometryNode(int id, Handle expression, int firstInEdgeIndex, int lastInEdgeIndex, int firstOutEdgeIndex, int lastOutEdgeIndex) {
            this.id = id;
            this.expression = expression;
            this.firstInEdgeIndex = firstInEdgeIndex;
            this.lastInEdgeIndex = lastInEdgeIndex;
            this.firstOutEdgeIndex = firstOutEdgeIndex;
            this.lastOutEdgeIndex = lastOutEdgeIndex;
        }

        private GeometryNode(GeometryNode other, DatabaseSession session) {
            this.flags = other.flags;
            this.id = other.id;
            // A null source handle stays null; otherwise the copied reference is assigned when the
            // session invokes the callback. index is not copied because addNode sets it.
            if (other.expression != null) session.copyReference(other.expression, DatabaseSession.CreateMode.SeparateCreate,
                    (orig, clone) -> this.expression = clone);
            this.firstInEdgeIndex = other.firstInEdgeIndex;
            this.firstOutEdgeIndex = other.firstOutEdgeIndex;
            this.lastInEdgeIndex = other.lastInEdgeIndex;
            this.lastOutEdgeIndex = other.lastOutEdgeIndex;
        }

        // <editor-fold desc="Property Accessors">
        private void setIndex(int index) {
            this.index = index;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            // Re-keys the node: it is removed under its old id and reinserted by addNode, which
            // also resets index to the count after removal. Example: the third node read is
            // created under -1 with index 2; setId(7) removes it (size 2), sets index 2 and stores
            // it under 7.
            GeometryNode now = nodes.remove(this.id);
            assert now == this;
            this.id = id;
            addNode(this);
        }

        public Handle getExpression() {
            return expression;
        }

        public void setExpression(Handle expression) {
            this.expression = expression;
        }

        public Edge getFirstInEdge() {
            // Positions outside the edge list, including the unfilled marker, give null; the other
            // three edge getters work the same way.
            return firstInEdgeIndex < 0 || firstInEdgeIndex >= edges.size() ? null : edges.get(firstInEdgeIndex);
        }

        public void setFirstInEdgeIndex(int firstInEdgeIndex) {
            this.firstInEdgeIndex = firstInEdgeIndex;
        }

        public Edge getLastInEdge() {
            return lastInEdgeIndex < 0 || lastInEdgeIndex >= edges.size() ? null : edges.get(lastInEdgeIndex);
        }

        public void setLastInEdgeIndex(int lastInEdgeIndex) {
            this.lastInEdgeIndex = lastInEdgeIndex;
        }

        public Edge getFirstOutEdge() {
            return firstOutEdgeIndex < 0 || firstOutEdgeIndex >= edges.size() ? null : edges.get(firstOutEdgeIndex);
        }

        public void setFirstOutEdgeIndex(int firstOutEdgeIndex) {
            this.firstOutEdgeIndex = firstOutEdgeIndex;
        }

        public Edge getLastOutEdge() {
            return lastOutEdgeIndex < 0 || lastOutEdgeIndex >= edges.size() ? null : edges.get(lastOutEdgeIndex);
        }

        public void setLastOutEdgeIndex(int lastOutEdgeIndex) {
            this.lastOutEdgeIndex = lastOutEdgeIndex;
        }
        // </editor-fold>

        @Override
        public boolean readDouble(short groupCode, double value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readShort(short groupCode, short value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readInt(short groupCode, int value, ParseContext q) {
            switch (groupCode) {
                case 92 -> {
                    // Each 92 value fills the first slot still at Integer.MIN_VALUE, in the order
                    // writeTo emits them; once all four are set, the value is rejected.
                    if (firstInEdgeIndex == Integer.MIN_VALUE) {
                        firstInEdgeIndex = value;
                    } else if (lastInEdgeIndex == Integer.MIN_VALUE) {
                        lastInEdgeIndex = value;
                    } else if (firstOutEdgeIndex == Integer.MIN_VALUE) {
                        firstOutEdgeIndex = value;
                    } else if (lastOutEdgeIndex == Integer.MIN_VALUE) {
                        lastOutEdgeIndex = value;
                    } else {
                        return false;
                    }
                    return true;
                }
                case 93 -> {
                    flags = value;
                    return true;
                }
                case 95 -> {
                    // setId moves the node from its placeholder key -1 to the read id, which can
                    // reorder nodes and change maxNodeId.
                    setId(value);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean readLong(short groupCode, long value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readString(short groupCode, String value, ParseContext q) {
            switch (groupCode) {
                case 360 -> {
                    // The expression is assigned in the resolver callback, not taken from the
                    // string directly.
                    q.resolveHandle(Handle.parseHandle(value), now -> this.expression = now);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean readBytes(short groupCode, byte[] value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readObject(ParseContext q) {
            return false;
        }

        @Override
        public void collectChildren(PreparationListener listener) {
            // empty
        }

        @Override
        public void writeTo(TrackingWriter t) {
            // The field order here is the order readInt and readString expect; the four 92 values
            // must stay in slot order.
            t.writeInt(93, flags);
            t.writeInt(95, id);
            t.writeHandle(360, expression);
            t.writeInt(92, firstInEdgeIndex);
            t.writeInt(92, lastInEdgeIndex);
            t.writeInt(92, firstOutEdgeIndex);
            t.writeInt(92, lastOutEdgeIndex);
        }

        @Override
        public void collectProperties(Consumer<Property> consumer) {
            consumer.accept(PropertyFactory.create("infEvalGraph.Node#index", index));
            consumer.accept(PropertyFactory.createCoded("infEvalGraph.Node#flags", flags, new int[] {93}));
            consumer.accept(PropertyFactory.createCoded("infEvalGraph.Node#id", id, new int[] {95}));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Node#expression",
                    expression, expression != null ? expression.getOwner() : null, 360));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Node#firstInEdge",
                    firstInEdgeIndex, getFirstInEdge(), 92));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Node#lastInEdge",
                    lastInEdgeIndex, getLastInEdge(), 92));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Node#firstOutEdge",
                    firstOutEdgeIndex, getFirstOutEdge(), 92));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Node#lastOutEdge",
                    lastOutEdgeIndex, getLastOutEdge(), 92));
        }
    }

    public class Edge implements PropertyCollector, ReaderNode {
        private int index;
        private int flags;
        private int referenceCount;
        /**
         * Start and end hold node positions in id order, resolved with getNodeAt; the other link
         * slots hold edge positions.
         */
        private int startNodeIndex;
        private int endNodeIndex;
        private int prevInEdgeIndex;
        private int nextInEdgeIndex;
        private int prevOutEdgeIndex;
        private int nextOutEdgeIndex;
        private int reversed;

        private Edge(int index) {
            // The argument seeds all six link slots and reversed; createEdge passes
            // Integer.MIN_VALUE so that readInt treats each as unfilled. Flags and referenceCount
            // stay 0.
            this.reversed = this.nextOutEdgeIndex = this.prevOutEdgeIndex = this.nextInEdgeIndex = this.prevInEdgeIndex = this.endNodeIndex = this.startNodeIndex = index;
        }

        private Edge(Edge other) {
            // index is left at 0 here; addEdge assigns it when the copy is added.
            this.flags = other.flags;
            this.referenceCount = other.referenceCount;
            this.startNodeIndex = other.startNodeIndex;
            this.endNodeIndex = other.endNodeIndex;
            this.prevInEdgeIndex = other.prevInEdgeIndex;
            this.nextInEdgeIndex = other.nextInEdgeIndex;
            this.prevOutEdgeIndex = other.prevOutEdgeIndex;
            this.nextOutEdgeIndex = other.nextOutEdgeIndex;
            this.reversed = other.reversed;
        }

        // <editor-fold desc="Property Accessors">
        public int getIndex() {
            return index;
        }

        private void setIndex(int index) {
            this.index = index;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public GeometryNode getStartNode() {
            return getNodeAt(startNodeIndex);
        }

        void setStartNodeIndex(int startNodeIndex) {
            this.startNodeIndex = startNodeIndex;
        }

        public GeometryNode getEndNode() {
            return getNodeAt(endNodeIndex);
        }

        void setEndNodeIndex(int endNodeIndex) {
            this.endNodeIndex = endNodeIndex;
        }

        public Edge getPrevInEdge() {
            return prevInEdgeIndex < 0 || prevInEdgeIndex >= edges.size() ? null : edges.get(prevInEdgeIndex);
        }

        void setPrevInEdgeIndex(int val) {
            this.prevInEdgeIndex = val;
        }

        public Edge getNextInEdge() {
            return nextInEdgeIndex < 0 || nextInEdgeIndex >= edges.size() ? null : edges.get(nextInEdgeIndex);
        }

        void setNextInEdgeIndex(int val) {
            this.nextInEdgeIndex = val;
        }

        public Edge getPrevOutEdge() {
            return prevOutEdgeIndex < 0 || prevOutEdgeIndex >= edges.size() ? null : edges.get(prevOutEdgeIndex);
        }

        void setPrevOutEdgeIndex(int val) {
            this.prevOutEdgeIndex = val;
        }

        public Edge getNextOutEdge() {
            return nextOutEdgeIndex < 0 || nextOutEdgeIndex >= edges.size() ? null : edges.get(nextOutEdgeIndex);
        }

        void setNextOutEdgeIndex(int val) {
            this.nextOutEdgeIndex = val;
        }

        public void setReversed(int reversed) {
            this.reversed = reversed;
        }
        // </editor-fold>

        @Override
        public boolean readDouble(short groupCode, double value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readShort(short groupCode, short value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readInt(short groupCode, int value, ParseContext q) {
            switch (groupCode) {
                case 91 -> {
                    // The first two 91 values fill the start node and then the end node.
                    if (startNodeIndex == Integer.MIN_VALUE) {
                        startNodeIndex = value;
                    } else if (endNodeIndex == Integer.MIN_VALUE) {
                        endNodeIndex = value;
                    } else {
                        // A third 91 is logged and rejected; Geometry.readInt then treats it as
                        // the start of a new node.
                        Debug.error("More than start and end node for edge: value %0!", value);
                        return false;
                    }
                    return true;
                }
                case 92 -> {
                    // Five 92 values fill prevIn, nextIn, prevOut, nextOut and reversed in order;
                    // a sixth is rejected and starts the next edge in the graph's reader.
                    if (prevInEdgeIndex == Integer.MIN_VALUE) {
                        prevInEdgeIndex = value;
                    } else if (nextInEdgeIndex == Integer.MIN_VALUE) {
                        nextInEdgeIndex = value;
                    } else if (prevOutEdgeIndex == Integer.MIN_VALUE) {
                        prevOutEdgeIndex = value;
                    } else if (nextOutEdgeIndex == Integer.MIN_VALUE) {
                        nextOutEdgeIndex = value;
                    } else if (reversed == Integer.MIN_VALUE) {
                        reversed = value;
                    } else {
                        return false;
                    }
                    return true;
                }
                case 93 -> {
                    flags = value;
                    return true;
                }
                case 94 -> {
                    referenceCount = value;
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean readLong(short groupCode, long value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readString(short groupCode, String value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readBytes(short groupCode, byte[] value, ParseContext q) {
            return false;
        }

        @Override
        public boolean readObject(ParseContext q) {
            return false;
        }

        @Override
        public void collectChildren(PreparationListener listener) {
            // empty
        }

        @Override
        public void writeTo(TrackingWriter t) {
            t.writeInt(93, flags);
            t.writeInt(94, referenceCount);
            // The order matches readInt: two 91 values, then five 92 values, the last of them
            // being reversed.
            t.writeInt(91, startNodeIndex);
            t.writeInt(91, endNodeIndex);
            t.writeInt(92, prevInEdgeIndex);
            t.writeInt(92, nextInEdgeIndex);
            t.writeInt(92, prevOutEdgeIndex);
            t.writeInt(92, nextOutEdgeIndex);
            t.writeInt(92, reversed);
        }

        @Override
        public void collectProperties(Consumer<Property> consumer) {
            consumer.accept(PropertyFactory.create("infEvalGraph.Edge#index", index));
            consumer.accept(PropertyFactory.createCoded("infEvalGraph.Edge#flags", flags, new int[] {93}));
            consumer.accept(PropertyFactory.createCoded("infEvalGraph.Edge#referenceCount", referenceCount, new int[] {94}));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Edge#startNode", startNodeIndex, getStartNode(), 91));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Edge#endNode", endNodeIndex, getEndNode(), 91));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Edge#prevInEdge", prevInEdgeIndex, getPrevInEdge(), 92));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Edge#nextInEdge", nextInEdgeIndex, getNextInEdge(), 92));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Edge#prevOutEdge", prevOutEdgeIndex, getPrevOutEdge(), 92));
            consumer.accept(PropertyFactory.createGroupedSingle("infEvalGraph.Edge#nextOutEdge", nextOutEdgeIndex, getNextOutEdge(), 92));
            // reversed shares group 92 with the links but is listed as a plain value without a
            // linked edge.
            consumer.accept(PropertyFactory.createCoded("infEvalGraph.Edge#reversed", reversed, new int[] {92}));
        }
    }
}
