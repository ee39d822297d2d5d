package de.torrino.ac.view.swing.standard;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.AcisGeometry;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Handle;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.view.StateHistory;
import de.torrino.ac.view.HistoryListener;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.acis.AcisDocument;
import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The objects of one or more drawings as a tree, one branch per drawing. Selecting an object
 * tells the listeners; back and forward step through the selections. The popup menu finds
 * objects by handle or name and shows the ACIS data of solids.
 */
public class AcisFileStructureTreePanel extends JPanel {

    static {
        // Runs at class initialization, before any instance field such as the back and forward
        // labels is looked up.
        Messages.load("de.torrino.ac.view.swing.standard.SwingStandardResourceBundle");
    }

    /**
     * Hears which object was selected in the tree.
     */
    public interface ObjectSelectionListener {
        /**
         * Called with the selected object, or null when no object is selected.
         */
        void onPicked(CopyTarget<?> selection);
    }

    /** Separates the handle from the name in the search keys, as in "1F: LINE". */
    static final Pattern HANDLE_SEPARATOR = Pattern.compile(": ");

    final JTree tree;
    final DefaultTreeModel treeModel;
    /** Whether the search lists are built once and kept. */
    final boolean cacheEnabled;
    /** Where dialog placements are kept, null until preferences are loaded. */
    Preferences preferences;
    /**
     * These caches are null until first built and are dropped again by setDrawings.
     */
    Vector<HandleItem> handleItemsCache;
    String[] nameCache;
    Map<String, CopyTarget> nameMapCache;

    private final List<ObjectSelectionListener> listeners = new LinkedList<>();
    private final StateHistory<TreePath> history = new StateHistory<>();
    private boolean navigating;
    private String modelName;

