/*
 * Shows a tree of a view's drawables above a detail panel, and fills the detail panel with render
 * data for the selected node. The hidden root holds one ContextTreeNode per drawing/element pair
 * given to setEntries, and deeper SpatialTreeNodes are created lazily on first child access. A
 * node finds its drawing and effective layer by walking up the parent chain to its top-level
 * entry, which supplies the drawing and its default layer. setView subscribes the panel to the
 * view's palette, and every palette event rebuilds the whole tree from the view's drawables.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.ac.view.standard.ViewPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import unnamed.Bounds3D;
import unnamed.KeyedIntPreference;
import unnamed.IntSetting;
import unnamed.Lists;
import unnamed.OrderedPair;

public class DrawableTreePanel extends JPanel implements SymbolPalette.PaletteListener {

	/**
	 * Supplies the detail data for a selection. The node lists it receives run from the top-level
	 * entry down to the selected node and leave out the hidden root.
	 */
	public interface RenderResolver {
		Bounds3D renderPath(Drawing context, List<SelectableNode> nodes);
		AciColor buildState(final Drawing context, final List<SelectableNode> nodes);

		CopyTarget<?> getRenderer(SpatialElement drawable);
	}

	/**
	 * A tree node that can report its drawing, its effective layer and its element; the hidden
	 * root answers null for all three.
	 */
	public interface SelectableNode extends TreeNode {
		Drawing getContext();
		DbRecord getTransform();
		SpatialElement getSpatial();
	}
	/**
	 * Wraps one element. Its children are built once and cached, so changes to the element's
	 * children show up only after the tree is rebuilt through setEntries.
	 */
	public static class SpatialTreeNode implements SelectableNode {

		/**
		 * Shared immutable list that every leaf caches instead of allocating its own.
		 */
		private final static List<TreeNode> EMPTY_CHILDREN = Collections.emptyList();

		private final SelectableNode parent;
		private final SpatialElement spatial;
		/**
		 * Null until loadChildren runs for the first time.
		 */
		private List<TreeNode> children = null;

		private SpatialTreeNode(final SelectableNode parent, final SpatialElement spatial) {
			this.parent = parent;
			this.spatial = spatial;
		}

		/**
		 * Builds the child nodes on first use. If hasChildren is true but getChildren yields null,
		 * an empty list is cached, so the node stays a non-leaf with no children. The LinkedList
		 * is copied into an ArrayList so that getChildAt indexes in constant time.
		 */
		private List<TreeNode> loadChildren() {
			if (children==null) {
				if (spatial.hasChildren()) {
					Collection<TreeNode> childList = new LinkedList<TreeNode>();
					Iterable<SpatialElement> children = spatial.getChildren();
					if (children!=null) {
						for (SpatialElement d : children) {
							childList.add(new SpatialTreeNode(this, d));
						}
					}
					// The local variable named children hides the field, so the field has to be
					// assigned through this.
					this.children = new ArrayList<TreeNode>(childList);
				} else {
					children = EMPTY_CHILDREN;
				}
			}
			return children;
		}

		@Override
		public TreeNode getChildAt(final int childIndex) {
			return loadChildren().get(childIndex);
		}

		@Override
		public int getChildCount() {
			return loadChildren().size();
		}

		@Override
		public TreeNode getParent() {
			return parent;
		}

		@Override
		public int getIndex(final TreeNode node) {
			// SpatialTreeNode does not override equals, so only the same node instance is found;
			// any other node gives -1.
			return loadChildren().indexOf(node);
		}

		@Override
		public boolean getAllowsChildren() {
			return spatial.hasChildren();
		}

		/**
		 * Leaf state follows the element's hasChildren rather than the loaded list, so no child
		 * nodes are built just to decide whether to draw an expand handle.
		 */
		@Override
		public boolean isLeaf() {
			return !spatial.hasChildren();
		}

		@Override
		public Enumeration<TreeNode> children() {
			return Lists.enumerationOf(loadChildren().iterator());
		}

		@Override
		public String toString() {
			// The tree label is the element's extra object when there is one, otherwise the
			// element itself.
			Object l = spatial.getExtra();
			if (l==null) {
				l=spatial;
			}
			return l.toString();
		}

		/**
		 * The element's own layer, not yet resolved against its ancestors.
		 */
		public DbRecord getLocalTransform() {
			return spatial.getLayer();
		}

		@Override
		public Drawing getContext() {
			// Delegates upward until a ContextTreeNode answers, so every node reports the drawing
			// of its top-level entry.
			return parent.getContext();
		}

		@Override
		public DbRecord getTransform() {
			// Resolves recursively. For an entry with layer A and its child with layer B, the
			// child gets resolveLayer(B, resolveLayer(A, the drawing's default layer)).
			return DbRecord.resolveLayer(spatial.getLayer(), parent.getTransform());
		}

		@Override
		public SpatialElement getSpatial() {
			return spatial;
		}
	}

	/**
	 * Top-level node that holds the drawing and ends the upward recursion of getContext and
	 * getTransform.
	 */
	private static class ContextTreeNode extends SpatialTreeNode {
		private final Drawing context;

		private ContextTreeNode(final SelectableNode parent, final Drawing context, final SpatialElement spatial) {
			super(parent, spatial);
			this.context = context;
		}

		@Override
		public Drawing getContext() {
			return context;
		}

		@Override
		public DbRecord getTransform() {
			return DbRecord.resolveLayer(getLocalTransform(), context.getDefaultLayer());
		}
	}

	/**
	 * Hidden root holding the top-level entries. The tree never displays it, so its null and empty
	 * answers are not used for display.
	 */
	private static class RootTreeNode implements SelectableNode {
		/**
		 * Indexed access walks this linked list, so the cost of getChildAt grows with the index.
		 */
		private final List<ContextTreeNode> entries = new LinkedList<ContextTreeNode>();

		@Override
		public TreeNode getChildAt(final int childIndex) {
			return entries.get(childIndex);
		}

		@Override
		public int getChildCount() {
			return entries.size();
		}

		@Override
		public TreeNode getParent() {
			return null;
		}

		@Override
		public int getIndex(final TreeNode node) {
			return entries.indexOf(node);
		}

		@Override
		public boolean getAllowsChildren() {
			return true;
		}

		@Override
		public boolean isLeaf() {
			return false;
		}

		@Override
		public Enumeration<ContextTreeNode> children() {
			return Lists.enumerationOf(entries.iterator());
		}

		/**
		 * Callers must then fire nodeStructureChanged, as setEntries and clearTree do, or the
		 * model's listeners are not told about the change.
		 */
		public void clear() {
			entries.clear();
		}

		public void addEntry(final Drawing context, final SpatialElement spatial) {
			entries.add(new ContextTreeNode(this, context, spatial));
		}

		@Override
		public Drawing getContext() {
			return null;
		}

		@Override
		public DbRecord getTransform() {
			return null;
		}

		@Override
		public SpatialElement getSpatial() {
			return null;
		}

		@Override
		public String toString() {
			return "";
		}
	}

	private static final IntSetting SPLIT_PANE_KEY = new KeyedIntPreference("DRAWABLE_TREE_SPLITPIS", -1);

	private static final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("", false);
	private final DefaultTreeModel treeModel;
	private final RootTreeNode treeRoot;

	private final PickResultView detailPanel;
	/**
	 * The view whose palette this panel is registered with; null when there is none.
	 */
	private ViewPanel view;

	final private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	public DrawableTreePanel(RenderResolver resolver) {
		super(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		treeRoot=new RootTreeNode();
		treeModel=new DefaultTreeModel(treeRoot);
		final JTree tree=new JTree(treeModel);
		// The root is hidden and handles are shown, so the top-level entries can be expanded
		// directly.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);

		detailPanel=new PickResultView(true);
		splitPane.setTopComponent(new JScrollPane(tree));
		splitPane.setBottomComponent(detailPanel);
		// add listeners
		tree.addTreeSelectionListener(event -> {
            TreePath path=event.getNewLeadSelectionPath();
            if (path!=null) {
                SelectableNode item = (SelectableNode)path.getLastPathComponent();
                if (item!=null) {
                    final CopyTarget<?> renderer = resolver.getRenderer(item.getSpatial());
                    if (renderer!=null) {
                        final Drawing context = item.getContext();
                        final DbRecord transform = item.getTransform();
                        int pathCount = path.getPathCount();
                        List<SelectableNode> nodes = new ArrayList<SelectableNode>(pathCount);
                        // Index 0 is the hidden root and is skipped. A path of root, entry, child
                        // (count 3) yields the list [entry, child].
                        for (int i=1; i<pathCount; i++) {
                            nodes.add((SelectableNode) path.getPathComponent(i));
                        }
                        final Bounds3D attributes = resolver.renderPath(context, nodes);
                        AciColor state = resolver.buildState(context, nodes);
                        detailPanel.showPick(context, renderer, state, attributes, transform);
                    } else {
                        // There is no renderer for this element, so the details of the previous
                        // selection are removed.
                        detailPanel.clear();
                    }
                }
                else {
                    detailPanel.clear();
                }
            }
        });
	}

	/**
	 * Replaces every top-level node, which also drops all cached child nodes, then tells the model
	 * that the whole structure below the root has changed.
	 */
	public void setEntries(Iterable<OrderedPair<Drawing,SpatialElement>> entries) {
		treeRoot.clear();
		for (OrderedPair<Drawing, SpatialElement> entry : entries) {
			treeRoot.addEntry(entry.first, entry.second);
		}
		treeModel.nodeStructureChanged(treeRoot);
	}

	public void clearTree() {
		treeRoot.clear();
		treeModel.nodeStructureChanged(treeRoot);
	}

	/**
	 * Unregisters from the old palette before switching, so the panel stays registered only with
	 * the current view's palette. A null view empties the tree.
	 */
	public void setView(ViewPanel newView) {
		if (view!=null) {
			view.getPalette().removeListener(this);
		}
		view = newView;
		if (view!=null) {
			view.getPalette().addListener(this);
			setEntries(view.getDrawables());
		} else {
			clearTree();
		}
	}

	/**
	 * setView registers this panel only with a non-null view's palette, so view is set when these
	 * callbacks arrive. Both callbacks rebuild the tree.
	 */
	@Override
	public void symbolSelected(final SymbolPalette.Symbol currentSymbol) {
		setEntries(view.getDrawables());
	}

	@Override
	public void changed() {
		setEntries(view.getDrawables());
	}
}
