/*
 * Supplies the default tools and actions for a view panel: pan, scale, pick, zoom, undo and redo,
 * rotation, fit to size, fill modes and display toggles. Each factory call builds a new object
 * bound to the given panel. Most are anonymous subclasses that override only the mouse or
 * activation hooks they need. Two system-style properties, read once when the class loads, choose
 * custom cursors for the scale tool and set the drag distance at which picking switches to
 * rectangle selection.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.standard.FillMode;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JComponent;

import unnamed.MutablePoint;

/**
 * Default implementation of the {@link de.torrino.ac.view.swing.standard.ViewSettings} interface.
 */
public class DefaultViewSettings implements ViewSettings {

    private static final boolean useCustomCursors;
    private static final int dragMinimum;

    static final JComponent[] NO_COMPONENTS = {};
    private static final ToolbarItem[] NO_ITEMS = {};

    static {
        // Off by default, so the scale tool uses the plain crosshair cursor.
        useCustomCursors = ImageUtils.getBooleanProperty("use.custom.cursors", false);
        // Defaults to Integer.MAX_VALUE. Unless the property is set, no realistic drag reaches the
        // threshold, and the pick tool falls back to point picks.
        dragMinimum = ImageUtils.getIntProperty("view.pick.dragmin", Integer.MAX_VALUE);
    }


    @Override
    public AbstractTool createPickState(ViewPanel panel)
    {
        return new PickTool(panel);
    }


    @Override
    public AbstractTool createPanState(final ViewPanel panel)
    {
        // Panning moves the view by the mouse movement since the last event. lastX and lastY hold
        // the previous position.
        return new AbstractTool(panel, 16L, "panState") {

            private Cursor savedCursor = null;

            @Override
            public void onMousePressed(MouseEvent e)
            {
                // The panel's cursor is saved so the release handler can restore it after showing
                // the move cursor.
                savedCursor = viewPanel.getCursor();
                viewPanel.setCursor(ViewPanel.MOVE_CURSOR);
                lastX = e.getX();
                lastY = e.getY();
            }

            @Override
            public void onMouseDragged(MouseEvent e)
            {
                int x = e.getX();
                int y = e.getY();
                // A real drag event scrolls with animation. The release handler reuses this method
                // with a release event, so the final step is applied at once and animation is
                // switched off.
                boolean immediate = e.getID() != MouseEvent.MOUSE_DRAGGED;
                viewPanel.setAnimating(!immediate);
                viewPanel.setScrollPosition(x - lastX, y - lastY, immediate);
                lastX = x;
                lastY = y;
            }

            @Override
            public void onMouseReleased(MouseEvent e)
            {
                // Applies the last movement before the cursor is restored.
                onMouseDragged(e);

                if (savedCursor != null) {
                    viewPanel.setCursor(savedCursor);
                    savedCursor = null;
                }
            }

            @Override
            public boolean onActivate()
            {
                if (super.onActivate()) {
                    // The hint message appears only when feedback is enabled and the base
                    // activation succeeded.
                    if (feedbackEnabled) {
                        viewPanel.showMessage("msgMoveInfo");
                    }
                    return true;
                }
                return false;
            }


            @Override
            public boolean allowsPan()
            {
                return false;
            }
        };
    }


    @Override
    public ZoomDragTool createZoomInState(ViewPanel panel)
    {
        return new ZoomDragTool(panel, "zoomInState", true);
    }


    @Override
    public ZoomDragTool createZoomOutState(ViewPanel panel)
    {
        return new ZoomDragTool(panel, "zoomOutState", false);
    }


    @Override
    public AbstractTool createScaleState(ViewPanel panel)
    {
        // Vertical and horizontal drag zoom around the view centre instead of around the mouse
        // position.
        return new AbstractTool(panel, 4L, "scaleState") {
            @Override
            public void onMousePressed(MouseEvent e)
            {
                lastX = e.getX();
                lastY = e.getY();
            }

            // Used only when feedback is on. It needs the ACTIVE_ICON and LABEL_TEXT values to
            // build a custom cursor.
            private Cursor createCursor() {
                return useCustomCursors
                       ? ImageUtils.createCursor((Icon) getValue("ACTIVE_ICON"), Color.black,
                                             (String) getValue("LABEL_TEXT"), ViewPanel.CROSSHAIR_CURSOR)
                       : ViewPanel.CROSSHAIR_CURSOR;
            }

            private void applyZoom(MouseEvent e, boolean drawGrid)
            {
                int x = e.getX();
                int y = e.getY();
                int dx = x - lastX;
                int dy = y - lastY;
                Dimension d = viewPanel.getViewSize();
                // The factor is 1.01 raised to -(dx + dy). For example, moving 10 right and 10
                // down gives 1.01^-20, about 0.82, which zooms out; moving up or left zooms in.
                // Zero movement gives factor 1.
                viewPanel.zoomAtPoint(Math.pow(1.01, -dx - dy), new Point(d.width / 2, d.height / 2), drawGrid);
                lastX = x;
                lastY = y;
                // Dragging passes drawGrid false and keeps animation on. The release passes true,
                // which ends animation and lets the final zoom draw the grid.
                viewPanel.setAnimating(!drawGrid);
                // The pivot marker stays visible after each step. Nothing in this tool hides it
                // again.
                viewPanel.setPivotIndicatorVisible(true);
            }

            @Override
            public void onMouseDragged(MouseEvent e)
            {
                applyZoom(e, false);
            }

            @Override
            public void onMouseReleased(MouseEvent e)
            {
                applyZoom(e, true);
            }


            @Override
            public boolean onActivate()
            {
                if (super.onActivate()) {
                    if (feedbackEnabled) {
                        viewPanel.setCursor(createCursor());
                    }
                    return true;
                }
                return false;
            }


            @Override
            public boolean allowsPan()
            {
                return false;
            }
        };
    }


