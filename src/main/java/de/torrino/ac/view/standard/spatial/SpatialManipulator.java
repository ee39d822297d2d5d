/*
 * Drives an interactive 3D view of spatial models drawn by a SpatialView. Mouse drags, the wheel,
 * keys and programmatic calls all change one view state: a rotation quaternion, a model
 * translation, a reference distance, a view angle and front and back clip distances. Each change
 * ends in updateView, which asks the renderer to redraw, and settled states are pushed onto a
 * StateHistory that serves undo, redo, save and load. Painters for drawing, picking and bounds are
 * built from that state either as a perspective view or as a parallel viewport. The shown model
 * comes from the selected containers, and several are merged into one combined model; a camera,
 * when set, takes the place of the axis presets.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.database.LineTypeRef;
import de.torrino.cad.Document;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoadOption;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.ac.model.standard.spatial.SpatialFactory;
import de.torrino.ac.model.standard.spatial.SpatialModel;
import de.torrino.ac.model.standard.spatial.ClippedPerspectiveView;
import de.torrino.ac.model.standard.spatial.Painter;
import de.torrino.ac.model.standard.spatial.BufferedPainter;
import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.model.standard.spatial.RenderTarget;
import de.torrino.ac.model.standard.spatial.ViewPainter;
import de.torrino.ac.model.standard.spatial.ParallelViewport;
import de.torrino.ac.model.standard.spatial.UnboundedViewport;
import de.torrino.ac.model.standard.spatial.DepthViewport;
import de.torrino.ac.model.standard.spatial.PerspectiveView;
import de.torrino.ac.model.standard.spatial.SpatialBase;
import de.torrino.ac.model.standard.spatial.PathStrokeRenderer;
import de.torrino.ac.model.standard.spatial.PointCollector;
import de.torrino.ac.model.standard.spatial.TransformGroup;
import de.torrino.ac.view.StateHistory;
import de.torrino.ac.view.HistoryListener;
import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.standard.AbstractView;
import de.torrino.ac.view.standard.AxisOverlay;
import de.torrino.ac.view.standard.Presenter;
import de.torrino.ac.view.standard.ElementVisitor;
import de.torrino.ac.view.standard.VisitorChain;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.ac.view.standard.VisibleRegionListener;
import de.torrino.ac.view.standard.MouseEventListener;
import de.torrino.ac.view.standard.WheelHandler;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import unnamed.Affine2D;
import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.DoubleUtil;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.Matrix3x4;
import unnamed.MutablePoint;
import unnamed.OrderedPair;
import unnamed.MutableVector3D;
import unnamed.PlanePointImpl;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Quaternion;
import unnamed.PathCollector;
import unnamed.Rotation;
import unnamed.Transform;
import unnamed.TransformNormalizer;

/**
 * Acts as its own overlay painter for the pivot circle and as its own key, mouse and motion
 * listener, and the constructor registers it as controller and change listener of the renderer.
 */