    /**
     * The label is looked up when the panel is created, after the static block has loaded the
     * bundle.
     */
    private final Action backAction = new AbstractAction(Messages.getHint("lbPrevious")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            navigate(history.previous());
        }
    };
    private final Action forwardAction = new AbstractAction(Messages.getHint("lbNext")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            navigate(history.next());
        }
    };

    /**
     * Creates an empty tree.
     *
     * @param cacheEnabled whether the lists of the search dialogs are built only once
     */
    public AcisFileStructureTreePanel(boolean cacheEnabled) {
        super(new BorderLayout());
        this.cacheEnabled = cacheEnabled;
        this.treeModel = new DefaultTreeModel(new RootNode());
        this.tree = new JTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Both actions stay disabled until the history listener reports an entry behind or ahead.
        backAction.setEnabled(false);
        forwardAction.setEnabled(false);
        history.addListener(new HistoryListener() {
            @Override
            public void onForwardChanged(boolean hasForward) {
                forwardAction.setEnabled(hasForward);
            }

            @Override
            public void onBackwardChanged(boolean hasBackward) {
                backAction.setEnabled(hasBackward);
            }
        });
        tree.addTreeSelectionListener(e -> {
            final TreePath path = e.getNewLeadSelectionPath();
            // Selections made by back and forward are not pushed, so stepping through the history
            // does not record itself as a new step.
            if (path != null && !navigating) {
                history.push(path);
            }
            // Listeners hear every change, with null when the selection is cleared or a drawing
            // node is selected.
            final Object node = path != null ? path.getLastPathComponent() : null;
            final CopyTarget<?> picked = node instanceof ObjectNode ? ((ObjectNode) node).getTarget() : null;
            for (final ObjectSelectionListener l : listeners) {
                l.onPicked(picked);
            }
        });
        final JPopupMenu menu = new JPopupMenu();
        menu.add(new FindHandleAction(this, "Find Handle..."));
        menu.add(new FindNameAction(this, "Find Name..."));
        menu.add(new ShowAcisDataAction(this, "Show ACIS Data..."));
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Some platforms flag the popup trigger on press and others on release, so both
                // events are checked.
                if (e.isPopupTrigger()) {
                    menu.show(tree, e.getX(), e.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mousePressed(e);
            }
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Adds a listener for selected objects.
     */
    public void addSelectionListener(ObjectSelectionListener listener) {
        listeners.add(listener);
    }

    /** Returns the action that goes back to the previous selection. */
    public Action getBackAction() {
        return backAction;
    }

    /** Returns the action that goes forward to the next selection. */
    public Action getForwardAction() {
        return forwardAction;
    }

    private void navigate(TreePath path) {
        // A null path means there is no step in that direction, and nothing changes.
        if (path == null) {
            return;
        }
        navigating = true;
        try {
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        } finally {
            navigating = false;
        }
    }

    /**
     * Shows the objects of the given drawings; the search lists are built again.
     */
    public void setDrawings(Drawing... drawings) {
        final RootNode root = new RootNode();
        for (final Drawing d : drawings) {
            // Null drawings are skipped and get no branch.
            if (d != null) {
                root.children.add(new DrawingNode(root, d));
            }
        }
        // The caches and the history describe the old nodes, so they are dropped before the new
        // root is set.
        handleItemsCache = null;
        nameCache = null;
        nameMapCache = null;
        history.clear();
        treeModel.setRoot(root);
    }

    /**
     * Follows the palette: when another view or layout is chosen, the selection is cleared.
     */
    public void setPalette(SymbolPalette palette) {
        if (palette != null) {
            palette.addListener(new SymbolPalette.PaletteListener() {
                @Override
                public void symbolSelected(SymbolPalette.Symbol selected) {
                    tree.clearSelection();
                }

                @Override
                public void changed() {
                    tree.clearSelection();
                }
            });
        }
    }

    /**
     * Sets the model shown in the view; its name is added to the labels of the drawings.
     */
    public void setSpatialModel(SpatialItem model) {
        modelName = model != null ? model.getName() : null;
        // Reload is needed because drawing labels read modelName in toString; the nodes themselves
        // stay.
        treeModel.reload();
    }

    /**
     * Reads the settings; dialogs opened from the tree keep their placement there.
     */
    public void loadPreferences(Preferences prefs) {
        this.preferences = prefs;
    }

    /**
     * Sets where the settings are kept from now on.
     */
    public void savePreferences(Preferences prefs) {
        this.preferences = prefs;
    }

    /**
     * Selects the object of the given handle, if the tree holds it.
     */
    void selectHandle(Handle handle) {
        // The handle must have the same value and the very same document, so equal handles in
        // different drawings do not match.
        select(node -> node.handle.getValue() == handle.getValue() && node.handle.getDocument() == handle.getDocument());
    }

    /**
     * Selects the node of the given object, if the tree holds it.
     */
    void selectTarget(CopyTarget<?> target) {
        select(node -> node.getTarget() == target);
    }

    /**
     * Selects the node of the given object, if the tree holds it.
     */
    public void setSelectedObject(CopyTarget<?> target) {
        selectTarget(target);
    }

    private void select(java.util.function.Predicate<ObjectNode> test) {
        // Walks drawings and objects in tree order, and the first match wins. Visiting a drawing
        // loads its objects.
        final RootNode root = (RootNode) treeModel.getRoot();
        for (final DrawingNode d : root.children) {
            for (final ObjectNode o : d.objects()) {
                if (test.test(o)) {
                    // The path is root, drawing, object, which is the tree's full depth.
                    final TreePath path = new TreePath(new Object[]{root, d, o});
                    tree.setSelectionPath(path);
                    tree.scrollPathToVisible(path);
                    return;
                }
            }
        }
    }

    /**
     * Puts every object of the drawing into the map, under "handle: name" plus the suffix.
     */
    static void collectNames(Map<String, CopyTarget> map, DrawingNode node, String suffix) {
        for (final ObjectNode o : node.objects()) {
            final CopyTarget<?> target = o.getTarget();
            if (target != null) {
                // Keys look like "1F: LINE" plus the suffix. A key that repeats replaces the
                // earlier object in the map.
                map.put(Handle.toHexString(o.handle.getValue()) + HANDLE_SEPARATOR.pattern() + target.getTypeName() + suffix, target);
            }
        }
    }

    /**
     * Returns the index of the first item whose handle starts with the typed hex digits, or -1.
     */
    static int access$1500(Vector<HandleItem> items, String prefix) {
        // A linear scan over the handle order. An empty prefix matches the first item.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).hex().startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first name that starts with the typed text, or -1.
     */
    static int access$2100(String[] names, String prefix) {
        // The match is case sensitive, and an empty prefix matches the first name.
        for (int i = 0; i < names.length; i++) {
            if (names[i].startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A handle in the search list, with the name of its drawing when several are shown.
     */
    static final class HandleItem implements Comparable<HandleItem> {
        final Handle handle;
        final String drawingName;
        /** The object of the handle, null when the handle leads nowhere. */
        final CopyTarget<?> entity;

        HandleItem(Handle handle) {
            this(handle, null);
        }

        HandleItem(Handle handle, String drawingName) {
            this.handle = handle;
            this.drawingName = drawingName;
            // The object is resolved once, when the item is made.
            this.entity = handle.getObject(CopyTarget.class);
        }

        String hex() {
            return Handle.toHexString(handle.getValue());
        }

        @Override
        public int compareTo(HandleItem o) {
            // Items order by handle value. The drawing name breaks ties only when both items have
            // one.
            final int c = Handle.compareValues(handle.getValue(), o.handle.getValue());
            if (c != 0 || drawingName == null || o.drawingName == null) {
                return c;
            }
            return drawingName.compareTo(o.drawingName);
        }

        @Override
        public String toString() {
            // The combo box shows this text, as in "1F (a.dwg)".
            return drawingName != null ? hex() + " (" + drawingName + ")" : hex();
        }
    }

    /**
     * A node that may carry ACIS data.
     */
    interface AcisNode {
        /** Returns the ACIS data, or null when there is none. */
        AcisDocument getDocument();

        /** Returns the label of the node. */
        Object getLabel();

        /** Returns the node of the drawing the node belongs to. */
        DrawingNode getFileNode();

        /** Returns the background color to show the data against. */
        AciColor getContext();
    }

    /**
     * The invisible root: one child per drawing.
     */
    final class RootNode extends Node {
        final List<DrawingNode> children = new ArrayList<>();

        RootNode() {
            super(null);
        }

        @Override
        List<? extends TreeNode> kids() {
            return children;
        }

        @Override
        public String toString() {
            // The root is hidden, so it has no label.
            return "";
        }
    }

    /**
     * A drawing: its objects, ordered by handle.
     */
    final class DrawingNode extends Node {
        final Drawing drawing;
        private List<ObjectNode> objects;

        DrawingNode(RootNode parent, Drawing drawing) {
            super(parent);
            this.drawing = drawing;
        }

        /** Returns the objects, read on first use. */
        List<ObjectNode> objects() {
            // Objects are read once and kept. Later changes to the drawing show only after
            // setDrawings builds new nodes.
            if (objects == null) {
                final List<Handle> handles = new ArrayList<>(drawing.getObjectSet());
                // Sorted by handle value, so the tree lists objects in the same order as the
                // handle search.
                handles.sort((a, b) -> Handle.compareValues(a.getValue(), b.getValue()));
                objects = new ArrayList<>(handles.size());
                for (final Handle h : handles) {
                    objects.add(new ObjectNode(this, h));
                }
            }
            return objects;
        }

        /** Returns the file name of the drawing, null when it has none. */
        String getFileName() {
            return drawing.getFileName();
        }

        @Override
        List<? extends TreeNode> kids() {
            return objects();
        }

        @Override
        public String toString() {
            // Falls back to toString when there is no file name. The model name is added in
            // brackets, as in "a.dwg [Model]".
            final String name = drawing.getFileName() != null ? drawing.getFileName() : drawing.toString();
            return modelName != null ? name + " [" + modelName + "]" : name;
        }
    }

    /**
     * One object of a drawing.
     */
    final class ObjectNode extends Node implements AcisNode {
        final Handle handle;
        private CopyTarget<?> target;
        private boolean resolved;

        ObjectNode(DrawingNode parent, Handle handle) {
            super(parent);
            this.handle = handle;
        }

        /** Returns the object, null when the handle leads nowhere. */
        CopyTarget<?> getTarget() {
            // The flag also keeps a null result, so a handle that leads nowhere is not looked up
            // again.
            if (!resolved) {
                target = handle.getObject(CopyTarget.class);
                resolved = true;
            }
            return target;
        }

        @Override
        public AcisDocument getDocument() {
            if (getTarget() instanceof AcisGeometry) {
                try {
                    return ((AcisGeometry<?>) getTarget()).getAcisFile();
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public Object getLabel() {
            return toString();
        }

        @Override
        public DrawingNode getFileNode() {
            // The cast holds because object nodes are only made with a drawing node as parent.
            return (DrawingNode) getParent();
        }

        @Override
        public AciColor getContext() {
            return AciColor.DEFAULT_COLOR;
        }

        @Override
        List<? extends TreeNode> kids() {
            return Collections.emptyList();
        }

        @Override
        public String toString() {
            final CopyTarget<?> t = getTarget();
            final String hex = Handle.toHexString(handle.getValue());
            // Gives "1F: LINE", or only the hex handle when no object is found.
            return t != null ? hex + HANDLE_SEPARATOR.pattern() + t.getTypeName() : hex;
        }
    }

    /**
     * Base of the tree nodes: a parent and a list of children.
     */
    abstract static class Node implements TreeNode {
        private final TreeNode parent;

        Node(TreeNode parent) {
            this.parent = parent;
        }

        abstract List<? extends TreeNode> kids();

        @Override
        public TreeNode getChildAt(int childIndex) {
            // For a drawing node, kids() loads the objects on first use, and so do the other
            // methods below.
            return kids().get(childIndex);
        }

        @Override
        public int getChildCount() {
            return kids().size();
        }

        @Override
        public TreeNode getParent() {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node) {
            return kids().indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            // A drawing without objects therefore shows as a leaf.
            return !isLeaf();
        }

        @Override
        public boolean isLeaf() {
            return kids().isEmpty();
        }

        @Override
        public Enumeration<? extends TreeNode> children() {
            return Collections.enumeration(kids());
        }
    }
}
