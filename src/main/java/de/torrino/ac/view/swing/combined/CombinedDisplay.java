/*
 * Shows a loaded drawing in a Swing panel whose CardLayout switches between a "messages" card with
 * per-load progress and a "models" card with the spatial view and two collapsible tab strips.
 * loadModel queues a LoadTask on the source's scheduler; its execute converts the source into a
 * Drawing and a SubtreeModel, and the callback then creates the ProjectionManipulatorView on the
 * first success or adds the model to it on later ones. When picking is enabled, tree and
 * entity-type selections are matched against the current view's model, painted as overlays and
 * stepped through by the zoom action. pickItems, pickIndex and currentView are shared between
 * those overlays and the action. With picking disabled, every pick-related component is null and
 * those features are absent.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.cad.BasicAcDrawingLoader;
import de.torrino.cad.ConversionUtils;
import de.torrino.cad.Document;
import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentLoader;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.DisplayFlag;
import de.torrino.ac.database.EntityContextVisitor;
import de.torrino.ac.database.EntityContextVisitorAdapter;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.ac.database.TextStyle;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.DrawParams;
import de.torrino.ac.model.standard.CompositeMatcher;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.EntityTypeMatcher;
import de.torrino.ac.model.standard.EntityWriter;
import de.torrino.ac.model.standard.ModelSettings;
import de.torrino.ac.model.standard.NameMatcher;
import de.torrino.ac.model.standard.ObjectMatcher;
import de.torrino.ac.model.standard.ScopeMatcher;
import de.torrino.ac.model.standard.SpatialMatcher;
import de.torrino.ac.model.standard.ModelTreeNode;
import de.torrino.ac.model.standard.spatial.FlatteningSpatial;
import de.torrino.ac.model.standard.spatial.NoStrokeRenderer;
import de.torrino.ac.model.standard.spatial.Painter;
import de.torrino.ac.model.standard.spatial.PointCollector;
import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.SpatialGroup;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.model.standard.spatial.ModelBuilder;
import de.torrino.ac.model.standard.spatial.SubtreeModel;
import de.torrino.ac.view.ErrorListener;
import de.torrino.ac.view.FallbackImageSettings;
import de.torrino.ac.view.GroupedLayerView;
import de.torrino.ac.view.LayerGrouping;
import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.standard.ElementVisitor;
import de.torrino.ac.view.standard.FillMode;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.standard.VisibleRegionListener;
import de.torrino.ac.view.standard.VisitorChain;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;
import de.torrino.ac.view.standard.spatial.SpatialViewController;
import de.torrino.ac.view.standard.spatial.SpatialViewport;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.ac.view.swing.LayerListPanel;
import de.torrino.ac.view.swing.LoaderPanel;
import de.torrino.ac.view.swing.MessageLogPane;
import de.torrino.ac.view.swing.MetaDataStack;
import de.torrino.ac.view.swing.PopupMenuProvider;
import de.torrino.ac.view.swing.standard.ResultBrowserPanel;
import de.torrino.ac.view.swing.standard.SelectionListener;
import de.torrino.ac.view.swing.standard.SelectionPanel;
import de.torrino.ac.view.swing.standard.SpatialRenderDelegate;
import de.torrino.ac.view.swing.standard.AcisFileStructureTreePanel;
import de.torrino.ac.view.swing.standard.DrawableTreePanel;
import de.torrino.ac.view.swing.standard.ViewBrowserPanel;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.ac.view.swing.standard.spatial.ProjectionPanel;
import de.torrino.gimmicks.swing.CollapsibleTabbedPane;
import de.torrino.gimmicks.swing.LocalizedAction;
import de.torrino.i18n.Messages;
import de.torrino.util.BackgroundTask;
import de.torrino.util.Callback;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.ColorPreference;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.SettingsGroup;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import unnamed.Bounds3D;
import unnamed.TaskScheduler;
import unnamed.HintApplier;
import unnamed.Lists;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.RenderHintSet;
import unnamed.SampleSettings;
import unnamed.Vector3D;

/**
 * A display combining a DXF structure view and a spatial model view.
 */
