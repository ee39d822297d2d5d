package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.i18n.Messages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.DoubleUtil;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * Contextual data for a leader.
 */
public class LeaderContextData implements de.torrino.ac.db.context.ContextHolder.AnnotScaleAware<LeaderContextData> {
    /**
     * The vertices of the leader.
     */
    private List<Point3> vertices;
    /**
     * Horizontal direction for contents.
     */
    private Vector3D horizontalDir;
    /**
     * True, if the hook line is parallel to the horizontal direction.
     */
    private boolean parallelHookLine;
    /**
     * Block reference offset.
     */
    private Vector3D blockRefOffset;
    /**
     * Annotation offset.
     */
    private Vector3D annotationOffset;

    /**
     * Creates an empty leader contextual data object.
     */
    public LeaderContextData() {
        // The LinkedList is used only until a group 70 arrives; reading 70 replaces it with an
        // ArrayList.
        vertices = new LinkedList<>();
        horizontalDir = Vector3D.X_AXIS;
        parallelHookLine = true;
        // Both offsets start out as the same zero vector.
        blockRefOffset = annotationOffset = Vector3D.ZERO;
    }

    /**
     * Copy constructor. Used by {@link #copyFor(DatabaseSession)}.
     *
     * @param source the source to copy
     */
    LeaderContextData(LeaderContextData source) {
        this.vertices = Lists.copy(source.vertices);
        this.horizontalDir = source.horizontalDir;
        this.parallelHookLine = source.parallelHookLine;
        this.blockRefOffset = source.blockRefOffset;
        this.annotationOffset = source.annotationOffset;
    }

    @Override
    public void writeProperties(CopyTarget.CopyVisitor visitor) {
        // Nothing to do
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (code) {
            // Group 10 starts a new vertex with x set and y, z at 0; the 20 and 30 that follow
            // fill in the rest.
            case 10:  // Point on leader; multiple entries
                // we must add a new vertex and start working on that one
                vertices.add(new Point3Impl(value, 0, 0));
                return true;
            case 11:  // Horizontal direction for leader
            case 21:  // Horizontal direction for leader
            case 31:  // Horizontal direction for leader
                // Each code replaces one coordinate of the current direction, keeping the other
                // two.
                this.horizontalDir = AxisScaling.withCoordinate(horizontalDir, code, value);
                return true;
            case 12:  // block reference offset
            case 22:  // block reference offset
            case 32:  // block reference offset
                this.blockRefOffset = AxisScaling.withCoordinate(blockRefOffset, code, value);
                return true;
            case 13:  // annotation offset
            case 23:  // annotation offset
            case 33:  // annotation offset
                this.annotationOffset = AxisScaling.withCoordinate(annotationOffset, code, value);
                return true;
            case 20:  // Point on leader; multiple entries
            case 30:  // Point on leader; multiple entries
                // we just set the coordinate of the last added vertex
                int index = vertices.size() - 1;
                // Updates the last vertex, so a group 10 must already have been read; with no
                // vertex the index is -1 and the call throws.
                vertices.set(index, AxisScaling.withCoordinate(vertices.get(index), code, value));
                return true;
        }
        return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (code) {
            case 70:  // Number of vertices in leader
                // The new list only reserves capacity and is empty; vertices still arrive through
                // groups 10/20/30, and any vertices read before this group are dropped.
                vertices = new ArrayList<>(DoubleUtil.toUnsigned(value));
                return true;
            case 290: // Hookline direction (1 = parallel to horiz. dir., 0 = opposite to horiz. dir.)
                // Any nonzero value means parallel, zero means opposite.
                this.parallelHookLine = value != 0;
                return true;
        }
        return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
        // Nothing is left to finish once all groups have been read.
        return true;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        // Nothing to prepare
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        // The count is written before the vertices, matching readShort, which resets the list on
        // group 70.
        writer.write(70, vertices.size());
        for (Point3 v : vertices) {
            writer.write(10, v);
        }
        writer.write(11, horizontalDir);
        writer.write(290, parallelHookLine);
        writer.write(12, blockRefOffset);
        writer.write(13, annotationOffset);
    }

    @Override
    public void collectProperties(Consumer<Property> collector) {
        //noinspection SpellCheckingInspection
        collector.accept(PropertyFactory.createCoded("infLEADERnrVertices", vertices.size(), new int[]{70}));
        // One property per vertex, in list order.
        for (Point3 v : vertices) {
            collector.accept(PropertyFactory.createElementCoded("infLEADERvertex", v, 10));
        }
        collector.accept(PropertyFactory.createEntityCoded("infLEADERhorizontalDir", horizontalDir, 11));
        // Shows a localized text instead of the raw flag.
        collector.accept(PropertyFactory.createCoded("infLEADERhookLineDir", Messages.getString(parallelHookLine ? "valLEADERhooklineParallelHorizontal" : "valLEADERhooklineOppositeHorizontal"), new int[]{290}));
        collector.accept(PropertyFactory.createEntityCoded("infLEADERblockRefOffset", blockRefOffset, 12));
        collector.accept(PropertyFactory.createEntityCoded("infLEADERannotationOffset", annotationOffset, 13));
    }

    @Override
    public LeaderContextData copyFor(DatabaseSession session) {
        // The session is not used, since leader context data refers to no other objects.
        return new LeaderContextData(this);
    }

    /**
     * Gets the vertices of the leader.
     *
     * @return the vertices of the leader
     */
    public List<Point3> getVertices() {
        // Returns the stored list itself, so changes made by the caller change this object.
        return vertices;
    }

    public boolean hasVertices() {
        return !vertices.isEmpty();
    }

    /**
     * Adds a vertex.
     * @param p the new vertex
     */
    public void addVertex(Point3 p) {
        // A null point throws a NullPointerException here.
        vertices.add(p.mutableCopy());
    }

    /**
     * Gets the horizontal direction for contents.
     *
     * @return the horizontal direction for contents
     */
    public Vector3D getHorizontalDir() {
        return horizontalDir;
    }

    /**
     * Sets the horizontal direction for contents.
     *
     * @param horizontalDir the horizontal direction for contents to set
     */
    public void setHorizontalDir(Vector3D horizontalDir) {
        this.horizontalDir = horizontalDir.copy();
    }

    /**
     * Is the hook line parallel to the horizontal direction?
     *
     * @return true, if the hook line is parallel to the horizontal direction
     */
    public boolean isParallelHookLine() {
        return parallelHookLine;
    }

    /**
     * Sets if the hook line is parallel to the horizontal direction.
     *
     * @param parallelHookLine the orientation of the hook line
     */
    public void setParallelHookLine(boolean parallelHookLine) {
        this.parallelHookLine = parallelHookLine;
    }

    /**
     * Sets the block reference offset.
     *
     * @param blockRefOffset the block reference offset
     */
    public void setBlockRefOffset(Vector3D blockRefOffset) {
        this.blockRefOffset = blockRefOffset.copy();
    }

    /**
     * Sets the annotation offset.
     *
     * @param annotationOffset the annotation offset
     */
    public void setAnnotationOffset(Vector3D annotationOffset) {
        this.annotationOffset = annotationOffset.copy();
    }
}