    @Override
    public InfoAction createInfoAction(ViewPanel panel)
    {
        return new InfoAction(panel);
    }


    @Override
    public StateAction createResetAction(ViewPanel panel)
    {
        // Builds a ResetAction that keeps this settings object along with the panel.
        return new ResetAction(this, panel, 4294967296L, "resetAction");
    }


    @Override
    public StateAction createBackwardAction(ViewPanel panel)
    {
        return new StateAction(panel, 1099511627776L, "backwardAction") {
            {
            // Starts disabled and is enabled only once the panel reports that an undo step exists.
            setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                viewPanel.undo();
            }


            @Override
            public void backwardStateChanged(boolean active)
            {
                setEnabled(active);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException
            {
                return super.clone();
            }
        };
    }


    @Override
    public StateAction createForwardAction(ViewPanel panel)
    {
        return new StateAction(panel, 2199023255552L, "forwardAction") {
            {
                // Starts disabled until forwardStateChanged reports that a redo step exists.
                setEnabled(false);
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                viewPanel.redo();
            }


            @Override
            public void forwardStateChanged(boolean active)
            {
                setEnabled(active);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException
            {
                return super.clone();
            }
        };
    }


    @Override
    public ViewAction createRotateCcwAction(ViewPanel panel)
    {
        return new ViewAction(panel, 4398046511104L, "rotateCcwAction") {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Rotates a quarter turn counter-clockwise about the view centre. The cast expects
                // the panel to be a SpatialCanvas.
                Dimension d = viewPanel.getViewSize();
                ((SpatialCanvas) viewPanel).rotateAround(Math.PI / 2, new MutablePoint(0.5 * d.width, 0.5 * d.height), true);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException
            {
                return super.clone();
            }
        };
    }


    @Override
    public ViewAction createRotateCwAction(ViewPanel panel)
    {
        return new ViewAction(panel, 8796093022208L, "rotateCwAction") {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The negative angle turns a quarter turn the other way about the same centre.
                Dimension d = viewPanel.getViewSize();
                ((SpatialCanvas) viewPanel).rotateAround(-Math.PI / 2, new MutablePoint(0.5 * d.width, 0.5 * d.height), true);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException
            {
                return super.clone();
            }
        };

    }


    @Override
    public ViewAction createFitToSizeAction(ViewPanel panel)
    {
        return new ViewAction(panel, 281474976710656L, "fitToSizeAction") {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                ((SpatialCanvas) viewPanel).fitViewToModel();
            }

            @Override
            protected Object clone() throws CloneNotSupportedException
            {
                return super.clone();
            }
        };
    }


    @Override
    public ActiveViewEntry createWireframeState(ViewPanel panel)
    {
        return new ActiveViewEntry(FillMode.Wireframe, panel, 262144L, "displayModeWireframeState");
    }


    @Override
    public ActiveViewEntry createFilledState(ViewPanel panel)
    {
        return new ActiveViewEntry(FillMode.Filled, panel, 524288L, "displayModeFilledState");
    }


    @Override
    public ToggleState createLineWeightState(ViewPanel panel)
    {
        return new ToggleState(panel, 524288L, "lineWeightOn") {

            @Override
            public boolean allowsPan()
            {
                return false;
            }


            @Override
            public boolean onActivate()
            {
                if (super.onActivate()) {
                    viewPanel.setLineWeightEnabled(true);
                    return true;
                }
                return false;
            }


            @Override
            public void onDeactivate()
            {
                super.onDeactivate();
                viewPanel.setLineWeightEnabled(false);
            }


            @Override
            public void updateState()
            {
                // Syncs the toggle with the panel's line weight setting by calling the activation
                // hooks directly.
                if (viewPanel.isLineWeightEnabled()) {
                    // When super.onActivate refuses, the panel flag is not re-applied and the
                    // toggle stays as it was.
                    onActivate();
                } else {
                    onDeactivate();
                }
            }


            @Override
            public boolean isToggle()
            {
                return true;
            }
        };
    }


    @Override
    public ToggleState createShowInvisibleState(ViewPanel panel)
    {
        // Held in a local so the model listener below can enable or disable it.
        final ToggleState state = new ToggleState(panel, 1048576L, "showInvisible") {

            @Override
            public boolean allowsPan()
            {
                return false;
            }


            @Override
            public boolean onActivate()
            {
                if (super.onActivate()) {
                    viewPanel.setShowInvisible(true);
                    return true;
                }
                return false;
            }


            @Override
            public void onDeactivate()
            {
                super.onDeactivate();
                viewPanel.setShowInvisible(false);
            }


            @Override
            public void updateState()
            {
                if (viewPanel.isShowInvisible()) {
                    onActivate();
                } else {
                    onDeactivate();
                }
            }


            @Override
            public boolean isToggle()
            {
                return true;
            }
        };

        // The toggle is usable only while a model is shown and that model reports itself visible.
        // Removing the model disables it.
        panel.getViewFrame().addModelViewListener((presenter, model) -> {
            if (model == null) {
                state.setEnabled(false);
            } else {
                state.setEnabled(model.isVisible());
            }
        });

        return state;
    }


    @Override
    public Collection<ToolbarItem> createExtraTools(ViewPanel panel)
    {
        // No extra toolbar items by default.
        return Collections.emptyList();
    }

    /**
     * Dragging past the minimum distance draws a rectangle and picks what lies in it on release. A
     * click that moves less than 3 pixels picks at that point.
     */
    private static class PickTool extends AbstractTool implements OverlayPainter {

        /**
         * Set on press and cleared on release. A non-null selectionRect means a rectangle drag is
         * in progress and the overlay is drawn.
         */
        private Point startPoint;
        private Rectangle selectionRect = null;

        PickTool(ViewPanel panel) {
            super(panel, 128L, "pickState");
        }

        @Override
        public boolean onActivate()
        {
            if (super.onActivate()) {
                viewPanel.setCursor(getToolCursor());
                return true;
            }
            return false;
        }

        @Override
        public void onDeactivate()
        {
            super.onDeactivate();

            if (selectionRect != null) {
                // remove overlay
                selectionRect = null;
                // The overlay is removed only if a rectangle drag was still open when the tool was
                // deactivated.
                viewPanel.getViewFrame().removeOverlay(this, false);
            }
        }

        @Override
        public void onMousePressed(MouseEvent e)
        {
            startPoint = e.getPoint();
            // Clearing the rectangle makes each press start a fresh gesture.
            selectionRect = null;
        }

        @Override
        public void onMouseDragged(MouseEvent e)
        {
            // Once a rectangle exists, every drag resizes it. Before that, either axis has to move
            // at least dragMinimum pixels to start one.
            if (selectionRect != null) {
                // Update
                updateSelection(e.getPoint());
            } else if (Math.abs(e.getX() - startPoint.x) >= dragMinimum
                    || Math.abs(e.getY() - startPoint.y) >= dragMinimum) {
                // Large enough, start drag
                updateSelection(e.getPoint());
                // The overlay is added once, when the rectangle first appears. Later drags only
                // update selectionRect.
                viewPanel.getViewFrame().addOverlay(this, false);
                viewPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            }
        }

        @Override
        public void onMouseReleased(MouseEvent e)
        {
            // A release after a rectangle drag picks in it. Otherwise a press that moved under 3
            // pixels on both axes picks there.
            if (selectionRect != null) {
                ((SpatialCanvas) viewPanel).select(selectionRect);
                // After the selection the rectangle is cleared, so paintOverlay draws nothing
                // more, and the tool cursor returns.
                selectionRect = null;
                viewPanel.setCursor(getToolCursor());
            } else if (startPoint != null) {
                // Simple pick!
                if (Math.max(Math.abs(startPoint.x - e.getX()), Math.abs(startPoint.y - e.getY()))
                        < 3) {
                    ((SpatialCanvas) viewPanel).selectAt(e.getPoint());
                }
            }
            // Clearing the start point means a release without a new press neither point-picks nor
            // rectangle-picks.
            startPoint = null;
        }

        @Override
        public boolean allowsPan()
        {
            return false;
        }

        private void updateSelection(Point otherPoint)
        {
            // Normalizes the two corners into a top-left origin with a positive size. A zero width
            // or height is raised to 1, so a perfectly straight drag still selects a strip. For
            // example, (10,10) to (40,10) gives x 10, y 10, width 30, height 1.
            selectionRect = new Rectangle(Math.min(startPoint.x, otherPoint.x), Math.min(startPoint.y, otherPoint.y),
                    Math.abs(startPoint.x - otherPoint.x), Math.abs(startPoint.y - otherPoint.y));
            if (selectionRect.width == 0) {
                selectionRect.width = 1;
            }
            if (selectionRect.height == 0) {
                selectionRect.height = 1;
            }
        }

        @Override
        public void paintOverlay(Graphics graphics, Dimension size, boolean top)
        {
            if (selectionRect != null) {
                // Draws on a copy of the graphics so the colour change does not leak into other
                // painters. The outline uses the panel's background colour.
                Graphics2D g2 = (Graphics2D) graphics.create();
                g2.setColor(viewPanel.getBackground());
                g2.draw(selectionRect);
                g2.dispose();
            }
        }
    }
}