public class CombinedDisplay extends JPanel
                             implements SymbolPalette.PaletteListener, ElementVisitor, VisibleRegionListener
{
	/**
	 * Adds the item to the pick result toolbar; does nothing when picking is disabled, because
	 * pickPanel is then null.
	 */
	public void addPickItem(Object item)
	{
		if (pickPanel != null)
		{
			pickPanel.getToolbar().addItem(item);
		}
	}

	/**
	 * Each call adds another listener to the pick result panel and leaves earlier ones registered;
	 * does nothing when picking is disabled.
	 */
	public void setPickModel(final SelectionListener listener)
	{
		if (pickPanel != null)
		{
			pickPanel.addSelectionListener(listener);
		}
	}

	private final ErrorListener controller;
	/**
	 * Null until the first successful load creates it; later loads add their models to this same
	 * view instead of replacing it.
	 */
	private ProjectionManipulatorView display;
	/**
	 * Chain built by VisitorChain from the add and remove calls; null means no listener, and visit
	 * then forwards nothing.
	 */
	private ElementVisitor displayListener = null;
	/**
	 * removeNotify drops every task in this queue that is marked with this panel.
	 */
	private final TaskScheduler backgroundTasks;
	/**
	 * Its selected tab decides which overlay paints: TreeSelectionOverlay only on the DXF tree
	 * tab, EntityTypeOverlay only on the entity type tab.
	 */
	private final CollapsibleTabbedPane rightTabs;
	/**
	 * The picking tab is the first tab added here, so index 0 means the pick results are showing.
	 */
	private final CollapsibleTabbedPane bottomTabs;
	private final ViewBrowserPanel viewsTab;
	private final ProjectionPanel projectionTab;
	private final DrawableTreePanel treeTab;
	private final AcisFileStructureTreePanel dxfTree;
	private final LocalizedAction showInTreeAction;
	/**
	 * Dim style of the last pick result that had draw parameters; showInTreeAction selects it in
	 * the DXF tree.
	 */
	private CopyTarget<?> pickedObject;
	private final ResultBrowserPanel pickPanel;
	private final JLabel positionLabel;
	private final TreeSelectionOverlay dxfOverlay;
	private final EntityTypeOverlay entityTypeOverlay;

	/**
	 * Registers the bundle before any instance exists, so the Messages.getString calls in the
	 * constructor can find this class's keys.
	 */
	static
	{
		Messages.register("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
	}

	public static final double defaultScale = FlatteningSpatial.DEFAULT_THRESHOLD;
	/**
	 * Integer.MIN_VALUE when picking is disabled, a value no real tab index can equal.
	 */
	private final int entityTypeTabIndex;
	/**
	 * Leaf groups collected for the current tree selection, or null when it matched nothing; the
	 * zoom action steps through them.
	 */
	private SpatialGroup[] pickItems = null;
	/**
	 * -1 means no item has been stepped to yet; the zoom action advances it and the tree overlay
	 * highlights the item at this index.
	 */
	private int pickIndex = -1;
	/**
	 * Set only by TreeSelectionOverlay.setView and read by that overlay and by the zoom action.
	 */
	private SpatialViewController currentView;
	private final PopupMenuProvider.PopupMouseAdapter helperState = new PopupMenuProvider.PopupMouseAdapter();

	private static final Color defaultSelectionColor = new Color(255, 0, 255, 128);
	private static final Stroke selectionStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	private static final Stroke thinStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

	/**
	 * Read on each paint, so a colour changed in the pick settings tab shows on the next repaint.
	 */
	private static final ColorPreference selectionColorSetting = new ColorPreference("SELECTION_COLOR", "ppSelectionColor", defaultSelectionColor, true);

	/**
	 * Read once per view in addView, so a changed radius applies only to views added after the
	 * change.
	 */
	private static final DoubleSetting pickRadiusSetting = new DoubleSetting("PICK_RADIUS", "ppPickRadius", 2, 0.5, 25, 0.5, true);

	/**
	 * Shown in the pick settings tab and loaded and saved together with the tab layouts in the
	 * preference methods.
	 */
	private static final SettingsGroup settings = new SettingsGroup("USER_SETTINGS", false,
		selectionColorSetting, pickRadiusSetting
	);

	private final List<OverlayPainter> overlays = new LinkedList<OverlayPainter>();

	/**
	 * Requires display to exist; calling it before the first successful load throws a
	 * NullPointerException.
	 */
	private void repaintDisplay()
	{
		display.getPresenter().repaint();
	}

	/**
	 * How long a load waits for the fonts of its text styles that are searched in the background.
	 */
	private static final long FONT_WAIT_MILLIS = 5000L;

	private static final Color greenBackground = new Color(0xe0ffe0);
	private static final Color greenBorder = new Color(0x608060);
	private static final Color redBackground = new Color(0xffe0e0);
	private static final Color redBorder = new Color(0x806060);

	/**
	 * setActiveProfile falls back to this loader when given null.
	 */
	private static final DocumentLoader defaultProfile = BasicAcDrawingLoader.cachingLoader;

	/**
	 * Read by LoadTask.execute when the task runs, not when it is queued, so a change before a
	 * queued task starts affects that task.
	 */
	private DocumentLoader activeProfile = defaultProfile;
	/**
	 * Holds one loader entry per LoadTask; allFinished over these entries decides when the load
	 * errors are shown.
	 */
	private final LoaderPanel messagePanel;
	private final CardLayout cardLayout;
	/**
	 * Expects a Boolean new value; on true it selects bottom tab 0, which is the picking tab
	 * because that is the first tab added to bottomTabs.
	 */
	private final PropertyChangeListener activationListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			Boolean value = (Boolean) evt.getNewValue();
			if (value.booleanValue())
			{
				bottomTabs.setSelectedIndex(0);
			}
		}
	};
	/**
	 * Ignores events that arrive before the first load has created the display.
	 */
	private final PropertyChangeListener zoomListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (display == null)
			{
				return;
			}
			display.getViewPanel().setZoom(((Number) evt.getNewValue()).doubleValue());
		}
	};
	private final PropertyChangeListener repaintListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			repaintDisplay();
		}
	};
	/**
	 * -1 when picking is disabled, so the tree overlay's tab check never matches.
	 */
	private final int dxfTabIndex;

	/**
	 * Converts one source in the background and keeps the resulting drawing and model for the
	 * callback passed to loadModel.
	 */
	private class LoadTask extends BackgroundTask
	{
		private final String sourceName;
		private final DrawingOptions source;
		private final Document errors;

		private Drawing drawing;
		private SubtreeModel model;

		/**
		 * Creates the loader entry in the message panel right away, so the source is listed while
		 * the task is still queued.
		 */
		public LoadTask(String sourceName, DrawingOptions source, Callback callback)
		{
			super(callback);
			this.sourceName = sourceName;
			this.source = source;
			errors = messagePanel.addLoader(sourceName);
		}

		@Override
		protected void execute() throws Exception
		{
			try
			{
				// Uses the active profile and data source as they are at run time; conversion
				// messages go to this task's loader entry.
				drawing = ConversionUtils.convertString(activeProfile, sourceName, source, errors, dataSource, null);
				// Blocks for at most five seconds from now for the text style fonts before the
				// model is built.
				drawing.awaitStyleFonts(System.currentTimeMillis() + FONT_WAIT_MILLIS);
				// The model is assigned only inside visitDrawing, so it stays null if the
				// traversal never reaches that callback.
				ConversionUtils.runConversion(new EntityContextVisitorAdapter<Void>()
				{
					@Override
					public void visitDrawing(Drawing d)
					{
						// Builds the model settings from the view settings as they are when the
						// task runs; the two zeros and the fixed flag values are not taken from
						// those settings.
						model = new SubtreeModel(drawing, Collections.emptyList(), new ModelSettings(viewSettings.getCircleSegments(),
						                                                                             viewSettings.isUsingLinestyles(),
						                                                                             viewSettings.isUsingLineWeight(),
						                                                                             viewSettings.isUsingPointShapes(),
						                                                                             viewSettings.isPickingEnabled(),
						                                                                             0,
						                                                                             0,
						                                                                             Hatch.MAX_HATCH_LINES,
						                                                                             DisplayFlag.allFlags,
						                                                                             viewSettings.isUse3dViews(),
						                                                                             viewSettings.isUse3dViewports(),
						                                                                             viewSettings.isDrawingProxyGraphics(),
						                                                                             true,
						                                                                             SampleSettings.fromInt(viewSettings.getNurbsCurveAccuracy()),
						                                                                             SampleSettings.fromInt(viewSettings.getNurbsSurfaceIsoLineAccuracy()),
						                                                                             viewSettings.getNurbsSurfaceIsoLineDensity()
						));
					}
				}, drawing);
			}
			catch (Throwable t)
			{
				// Records the failure in this task's loader entry and then rethrows it, so the
				// task still ends in failure.
				errors.logException(t);
				throw t;
			}
		}

		/**
		 * Null if the conversion failed before visitDrawing ran.
		 */
		public SubtreeModel getModel()
		{
			return model;
		}

		public Drawing getDrawing()
		{
			return drawing;
		}

		public Document getErrors()
		{
			return errors;
		}
	}

	/**
	 * One is added per view in addView; it outlines the pick result selected in the bottom panel
	 * within that view.
	 */
	private class SelectionHighlighter implements OverlayPainter
	{
		private final SpatialViewController view;

		private SelectionHighlighter(final SpatialViewController view)
		{
			this.view = view;
		}

		@Override
		public void paintOverlay(final Graphics graphics, final Dimension viewSize, final boolean isMoving)
		{
			// getSelectedPickItem gives null unless the picking tab is selected, so the highlight
			// disappears when another bottom tab is chosen.
			final ModelTreeNode selectedItem = getSelectedPickItem();
			if (selectedItem != null && selectedItem instanceof SpatialGroup)
			{
				final SpatialGroup spatial = (SpatialGroup) selectedItem;
				// Works on a copy of the graphics, so the stroke and hints set here do not leak
				// into other painters; the copy is disposed at the end.
				final Graphics2D gfx = (Graphics2D) graphics.create();

				gfx.setColor(selectionColorSetting.getColor());
				// While the view is moving, the copy keeps its default stroke and hints, so only
				// the still frame gets the thick antialiased outline.
				if (!isMoving)
				{
					gfx.setStroke(selectionStroke);
					gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				}

				// Captures the hints set just above, so the renderer applies them to the strokes
				// it draws.
				final HintApplier gfxSettings = RenderHintSet.capture(gfx);
				spatial.paintWithin(new FallbackImageSettings(view, selectionColorSetting.getColor()),
				               view.getController().create(new NoStrokeRenderer(gfx, gfxSettings)));

				gfx.dispose();
			}
		}
	}

	/**
	 * Removes only the most recently queued load from its scheduler; each loadModel call replaces
	 * it.
	 */
	private Runnable cancelTask;
	/**
	 * Integer.MIN_VALUE when picking is disabled; otherwise 0, because it is taken from the tab
	 * count before the first bottom tab is added.
	 */
	private final int pickTabIndex;
	/**
	 * Starts disabled; TreeSelectionOverlay.onPicked enables it only when the tree selection
	 * produced pick items.
	 */
	private final Action zoomToSelectionAction = new LocalizedAction("tbZoomToSelection")
	{
		{
			setEnabled(false);
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			if ((pickItems != null) && (currentView != null))
			{
				// Cycles through the items: with three items the index goes from -1 to 0, then 1,
				// 2 and back to 0.
				pickIndex = (pickIndex + 1) % pickItems.length;
				// Splits the item's path into its chain of SpatialGroups and the drawing owning
				// the last ContainerNode on it; both are needed to paint the chain.
				ModelTreeNode[] path = pickItems[pickIndex].getPath();
				List<SpatialGroup> glist = new ArrayList<SpatialGroup>(path.length);
				Drawing document = null;
				for (ModelTreeNode node : path)
				{
					if (node instanceof SpatialGroup)
					{
						glist.add((SpatialGroup) node);
					}
					else if (node instanceof ContainerNode)
					{
						document = node.getOwner();
					}
				}

				if ((document != null) && ! glist.isEmpty())
				{
					// Paints the chain into a point collector instead of the screen to get its
					// bounds; ignoring the clip lets parts outside the visible area count.
					final PointCollector bbox = new PointCollector();
					final Painter painter = currentView.getController().create(bbox);
					painter.setIgnoreClip(true);
					SpatialGroup.paintChain(glist, BasicStyle.BLACK_THAWED, painter, document.getDefaultLayer(), AciColor.DEFAULT_COLOR);

					final Bounds3D points = bbox.getPoints();
					if (points.isValid())
					{
						final Point3 min = points.getMin();
						final Point3 max = points.getMax();
						final Point3 centre = points.getCenter();
						// The rectangle is rebuilt around the centre from the half diagonal; for
						// min (0,0,0) and max (4,2,0) the centre is (2,1,0), the half diagonal is
						// (2,1,0), so the zoom rectangle runs from (0,0) with width 4 and height
						// 2; Z is dropped.
						final Vector3D halfDiag = max.vectorFrom(centre);
						final Point3 llp = centre.subtract(halfDiag);
						final Point3 urp = centre.add(halfDiag);

						currentView.getController().zoomToRect(new Rectangle2D.Double(
							llp.getX(), llp.getY(), urp.getX() - llp.getX(), urp.getY() - llp.getY()), false, true);
						if (positionLabel != null)
						{
							// Shows the position one-based, so the first of three items reads
							// "1/3".
							positionLabel.setText(String.format("%d/%d", pickIndex + 1, pickItems.length));
						}
					}
					else
					{
						// The warning names the extra data of the innermost group on the path; the
						// label still advances so the next click moves on.
						Debug.warn("Empty bounds for selected item %0!", glist.get(glist.size() - 1).getNode().getExtra());
						if (positionLabel != null)
						{
							positionLabel.setText(String.format("%d/%d [%s]", pickIndex + 1, pickItems.length, Messages.getString("msgNoBounds")));
						}
					}
				}
				else
				{
					// Path without a container node or without groups: the position is unknown,
					// though pickIndex has already advanced.
					if (positionLabel != null)
					{
						positionLabel.setText("?/?");
					}
				}
			}
			else
			{
				if (positionLabel != null)
				{
					positionLabel.setText("?/?");
				}
			}
		}
	};

	/**
	 * Both the tree and entity type overlays paint with this stroke; the dashed stroke, 7 wide
	 * with 7-long dashes and gaps, marks the stepped-to item.
	 */
	private static final Stroke overlayStroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
	private static final Stroke dashedStroke = new BasicStroke(7, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1,
		new float[] { 7, 7 }, 0);

	private static final Color overlayColor = new Color(255, 0, 255, 128);
	private final ViewSettings viewSettings;
	private GroupedLayerView modelView;
	private final SelectionPanel entityTypePanel;
	private final LayerListPanel layerTab;
	/**
	 * Root of the last successful load with one child per embedded drawing; each successful load
	 * replaces it.
	 */
	private CombinedViewModel loadedModels;
	private List<Action> extraActions;
	private List<Action> secondaryActions;
	private final JPanel modelPanel = new JPanel(new BorderLayout());
	/**
	 * Source name of the last failed load, cleared by each successful one; getTitle falls back to
	 * it when nothing has loaded.
	 */
	private String errorMessage;

	/**
	 * Turns a selection in the DXF tree into matching nodes of the current view, fills pickItems
	 * from their leaves, and paints those nodes while the DXF tree tab is selected.
	 */
	private class TreeSelectionOverlay implements OverlayPainter, AcisFileStructureTreePanel.ObjectSelectionListener
	{
		private CopyTarget<?> picked;
		private final Collection<ContainerNode> selectedNodes = new LinkedList<ContainerNode>();

		/**
		 * Moves the overlay from the old view to the new one, then replays the remembered
		 * selection so its matches are looked up again in the new view's model.
		 */
		public void setView(final SpatialViewController newView)
		{
			if (currentView != null)
			{
				currentView.getPresenter().removeOverlay(this, true);
			}
			if (newView != null)
			{
				newView.getPresenter().addOverlay(this, true);
			}
			currentView = newView;
			onPicked(picked);
		}

		@Override
		public void onPicked(final CopyTarget<?> selection)
		{
			// Cleared first, so a null selection or a missing view leaves no nodes to paint.
			selectedNodes.clear();
			if (currentView != null)
			{
				if (selection != null)
				{
					// Records are matched by scope, text styles by name, and any other object by
					// an ObjectMatcher.
					final EntityWriter writer = new EntityWriter<>(true, false, true);
					final SpatialMatcher matcher;
					if (selection instanceof DbRecord)
					{
						matcher = new CompositeMatcher(writer, new ScopeMatcher((DbRecord) selection));
					}
					else if (selection instanceof TextStyle)
					{
						matcher = new CompositeMatcher(writer, new NameMatcher((TextStyle) selection));
					}
					else
					{
						matcher = new ObjectMatcher(writer, selection);
					}
					// Only the first match is kept, so selectedNodes holds at most one node.
					final ContainerNode node = currentView.getSpatialView().findFirstMatch(matcher);
					if (node != null)
					{
						selectedNodes.add(node);
					}
				}
				currentView.getViewPanel().setPivotIndicatorVisible(true);
				currentView.refreshView();
			}

			// Collects every leaf below the selected nodes and keeps only the SpatialGroups; an
			// empty result becomes null, so the zoom action stays disabled.
			if (!selectedNodes.isEmpty())
			{
				LinkedList<ModelTreeNode> protoPick = new LinkedList<ModelTreeNode>();
				for (ContainerNode containerNode : selectedNodes)
				{
					ModelTreeNode.collectLeaves(containerNode, protoPick);
				}
				List<SpatialGroup> list = new ArrayList<SpatialGroup>(protoPick.size());
				for (ModelTreeNode item : protoPick)
				{
					if (item instanceof SpatialGroup)
					{
						list.add((SpatialGroup) item);
					}
				}
				pickItems = list.isEmpty() ? null : list.toArray(SpatialGroup.EMPTY);
			}
			else
			{
				pickItems = null;
				zoomToSelectionAction.setEnabled(false);
			}
			zoomToSelectionAction.setEnabled(pickItems != null);
			if (positionLabel != null)
			{
				if (pickItems != null)
				{
					positionLabel.setText(String.format("?/%d", pickItems.length));
				}
				else
				{
					positionLabel.setText("?/?");
				}
			}
			// Resets the position so the next zoom click goes to the first item; the label
			// meanwhile reads "?/n" for n items.
			pickIndex = -1;
			// Stored last, so setView can replay this selection against a later view.
			picked = selection;
		}

		@Override
		public void paintOverlay(final Graphics g, final Dimension viewSize, final boolean isMoving)
		{
			// Reads currentView once into a local, so the whole paint uses one view even if
			// setView runs meanwhile.
			if (rightTabs.getSelectedIndex() != dxfTabIndex)
			{
				return;
			}
			final SpatialViewController view = currentView;
			if (view == null)
			{
				return;
			}

			final Graphics2D gfx = (Graphics2D) g.create();
			if (!isMoving)
			{
				gfx.setStroke(overlayStroke);
				gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}

			FallbackImageSettings settings = new FallbackImageSettings(view, overlayColor);
			final NoStrokeRenderer grafix = new NoStrokeRenderer(gfx, RenderHintSet.capture(gfx));
			// Each child of a selected node is cast to SpatialGroup and painted with the owner
			// drawing's default layer.
			for (ContainerNode node : selectedNodes)
			{
				final Painter painter = view.getController().create(grafix);
				final DbRecord layer = node.getOwner().getDefaultLayer();
				for (ModelTreeNode child : node.getChildren())
				{
					SpatialGroup.paintGroup((SpatialGroup) child, settings, painter, layer);
				}
			}

			// Add highlighting for selected item
			if ((pickItems != null) && (pickIndex >= 0))
			{
				// Rebuilds the group chain and owning drawing of the stepped-to item the same way
				// the zoom action does.
				final ModelTreeNode[] path = pickItems[pickIndex].getPath();
				List<SpatialGroup> glist = new ArrayList<SpatialGroup>(path.length);
				Drawing drawing = null;
				for (ModelTreeNode node : path)
				{
					if (node instanceof SpatialGroup)
					{
						glist.add((SpatialGroup) node);
					}
					else if (node instanceof ContainerNode)
					{
						drawing = node.getOwner();
					}
				}

				if (drawing != null)
				{
					// Indicate selected item
					if (!isMoving)
					{
						gfx.setStroke(dashedStroke);
					}
					SpatialGroup.paintChain(glist, settings, view.getController().create(grafix), drawing.getDefaultLayer(), AciColor.DEFAULT_COLOR);
				}
			}
			// Disposes the copy made above; the caller's graphics are left untouched.
			gfx.dispose();
		}
	}

	/**
	 * Paints the first node that matches the entity types ticked in the entity type panel, only
	 * while that tab is selected.
	 */
	private class EntityTypeOverlay implements OverlayPainter, SelectionPanel.SelectionListener
	{
		private SpatialViewController view;
		private final Collection<ContainerNode> entities = new LinkedList<ContainerNode>();

		@Override
		public void paintOverlay(final Graphics g, final Dimension viewSize, final boolean isMoving)
		{
			// Each guard ends painting early: no view, picking disabled, another right tab
			// selected, or no matched node.
			if (view == null)
			{
				return;
			}
			if (entityTypePanel == null)
			{
				return;
			}
			if (rightTabs.getSelectedIndex() != entityTypeTabIndex)
			{
				return;
			}
			if (entities.isEmpty())
			{
				return;
			}

			final Graphics2D gfx = (Graphics2D) g.create();
			if (!isMoving)
			{
				gfx.setStroke(overlayStroke);
				gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}

			FallbackImageSettings settings = new FallbackImageSettings(view, overlayColor);
			final NoStrokeRenderer grafix = new NoStrokeRenderer(gfx, RenderHintSet.capture(gfx));
			for (ContainerNode node : entities)
			{
				final Painter painter = view.getController().create(grafix);
				final DbRecord layer = node.getOwner().getDefaultLayer();
				for (ModelTreeNode child : node.getChildren())
				{
					SpatialGroup.paintGroup((SpatialGroup) child, settings, painter, layer);
				}
			}
			gfx.dispose();
		}

		/**
		 * Moves the overlay registration to the new view, then recomputes the match from the
		 * panel's current states against it.
		 */
		public void setView(final SpatialViewController newView)
		{
			if (view != null)
			{
				view.getPresenter().removeOverlay(this, true);
			}
			view = newView;
			if (newView != null)
			{
				newView.getPresenter().addOverlay(this, true);
			}
			if (entityTypePanel != null)
			{
				updateEntities(entityTypePanel.getSelectionStates());
			}
		}

		/**
		 * Keeps at most one node, the first match; it does not repaint, so a new set appears with
		 * the next paint.
		 */
		private void updateEntities(final Map<EntityContextVisitor.EntityTypeName, Boolean> states)
		{
			entities.clear();
			if (view != null)
			{
				final ContainerNode node = view.getSpatialView().findFirstMatch(new EntityTypeMatcher(states, false));
				if (node != null)
				{
					entities.add(node);
				}
			}
		}

		@Override
		public void selectionChanged(Map<EntityContextVisitor.EntityTypeName, Boolean> states)
		{
			updateEntities(states);
		}
	}

	/**
	 * Passed to the converter by each LoadTask when it runs, so it must be set before those tasks
	 * start.
	 */
	private ReadErrorData dataSource;

	/**
	 * The cast picks the array overload of setPickResults for the null argument.
	 */
	public void clearPickResults()
	{
		if (pickPanel != null)
		{
			pickPanel.setPickResults((ContainerNode[]) null);
		}
	}

	/**
	 * Creates a new display area.
	 *
	 * @param backgroundTasks      queue for background tasks
	 * @param controller           the controller
	 * @param projectSettings      the settings
	 * @param extraActions         optional extra actions
	 * @param secondaryActions     optional secondary actions
	 * @param withShowLayerAction  passed to the layer panel
	 * @param withShowCLayerAction passed to the layer panel
	 */
	public CombinedDisplay(TaskScheduler backgroundTasks, ErrorListener controller,
	                       ViewSettings projectSettings, Collection<Action> extraActions,
	                       Collection<Action> secondaryActions, boolean withShowLayerAction,
	                       boolean withShowCLayerAction)
	{
		// The "messages" card is added first, so CardLayout shows the loader progress until
		// showLoadErrors switches cards.
		this.backgroundTasks = backgroundTasks;
		this.controller = controller;
		this.viewSettings = projectSettings;
		cardLayout = new CardLayout();
		setLayout(cardLayout);

		messagePanel = new LoaderPanel();
		messagePanel.setBorder(BorderFactory.createEmptyBorder(32, 32, 32, 32));
		add(new JScrollPane(messagePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "messages");

		// The layer tab starts on a view with no model; the first successful load binds it to a
		// new view over the loaded model.
		GroupedLayerView layers = new GroupedLayerView(null, LayerGrouping.fallbackGrouping, true);

		rightTabs = new CollapsibleTabbedPane("DrawingDisplay.right", CollapsibleTabbedPane.Side.East, JTabbedPane.TOP);
		modelPanel.add(rightTabs, rightTabs.getConstraints().getValue());

		layerTab = new LayerListPanel(layers, false, withShowLayerAction, withShowCLayerAction);
		rightTabs.addLocalizedTab("tabLayer", layerTab);

		viewsTab = new ViewBrowserPanel(backgroundTasks, this, projectSettings, null);
		rightTabs.addLocalizedTab("tabViews", viewsTab);

		projectionTab = new ProjectionPanel();
		rightTabs.addLocalizedTab("tabProjection", projectionTab);

		// The tree debug tab exists only when the boolean property "debug.tree" is true.
		if (ImageUtils.getBooleanProperty("debug.tree", false))
		{
			treeTab = new DrawableTreePanel(new SpatialRenderDelegate(new EntityWriter<>(true, true, true)));
			rightTabs.addLocalizedTab("tabTree", treeTab);
		}
		else
		{
			treeTab = null;
		}

		bottomTabs = new CollapsibleTabbedPane("DrawingDisplay.bottom", CollapsibleTabbedPane.Side.South);
		modelPanel.add(bottomTabs, bottomTabs.getConstraints().getValue());

		// Each tab index is read from the tab count before its tab is added, so it equals the
		// index the new tab gets.
		if (projectSettings.isPickingEnabled())
		{
			JPanel tab = new JPanel(new BorderLayout());
			dxfTree = new AcisFileStructureTreePanel(true);
			dxfTabIndex = rightTabs.getTabCount();
			tab.add(dxfTree, BorderLayout.CENTER);
			rightTabs.addLocalizedTab("tabDxfTree", tab);
			dxfOverlay = new TreeSelectionOverlay();
			dxfTree.addSelectionListener(dxfOverlay);

			this.positionLabel = new JLabel("?/?");

			ActionToolBar tb = new ActionToolBar();
			tb.add(dxfTree.getBackAction());
			tb.add(dxfTree.getForwardAction());
			tb.addSeparator(new Dimension(16, 16));
			tb.add(zoomToSelectionAction);
			tb.add(positionLabel);
			tab.add(tb, BorderLayout.NORTH);

			// Selecting a pick result enables "show in tree" only when the result has draw
			// parameters with a non-null dim style.
			pickPanel = new ResultBrowserPanel(null);
			showInTreeAction = new LocalizedAction("showInTreeAction")
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					if (pickedObject != null)
					{
						rightTabs.setSelectedIndex(dxfTabIndex);
						dxfTree.setSelectedObject(pickedObject);
					}
				}
			};
			showInTreeAction.setEnabled(false);
			this.pickPanel.getToolbar().addItem(showInTreeAction);
			this.pickPanel.addSelectionListener(node ->
			{
				boolean isEnabled = false;

				if (node != null)
				{
					final DrawParams drawParams = node.getDocument();
					if (drawParams != null)
					{
						pickedObject = drawParams.getDimStyle();
						isEnabled = (pickedObject != null);
					}
				}

				showInTreeAction.setEnabled(isEnabled);
			});
			JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
			tabs.addTab(Messages.getString("tabPickResults"), null, pickPanel, Messages.getString("tabPickResultsTooltip"));
			tabs.addTab(Messages.getString("tabPickSettings"), null, settings.createSetting(Messages.getLocale()).getComponent(), Messages.getString("tabPickSettingsTooltip"));
			pickTabIndex = bottomTabs.getTabCount();
			bottomTabs.addLocalizedTab("tabPicking", tabs);

			entityTypePanel = new SelectionPanel();
			entityTypeTabIndex = rightTabs.getTabCount();
			rightTabs.addLocalizedTab("tabEntityType", entityTypePanel);
			entityTypeOverlay = new EntityTypeOverlay();
			entityTypePanel.addListener(entityTypeOverlay);
		}
		else
		{
			// With picking disabled every pick-related component is null and the tab indices hold
			// values no tab can have.
			dxfTree = null;
			dxfTabIndex = -1;
			dxfOverlay = null;
			positionLabel = null;
			showInTreeAction = null;
			pickPanel = null;
			pickTabIndex = Integer.MIN_VALUE;
			entityTypePanel = null;
			entityTypeOverlay = null;
			entityTypeTabIndex = Integer.MIN_VALUE;
		}
		// Second card, shown once loading is finished and a view exists.
		add(modelPanel, "models");

		// Copied so later changes to the caller's collections do not reach the view; a null
		// argument leaves the field null.
		if (extraActions != null)
		{
			this.extraActions = new ArrayList<Action>(extraActions);
		}
		if (secondaryActions != null)
		{
			this.secondaryActions = new ArrayList<Action>(secondaryActions);
		}
	}

	public void setDataSource(final ReadErrorData source)
	{
		dataSource = source;
	}

	/**
	 * Shows the message card and queues the load on the source's own scheduler, marked with this
	 * panel; when the task ends, the delegate receives it and builds or extends the view.
	 */
	public void loadModel(final String fileName, final DrawingOptions source,
	                      final ErrorListener listener, final Callback callback)
	{
		Callback delegate = object ->
		{
			try
			{
				LoadTask task = (LoadTask) object;
				task.prepare();

				errorMessage = null;
				SubtreeModel model = task.getModel();
				Drawing drawing = task.getDrawing();
				long viewFlags = 860921901547775L;
				// Disabled picking, line weights or invisibility handling each clear one bit of the
				// view flags handed to ProjectionManipulatorView.
				if (viewSettings.isPickingEnabled())
				{
					// The drawing is attached to the model only with picking enabled, which tree
					// matching and pick results need.
					model.setDrawing(drawing);
				}
				else
				{
					viewFlags &= ~0x80L;
				}
				if (!viewSettings.isUsingLineWeight())
				{
					viewFlags &= ~0x80000L;
				}
				if (!viewSettings.isHandlingInvisibility())
				{
					viewFlags &= ~0x100000L;
				}

				// At least one of the first two items must have valid bounds; otherwise the
				// DocumentException is caught below and logged like any load failure.
				final SpatialItem item1 = model.getFirst();
				final Bounds3D bbox1 = (item1 != null) ? item1.getDrawing() : Bounds3D.EMPTY;
				final SpatialItem item2 = model.getSecond();
				final Bounds3D bbox2 = (item2 != null) ? item2.getDrawing() : Bounds3D.EMPTY;
				if (!bbox1.isValid() && !bbox2.isValid())
				{
					throw new DocumentException("err!EmptyModel1", drawing.getFileName());
				}

				// Rebuilt from this load alone: one root for the drawing plus one child per
				// embedded drawing of the model.
				loadedModels = new CombinedViewModel(drawing, model);
				for (Map.Entry childEntry : model.childEntries())
				{
					CombinedViewModel child = new CombinedViewModel((Drawing) childEntry.getKey(), (SpatialContainer) childEntry.getValue());
					loadedModels.addChild(child);
				}
				String fileSuffix = "";

				// The first successful load creates the view and wires the tabs, overlays and
				// title; later loads only add their model.
				if (display == null)
				{
					modelView = new GroupedLayerView(model, LayerGrouping.fallbackGrouping, true);
					layerTab.bind(modelView);
					// The view reports to the loader entry of the first task.
					display = new ProjectionManipulatorView(modelView, viewSettings, task.getErrors(), viewFlags, 0L);
					display.setSelection(extraActions);
					display.setEnabledItems(secondaryActions);
					display.setModel(model);
					display.getController().setInvertWheel(viewSettings.isWheelInverted());
					addView(display);
					SpatialCanvas view = display.getController();
					view.setAutoScale(viewSettings.isCoordinateSystemDisplayed());
					// Drawings that ModelBuilder marks for filling open in filled mode, all
					// others as wireframe.
					view.setFillMode(ModelBuilder.shouldUseFill(task.getDrawing()) ? FillMode.Filled : FillMode.Wireframe);
					view.setLineType(drawing.getOrCreateHeader().getDefaultLineType());
					view.addElementVisitor(this);

					// The title is the file name after the last separator of the normalized path
					// and is announced through a property change.
					String titel = drawing.getFileName();
					titel = fileName(Lists.normalize(titel));
					titel += fileSuffix;
					final SymbolPalette presenter = view.getPalette();
					viewsTab.setPalette(presenter);
					presenter.addListener(this);

					final ViewPanel viewport = display.getViewPanel();
					if (viewport instanceof SpatialViewport)
					{
						projectionTab.setModel((SpatialViewport) viewport);
					}
					else
					{
						projectionTab.setModel(null);
					}

					if (treeTab != null)
					{
						treeTab.setEntries(viewport.getDrawables());
					}

					// The tree overlay moves to the new view before the tree gets the drawing,
					// palette and spatial model it reads from.
					if (dxfTree != null)
					{
						dxfOverlay.setView(display);
						dxfTree.setDrawings(drawing);
						dxfTree.setPalette(presenter);
						dxfTree.setSpatialModel(display.getController().getSpatialModel());
					}
					if (pickPanel != null)
					{
						pickPanel.setStatus(ColorPalette.forModel(display.getController().getSpatialModel()));
						display.addColorListener(pickPanel.getDetailPanel());
						if (view instanceof de.torrino.ac.view.swing.standard.spatial.SpatialViewController)
						{
							((de.torrino.ac.view.swing.standard.spatial.SpatialViewController) view).getPanTool().addNamedListener("ACTIVATION", activationListener);
						}
					}
					if (entityTypeOverlay != null)
					{
						entityTypeOverlay.setView(display);
						if (display != null)
						{
							entityTypePanel.setPresenter(view.getPalette());
						}
					}

					firePropertyChange("MultiFileModelDisplay:PROP.TITEL", null, titel);
				}
				else
				{
					// Later loads reuse the existing view; tabs, overlays and title stay as the
					// first load set them.
					display.addModel(model);
				}
				// The caller's callback runs only on success; failures go to the listener instead.
				if (callback != null)
				{
					callback.knockedOff(task);
				}
				// Each successful load adds another statistics tab and another metadata tab, both
				// built from the current loadedModels.
				showStatistics();
				showMetaData();
			}
			catch (Throwable throwable)
			{
				// The source name becomes the title fallback; the failure is logged into this
				// task's entry and passed on to the listener.
				errorMessage = ((LoadTask) object).sourceName;
				((LoadTask) object).getErrors().logException(throwable);
				if (listener != null)
				{
					listener.onError(throwable);
				}
			}

			((LoadTask) object).getErrors().finish();
			// Switches to the model card only after every loader entry has finished and a view
			// exists; if all loads fail, the message card stays.
			if (messagePanel.allFinished() && display != null)
			{
				showLoadErrors(loadedModels);
			}
		};

		showMessages();
		// The panel is the task's mark, and the returned sequence number lets cancelTask remove
		// this task.
		final long sequence = source.getScheduler().submit(source.getThreadPriority(), this, new LoadTask(fileName, source, delegate));
		cancelTask = new Runnable()
		{
			@Override
			public void run()
			{
				source.getScheduler().removeBySequence(sequence);
			}
		};
	}

	/**
	 * Notify that this panel has left the user interface.
	 */
	@Override
	public void removeNotify()
	{
		// Removes the last queued load, releases the drawing's own background tasks, then drops
		// every remaining task marked with this panel before Swing detaches it.
		if (cancelTask != null)
		{
			cancelTask.run();
			cancelTask = null;
		}
		if (loadedModels != null)
		{
			Drawing d = loadedModels.getDrawing();
			if (d != null)
			{
				d.releaseBackgroundTasks();
			}
		}
		int removed = backgroundTasks.removeByMark(this);
		if (removed > 0)
		{
			Debug.warn("Removed %0 background tasks for drawing display.", removed);
		}
		super.removeNotify();
	}

	/**
	 * Hooks a view into the panel: the tree overlay moves to it and, with picking enabled, region,
	 * pan and tab listeners plus a selection highlighter are attached before its component goes
	 * into the centre.
	 */
	public void addView(final SpatialViewController view)
	{
		if (dxfOverlay != null)
		{
			dxfOverlay.setView(view);
		}
		if (viewSettings.isPickingEnabled())
		{
			final SpatialCanvas canvas = view.getController();
			canvas.addViewListener(this);
			if (canvas instanceof de.torrino.ac.view.swing.standard.spatial.SpatialViewController)
			{
				((de.torrino.ac.view.swing.standard.spatial.SpatialViewController) canvas).getPanTool().addNamedListener("ACTIVATION", activationListener);
			}
			// The radius is read once here, so later changes to the setting do not reach this
			// view.
			canvas.setPickRadius(pickRadiusSetting.getValue());

			// Highlight the selected pick item in this view
			view.getPresenter().addOverlay(new SelectionHighlighter(view), false);
			// Each pick selection change turns off the canvas's wheel and repaints the view so the
			// highlighter shows the new item.
			pickPanel.addSelectionListener(node -> canvas.setWheelEnabled(false));
			pickPanel.addSelectionListener(node -> view.getPresenter().repaint());
			rightTabs.addChangeListener(e -> view.refreshView());
			bottomTabs.addChangeListener(e -> view.getPresenter().repaint());
		}
		modelPanel.add(view.getComponent(), "Center");
	}

	/**
	 * Cuts at the last backslash, slash or colon: "C:\a\b.dxf" gives "b.dxf", "C:x.dxf" gives
	 * "x.dxf", and a name without any separator is returned whole; a null path throws.
	 */
	public static String fileName(String pathName)
	{
		int lastPos = Math.max(pathName.lastIndexOf('\\'), pathName.lastIndexOf('/'));
		lastPos = Math.max(lastPos, pathName.lastIndexOf(':'));
		if (lastPos >= 0)
		{
			return pathName.substring(lastPos + 1);
		}
		return pathName;
	}

	public ProjectionManipulatorView getDisplay()
	{
		return display;
	}

	/**
	 * Combined into one chain, so every added visitor receives the positions passed to visit.
	 */
	public void addDisplayListener(final ElementVisitor visitor)
	{
		displayListener = VisitorChain.combine(displayListener, visitor);
	}

	public void removeDisplayListener(final ElementVisitor visitor)
	{
		displayListener = VisitorChain.remove(displayListener, visitor);
	}

	private void showMessages()
	{
		cardLayout.show(this, "messages");
	}

	/**
	 * Switches to the model card, drops the message card and moves the collected messages into a
	 * bottom tab, one section per child drawing after the root's.
	 */
	private void showLoadErrors(CombinedViewModel model)
	{
		cardLayout.show(this, "models");
		remove(messagePanel);
		MessageLogPane messageLog = new MessageLogPane(model.getName(), model.getReferences());
		for (CombinedViewModel child : model.getChildren())
		{
			messageLog.appendSection(child.getName(), child.getReferences());
		}
		bottomTabs.addLocalizedTab("tabMessages", new JScrollPane(messageLog));
		bottomTabs.setSelectedIndex(-1);
	}

	/**
	 * Glue on both sides centres the statistics horizontally and glue below keeps them at the top.
	 */
	private void showStatistics()
	{
		Box h = Box.createHorizontalBox();
		Box v = Box.createVerticalBox();
		JScrollPane pane = new JScrollPane(new ModelInfoPanel(loadedModels));
		pane.getVerticalScrollBar().setUnitIncrement(16);
		v.add(pane);
		v.add(Box.createVerticalGlue());
		h.add(Box.createHorizontalGlue());
		h.add(v);
		h.add(Box.createHorizontalGlue());
		bottomTabs.addLocalizedTab("tabStatistics", h);
	}

	/**
	 * The vertical scroll bar is always shown; the stack holds the root's settings followed by its
	 * descendants'.
	 */
	private void showMetaData()
	{
		MetaDataStack metaData = new MetaDataStack();
		addMetaDataNodes(metaData, loadedModels);
		JScrollPane pane = new JScrollPane(metaData);
		bottomTabs.addLocalizedTab("tabMetaData", pane);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		pane.getVerticalScrollBar().setUnitIncrement(16);
	}

	/**
	 * Adds the document properties of the model and, recursively, of all its children in depth-first order.
	 */
	private static void addMetaDataNodes(MetaDataStack stack, CombinedViewModel model)
	{
		stack.addMetaDataPanel(model.getSettings());
		for (CombinedViewModel child : model.getChildren())
		{
			addMetaDataNodes(stack, child);
		}
	}

	/**
	 * Null restores the default loader; only loads that start after this call use the new one.
	 */
	public void setActiveProfile(final DocumentLoader loader)
	{
		final DocumentLoader active = (loader != null) ? loader : defaultProfile;
		activeProfile = active;
	}

	/**
	 * Prefers the loaded model's name, then the failed source's name, and "???" before any load
	 * has finished.
	 */
	public String getTitle()
	{
		if (loadedModels != null)
		{
			return loadedModels.getName();
		}
		else if (errorMessage != null)
		{
			return errorMessage;
		}
		else
		{
			return "???";
		}
	}

	@Override
	public void visit(final PlanePoint position)
	{
		// Reads the field once, so a listener removed between the check and the call cannot cause
		// a null dereference.
		final ElementVisitor displayListener = this.displayListener;
		if (displayListener != null)
		{
			displayListener.visit(position);
		}
	}

	/**
	 * Returns the selected pick result only while the picking tab is showing, so highlighting
	 * follows the visible tab.
	 */
	private ModelTreeNode getSelectedPickItem()
	{
		if ((pickPanel != null) && (bottomTabs.getSelectedIndex() == pickTabIndex))
		{
			return pickPanel.getSelectedItem();
		}
		else
		{
			return null;
		}
	}

	@Override
	public void regionChanged(final Rectangle2D region, final ContainerNode[] entities)
	{
		// This listener is registered only in addView under isPickingEnabled(), the same condition
		// under which the constructor creates pickPanel.
		pickPanel.setPickResults(entities);
		// Index 0 is the picking tab, the first tab added to bottomTabs, so the new results become
		// visible.
		bottomTabs.setSelectedIndex(0);
	}

	/**
	 * Loads the same parts that savePreferences saves; tree and pick panel preferences apply only
	 * with picking enabled.
	 */
	public void loadPreferences(final Preferences preferences)
	{
		if (dxfTree != null)
		{
			dxfTree.loadPreferences(preferences);
		}
		rightTabs.load(preferences);
		bottomTabs.load(preferences);
		if (pickPanel != null)
		{
			pickPanel.loadPreferences(preferences);
		}
		settings.load(preferences);
	}

	public void savePreferences(final Preferences preferences)
	{
		if (dxfTree != null)
		{
			dxfTree.savePreferences(preferences);
		}
		rightTabs.save(preferences);
		bottomTabs.save(preferences);
		if (pickPanel != null)
		{
			pickPanel.savePreferences(preferences);
		}
		settings.save(preferences);
	}

	/**
	 * A newly selected symbol makes the earlier pick results stale, so they are cleared.
	 */
	@Override
	public void symbolSelected(final SymbolPalette.Symbol symbol)
	{
		clearPickResults();
	}

	/**
	 * Any palette change likewise clears the pick results.
	 */
	@Override
	public void changed()
	{
		clearPickResults();
	}
}
