package de.torrino.ac.model.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.Bounds3D;

/**
 * Base class of tree nodes.
 */
public abstract class ModelTreeNode {
    /**
     * Shared empty arrays used as toArray type hints.
     */
    public static final ModelTreeNode[] EMPTY = new ModelTreeNode[0];
    /**
     * Type hint for toArray in getLayout.
     */
    public static final DrawParams<?>[] EMPTY_DOCUMENTS = new DrawParams[0];

    private ModelTreeNode parent;
    /**
     * Null for nodes made with the no-arg constructor; getChildren then returns an empty list.
     */
    private List<ModelTreeNode> children;

    protected ModelTreeNode(Collection<? extends ModelTreeNode> children) {
        // The collection is copied, so later changes to the caller's collection do not change this
        // node's children.
        this.children = new ArrayList<>(children);
        // Children are re-parented to this node; a child already in another tree loses its old
        // parent link.
        for (ModelTreeNode child : children) {
            child.parent = this;
        }
    }

    /**
     * Leaves children null; getChildren treats that as no children.
     */
    protected ModelTreeNode() {
    }

    /**
     * Get the parent node
     *
     * @return the parent node or {@code null} for a root node
     */
    public ModelTreeNode getParent() {
        return parent;
    }

    /**
     * Get a list of all child nodes
     *
     * @return the list
     */
    public List<ModelTreeNode> getChildren() {
        // Read-only view so callers cannot break the parent links set up at construction.
        return children != null ? Collections.unmodifiableList(children) : Collections.emptyList();
    }

    /**
     * Get the document of this node
     *
     * @return the document or {@code null}
     */
    public abstract DrawParams<?> getDocument();

    /**
     * Get the full path to the receiver
     *
     * @return the path
     */
    public ModelTreeNode[] getPath() {
        // Collects from this node up to the root, then reverses so the root comes first and this
        // node last.
        List<ModelTreeNode> result = new LinkedList<>();
        // Example: a node C under B under A yields [A, B, C]; a root yields just itself.
        result.add(this);
        ModelTreeNode current = getParent();
        while (current != null) {
            result.add(current);
            current = current.getParent();
        }
        Collections.reverse(result);
        return result.toArray(EMPTY);
    }

    /**
     * Get the resolved color
     *
     * @return the color
     */
    public AciColor getFormat() {
        // Color resolves top-down: each document refines its parent's resolved color, starting
        // from AciColor.DEFAULT_COLOR above the root.
        ModelTreeNode parent = getParent();
        // Each call walks the whole chain to the root again; nothing is cached.
        AciColor parentResolved = parent != null ? parent.getFormat() : AciColor.DEFAULT_COLOR;
        DrawParams<?> document = getDocument();
        // Without a document the parent's resolved color passes through unchanged.
        return document != null ? document.resolveColor(parentResolved, getValue()) : parentResolved;
    }

    /**
     * Get the record that represents the receiver
     *
     * @return the record or {@code null}
     */
    public DbRecord getValue() {
        // Each document maps its parent's record; nodes without a document pass the parent's value
        // through unchanged.
        ModelTreeNode parent = getParent();
        // A root yields null unless a subclass overrides this, and a null value then passes down
        // unchanged, since documents only map non-null values.
        DbRecord parentValue = parent != null ? parent.getValue() : null;
        DrawParams<?> document = getDocument();
        return (document != null && parentValue != null) ? document.resolveLayer(parentValue) : parentValue;
    }

    public Bounds3D getLayout() {
        DrawParams<?> doc = getDocument();
        if (doc != null) {
            // The path always ends with this node, so it has at least one entry and the capacity
            // below is never negative.
            ModelTreeNode[] path = getPath();
            // Collects documents of all ancestors, root first, leaving out this node itself as the
            // last path entry.
            List<DrawParams<?>> docs = new ArrayList<>(path.length - 1);
            for (int i = 0; i < path.length - 1; i++) {
                DrawParams<?> d = path[i].getDocument();
                if (d != null) {
                    docs.add(d);
                }
            }
            return doc.resolveIntersection(docs.toArray(EMPTY_DOCUMENTS), getValue());
        }
        // A node without a document has no layout, whatever its ancestors hold.
        return null;
    }

    /**
     * Get the drawing this node belongs to
     *
     * @return the drawing or {@code null}
     */
    public Drawing getOwner() {
        // Nodes other than the container inherit the owner from their parent; a detached node
        // returns null.
        ModelTreeNode parent = getParent();
        // Returns null at the root unless a subclass overrides this.
        return parent != null ? parent.getOwner() : null;
    }

    /**
     * Adds every leaf below node in depth-first order; a node without children is itself added.
     */
    public static void collectLeaves(ModelTreeNode node, Collection<ModelTreeNode> result) {
        // Recursion depth equals the tree depth below node.
        List<ModelTreeNode> children = node.getChildren();
        if (children.isEmpty()) {
            result.add(node);
        } else {
            for (ModelTreeNode child : children) {
                collectLeaves(child, result);
            }
        }
    }
}
