/*
 * Swing panel that shows pick results as a tree on the left and the selected result's details in a
 * PickResultView on the right, separated by a split pane. setPickResults builds the tree: one file
 * node per ContainerNode, and below it only the descendants whose document has a dim style, with
 * the nodes in between flattened away. Selecting a tree row fills the detail panel and notifies
 * the registered SelectionListeners. A visible root means the "no results" placeholder is shown,
 * and every handler treats that state as no selection. The divider position is kept in a static
 * preference.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbEntry;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Labeled;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.drawing.model.DrawParams;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.ModelTreeNode;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.gimmicks.swing.ResourceAction;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import unnamed.Bounds3D;
import unnamed.IntSetting;
import unnamed.KeyedIntPreference;
import unnamed.Lists;
import unnamed.Tag;

/**
 * A panel to display pick- or query-results.
 */
public class ResultBrowserPanel extends JPanel {
	/**
	 * Static, so every panel shares one stored divider position; the default of -1 means unset.
	 */
	private static final IntSetting splitPosPref;

	static {
		// Provides the "msgNoPickResults" text used for the placeholder root.
		de.torrino.i18n.Messages.loadBundle("de.torrino.ac.view.swing.standard.SwingStandardResourceBundle");

		splitPosPref = new KeyedIntPreference("DIA_PICK_SPLITPOS", -1);
	}

	/**
	 * When set, the detail panel receives a DrawableWrapper that adds a "DrawAble" property.
	 */
	private static final boolean debugEnabled = ImageUtils.getBooleanProperty("debug", false);

	private final JTree tree;
	private final Action clearAction;
	private final Collection<SelectionListener> listeners = new LinkedList<>();

	private final ActionToolBar toolbar;

	private final PickResultView detailPanel;
	private final JSplitPane splitPane;

