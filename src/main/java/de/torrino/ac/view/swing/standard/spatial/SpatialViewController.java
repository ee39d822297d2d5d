package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.cad.Document;
import de.torrino.ac.view.standard.FillMode;
import de.torrino.ac.view.standard.spatial.SpatialView;
import de.torrino.ac.view.standard.spatial.SpatialViewComboModel;
import de.torrino.ac.view.standard.spatial.SpatialViewport;
import de.torrino.ac.view.standard.spatial.SpatialManipulator;
import de.torrino.ac.view.swing.ToolBarItems;
import de.torrino.ac.view.swing.standard.ActiveViewEntry;
import de.torrino.ac.view.swing.standard.AbstractTool;
import de.torrino.ac.view.swing.standard.ToolbarItem;
import de.torrino.ac.view.swing.standard.ViewSettings;
import de.torrino.ac.view.swing.standard.ViewCommand;
import de.torrino.ac.view.swing.standard.ViewAction;
import de.torrino.ac.view.swing.standard.InfoAction;
import de.torrino.ac.view.swing.standard.StateAction;
import de.torrino.ac.view.swing.standard.ToggleState;
import de.torrino.ac.view.swing.standard.ZoomDragTool;
import de.torrino.ac.view.swing.standard.ViewPanel;
import de.torrino.gimmicks.swing.StateGroup;
import de.torrino.i18n.Messages;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;

import unnamed.MutableVector3D;
import unnamed.Quaternion;
import unnamed.Lists;

/**
 * Controller for spatial views.
 * It reads the user input and forwards it to the active tool.
 */