public class SpatialManipulator extends AbstractView
        implements OverlayPainter, SpatialCanvas,
        SpatialChangeListener,
        KeyListener, MouseListener, MouseMotionListener {

    /**
     * Range that setZoom accepts for the view angle, in radians; values just outside it, within
     * 0.01 rad, snap to the nearer bound.
     */
    public final static double MIN_ANGLE = Math.toRadians(1E-18d);
    public final static double MAX_ANGLE = Math.toRadians(179.9999d);
    /**
     * Angle that setRenderer starts every reset with, about 0.785 rad.
     */
    private final static double DEFAULT_ANGLE = Math.toRadians(45d);

    protected final SpatialView renderer;
    /**
     * Last mouse position of a drag, or -1 when no press is in progress; mouseDragged applies a
     * move, scale or rotation only while both are set.
     */
    private int lastX = -1, lastY = -1;
    /**
     * Offset applied to model coordinates; setRenderer sets it to the negative center of the model
     * bounds, and pans, fits and cameras add to it.
     */
    protected Matrix3x4 translation = new Matrix3x4();
    /**
     * Current view orientation; it stays null until setRenderer sees valid bounds or a camera is
     * applied, and getViewTransform returns null while it is.
     */
    protected Quaternion rotation;
    /**
     * Orientation and sphere point captured when a rotate drag starts; every later drag event
     * rebuilds the rotation from these two instead of adding up small steps.
     */
    protected Quaternion dragStartRotation;
    protected MutableVector3D dragStartPoint;
    /**
     * While this is not null, setAxis and therefore resetView reapply the camera instead of an
     * axis preset.
     */
    protected Camera camera;
    protected char axis;
    /**
     * Length of the model box's full diagonal, set by setRenderer and used there for the start
     * distance and the back clip.
     */
    protected double boundingRadius;

    /**
     * Distance from the eye to the reference plane; getViewWidth and setViewWidth tie the view
     * width and the view angle together through it.
     */
    private double referenceDistance;
    /**
     * Milliseconds returned by getFrameLimit; setAnimationDuration clamps negative values to zero.
     */
    private long animationDuration = 500L;
    private double viewAngle = DEFAULT_ANGLE;
    private boolean backClipEnabled = false;
    // back clipping distance
    private double backClipDistance;
    // front clipping distance
    private double frontClipDistance;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Containers whose models are shown; one container gives a single model, and setModel merges
     * several into combinedModel.
     */
    private final List<SpatialContainer> selectedModels = new LinkedList<>();
    /**
     * Undo and redo list of view states; saveState pushes onto it, and setRenderer and setCamera
     * clear it first.
     */
    private final StateHistory<ViewInfo> history = new StateHistory<>();
    private boolean pivotIndicatorVisible = false;
    /**
     * Radius in pixels of the pivot circle; it is -1 until screenToSphere first sets it from the
     * viewport size.
     */
    private int pivotRadius = -1;
    private Color pivotColor = Color.red;
    private final Document statusListener;
    private final AxisOverlay inputHandler;
    private boolean perspective;
    private boolean mouseInside = false;
    private final WheelHandler wheelHandler;
    private final MouseEventListener mouseListener;
    private final ListenerSupport listeners = new ListenerSupport();
    private final Collection<VisibleRegionListener> viewListeners = new LinkedList<>();
    /**
     * Half the side, in pixels, of the square that selectAt picks.
     */
    private double pickRadius = 2d;
    private boolean showInvisible = false;

    protected SymbolPalette navigator;
    /**
     * Set from the model's isHidden by setModel; when true, pickModel skips its planarity check.
     */
    private boolean flat = false;
    /**
     * Cached merge of several selected models; setFilter and addModel clear it so the next
     * setModel builds it again.
     */
    private SpatialItem combinedModel;
    /**
     * Chain of visitors fed with the model-plane position under the mouse; it is null until
     * addElementVisitor is first called.
     */
    private ElementVisitor selectionListener = null;

    public SpatialManipulator(SpatialViewController controller, SpatialView canvas, Document document) {
        this(controller, canvas, document, true);
    }

    /**
     * Wires the manipulator to the canvas. Mouse, wheel and key events of its component reach the
     * handlers here, the canvas takes this as controller and change listener, and two overlays are
     * added: the axis overlay and this one for the pivot circle. setAxis('Z') runs before any
     * valid model bounds exist, so at that point it only redraws; the real starting view is set on
     * the first show or resize.
     */
    public SpatialManipulator(SpatialViewController controller, SpatialView canvas, Document document, boolean perspective) {
        this.renderer = canvas;
        this.statusListener = document;

        this.perspective = perspective;
        Component comp = renderer.getComponent();
        comp.addMouseListener(mouseHandler);
        comp.addMouseMotionListener(mouseHandler);
        comp.addMouseWheelListener(mouseHandler);
        wheelHandler = new WheelHandler(this);
        // Forwards each mouse callback to the method of the same name in this class and wheel
        // events to wheelHandler; getMouseListener hands it out.
        mouseListener = new MouseEventListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SpatialManipulator.this.mouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                SpatialManipulator.this.mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                SpatialManipulator.this.mouseReleased(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                SpatialManipulator.this.mouseEntered(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                SpatialManipulator.this.mouseExited(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                SpatialManipulator.this.mouseDragged(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                SpatialManipulator.this.mouseMoved(e);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                wheelHandler.mouseWheelMoved(e);
            }
        };
        comp.addKeyListener(this);
        inputHandler = new AxisOverlay(renderer, this, controller);
        setAxis('Z');
        renderer.setController(this);
        renderer.addListener(this);
        renderer.addOverlay(inputHandler, true);
        renderer.addOverlay(this, false);
        // Whichever of show or resize comes first resets the view and then removes this listener,
        // so the reset runs once, after the component has a size.
        comp.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                resetView();
                comp.removeComponentListener(this);
            }

            @Override
            public void componentResized(ComponentEvent e) {
                componentShown(e);
            }
        });
        // The default palette lists the standard views of every space.
        navigator = new SpatialViewComboModel(this, -1);
    }

    /**
     * Resets the view axis to the given key stroke.
     *
     * @param key the corresponding key character
     */
    protected void setAxis(char key) {
        // A set camera wins over the key, so resetView and the axis keys reapply the camera until
        // setCamera(null) clears it.
        if (camera != null) {
            setCamera(camera);
            return;
        }
        // Each axis picks a fixed starting orientation, with upper and lower case treated alike;
        // any other character falls back to the z preset.
        switch (key) {
            case 'X':
            case 'x':
                axis = 'x';
                setRenderer(new Quaternion(-0.5, -0.5, -0.5, +0.5));
                break;
            case 'Y':
            case 'y':
                axis = 'y';
                setRenderer(new Quaternion(-0.70710678, 0, 0, 0.70710678));
                break;
            case 'Z':
            case 'z':
            default:
                axis = 'z';
                setRenderer(new Quaternion(0, 0, 0, 1));
        }
    }

    public boolean isFlat() {
        return flat;
    }

    /**
     * Fires the flatness property only on an actual change, passing the old and the new value.
     */
    protected void setFlat(boolean flat) {
        if (this.flat != flat) {
            this.flat = flat;
            propertyChangeSupport.firePropertyChange("BMC3D_FLATNESS", !flat, flat);
        }
    }

    /**
     * Resets the view according to the given quaternion.
     *
     * @param initial the quaternion
     */
    @Override
    public void setRenderer(Quaternion initial) {
        Bounds3D bounds = renderer.getSpatialInfo();
        // Without valid model bounds the view is left unchanged, including the rotation, which may
        // then still be null; only the content is drawn anew.
        if (bounds == null || !bounds.isValid()) {
            updateView(true);
            return;
        }
        Point3 max = bounds.getMax();
        Point3 min = bounds.getMin();
        rotation = new Quaternion(initial);
        viewAngle = DEFAULT_ANGLE;
        // The full diagonal of the box: a 3 x 4 x 12 box gives 13.
        boundingRadius = max.vectorFrom(min).length();
        Dimension size = getViewportSize();
        // Chooses a reference distance at which a sphere with radius boundingRadius fits the view
        // angle, which is the horizontal one, moved away by the aspect ratio when the view is wider
        // than tall so that it fits the height too. With a 45° angle and a square view:
        // 0.5 * r / sin(22.5°) ≈ 1.31 * r.
        setReferenceDistance(0.5d * Math.max(1, size.getWidth() / size.getHeight()) * boundingRadius / Math.sin(viewAngle / 2d));
        // Moves the box center to the origin so that rotations turn about it; min (0,0,0) and max
        // (10,20,30) give a translation of (-5,-10,-15).
        translation = Matrix3x4.fromTranslation(
                -(min.getX() + max.getX()) / 2,
                -(min.getY() + max.getY()) / 2,
                -(min.getZ() + max.getZ()) / 2
        );

        // Front clip is set before back clip because setBackClipDistance rejects values below the current
        // front clip and setFrontClipDistance rejects values above the current back clip.
        setFrontClipDistance(0);
        setBackClipDistance(2 * boundingRadius);
        // The reset view becomes the only history entry, so undo cannot step back past it.
        history.clear();
        saveState();
        updateView(true);
    }

    /**
     * Retrieves the current view quaternion.
     *
     * @return the view rotation quaternions
     */
    @Override
    public Quaternion getRenderer() {
        // Builds a new quaternion from the field, so changes made by callers do not reach the
        // view's own rotation object.
        return new Quaternion(rotation);
    }

    public void applyTransform(Rotation rotation) {
        applyTransformMatrix(rotation);
    }

    /** Turns the view by the rotation of the quaternion. */
    public void applyTransform(Quaternion rotation) {
        applyTransformMatrix(rotation.getTransform());
    }

    /**
     * Combines the given transform with the current rotation's transform, turns the result back
     * into a quaternion, records it and redraws; the rotation must already have been set.
     */
    private void applyTransformMatrix(Transform m) {
        rotation = Quaternion.fromTransform(m.compose((Transform) this.rotation.toTransform()));
        saveState();
        updateView(true);
    }

    /**
     * Returns the rendered view.
     *
     * @return the element
     */
    public Painter getDefaultView() {
        return create(RenderTarget.NONE);
    }

    @Override
    public Painter create(RenderTarget target) {
        // The clip rectangle spans the whole viewport, from its origin to getViewportSize.
        return createClipped(target, new Rectangle(getViewportSize()));
    }

    @Override
    public void resetView() {
        setAxis('Z');
    }

    @Override
    public void updateView(boolean withGeometry) {
        // true invalidates the renderer so the content is built again; false only repaints what is
        // already there.
        if (withGeometry) {
            renderer.invalidate();
        } else {
            renderer.repaint();
        }
    }

    /**
     * Displays a message at the status bar of the parent window.
     *
     * @see Document#showHint(String)
     */
    public void showHint(String hint) {
        if (statusListener != null) {
            statusListener.showHint(hint);
        }
    }

    @Override
    public void showMessage(String s) {
        if (statusListener != null) {
            statusListener.showMessage(s);
        }
    }

    /**
     * Scale, move and rotate drags follow one pattern: set the cursor, show the pivot circle only
     * while rotating, switch the renderer to reduced drawing when asked, and show a hint; endDrag
     * undoes each of these steps.
     */
    protected void beginScale(boolean reduce) {
        renderer.getComponent().setCursor(SCALE_CURSOR);
        setPivotIndicatorVisible(false);
        if (reduce) {
            renderer.setReduced(true);
        }
        // The hint key depends on whether perspective projection is on.
        showMessage(isFitToView() ? "msgScaleInfoPersp" : "msgScaleInfo");
    }

    protected void beginMove(boolean reduce) {
        setCursor(MOVE_CURSOR);
        setPivotIndicatorVisible(false);
        if (reduce) {
            renderer.setReduced(true);
        }
        showMessage("msgMoveInfo");
    }

    protected void beginRotate(boolean reduce) {
        setCursor(ROTATE_CURSOR);
        setPivotIndicatorVisible(true);
        if (reduce) {
            renderer.setReduced(true);
        }
        showMessage("msgRotateInfo");
    }

    protected void endDrag(boolean reduce) {
        renderer.getComponent().setCursor(DEFAULT_CURSOR);
        setPivotIndicatorVisible(false);
        if (reduce) {
            renderer.setReduced(false);
        }
        showHint("");
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Nothing is shown, so no drag starts and lastX and lastY keep their values.
        if (renderer.isEmptyView()) {
            return;
        }
        int mod = e.getModifiersEx();
        lastX = e.getX();
        lastY = e.getY();
        // Shift or the middle button moves; otherwise Ctrl or the right button scales; otherwise
        // the drag rotates. mouseDragged checks the same order again, so changing a modifier
        // during a drag switches the mode.
        if ((mod & (InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK)) != 0) {
            beginMove(true);
        } else if ((mod & (InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0) {
            beginScale(true);
        } else {
            beginRotate(true);
            // Captures the start point on the virtual sphere and the rotation that the drag turns
            // from.
            dragStartPoint = screenToSphere(lastX, lastY);
            dragStartRotation = this.rotation;
        }
        updateView(true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Runs the release position through mouseDragged first so the last movement is applied; a
        // pan then records its state because the event is a release.
        mouseDragged(e);
        if (renderer.isEmptyView()) {
            return;
        }
        endDrag(true);
        // Back to -1 so that later drags without a press do not apply deltas measured from this
        // position.
        lastX = lastY = -1;
        dragStartPoint = null;
        saveState();
        updateView(true);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        mouseInside = true;
        renderer.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        mouseInside = false;
        renderer.repaint();
        // Passing null tells the visitors that no position lies under the mouse.
        updatePivotIndicator(null);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Covers motion that arrives without an enter event before it.
        if (!mouseInside) {
            mouseInside = true;
            renderer.repaint();
        }
        updatePivotIndicator(e.getPoint());
    }

    private void updatePivotIndicator(Point pt) {
        if (selectionListener == null) {
            return;
        }
        PlanePoint position = null;
        Affine2D matrix;
        // A position is reported only for a real point when the view maps onto a plane; otherwise
        // the visitors get null.
        if (pt != null && (matrix = pickModel()) != null) {
            position = matrix.transform(new PlanePointImpl(pt.x, pt.y));
        }
        selectionListener.visit(position);
    }

    /**
     * Determines the affine transformation represented by the current rotation matrix.
     * This is only possible if no perspective information are present in this coordinate system.
     *
     * @return the 2D affine matrix, or {@code null} if there are any perspective values
     */
    private Affine2D pickModel() {
        if (renderer.isEmptyView()) {
            return null;
        }
        // A nonzero entry among those listed, a nonzero M22 or an M23 other than 1 means screen
        // points do not map onto one model plane, and no mapping is returned. In flat mode the
        // check is skipped and the matrix is converted as it is.
        Transform m = this.getDefaultView().getWorldTransform();
        if (!this.flat && (m.getM01() != 0 || m.getM10() != 0 || m.getM02() != 0
                || m.getM12() != 0 || m.getM20() != 0 || m.getM21() != 0
                || m.getM22() != 0 || m.getM23() != 1)) {
            return null;
        }
        return Geometries.toAffine2D(m);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!renderer.isEmptyView()) {
            int x = e.getX(), y = e.getY();
            int dx, dy;
            int mod = e.getModifiersEx();

            // A delta is applied only when a previous position is known, set by mousePressed or by
            // an earlier drag event.
            if ((lastX != -1) && (lastY != -1)) {
                if ((mod & (InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK)) != 0) {
                    if (renderer.getComponent().getCursor() != MOVE_CURSOR) {
                        beginMove(true);
                    }
                    // Pixel delta since the last event; it is written to the history only when the
                    // call comes from mouseReleased.
                    pan(x - lastX, y - lastY, e.getID() == MouseEvent.MOUSE_RELEASED);
                } else if ((mod & (InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0) {
                    if (renderer.getComponent().getCursor() != SCALE_CURSOR) {
                        beginScale(true);
                    }
                    dx = (x - lastX);
                    dy = (y - lastY);
                    // Horizontal motion scales the view width and vertical motion the reference
                    // distance, each by 1.01 per pixel: 10 pixels to the right widen the view by
                    // about 10.5 %. The angle stays fixed during the second call, so the view
                    // width grows with the distance as well.
                    setViewWidth(getViewWidth() * Math.pow(1.01, dx));
                    setReferenceDistance(getReferenceDistance() * Math.pow(1.01, dy));
                } else {
                    // A rotation that begins mid-drag, for example after a modifier was released,
                    // first captures a fresh start point.
                    if (renderer.getComponent().getCursor() != ROTATE_CURSOR) {
                        beginRotate(true);
                        dragStartPoint = screenToSphere(x, y);
                        dragStartRotation = this.rotation;
                    }
                    MutableVector3D end = screenToSphere(x, y);
                    // Built from the start point and the current sphere point and multiplied with
                    // the rotation at drag start, so the result depends only on those two points
                    // and not on the path between them.
                    rotation = new Quaternion(dragStartPoint, end)
                            .multiply(dragStartRotation);
                }
                updateView(true);
            } else if (isPivotIndicatorVisible()) {
                dragStartPoint = screenToSphere(x, y);
                dragStartRotation = this.rotation;
            }
            lastX = x;
            lastY = y;
        }
        updatePivotIndicator(e.getPoint());
    }

    /**
     * Converts pixels to world units at the reference plane: a view width of 200 units in a
     * 400-pixel-wide viewport gives 0.5, so 10 pixels to the right become 5 units. Screen y grows
     * downward, hence the sign flip. The inverse view transform turns the vector into model space
     * before it is added to the translation.
     */
    protected void panBy(double x, double y) {
        double zoomx = this.getViewWidth() / getViewportSize().getWidth();
        Transform matrix = getViewTransform().inverse();
        // A view transform that cannot be inverted leaves the translation unchanged.
        if (matrix == null) {
            return;
        }
        MutableVector3D delta = new MutableVector3D(x * zoomx, -y * zoomx, 0);
        matrix.transformVector(delta);
        translation.translateBy(delta);
    }

    @Override
    public void pan(int x, int y, boolean saveState) {
        pan((double) x, y, saveState);
    }

    /**
     * Pans, records the state when asked, and redraws in every case.
     */
    public void pan(double x, double y, boolean saveState) {
        panBy(x, y);
        if (saveState) {
            saveState();
        }
        updateView(true);
    }

    @Override
    public void centerAt(Point center) {
        // Moves the given point to the middle: in a 400 x 300 viewport, center (300, 100) gives
        // pan(-100, 50).
        Dimension size = getViewportSize();
        pan(0.5 * size.width - center.x, 0.5 * size.height - center.y, true);
    }

    @Override
    public void zoomAround(double zoom, MutablePoint fixpoint, boolean sloppy) {
        // Animators hand out zoom steps that add up over the animation, so each step scales by
        // e^zoom; the last step records the reached view in the history.
        zoomAtPoint(Math.exp(zoom), new Point((int) Math.round(fixpoint.x), (int) Math.round(fixpoint.y)), false);
        if (sloppy) {
            saveState();
        }
    }

    @Override
    public void setScrollPosition(int x, int y, boolean slide) {
        // Moves by the given pixel offset; the final move of a scroll records the view.
        pan(x, y, slide);
    }

    @Override
    public void showRect(Rectangle2D frame) {
        // Empty or inverted rectangles are ignored, which also keeps the divisions below away from
        // zero.
        if (frame.getWidth() <= 0 || frame.getHeight() <= 0) {
            return;
        }
        Dimension size = getViewportSize();
        pan(0.5 * size.width - frame.getCenterX(), 0.5 * size.height - frame.getCenterY(), false);
        // The smaller ratio makes the whole rectangle fit: an 800 x 600 viewport and a 200 x 100
        // rectangle give min(4, 6) = 4, so the view width shrinks to a quarter and the rectangle
        // fills the width.
        double factor = Math.min(size.width / frame.getWidth(), size.height / frame.getHeight());
        zoomAtPoint(factor, new Point(size.width / 2, size.height / 2), false);
        saveState();
    }

    @Override
    public void repaint() {
        renderer.repaint();
    }

    @Override
    public void flush() {
        renderer.invalidate();
    }

    @Override
    public void setAnimating(boolean active) {
        // While an animator runs the view draws reduced; its end draws the full content again.
        renderer.setReduced(active);
        if (!active) {
            updateView(true);
        }
    }

    @Override
    public void setWheelEnabled(boolean enabled) {
        wheelHandler.setEnabled(enabled);
    }

    @Override
    public void setInvertWheel(boolean inverted) {
        wheelHandler.setInverted(inverted);
    }

    /**
     * Snapshot of every value that restoreState sets again; ViewInfo builds its own Quaternion and
     * Matrix3x4 objects from the fields.
     */
    protected void saveState() {
        history.push(new ViewInfo(referenceDistance, viewAngle, rotation, translation,
                frontClipDistance, backClipDistance));
    }

    /**
     * null, which the history returns at either end, is ignored. The distance is set before the
     * angle and the front clip before the back clip, and none of these calls adds a history entry.
     */
    private void restoreState(ViewInfo info) {
        if (info != null) {
            setReferenceDistance(info.getDistance());
            setZoom(info.getAngle());
            rotation = info.getRotation();
            translation = info.getTranslation();
            setFrontClipDistance(info.getFrontClip());
            setBackClipDistance(info.getBackClip());
            updateView(true);
        }
    }

    @Override
    public void undo() {
        restoreState(history.previous());
    }

    @Override
    public void redo() {
        restoreState(history.next());
    }

    @Override
    public void addListener(HistoryListener listener) {
        history.addListener(listener);
    }

    /**
     * Maps a pixel to a point on a virtual unit sphere centered in the viewport, whose radius is
     * 40 % of the smaller side, and sets the pivot circle to that radius. In a 500 x 400 viewport
     * the radius is 160: (250, 200) gives (0, 0, 1), (410, 200) gives (1, 0, 0), and (500, 200)
     * gives (1.5625, 0), which is pulled back onto the rim as (1, 0, 0).
     */
    protected MutableVector3D screenToSphere(int x, int y) {
        Dimension size = getViewportSize();
        double minSize = Math.min(0.4 * size.width, 0.4 * size.height);
        setPivotRadius((int) minSize);
        // Screen y is flipped so that up is positive; the half sizes use integer division.
        MutableVector3D result = new MutableVector3D((x - size.width / 2) / minSize, (size.height / 2 - y) / minSize, 0);
        double dist = result.x * result.x + result.y * result.y;
        if (dist > 1) {
            result.scaleXY(1 / Math.sqrt(dist));
        } else {
            result.z = Math.sqrt(1 - dist);
        }
        return result;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (renderer.isEmptyView()) {
            return;
        }
        // no modifier keys shall be given
        if (e.getModifiersEx() != 0) {
            return;
        }
        // Keys act on release: X, Y and Z or Home select the presets, consume the event and
        // redraw.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_X:
                setAxis('X');
                e.consume();
                updateView(true);
                break;
            case KeyEvent.VK_Y:
                setAxis('Y');
                e.consume();
                updateView(true);
                break;
            case KeyEvent.VK_Z:
            case KeyEvent.VK_HOME:
                setAxis('Z');
                e.consume();
                updateView(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void onViewportResized(Presenter view, Dimension bounds) {
        updateView(true);
    }

    /**
     * Switches the perspective flag that isFitToView reads; only a real change redraws and fires
     * the Perspective property.
     */
    @Override
    public void setAnimated(boolean animated) {
        if (animated != this.perspective) {
            this.perspective = animated;
            updateView(true);
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.Perspective", !animated, animated);
        }
    }

    @Override
    public boolean isFitToView() {
        return perspective;
    }

    @Override
    public Transform getRotationMatrix() {
        // Falls back to the identity before any rotation exists.
        return rotation != null ? rotation.getTransform() : Transform.IDENTITY;
    }

    @Override
    public boolean hasPrevious() {
        return history.hasPrevious();
    }

    @Override
    public boolean hasNext() {
        return history.hasNext();
    }

    @Override
    public void setPickRadius(double radius) {
        pickRadius = radius;
    }

    @Override
    public double getPickRadius() {
        return pickRadius;
    }

    public void setAxisByKeyCode(int code) {
        // Compares against the lower-case characters; any other code, including the 0 that
        // setCamera passes, gives the z preset.
        switch (code) {
            case 'x':
                setAxis('X');
                break;
            case 'y':
                setAxis('Y');
                break;
            default:
                setAxis('Z');
                break;
        }
    }

    @Override
    public void setPage(int number) {
        inputHandler.setPosition(number);
    }

    @Override
    public void setAutoScale(boolean visible) {
        inputHandler.setVisible(visible);
    }

    @Override
    public void paintOverlay(Graphics g, Dimension size, boolean fullSize) {
        // Draws the circle sized by screenToSphere at the view center, only during a rotation and
        // while the mouse is over the component.
        if (pivotIndicatorVisible && mouseInside) {
            int diameter = 2 * pivotRadius;
            g.setColor(pivotColor);
            g.drawOval((size.width - diameter) / 2, (size.height - diameter) / 2, diameter, diameter);
        }
    }

    public void setPivotIndicatorVisible(boolean visible) {
        if (pivotIndicatorVisible != visible) {
            pivotIndicatorVisible = visible;
            renderer.repaint();
        }
    }

    public boolean isPivotIndicatorVisible() {
        return pivotIndicatorVisible;
    }

    public void setPivotRadius(int pivotRadius) {
        if (pivotRadius != this.pivotRadius) {
            this.pivotRadius = pivotRadius;
            // Repaints only when the circle is shown and has a positive size.
            if (pivotIndicatorVisible && pivotRadius > 0) {
                renderer.repaint();
            }
        }
    }

    public Color getSelectionColor() {
        return pivotColor;
    }

    /**
     * With a visible model in perspective mode there is no parallel layout, and null is returned.
     * Otherwise the model is rotated, its bounds are measured in that rotated space, their center
     * is moved to the origin, the result is scaled with y flipped and moved to the target's
     * center.
     */
    @Override
    public Transform layoutFor(Rectangle2D target, double scale) {
        if (isEnabled() && isFitToView()) {
            return null;
        }
        Transform rot = this.rotation.getTransform();
        Bounds3D model = computeBounds(rot);
        return Geometries.translation(target.getCenterX(), target.getCenterY(), 0)
                .compose(Transform.scaling(scale, -scale, scale))
                .compose(Geometries.inverseTranslation(model.getCenter()))
                .compose(rot);
    }

    @Override
    public Painter createClipped(RenderTarget target, Rectangle2D clip) {
        return createViewInternal(target, clip, false);
    }

    /**
     * Builds a painter for the current state: perspective only while a visible model is shown and
     * perspective is on, a parallel viewport otherwise. pickView selects the picking variants,
     * ClippedPerspectiveView or DepthViewport; without a visible model the drawing case uses an
     * UnboundedViewport. Every kind gets the same clip distances and reference distance.
     */
    private ViewPainter createViewInternal(RenderTarget target, Rectangle2D clip, boolean pickView) {
        if (isEnabled() && isFitToView()) {
            final PerspectiveView view;
            if (pickView) {
                // 2·atan(tan(a/2)) gives back a itself for angles between 0 and 180°, so the view
                // angle is passed on unchanged.
                view = new ClippedPerspectiveView(target, clip, getViewTransform(), 2 * Math.atan(Math.tan(viewAngle / 2d)));
            } else {
                view = new PerspectiveView(target, clip, getViewTransform(), 2 * Math.atan(Math.tan(viewAngle / 2d)));
            }
            view.setFrontClip(frontClipDistance);
            view.setBackClip(backClipDistance);
            view.setBackClipEnabled(backClipEnabled);
            view.setReferenceDistance(referenceDistance);
            // Only with trace logging: the corners of the model bounds, mapped by the view
            // transform, are logged together with the clip.
            if (Debug.isTraceEnabled()) {
                Transform m = view.getTransform();
                Bounds3D spatialInfo;
                if ((spatialInfo = renderer.getSpatialInfo()) != null && spatialInfo.isValid()) {
                    Point3 min = m.transform(spatialInfo.getMin());
                    Point3 max = m.transform(spatialInfo.getMax());
                    Debug.trace("viewport=%0, min=%1, max=%2", clip, min, max);
                }
            }
            logView(view);
            return view;
        } else {
            ParallelViewport viewport = pickView ? new DepthViewport(target, clip, getViewWidth(), getViewTransform()) :
                    isEnabled() ? new ParallelViewport(target, clip, getViewWidth(), getViewTransform())
                            : new UnboundedViewport(target, clip, getViewWidth(), getViewTransform());
            viewport.setFrontClip(frontClipDistance);
            viewport.setBackClip(backClipDistance);
            viewport.setBackClipEnabled(backClipEnabled);
            viewport.setReferenceDistance(referenceDistance);
            // Pixels per unit; 0 in perspective mode or without selected models, as in
            // getViewScale.
            viewport.setScale(getViewScale());
            logView(viewport);
            return viewport;
        }
    }

    private static void logView(ViewPainter v) {
        Debug.trace("transformation=%0\nviewport=%1\nviewdistance=%2\nviewposition=%3\n" +
                        "viewwidth@viewplane=%4\nfrontclip=%5\nbackclip=%6",
                v.getTransform(), v.getViewport(), v.getViewDistance(), v.getViewPosition(),
                v.getViewWidth(),
                v.getFrontClip(), v.getBackClip());
    }

    /**
     * Model-to-view transform that combines the translation, the rotation and a shift of
     * -referenceDistance along z; it is null until a rotation exists.
     */
    public Transform getViewTransform() {
        return rotation == null ? null :
                Geometries.translation(0, 0, -referenceDistance)
                        .compose(rotation.getTransform().compose((Transform) translation));
    }

    @Override
    public void addViewListener(VisibleRegionListener listener) {
        viewListeners.add(listener);
    }

    protected void notifySelection(Rectangle2D viewportRect, ContainerNode[] hits) {
        for (VisibleRegionListener listener : viewListeners) {
            listener.regionChanged(viewportRect, hits);
        }
    }

    @Override
    public void selectAt(Point point) {
        // A square with side 2·pickRadius around the point: (100, 50) with the default 2 gives
        // (98, 48, 4, 4).
        select(new Rectangle2D.Double(point.x - pickRadius, point.y - pickRadius, 2 * pickRadius, 2 * pickRadius));
    }

    @Override
    public void select(Rectangle2D viewportRect) {
        // Listeners are told even for an empty view, with NO_SELECTION as the hits.
        if (renderer.isEmptyView()) {
            notifySelection(viewportRect, NO_SELECTION);
            return;
        }
        notifySelection(viewportRect, renderer.findSelectedObjects(viewportRect));
    }

    @Override
    public void setCursor(Cursor cursor) {
        renderer.getComponent().setCursor(cursor);
    }

    @Override
    public Cursor getCursor() {
        return renderer.getComponent().getCursor();
    }

    @Override
    public Color getBackground() {
        return getSelectionColor();
    }

    @Override
    public void setRenderEnabled(boolean enabled) {
        renderer.setReduced(enabled);
    }

    @Override
    public boolean isShowInvisible() {
        return showInvisible;
    }

    @Override
    public void setShowInvisible(boolean show) {
        if (show != showInvisible) {
            showInvisible = show;
            updateView(true);
        }
    }

    public void setAnimationDuration(long duration) {
        // Negative durations are stored as zero.
        if (duration < 0L) {
            duration = 0L;
        }
        this.animationDuration = duration;
    }

    @Override
    public void zoomToRect(Rectangle2D viewportRect, boolean subtract, boolean fillToViewport) {
        Dimension size = getViewportSize();
        // Fraction of the viewport that the rectangle needs; the larger fraction decides so that
        // the whole rectangle fits. 200 x 300 in 800 x 600 gives max(0.25, 0.5) = 0.5, which
        // halves the view width.
        double wantedZoom = Math.max(viewportRect.getWidth() / size.width, viewportRect.getHeight() / size.height);
        // A rectangle of zero size falls back to a width derived from the diagonal of the visible
        // bounds and MIN_ANGLE; if those bounds are invalid, nothing changes.
        if (wantedZoom == 0d) {
            Bounds3D bounds = computeVisibleBounds();
            if (!bounds.isValid()) {
                return;
            }
            wantedZoom = bounds.getDiagonal() * Math.tan(SpatialManipulator.MIN_ANGLE / 2d) / size.width;
        }
        // subtract inverts the factor, so the same rectangle doubles the width instead.
        if (subtract) {
            wantedZoom = 1d / wantedZoom;
        }
        Transform m = rotation.getTransform();
        new TransformNormalizer(m).normalize();
        // Centers the rectangle first, so the width change then acts about the viewport center.
        panBy(0.5 * size.width - viewportRect.getCenterX(), 0.5 * size.height - viewportRect.getCenterY());
        setViewWidth(getViewWidth() * wantedZoom);
        updateView(true);
        if (fillToViewport) {
            saveState();
        }
    }

    @Override
    public SpatialView getViewFrame() {
        return renderer;
    }

    /**
     * Falls back to 10 pixels per side for a component that has not been laid out, so callers that
     * divide by width or height never divide by zero.
     */
    @Override
    public Dimension getViewportSize() {
        Rectangle bounds = renderer.getBounds();
        Dimension size = new Dimension(bounds.width, bounds.height);
        if (size.width <= 0) {
            size.width = 10;
        }
        if (size.height <= 0) {
            size.height = 10;
        }
        return size;
    }

    @Override
    public Rectangle getVisibleBounds() {
        return renderer.getBounds();
    }

    /**
     * Keeps the pivot pixel fixed on screen: pan it to the center, scale the view width by
     * 1/factor there, then pan back by the same pixel amount at the new scale. A factor of 2
     * halves the width.
     */
    @Override
    public void zoomAtPoint(double factor, Point pivot, boolean fillToViewport) {
        Transform m = rotation.getTransform();
        new TransformNormalizer(m).normalize();
        Dimension size = getViewportSize();
        double deltaX = 0.5 * size.width - pivot.x;
        double deltaY = 0.5 * size.height - pivot.y;
        panBy(deltaX, deltaY);
        setViewWidth(getViewWidth() / factor);
        // The pan back uses the new units per pixel, which returns the pivot to its original
        // pixel.
        panBy(-deltaX, -deltaY);
        if (fillToViewport) {
            saveState();
        }
        updateView(true);
    }

    @Override
    public void refresh() {
        // Only records the current state; nothing is redrawn.
        saveState();
    }

    /**
     * Moves center to the middle without recording it, multiplies the current rotation with one
     * built from the x axis and the in-plane vector at half the angle, then moves back, recording
     * only when fillToViewport is set.
     */
    @Override
    public void rotateAround(double angle, MutablePoint center, boolean fillToViewport) {
        Dimension size = getViewportSize();
        MutablePoint cvm = new MutablePoint(0.5 * size.width, 0.5 * size.height);
        pan(cvm.x - center.x, cvm.y - center.y, false);
        rotation = new Quaternion(new MutableVector3D(1, 0, 0), new MutableVector3D(Math.cos(angle / 2), Math.sin(angle / 2), 0)).multiply(rotation);
        pan(center.x - cvm.x, center.y - cvm.y, fillToViewport);
        updateView(true);
    }

    @Override
    public long getFrameDuration() {
        return renderer.getLastRenderTime();
    }

    @Override
    public long getFrameLimit() {
        return animationDuration;
    }

    private Bounds3D computeVisibleBounds() {
        return computeBounds(getViewTransform());
    }

    /**
     * Bounds of the shown model under the given transform, or Bounds3D.EMPTY when no model is set.
     */
    private Bounds3D computeBounds(Transform transformation) {
        SpatialItem model = renderer.getModel();
        if (model == null) {
            return Bounds3D.EMPTY;
        }
        // When isMonochrome() holds, switched-off entities are counted too.
        return SpatialModel.evaluate(model.getSpatial(), renderer.prepareContext(),
                transformation, model.getModel().getDrawParams(),
                isMonochrome() ? LoadOption.classOptions.with(LoadOption.IncludeSwitchedOffEntities) : LoadOption.classOptions);
    }

    /**
     * In perspective mode it first tries to aim at the model: the depth range from the model's
     * nearest depth, or the front clip plane if deeper, to its farthest depth, or the back clip if
     * enabled and nearer, is rendered into a PathStrokeRenderer, whose hit at 0 gives angles and
     * an offset. If that yields nothing, or in parallel mode, the picked bounds are fitted
     * instead. The wait cursor is shown meanwhile, and the previous cursor is restored even on
     * exceptions.
     */
    @Override
    public void fitViewToModel() {
        Cursor cursor = getCursor();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (isFitToView()) {
                Bounds3D bounds = computeVisibleBounds();
                if (bounds.isValid()) {
                    double front = Math.min(bounds.getMax().getZ(), -frontClipDistance);
                    double back = isBackClipEnabled() ? Math.max(bounds.getMin().getZ(), -backClipDistance) : bounds.getMin().getZ();
                    // Needs a depth range that is not empty and lies fully at negative view z.
                    if (front > back && front < 0) {
                        PathStrokeRenderer output = new PathStrokeRenderer(back, front, 1024);
                        renderTo(output, getViewTransform(), 0);
                        PathCollector path = output.getPath();
                        if (path.hasHits()) {
                            PathCollector.Hit r = path.hitAt(0d, false);
                            if (r != null) {
                                double h = r.getHorizontal();
                                double v = r.getVertical();
                                // At least one angle must be positive for a fit.
                                if (h > 0 || v > 0) {
                                    double wxh = getViewportSize().getWidth() / getViewportSize().getHeight();
                                    boolean hFit = false;
                                    if (h > 0 && v > 0) {
                                        // Chooses the limiting angle: when the aspect wxh exceeds
                                        // the ratio of the half-angle tangents, v decides and h is
                                        // widened to match. For 800 x 400, wxh is 2; h = 60° and v
                                        // = 40° give 0.577 / 0.364 ≈ 1.59, which is below 2, so h
                                        // becomes 2·atan(0.364·2) ≈ 72°. With only one positive
                                        // angle, a positive v decides.
                                        hFit = wxh > Math.tan(0.5 * h) / Math.tan(0.5 * v);
                                    } else {
                                        hFit = v > 0;
                                    }
                                    if (hFit) {
                                        h = 2 * Math.atan(Math.tan(0.5 * v) * wxh);
                                    }
                                    setZoom(h);
                                    Transform m = rotation.getTransform().copy();
                                    MutableVector3D delta = new MutableVector3D(-r.getX(), -r.getY(), 0);
                                    m.translate(delta);
                                    // Shifts the model by the negated offset of the hit, then
                                    // records the fitted view and returns before the fallback.
                                    translation.translateBy(delta);
                                    updateView(true);
                                    saveState();
                                    return;
                                }
                            } else {
                                Debug.warn("Cannot determine an optimal viewpoint for perspective view, fallback to orthogonal mapping!");
                            }
                        }
                    }
                } else {
                    // Reached when the view-space bounds are invalid; the parallel fit below then
                    // runs.
                    Debug.warn("Cannot determine an optimal viewpoint for perspective view because viewpoint is inside model, fallback to orthogonal mapping!");
                }
            }
            // Fallback for parallel mode and for perspective fits that found no hit.
            Bounds3D model = pickBounds();
            if (model.isValid()) {
                zoomToBounds(model);
            }
        } finally {
            setCursor(cursor);
        }
    }

    /**
     * Adds a 1 % margin on each side: x from 0 to 100 becomes -1 to 101, 102 wide. zoomToRect
     * treats the result as a viewport rectangle and records the state.
     */
    private void zoomToBounds(Bounds3D model) {
        Point3 min = model.getMin();
        Point3 max = model.getMax();
        double dx = (max.getX() - min.getX()) * 0.01;
        double dy = (max.getY() - min.getY()) * 0.01;
        zoomToRect(new Rectangle2D.Double(min.getX() - dx, min.getY() - dy,
                max.getX() - min.getX() + 2 * dx, max.getY() - min.getY() + 2 * dy), false, true);
    }

    /**
     * Draws the model, with the clip ignored, through a picking viewport into a PointCollector and
     * returns the bounds of the points it collected.
     */
    private Bounds3D pickBounds() {
        PointCollector collector = new PointCollector();
        Painter view = createViewInternal(collector, new Rectangle(getViewportSize()), true);
        view.setIgnoreClip(true);
        renderer.drawWithReduction(view, 0);
        return collector.getPoints();
    }

    @Override
    public double getZoom() {
        // The smallest allowed angle in perspective mode, 0 otherwise; getMaxViewAngle and
        // getViewAngle follow the same pattern.
        return isFitToView() ? MIN_ANGLE : 0d;
    }

    @Override
    public double getMaxViewAngle() {
        return isFitToView() ? MAX_ANGLE : 0d;
    }

    @Override
    public double getViewAngle() {
        return isFitToView() ? viewAngle : 0d;
    }

    /**
     * Accepts angles in [MIN_ANGLE, MAX_ANGLE]. Just outside, within 0.01 rad, the value snaps to
     * the bound, so 0 becomes MIN_ANGLE and 3.15 becomes MAX_ANGLE; values farther out, such as
     * 3.2, are ignored. The event and redraw happen only on a change.
     */
    @Override
    public void setZoom(double angle) {
        double check = viewAngle;
        if (angle >= MIN_ANGLE && angle <= MAX_ANGLE) {
            viewAngle = angle;
        } else if (Math.abs(angle - MIN_ANGLE) < 0.01) {
            viewAngle = MIN_ANGLE;
        } else if (Math.abs(angle - MAX_ANGLE) < 0.01) {
            viewAngle = MAX_ANGLE;
        }
        if (check != viewAngle) {
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.ViewAngle", check, viewAngle);
            updateView(true);
        }
    }

    /**
     * Inverse of getViewWidth at the current distance: distance 10 and width 20 give 2·atan(1) =
     * 90°. Widths that need an angle outside the allowed range are ignored unless they are close
     * enough to snap.
     */
    public void setViewWidth(double width) {
        setZoom(2.0 * Math.atan(0.5 * width / referenceDistance));
    }

    public double getViewWidth() {
        return 2.0 * Math.tan(0.5 * viewAngle) * referenceDistance;
    }

    @Override
    public boolean isBackClipEnabled() {
        return backClipEnabled;
    }

    @Override
    public void setBackClipEnabled(boolean locked) {
        if (locked != this.backClipEnabled) {
            this.backClipEnabled = locked;
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.BackClippingEnabled", !locked, locked);
            updateView(true);
        }
    }

    @Override
    public double getFrontClipDistance() {
        return frontClipDistance;
    }

    /**
     * Shifts the translation so the center of the model bounds lies at view depth dist while its x
     * and y in view space stay put; nothing happens without valid bounds or an invertible view.
     */
    public void setDistanceToPivot(double dist) {
        Bounds3D bounds;
        if ((bounds = renderer.getSpatialInfo()) != null && bounds.isValid()) {
            Transform view = getViewTransform();
            Transform inverse = view.inverse();
            if (inverse != null) {
                Point3 center = bounds.getCenter();
                Point3D viewPivot = new Point3D(view.transform(center));
                viewPivot.z = dist;
                Point3D adjustedPivot = inverse.transform(viewPivot);
                MutableVector3D delta = adjustedPivot.differenceTo(new Point3D(center));
                translation.translateBy(delta);
                updateView(true);
            }
        }
    }

    @Override
    public double getDistanceToPivot() {
        Bounds3D spatialInfo;
        if ((spatialInfo = renderer.getSpatialInfo()) != null && spatialInfo.isValid()) {
            // View-space z of the bounds center; 0 without valid bounds.
            return getViewTransform().transform(spatialInfo.getCenter()).getZ();
        }
        return 0;
    }

    @Override
    public void setReferenceDistance(double originY) {
        // Fires the event and redraws only on a real change.
        if (referenceDistance != originY) {
            double check = referenceDistance;
            referenceDistance = originY;
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.ReferenceDistance",
                    check, originY);
            updateView(true);
        }
    }

    @Override
    public double getBackClipDistance() {
        return backClipDistance;
    }

    @Override
    public void setFrontClipDistance(double newMinZoom) {
        // Accepted only within [0, backClipDistance] and when it differs; any other value is
        // dropped without notice.
        if (newMinZoom >= 0 && newMinZoom <= backClipDistance && newMinZoom != frontClipDistance) {
            double check = frontClipDistance;
            frontClipDistance = newMinZoom;
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.FrontClipDistance", check, newMinZoom);
            updateView(true);
        }
    }

    @Override
    public void setBackClipDistance(double newMaxZoom) {
        // Accepted only at or beyond the front clip and when it differs; any other value is
        // dropped without notice.
        if (newMaxZoom >= frontClipDistance && newMaxZoom != backClipDistance) {
            double check = backClipDistance;
            backClipDistance = newMaxZoom;
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.BackClipDistance", check, newMaxZoom);
            updateView(true);
        }
    }

    @Override
    public void reset() {
        refresh();
    }

    @Override
    public double getReferenceDistance() {
        return referenceDistance;
    }

    @Override
    public double getScaleFactor() {
        // Height over width, for example 0.75 for 800 x 600.
        return getViewportSize().getHeight() / getViewportSize().getWidth();
    }

    @Override
    public double setScale(double distance) {
        // Returns the view width at the given distance in perspective mode, or at the reference
        // distance in parallel mode: 90° and a distance of 5 give 10.
        if (!perspective) {
            distance = referenceDistance;
        }
        return 2.0 * Math.tan(viewAngle / 2.0) * distance;
    }

    public double getViewScale() {
        // Pixels per unit width, for example 800 / 200 = 4.
        return getModels().isEmpty() || isFitToView() ? 0d : getViewportSize().width / getViewWidth();
    }

    @Override
    public Transform getSelectionFilter() {
        // View transform of a drawing painter built without a target.
        return createViewInternal(null, new Rectangle(getViewportSize()), false).getViewTransform();
    }

    @Override
    public void renderTo(RenderTarget target, Transform matrix, int options) {
        // Wraps the target in a painter with the given matrix and lets the renderer draw into it.
        BufferedPainter output = new BufferedPainter(target, matrix);
        renderer.drawWithReduction(output, options);
    }

    @Override
    public Point3 getStyle() {
        // Center of the model bounds, or null when they are missing or invalid.
        Bounds3D bounds;
        if ((bounds = renderer.getSpatialInfo()) != null && bounds.isValid()) {
            return bounds.getCenter();
        }
        return null;
    }

    @Override
    public void setTool(MutableVector3D delta) {
        // Treats delta as a view-space vector, turns it into model space and adds it to the
        // translation; a view transform that cannot be inverted changes nothing.
        Transform viewTransform = getViewTransform();
        viewTransform = viewTransform.inverse();
        if (viewTransform != null) {
            MutableVector3D transformed = viewTransform.transformVector(delta);
            translation.translateBy(transformed);
            updateView(true);
        }
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public void addListener(SpatialChangeListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(SpatialChangeListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            listeners.removeListener(listener);
        }
    }

    @Override
    public void onVisibilityChanged(boolean newVisible) {
        listeners.fireVisibilityChanged(newVisible);
    }

    @Override
    public void setModels(Collection<Searchable> models) {
        renderer.collectObjects(models);
    }

    @Override
    public void save(OutputStream out) throws IOException {
        // Writes only the current history entry, not the full undo list; load restores that
        // one entry.
        final ObjectOutputStream oos = new ObjectOutputStream(out);
        ViewInfo state = history.current();
        oos.writeObject(state);
        oos.flush();
    }

    @Override
    public void load(InputStream in) throws IOException {
        ObjectInputStream ois = new ObjectInputStream(in);
        ViewInfo state;
        try {
            // A missing class becomes an IOException. A null object that is read is ignored by
            // restoreState, and the loaded state is not added to the history.
            state = (ViewInfo) ois.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Cannot view info from stream: " + e.getMessage());
        }
        restoreState(state);
    }

    @Override
    public SymbolPalette getPalette() {
        return navigator;
    }

    public void setModel(SpatialItem model) {
        // Remembers isEnabled before the change so the ProjectionEnabled event fires only when it
        // actually flips.
        boolean checkEnabled = isEnabled();
        if (model == null) {
            if (selectedModels.size() == 1) {
                // A single container gives its first item, or its second when the first is missing
                // or its drawing is invalid.
                model = selectedModels.get(0).getFirst();
                if (model == null || !model.getDrawing().isValid()) {
                    model = selectedModels.get(0).getSecond();
                }
            } else if (!selectedModels.isEmpty()) {
                // For several containers it is built once and reused until setFilter or addModel
                // clears the cache. Containers without a first item are skipped, and the primitive
                // count is the sum of the orders of the items, so 100 and 250 give 350.
                if (combinedModel == null) {
                    int primitives = 0;
                    TransformGroup spatial = new TransformGroup(selectedModels.size());
                    Bounds3DBuilder combinedBounds = new Bounds3DBuilder();
                    for (SpatialContainer m : selectedModels) {
                        model = m.getFirst();
                        if (model != null) {
                            spatial.add(model.getSpatial());
                            combinedBounds.add(model.getDrawing());
                            primitives += model.getOrder();
                        }
                    }
                    final int orderSum = primitives;
                    combinedModel = new SpatialBase("Combined Models", selectedModels.get(0), spatial, DocumentModel.Kind.Model, null, null) {
                        {
                            primitiveCount = orderSum;
                            this.bounds = combinedBounds;
                        }

                        // The combined model never reports hidden, so isEnabled holds while it is
                        // shown.
                        @Override
                        public boolean isHidden() {
                            return false;
                        }
                    };
                }
                model = combinedModel;
            }
        }
        if (model != null) {
            // Flat mode follows the model's isHidden.
            setFlat(model.isHidden());
            showMessage(model.getName());
        }
        renderer.setModel(model);
        if (isEnabled() != checkEnabled) {
            propertyChangeSupport.firePropertyChange("ProjectionManipulator.ProjectionEnabled", checkEnabled, !checkEnabled);
        }
        // Each model change starts from a reset view, which with valid bounds also clears the
        // history.
        resetView();
    }

    @Override
    public SpatialItem getSpatialModel() {
        return renderer.getModel();
    }

    @Override
    public void setFilter(SpatialContainer item) {
        // Replaces the selection with the one item, or with none for null, and lets setModel
        // derive the shown model.
        combinedModel = null;
        selectedModels.clear();
        if (item != null) {
            selectedModels.add(item);
        }
        setModel((SpatialItem) null);
    }

    /**
     * Adds a model to the displayed ones; the combined model is built again for the new selection.
     */
    public void addModel(SpatialContainer item) {
        combinedModel = null;
        selectedModels.add(item);
        setModel((SpatialItem) null);
    }

    @Override
    public void setLineType(LineTypeRef lineType) {
        // Sets the line type on the first item of each selected container.
        for (SpatialContainer container : getModels()) {
            final SpatialItem item = container.getFirst();
            if (item != null) {
                item.getSpatial().setLineType(lineType);
            }
        }
        updateView(true);
    }

    public Collection<SpatialContainer> getModels() {
        return Collections.unmodifiableCollection(selectedModels);
    }

    public boolean isSingleModelSelected() {
        // True only for exactly one container whose first item exists and reports isHidden.
        if (selectedModels.size() == 1) {
            SpatialItem model = selectedModels.get(0).getFirst();
            return model != null && ((model.isHidden()));
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        SpatialItem model = renderer.getModel();
        // Enabled means a model is shown and it does not report hidden.
        return model != null && !model.isHidden();
    }

    @Override
    public Iterable<OrderedPair<Drawing, SpatialElement>> getDrawables() {
        // Holds zero or one pair.
        Collection<OrderedPair<Drawing, SpatialElement>> result = new ArrayList<>(1);
        SpatialItem model = renderer.getModel();
        if (model != null) {
            result.add(OrderedPair.of(model.getModel().getDrawing(), model.getSpatial()));
        }
        return result;
    }

    @Override
    public Iterable<Object> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public void addElementVisitor(ElementVisitor listener) {
        // Visitors are chained, so each call adds one to those already registered.
        selectionListener = VisitorChain.combine(selectionListener, listener);
    }

    /**
     * Snapshot of the view state used for history entries and streams. The constructor builds its
     * own Quaternion and Matrix3x4 from the ones it receives, and the getters hand out new ones.
     * equals compares the doubles with DoubleUtil.same, and hashCode hashes them with
     * DoubleUtil.hashOf.
     */
    public static class ViewInfo implements Serializable {
        private final double distance;
        private final double angle;
        private final Quaternion rotation;
        private final Matrix3x4 translation;
        private final double frontClip;
        private final double backClip;

        ViewInfo(double distance, double angle, Quaternion rotation, Matrix3x4 translation, double frontClip, double backClip) {
            this.distance = distance;
            this.angle = angle;
            this.rotation = new Quaternion(rotation);
            this.translation = new Matrix3x4(translation);
            this.frontClip = frontClip;
            this.backClip = backClip;
        }

        public Matrix3x4 getTranslation() {
            return new Matrix3x4(translation);
        }

        public double getDistance() {
            return distance;
        }

        public double getAngle() {
            return angle;
        }

        public Quaternion getRotation() {
            return new Quaternion(rotation);
        }

        public double getFrontClip() {
            return frontClip;
        }

        public double getBackClip() {
            return backClip;
        }

        @Override
        public String toString() {
            return "ViewInfo(dist=" + distance + ",angle=" + angle + ",rot=" + rotation + ",trans=" + translation + ", front=" + frontClip + ", back=" + backClip + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ViewInfo viewInfo = (ViewInfo) o;
            return DoubleUtil.same(viewInfo.backClip, backClip) &&
                    DoubleUtil.same(viewInfo.frontClip, frontClip) &&
                    DoubleUtil.same(viewInfo.angle, angle) &&
                    DoubleUtil.same(viewInfo.distance, distance) &&
                    rotation.equals(viewInfo.rotation) &&
                    this.translation.equals(viewInfo.translation);

        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    DoubleUtil.hashOf(distance),
                    DoubleUtil.hashOf(angle),
                    rotation, translation,
                    DoubleUtil.hashOf(frontClip),
                    DoubleUtil.hashOf(backClip)
            );
        }
    }

    /**
     * Stores the camera first, so that setAxis keeps reapplying it; null returns to the z preset.
     * With valid model bounds it derives the rotation, angle, projection, distance, translation
     * and clip planes from the camera, then restarts the history at the new view.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera == null) {
            setAxisByKeyCode(0);
            return;
        }
        // Takes distance and angle from the painter derived from the camera; with valid bounds
        // both are set again below.
        ViewPainter view = SpatialFactory.fromCamera(camera);
        setReferenceDistance(view.getViewDistance());
        setZoom(2.0 * Math.atan2(0.5 * view.getViewWidth(), view.getViewDistance()));
        Bounds3D bounds;
        if ((bounds = renderer.getSpatialInfo()) != null && bounds.isValid()) {
            // Camera matrix combined with a look-at toward the camera target gives the new
            // rotation.
            Transform matrix = Transform.fromMatrix(camera.getMatrix())
                    .compose(Geometries.lookAt(camera.getTarget()));

            rotation = Quaternion.fromTransform(matrix);
            // Angle from the focal length: 36 gives 2·atan(0.5) ≈ 53°.
            setZoom(2.0 * Math.atan(18 / camera.getFocalLength()));

            Iterables flags = camera.getFlags();
            setAnimated(flags.contains(Camera.Flag.Perspective));
            double distance = camera.getTarget().length();
            if (isFitToView()) {
                setReferenceDistance(distance);
            } else {
                // In parallel mode the distance comes from the sensor ratio and the focal length.
                setReferenceDistance(camera.getSensorRatio() / 36.0 * camera.getFocalLength());
            }
            // The inverse orientation maps the camera position into the translation; a matrix that
            // cannot be inverted is logged and replaced by the identity.
            Transform m = matrix.inverse();
            if (m == null) {
                Debug.error("This should never happen!");
                m = Transform.IDENTITY;
            }
            MutableVector3D delta = new MutableVector3D(camera.getPosition());
            m.translate(delta);
            delta.offsetZ(camera.getHeightOffset());
            translation = Matrix3x4.fromTranslation(delta);
            // In parallel mode without the front clipping flag, a model reaching closer than half
            // its largest extent is pushed back: with an extent of 10 and a nearest z of 2, it
            // moves by -7 so that its nearest point sits at -5. The reference distance becomes
            // that extent, and the view width is kept.
            if (!isFitToView() && !flags.contains(Camera.Flag.FrontClipping)) {
                Bounds3D transformed = Geometries.transformBounds(Transform.ofTranslation(delta).compose(m), bounds);
                double diagonal = Lists.maxOf(transformed.getSizeX(), transformed.getSizeY(), transformed.getSizeZ());
                double max = transformed.getMax().getZ();
                if (max >= -0.5 * diagonal) {
                    translation.translateBy(0, 0, -max - 0.5 * diagonal);
                    double viewWidth = getViewWidth();
                    setReferenceDistance(diagonal);
                    setViewWidth(viewWidth);
                }
            }
            double front = distance - camera.getFrontClipOffset();
            // The front clip is at the eye unless the camera asks otherwise.
            if (!flags.contains(Camera.Flag.FrontClipNotAtEye)) {
                front = 0;
            }
            double back = distance - camera.getBackClipOffset();
            // A back clip not beyond the front one is replaced by one twice the model diagonal
            // plus 1 behind it.
            if (back <= front) {
                back = front + 2 * bounds.getDiagonal() + 1;
            }
            boolean clipping = flags.contains(Camera.Flag.BackClipping);
            // Without back clipping, a back distance short of the reference distance is extended:
            // front 0, back 4 and distance 10 give 24.
            if (back < getReferenceDistance() && !clipping) {
                back += 2 * getReferenceDistance() - front;
            }
            // Front before back for the same reason as in setRenderer; setBackClipEnabled then turns back
            // clipping on only if the camera asks for it.
            setFrontClipDistance(front);
            setBackClipDistance(back);
            setBackClipEnabled(clipping);

            // The camera view becomes the only history entry.
            history.clear();
            saveState();
            updateView(true);
        }
    }

    @Override
    public MouseEventListener getMouseListener() {
        return mouseListener;
    }
}