	/**
	 * Constructs a new panel that displays a list of selectable
	 * objects to choose from.
	 *
	 * @param pickResults the list of selectable objects
	 */
	public ResultBrowserPanel(final ContainerNode[] pickResults) {
		super();
		setLayout(new BorderLayout());

		// JTree asks for per-location tooltips only after being registered with the
		// ToolTipManager.
		this.tree = new JTree() {
			{
				ToolTipManager.sharedInstance().registerComponent(this);
			}

			@Override
			public String getToolTipText(final MouseEvent e) {
				// The visible root holds the placeholder String rather than a PickNode, so the
				// cast below would fail.
				if (!isRootVisible()) {
					// Uses the closest row, so the pointer below the last row shows that row's
					// tooltip.
					final TreePath tp = getClosestPathForLocation(e.getX(), e.getY());
					if (tp != null) {
						final PickNode node = (PickNode) ((DefaultMutableTreeNode) tp.getLastPathComponent()).getUserObject();
						return (node == null) ? null : node.getTooltipText();
					}
				}
				return null;
			}
		};

		final JPanel applyPanel = new JPanel(new BorderLayout());

		applyPanel.add(new JScrollPane(this.tree), BorderLayout.CENTER);

		this.clearAction = new ResourceAction("clearSelectionAction") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Shows the placeholder again, which also disables this action.
				ResultBrowserPanel.this.setPickResults((ContainerNode[]) null);
			}
		};
		// Stays disabled until setPickResults receives a non-empty array.
		this.clearAction.setEnabled(false);

		this.toolbar = new ActionToolBar();
		this.toolbar.add(this.clearAction);

		applyPanel.add(this.toolbar, BorderLayout.SOUTH);

		this.detailPanel = new PickResultView();

		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, applyPanel, this.detailPanel);

		add(this.splitPane, BorderLayout.CENTER);

		this.tree.addTreeSelectionListener(e -> {
			final TreePath tp = e.getNewLeadSelectionPath();
			// Placeholder shown or selection cleared: listeners get null, and the detail panel is
			// left to setPickResults to clear.
			if (this.tree.isRootVisible() || (tp == null)) {
				fireNodeSelected((ModelTreeNode) null);
				return;
			}

			final DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp.getLastPathComponent();
			final PickNode userObject = (PickNode) tn.getUserObject();
			if (userObject != null) {
				final CopyTarget<?> drawAble = userObject.getContent();
				if (drawAble != null) {
					// The wrapper is only used with debug on, a non-null document and DbEntry
					// content.
					this.detailPanel.showPick(
							userObject.getDataObject(),
							debugEnabled && (userObject.getPickResult().getDocument() != null) && drawAble instanceof DbEntry ?
									new DrawableWrapper<>((DbEntry & PropertyCollector) drawAble, userObject.getPickResult().getDocument()) :
									drawAble,
							userObject.getPickResult().getFormat(),
							userObject.getAttributes(),
							userObject.getMetadata());
				} else {
					// A node without a dim style still fires its pick result, but the details are
					// cleared.
					this.detailPanel.clear();
				}
				fireNodeSelected(userObject.getPickResult());
			} else {
				this.detailPanel.clear();
				fireNodeSelected((ModelTreeNode) null);
			}
		});
		// Called after the selection listener is installed, so the leaf auto-selected by
		// expandToLeaf already fills the detail panel.
		setPickResults(pickResults);
	}

	/**
	 * Restores settings from stored preferences.
	 *
	 * @param rootNode the preferences data to read
	 */
	public void loadPreferences(final Preferences rootNode) {
		// Loads the value first, so the divider uses the position stored in rootNode.
		splitPosPref.load(rootNode);
		final int splitPos = splitPosPref.getValue();
		// Zero or the unset default of -1 places the divider at half the width.
		if (splitPos > 0) {
			this.splitPane.setDividerLocation(splitPos);
		} else {
			this.splitPane.setDividerLocation(0.5);
		}
		this.detailPanel.loadColumnWidths(rootNode);
	}

	/**
	 * Stores settings to preferences.
	 *
	 * @param rootNode the preferences root to store data to
	 */
	public void savePreferences(final Preferences rootNode) {
		// Stores the current divider position in pixels.
		splitPosPref.setValue(this.splitPane.getDividerLocation());
		splitPosPref.save(rootNode);
		detailPanel.saveColumnWidths(rootNode);
	}

	/**
	 * Sets the pick results to display.
	 *
	 * @param pickResults the pick results, or {@code null} to clear the display
	 */
	public void setPickResults(final ContainerNode[] pickResults) {
		// Null and an empty array both show the placeholder.
		if ((pickResults != null) && (pickResults.length > 0)) {
			this.clearAction.setEnabled(true);
			// The unnamed hidden root carries one file node per ContainerNode.
			this.tree.setRootVisible(false);
			final DefaultMutableTreeNode tn = new DefaultMutableTreeNode();
			for (final ContainerNode cr : pickResults) {
				addPickNode(tn, cr);
			}
			// Replacing the model drops the old selection.
			this.tree.setModel(new DefaultTreeModel(tn));
			detailPanel.clear();
			// expand to the first leaf
			expandToLeaf(this.tree.getPathForRow(0));
			// Without root handles, top-level file nodes under a hidden root could not be expanded
			// by the user.
			this.tree.setShowsRootHandles(true);
			this.tree.invalidate();
		} else {
			this.clearAction.setEnabled(false);
			this.tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(Messages.getString("msgNoPickResults"))));
			this.tree.setRootVisible(true);
			detailPanel.clear();
		}
	}

	/**
	 * Follows single-child chains: a leaf is selected, which fires the selection listener, and a
	 * node with several children is only expanded. A file with one leaf ends with that leaf
	 * selected; a file with three leaves shows them with none selected.
	 */
	private void expandToLeaf(final TreePath tp) {
		if (tp != null) {
			final DefaultMutableTreeNode tn = (DefaultMutableTreeNode) tp.getLastPathComponent();
			switch (tn.getChildCount()) {
				case 0:
					this.tree.setSelectionPath(tp);
					break;
				case 1:
					this.tree.expandPath(tp);
					expandToLeaf(tp.pathByAddingChild(tn.getFirstChild()));
					break;
				default:
					this.tree.expandPath(tp);
					break;
			}
		}
	}

	/**
	 * Creates the file node, then attaches its qualifying descendants.
	 */
	private static boolean addPickNode(
		final DefaultMutableTreeNode parent,
		final ContainerNode cn
	) {
		final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FileNameNode(cn));
		parent.add(node);
		return addChildNodes(node, cn);
	}

	/**
	 * A child whose document has a dim style becomes a node, with its own descendants attached
	 * below it; any other child is skipped and its descendants are lifted to parent. So container
	 * → group without document → A gives file → A.
	 */
	private static boolean addChildNodes(final DefaultMutableTreeNode parent, final ModelTreeNode tn) {
		boolean ok = false;
		for (final ModelTreeNode child : tn.getChildren()) {
			final DrawParams document = child.getDocument();
			if ((document != null) && (document.getDimStyle() != null)) {
				ok = true;
				final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ResultLeafNode(child));
				parent.add(node);
				addChildNodes(node, child);
			} else {
				ok = addChildNodes(parent, child);
			}
		}
		return ok;
	}

	/**
	 * Adds a SelectionListener to the panel.
	 * Changing the selection in the browser, will
	 * inform all registered listeners.
	 *
	 * @param listener the listener to add
	 */
	public void addSelectionListener(final SelectionListener listener) {
		// Listeners are called in the order they were added, with no duplicate check.
		this.listeners.add(listener);
	}

	/**
	 * Notifies all registered listeners about a node change.
	 *
	 * @param treeNode the new selected node, or {@code null} if there is no selection
	 */
	protected void fireNodeSelected(final ModelTreeNode treeNode) {
		// Triggered from the tree selection listener, so it runs on the thread that changes the
		// selection.
		for (final SelectionListener listener : this.listeners) {
			listener.nodeSelected(treeNode);
		}
	}

	/**
	 * Returns the selected item in the tree.
	 *
	 * @return the currently selected item, or {@code null} if there
	 * is no selection
	 */
	public ModelTreeNode getSelectedItem() {
		final TreePath tp = this.tree.getSelectionPath();
		// The placeholder root counts as no selection.
		return ((tp == null) || this.tree.isRootVisible()) ? null :
				((PickNode) ((DefaultMutableTreeNode) tp.getLastPathComponent()).
						getUserObject()).getPickResult();
	}

	public ActionToolBar getToolbar() {
		return toolbar;
	}

	public void setStatus(final ColorPalette database) {
		// Passes the palette on as the detail panel's colour scheme.
		detailPanel.setColorScheme(database);
	}

	public PickResultView getDetailPanel() {
		return detailPanel;
	}

	/**
	 * Wraps an entry for the debug view: it keeps the entry's name, description and tags, and adds
	 * a "DrawAble" property holding the document.
	 */
	private static class DrawableWrapper<T extends DbEntry & PropertyCollector> implements Labeled, PropertyCollector {

		private final T item;
		private final Object drawKey;

		public DrawableWrapper(final T item, final Object drawKey) {
			this.item = item;
			this.drawKey = drawKey;
		}

		@Override
		public String getName() {
			return item.getName();
		}

		@Override
		public String getDescription() {
			return item.getDescription();
		}

		@Override
		public List<Tag> getTags() {
			return item.getTags();
		}

		@Override
		public void collectProperties(final Consumer<Property> collector) {
			// The document property comes before the entry's own properties.
			collector.accept(PropertyFactory.create("DrawAble", drawKey));
			item.collectProperties(collector);
		}
	}

	/**
	 * Leaf label: created only when the content is non-null, so it shows the dim style's text.
	 */
	private static class ResultLeafNode extends PickNode {
		public ResultLeafNode(final ModelTreeNode item) {
			super(item);
		}

		@Override
		public String toString() {
			return String.valueOf(getContent());
		}

		@Override
		public String getTooltipText() {
			return null;
		}
	}

	/**
	 * The label is the last path segment: both '/' and the platform separator count, so
	 * "/parts/a.dxf" shows "a.dxf". The tooltip is the full file name.
	 */
	private static class FileNameNode extends PickNode {
		private final String displayName;

		public FileNameNode(final ContainerNode item) {
			super(item);
			final String fileName = item.getOwner().getFileName();
			if (fileName != null) {
				final int lastSlash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
				this.displayName = (lastSlash < 0) ? fileName : fileName.substring(lastSlash + 1);
			} else {
				// Shown when the owner drawing has no file name.
				this.displayName = "<??>";
			}
		}

		@Override
		public String toString() {
			return displayName;
		}

		@Override
		public String getTooltipText() {
			return getDataObject().getFileName();
		}
	}

	/**
	 * Adapts a ModelTreeNode for the tree display; toString supplies the label the JTree renders.
	 */
	private static abstract class PickNode {
		private final ModelTreeNode item;

		protected PickNode(final ModelTreeNode item) {
			this.item = item;
		}

		public Drawing getDataObject() {
			return item.getOwner();
		}

		/**
		 * The dim style of the node's document, or null without a document; addChildNodes uses the
		 * same test to decide which nodes appear.
		 */
		public CopyTarget<?> getContent() {
			final DrawParams document = item.getDocument();
			return (document != null) ? document.getDimStyle() : null;
		}

		public ModelTreeNode getPickResult() {
			return item;
		}

		public Bounds3D getAttributes() {
			return item.getLayout();
		}

		public DbRecord getMetadata() {
			return item.getValue();
		}

		/**
		 * Returns a tool tip text to be displayed for this node
		 *
		 * @return a tool tip text, or {@code null} for none
		 */
		public abstract String getTooltipText();
	}
}