public class SpatialViewController extends SpatialManipulator
	implements ToolBarItems
{
	private static final Action[] EMPTY_ACTIONS = {};

	private final static StateAction[] EMPTY_ITEMS = {};

	static
	{
		Messages.load("de.torrino.ac.view.swing.standard.SwingStandardResourceBundle");
	}

	/**
	 * The group of the perspective and projection states.
	 */
	protected final StateGroup stateGroup = new StateGroup();
	/**
	 * The group of the wireframe and filled states.
	 */
	protected final StateGroup viewChangeGroup = new StateGroup();
	/**
	 * The group of the mouse tools.
	 */
	protected final StateGroup toolGroup = new StateGroup();
	private ToggleState perspectiveAction;
	private ToggleState projectionAction;
	private final ProjectionStateAction perspectiveState =
		new ProjectionStateAction(true, this, 65536L, "perspectiveState");
	private final ProjectionStateAction projectionState = new ProjectionStateAction(false, this, 131072L, "projectionState");
	private final InfoAction fitAction;
	private final ToolbarItem rotateState = new AbstractTool(this, 64L, "rotateState")
	{
		{
			// Listen to flatness changes
			((SpatialViewController) host).getChangeSupport().addPropertyChangeListener("BMC3D_FLATNESS", evt -> setEnabled(!(Boolean) evt.getNewValue()));

			setEnabled(!((SpatialViewController) host).isFlat());
		}

		@Override
		public void onMousePressed(MouseEvent e)
		{
			lastX = e.getX();
			lastY = e.getY();
			// Start point and rotation are kept from the press, so each drag computes the rotation
			// from the start instead of adding up small steps.
			dragStartPoint = screenToSphere(lastX, lastY);
			dragStartRotation = rotation;
		}

		@Override
		public void onMouseDragged(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
			final MutableVector3D endPoint = screenToSphere(x, y);

			// New rotation = arc from start point to current point, applied after the rotation at
			// press time.
			rotation = new Quaternion(dragStartPoint, endPoint).multiply(dragStartRotation);

			lastX = x;
			lastY = y;
			// Rendering is enabled during the drag and disabled on release.
			renderer.setReduced(true);
			updateView(true);
		}

		@Override
		public void onMouseReleased(MouseEvent e)
		{
			// Applies the final position before rendering is disabled.
			onMouseDragged(e);
			renderer.setReduced(false);
		}

		@Override
		public boolean isStateful()
		{
			if (super.isStateful())
			{
				if (selected)
				{
					beginRotate(false);
					repaintView();
				}
				return true;
			}
			return false;
		}

		@Override
		public void deactivate()
		{
			super.deactivate();
			setPivotIndicatorVisible(false);
		}

		/**
		 * Whether to show popup markers.
		 *
		 * @return false
		 */
		@Override
		public boolean showsPopupMarker()
		{
			return false;
		}
	};
	private final ToolbarItem panTool;
	private final ZoomDragTool orbitMode;
	private final ZoomDragTool panMode;
	private final ToolbarItem zoomTool;
	private final ToolbarItem distanceState = new AbstractTool(this, 8L, "distanceState")
	{
		{
			// Listen to flatness changes
			((SpatialViewController) host).getChangeSupport().addPropertyChangeListener("BMC3D_FLATNESS", evt -> setEnabled(!(Boolean) evt.getNewValue()));

			setEnabled(!((SpatialViewController) host).isFlat());
		}

		@Override
		public void onMousePressed(MouseEvent e)
		{
			lastX = e.getX();
			lastY = e.getY();
		}

		@Override
		public void onMouseDragged(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
			int dx = x - lastX;
			int dy = y - lastY;
			// Example: dx = 30, dy = 20 and boundingRadius = 10 add 50 * 10 / 500 = 1.0 to the
			// content width.
			setDistanceToPivot(getDistanceToPivot() + (dx + dy) * boundingRadius / 500.0);

			lastX = x;
			lastY = y;
			renderer.setReduced(true);
			updateView(true);
		}

		@Override
		public void onMouseReleased(MouseEvent e)
		{
			onMouseDragged(e);
			renderer.setReduced(false);
		}

		@Override
		public boolean isStateful()
		{
			if (super.isStateful())
			{
				if (selected)
				{
					beginScale(false);
				}
				return true;
			}
			return false;
		}

		/**
		 * Whether to show popup markers.
		 *
		 * @return false
		 */
		@Override
		public boolean showsPopupMarker()
		{
			return false;
		}
	};
	private final ToolbarItem selectTool;
	private final ViewAction resetAction;
	private final ViewAction zoomAction;
	private final ViewAction centerAction;
	private final Action[] actions;
	private final StateAction zoomItem;
	private final StateAction fitItem;
	private final StateAction resetItem;
	private final ViewPanel overview;
	private final StateAction[] toolbarItems;
	private final Collection<Object> menuEntries;
	private final Collection<Object> popupEntries;
	/**
	 * The tool used for the middle mouse button.
	 */
	private ToolbarItem currentTool;

	/**
	 * Creates a new controller.
	 * Only tools and actions whose flags are set in <code>toolMask</code> are created.
	 *
	 * @param canvas      the spatial view model to control
	 * @param view        the spatial view
	 * @param document    the document
	 * @param simpleMenu  the tool items, may be null
	 * @param fullMenu    the trailing items, may be null
	 * @param toolMask    the flags of the tools and actions to create
	 * @param defaultMask the flags of the tools and states active by default, 0 for the standard ones
	 * @param spaceMask   the mask handed to the navigator
	 * @param settings    the factory creating tools and actions
	 */
	@SuppressWarnings("rawtypes")
	public SpatialViewController(de.torrino.ac.view.standard.spatial.SpatialViewController canvas,
								 SpatialView view, Document document,
								 Collection<?> simpleMenu, Collection<?> fullMenu, long toolMask, long defaultMask,
								 int spaceMask, final ViewSettings settings)
	{
		// The flag for the superclass is computed from the caller's defaultMask before the zero
		// default below is substituted, so a zero mask passes true (the projection bit 0x20000 is
		// clear).
		super(canvas, view, document, (defaultMask & 0x20000L) == 0L);
		if (defaultMask == 0L)  // none set
		{
			// 65600 = 65536 + 64, the masks of perspectiveState and rotateState.
			defaultMask = 65600L;
		}

		// Copied so that later changes to the caller's collections do not show up here; null stays
		// null and the getters then return null.
		this.menuEntries = simpleMenu != null ? new ArrayList<>(simpleMenu) : null;
		this.popupEntries = fullMenu != null ? new ArrayList<>(fullMenu) : null;
		// Use this temp list
		Collection allTools = new LinkedList();
		// The fields are assigned inside the initializer. The order of this array decides which
		// tool counts as first and which default wins when several are enabled.
		ToolbarItem[] allToolsA = {orbitMode = settings.createZoomInState(this), panMode =
			settings.createZoomOutState(this),
			zoomTool = settings.createScaleState(this), distanceState,
			selectTool = settings.createPanState(this), panTool = settings.createPickState(this), fitAction =
			settings.createInfoAction(this), rotateState};
		allTools.addAll(Lists.asList(allToolsA));
		allTools.addAll(settings.createExtraTools(this));
		// The middle button always uses selectTool, even when toolMask leaves it out of toolGroup.
		currentTool = selectTool;
		//
		// Check flags and apply the specified tools
		//
		ToolbarItem first = null;
		ToolbarItem def = null;
		// iterate over the global list and compare flags
		for (Iterator tools = allTools.iterator(); tools.hasNext(); )
		{
			// The default is the first tool in list order whose mask is in both toolMask and
			// defaultMask. Without one, the first enabled tool is used; with no enabled tool,
			// nothing is activated and the left button does nothing.
			ToolbarItem t = (ToolbarItem) tools.next();
			if ((toolMask & t.getMask()) != 0)
			{
				toolGroup.addState(t);
				if (first == null)
				{
					first = t;
				}
				if (def == null && (defaultMask & t.getMask()) != 0)
				{
					def = t;
				}
			}
		}
		if (def == null)
		{
			def = first;
		}
		if (def != null)
		{
			// Calling isStateful is what activates a state here; the tools react to being selected
			// inside it.
			def.isStateful();   // activate default
		}

		//
		// Same procedure, but now with the actions
		//
		ViewCommand[] al = {resetAction = settings.createRotateCcwAction(this),
			zoomAction = settings.createRotateCwAction(this),
			centerAction = settings.createFitToSizeAction(this)};
		// Raw list in which null entries mark separators and survive into the actions array.
		Collection list = new LinkedList();
		for (int i = 0; i < al.length; i++)
		{
			if ((al[i].getMask() & toolMask) != 0)
			{
				list.add(al[i]);
			}
		}
		//
		// view/line
		//
		if ((toolMask & 0xc0000L) != 0)
		{
			list.add(null);  // separator
			if ((toolMask & 0x40000L) != 0)
			{
				ActiveViewEntry a = settings.createWireframeState(this);
				viewChangeGroup.addState(a);
				list.add(a);
			}
			if ((toolMask & 0x80000L) != 0)
			{
				ActiveViewEntry a = settings.createFilledState(this);
				viewChangeGroup.addState(a);
				list.add(a);
			}
		}
		//
		// further display modes
		//
		if ((toolMask & 0x180000L) != 0)
		{
			list.add(null);  // separator
			// perspectiveAction and projectionAction stay null unless their bits are set; the
			// setters check for that.
			if ((toolMask & 0x80000L) != 0)
			{
				perspectiveAction = settings.createLineWeightState(this);
				list.add(perspectiveAction);
			}
			if ((toolMask & 0x100000L) != 0)
			{
				projectionAction = settings.createShowInvisibleState(this);
				list.add(projectionAction);
			}
		}
		//
		// perspective/orthogonal view
		//
		if ((toolMask & (perspectiveState.getMask() | projectionState.getMask())) != 0)
		{
			list.add(null);  // separator
			if ((toolMask & perspectiveState.getMask()) != 0)
			{
				stateGroup.addState(perspectiveState);
				list.add(perspectiveState);
			}
			if ((toolMask & projectionState.getMask()) != 0)
			{
				stateGroup.addState(projectionState);
				list.add(projectionState);
			}
		}
		// Every element must be an Action or null, or toArray throws ArrayStoreException.
		this.actions = (Action[]) list.toArray(EMPTY_ACTIONS);
		this.navigator = new SpatialViewComboModel(this, spaceMask);
		//
		// navigation
		//
		StateAction[] stateStatesA = {zoomItem = settings.createResetAction(this),
			fitItem = settings.createBackwardAction(this),
			resetItem = settings.createForwardAction(this)};
		list = new LinkedList();
		for (int i = 0; i < stateStatesA.length; i++)
		{
			if ((stateStatesA[i].getMask() & toolMask) != 0)
			{
				list.add(stateStatesA[i]);
			}
		}
		this.toolbarItems = (StateAction[]) list.toArray(EMPTY_ITEMS);
		// Perspective is always activated. Projection is activated afterwards only when its bit is
		// in defaultMask, so it is the last one selected. With the substituted default 65600 it is
		// not.
		perspectiveState.isStateful();
		if ((defaultMask & projectionState.getMask()) != 0)
		{
			projectionState.isStateful();
		}
		// Bit 0x2000000000000L controls the overview; when it is clear the overview is null and
		// getViewTypeItems leaves it out.
		this.overview = (toolMask & 0x2000000000000L) != 0 ? new OverviewPanel(this, canvas) : null;
	}

	@Override
	public Collection<Object> getMouseActionItems()
	{
		// Returns a copy, so callers cannot change the group's own list.
		List list = toolGroup.getStates();
		return new ArrayList<>(list);
	}

	@Override
	public Collection<Object> getViewTypeItems()
	{
		// The two extra slots are for the separator and the overview.
		Collection c = new ArrayList(actions.length + 2);
		c.addAll(Lists.asList(actions));
		if (overview != null)
		{
			c.add(null);    // separator
			c.add(overview);
		}
		return c;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// the left button uses the active tool
		if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0)
		{
			ToolbarItem t = (ToolbarItem) toolGroup.getActiveState();
			if (t != null)
			{
				t.onMousePressed(e);
			}
		}
		// the middle button always uses the current tool
		else if ((e.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) != 0)
		{
			currentTool.onMousePressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// On release the released button is no longer in the extended modifiers, so getButton is
		// used here instead of the down masks.
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			ToolbarItem t = (ToolbarItem) toolGroup.getActiveState();
			if (t != null)
			{
				t.onMouseReleased(e);
			}
			// The state is saved after every left release, even when no tool is active.
			saveState();
		}
		// the middle button always uses the current tool
		else if (e.getButton() == MouseEvent.BUTTON2)
		{
			currentTool.onMouseReleased(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Clicks of any button go to the active tool.
		ToolbarItem t = (ToolbarItem) toolGroup.getActiveState();
		if (t != null)
		{
			t.onMouseClicked(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		// the left button uses the active tool
		if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0)
		{
			ToolbarItem m = (ToolbarItem) toolGroup.getActiveState();
			if (m != null)
			{
				m.onMouseDragged(e);
			}
		}
		// the middle button always uses the current tool
		else if ((e.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) != 0)
		{
			currentTool.onMouseDragged(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		super.mouseMoved(e);
		ToolbarItem m = (ToolbarItem) toolGroup.getActiveState();
		if (m != null)
		{
			m.onMouseMoved(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		super.mouseEntered(e);
		ToolbarItem m = (ToolbarItem) toolGroup.getActiveState();
		if (m != null)
		{
			m.onMouseEntered(e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		super.mouseExited(e);
		ToolbarItem m = (ToolbarItem) toolGroup.getActiveState();
		if (m != null)
		{
			m.onMouseExited(e);
		}
	}

	/**
	 * Repaints the view.
	 */
	private void repaintView()
	{
		renderer.repaint();
	}

	@Override
	public Collection<Object> getHistoryItems()
	{
		return Lists.asList((Object[]) toolbarItems);
	}

	@Override
	public Collection<Object> getToolItems()
	{
		return menuEntries != null ? Collections.unmodifiableCollection(menuEntries) : null;
	}

	@Override
	public Collection<Object> getTrailingItems()
	{
		return popupEntries != null ? Collections.unmodifiableCollection(popupEntries) : null;
	}

	/**
	 * Returns the {@link #orbitMode} tool.
	 *
	 * @return the {@link #orbitMode} tool.
	 */
	public ZoomDragTool computeVisibleBounds()
	{
		return orbitMode;
	}

	/**
	 * Returns the {@link #panMode} tool.
	 *
	 * @return the {@link #panMode} tool.
	 */
	public ZoomDragTool pickBounds()
	{
		return panMode;
	}

	/**
	 * Returns {@link #rotateState} tool
	 */
	public ToolbarItem getRotateState()
	{
		return rotateState;
	}

	/**
	 * Returns {@link #distanceState} tool
	 */
	public ToolbarItem getDistanceState()
	{
		return distanceState;
	}

	/**
	 * Returns the {@link #selectTool}.
	 *
	 * @return the {@link #selectTool}.
	 */
	public ToolbarItem getSelectTool()
	{
		return selectTool;
	}

	public ToolbarItem getPanTool()
	{
		return panTool;
	}

	/**
	 * Returns the scale tool.
	 */
	public ToolbarItem getZoomTool()
	{
		return zoomTool;
	}

	/**
	 * Returns the tool that fits the content into the view.
	 */
	public InfoAction getFitAction()
	{
		return fitAction;
	}

	/**
	 * Returns the {@link #fitItem}.
	 *
	 * @return the {@link #fitItem}
	 */
	public StateAction getFitItem()
	{
		return fitItem;
	}

	/**
	 * Returns the {@link #zoomItem}.
	 *
	 * @return the {@link #zoomItem}
	 */
	public StateAction getZoomItem()
	{
		return zoomItem;
	}

	/**
	 * Returns the overview panel.
	 *
	 * @return the overview panel, or null if none was created.
	 */
	public ViewPanel getOverview()
	{
		return overview;
	}

	@Override
	public Iterable<Object> getChildren()
	{
		// Both projection states are returned whether or not toolMask added them.
		return Lists.asList(new Object[]{perspectiveState, projectionState});
	}

	@Override
	public void setFillMode(final FillMode fillMode)
	{
		// Setting the current mode again does nothing. On a change, the wireframe and filled
		// states are refreshed to show the new mode.
		if (fillMode != getFillMode())
		{
			super.setFillMode(fillMode);
			Iterator i = viewChangeGroup.getStates().iterator();
			while (i.hasNext())
			{
				((de.torrino.gimmicks.swing.ToolbarItem) i.next()).refresh();
			}
		}
	}

	@Override
	public void setLineWeightEnabled(final boolean perspective)
	{
		if (perspective != isLineWeightEnabled())
		{
			super.setLineWeightEnabled(perspective);
			if (perspectiveAction != null)
			{
				perspectiveAction.refresh();
			}
		}
	}

	@Override
	public void setShowInvisible(final boolean projection)
	{
		if (projection != isShowInvisible())
		{
			super.setShowInvisible(projection);
			if (projectionAction != null)
			{
				projectionAction.refresh();
			}
		}
	}

	// -- Inner classes ---------------------------------------------------------------------------

	/**
	 * The state action for the projections.
	 */
	protected static class ProjectionStateAction extends ToggleState
		implements PropertyChangeListener
	{
		private final boolean perspective;
		private final SpatialViewport view;

		public ProjectionStateAction(boolean perspective, final SpatialViewController view, long mask, String resID)
		{
			super(view, mask, resID);
			this.perspective = perspective;
			this.view = view;
			// Listens to the model so the buttons follow perspective changes made elsewhere.
			this.view.getChangeSupport().addPropertyChangeListener("ProjectionManipulator.Perspective", this);
			view.getChangeSupport().addPropertyChangeListener("BMC3D_FLATNESS", this);
			setEnabled(!view.isFlat());
		}

		@Override
		public boolean isStateful()
		{
			if (super.isStateful())
			{
				if (selected)
				{
					// Only the state that became selected pushes its flag to the view.
					this.view.setAnimated(this.perspective);
				}
				return true;
			}
			return false;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if ("ProjectionManipulator.Perspective".equals(evt.getPropertyName()))
			{
				boolean b = ((Boolean) evt.getNewValue()).booleanValue();
				// Only the state whose flag equals the new value selects itself.
				if (b == perspective)
				{
					isStateful();
				}
			}
			else if ("BMC3D_FLATNESS".equals(evt.getPropertyName()))
			{
				setEnabled(!(Boolean) evt.getNewValue());
			}
		}


		/**
		 * Whether to show popup markers.
		 *
		 * @return false
		 */
		@Override
		public boolean showsPopupMarker()
		{
			return false;
		}
	}
}
