/*
 * Wraps the Swing component of a spatial view so the view can be driven from the keyboard.
 * Selection, enabled items, timing, mode and settings kept in fields go into the
 * SpatialViewController that createController builds, and onViewAttached then configures that
 * controller. getComponent builds and caches a wrapper on first use. The wrapper is a bordered
 * panel that tracks focus and carries key bindings registered only for the tools listed in the
 * controller's mouse-action items, with a toolbar above it when the controller supplies toolbar
 * items. The nested action classes turn key presses into pan, rotate, pivot-distance and zoom
 * calls on the controller.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.cad.Document;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.spatial.RenderTarget;
import de.torrino.ac.model.standard.spatial.SpatialModel;
import de.torrino.ac.view.View;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;
import de.torrino.ac.view.standard.spatial.SpatialManipulator;
import de.torrino.ac.view.standard.spatial.SpatialView;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.ac.view.swing.ToolBarItems;
import de.torrino.ac.view.swing.standard.DefaultViewSettings;
import de.torrino.gimmicks.swing.ToolbarItem;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import unnamed.Angle;
import unnamed.Rotation;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * Controller that builds a SpatialViewController for a spatial view and wraps its Swing component
 * with focus handling, a focus border, keyboard bindings and an optional toolbar.
 */
public class ProjectionManipulatorView extends de.torrino.ac.view.standard.spatial.SpatialViewController
{
  /**
   * Read once when the class loads, with a default of false; when it is true, getComponent also
   * binds Ctrl+M to copyMousePosition.
   */
  private static final boolean debug = ImageUtils.getBoolean("debug", false);

  /**
   * Created on first request by getSwingManipulator and reused after that, so getSpatialView hands
   * out the same instance on every call.
   */
  private SpatialComponentView swingManipulator;
  /**
   * Both collections are read only when createController runs, so setting them afterwards does not
   * change a controller that already exists.
   */
  private Collection<?> selection;
  private Collection<?> enabledItems;

  private long interval = 860921901547775L;
  private long duration = 65600L;

  private int mode = -1062206465;

  /**
   * Handed to every controller built in createController; this is a separate object from
   * getSettings(), which onViewAttached and getComponent consult.
   */
  private de.torrino.ac.view.swing.standard.ViewSettings settings = new DefaultViewSettings();

  /**
   * Cached result of getComponent. It stays null when getComponent returns a bare non-JComponent,
   * so that component is created again on the next call.
   */
  private Component wrapper;

/*-----------------------------------------------------------------------------------*/

  public ProjectionManipulatorView(final View view, final ViewSettings viewSettings, final Document document, final long intervalNanos, final long durationNanos)
  {
    super(view, viewSettings, document);

    // The interval and duration are in nanoseconds and are handed unchanged to every
    // SpatialViewController made in createController.
    this.interval = intervalNanos;
    this.duration = durationNanos;
  }

  /*-----------------------------------------------------------------------------------*/
  /*---         Begin general interface (independent of selected framework)         ---*/
  /*-----------------------------------------------------------------------------------*/

  public void setSelection(Collection<?> selection)
  {
    // Only stored here; the value reaches a controller only if createController runs after this
    // call.
    this.selection = selection;
  }

  public void setEnabledItems(Collection<?> enabledItems)
  {
    this.enabledItems = enabledItems;
  }

  /**
   * Shows another model next to the ones already displayed.
   */
  public void addModel(final SpatialModel model)
  {
    ((SpatialManipulator) getController()).addModel(model);
  }

  /*-----------------------------------------------------------------------------------*/
  /*---         End general interface (independent of selected framework)           ---*/
  /*-----------------------------------------------------------------------------------*/

  /*-----------------------------------------------------------------------------------*/
  /*---          Begin specific methods for selected framework (Swing)              ---*/
  /*-----------------------------------------------------------------------------------*/

  /**
   * Framework (Swing) component.
   */
  @Override
  public SpatialView getSpatialView()
  {
    return getSwingManipulator();
  }

  public SpatialComponentView getSwingManipulator()
  {
    if (this.swingManipulator == null) {
      this.swingManipulator = createSwingManipulator();
    }
    return this.swingManipulator;
  }

  /**
   * Creates the Swing manipulator. For subclass overriding.
   *
   * @return Swing manipulator.
   */
  protected SpatialComponentView createSwingManipulator()
  {
    return new SpatialComponentView(this);
  }

  /*-----------------------------------------------------------------------------------*/
  /*---          End specific methods for selected framework (Swing)                ---*/
  /*-----------------------------------------------------------------------------------*/

  @Override
  protected SpatialManipulator createController(SpatialView view, Document document)
  {
    final SpatialViewController result = new SpatialViewController(this, view, document, this.selection, this.enabledItems, this.interval, this.duration, this.mode, settings);
    // The controller is configured before it is returned, so callers of createController always
    // get one with the base configuration and, when settings exist, their filter.
    onViewAttached(result);
    return result;
  }

  /**
   * Called after <var>containerCanvas</var> has been created.
   *
   * @param containerCanvas The instance.
   */
  protected void onViewAttached(final SpatialViewController containerCanvas)
  {
    // The base class configuration is applied first and the settings filter is set on top of it;
    // the filter step is skipped when there are no settings.
    super.configureController(containerCanvas);
    final ViewSettings viewSettings = getSettings();
    if (viewSettings != null) {
      containerCanvas.setFilter(viewSettings.getFilter());
    }
  }

  /**
   * True only when the controller's mouse-action items exist and contain the given item. A null
   * collection yields false, so getComponent binds no keys for that tool.
   */
  private static boolean hasCollectionItem(final SpatialViewController projectionManipulator, final ToolbarItem action)
  {
    final Collection<?> items = projectionManipulator.getMouseActionItems();
    return items != null && items.contains(action);
  }

  private static boolean hasAction(final SpatialViewController projectionManipulator, final Action action)
  {
    return projectionManipulator.getHistoryItems().contains(action);
  }

  /*##################### Keyboard Bindings #####################*/

  private void bindArrowKeys(final JComponent canvas, final SpatialViewController projectionManipulator, final int direction, final int dx, final int dy)
  {
    // Steps are fractions of the viewport. With a width of 800 pixels, a plain arrow pans 800/32 =
    // 25 pixels and Shift pans 0.25 × 800 = 200.
    final double qFactor = 1.0 / 32;
    canvas.registerKeyboardAction(new MoveAction(projectionManipulator,         dx * qFactor,         dy * qFactor), KeyStroke.getKeyStroke(direction, 0),             JComponent.WHEN_FOCUSED);
    canvas.registerKeyboardAction(new MoveAction(projectionManipulator,          dx * 0.25,          dy * 0.25), KeyStroke.getKeyStroke(direction, InputEvent.SHIFT_DOWN_MASK),   JComponent.WHEN_FOCUSED);
    // dx and dy are ints here, so this call picks the int constructor of MoveAction, which pans by
    // exactly dx, dy instead of scaling by the viewport.
    canvas.registerKeyboardAction(new MoveAction(projectionManipulator,                    dx,                    dy), KeyStroke.getKeyStroke(direction, InputEvent.CTRL_DOWN_MASK),    JComponent.WHEN_FOCUSED);
  }

  private void bindShiftKeys(final JComponent canvas, final SpatialViewController projectionManipulator, final int direction, final boolean up)
  {
    // A negative amount for the up keys lowers the distance to the pivot, and the down keys raise
    // it; ShiftAction scales the amount by the clip range.
    final double factor = up ? -1.0 : 1.0;

    // The plain key uses 0.5% of the clip range, Shift 2.5% and Ctrl 0.1%.
    canvas.registerKeyboardAction(new ShiftAction(projectionManipulator, factor * 0.005), KeyStroke.getKeyStroke(direction, 0),             JComponent.WHEN_FOCUSED);
    canvas.registerKeyboardAction(new ShiftAction(projectionManipulator, factor * 0.025), KeyStroke.getKeyStroke(direction, InputEvent.SHIFT_DOWN_MASK),   JComponent.WHEN_FOCUSED);
    canvas.registerKeyboardAction(new ShiftAction(projectionManipulator, factor * 0.001), KeyStroke.getKeyStroke(direction, InputEvent.CTRL_DOWN_MASK),    JComponent.WHEN_FOCUSED);
  }

  private void bindRotationKeys(final JComponent canvas, final SpatialViewController projectionManipulator, final int direction, final Vector3D axis, final boolean up)
  {
    // Base step of one degree; the sign gives the direction around the axis.
    final Angle unit = up ? Angle.ofDegrees(1.0) : Angle.ofDegrees(-1.0);
    // Plain key rotates 5 degrees, Shift 45, Ctrl+Shift 15, Ctrl 1.
    canvas.registerKeyboardAction(new RotateAction(projectionManipulator, new Rotation(unit.scaled( 5.0), axis)), KeyStroke.getKeyStroke(direction, 0),             JComponent.WHEN_FOCUSED);
    // For example, Shift+A builds a rotation of -45 degrees about the X axis.
    canvas.registerKeyboardAction(new RotateAction(projectionManipulator, new Rotation(unit.scaled(45.0), axis)), KeyStroke.getKeyStroke(direction, InputEvent.SHIFT_DOWN_MASK),   JComponent.WHEN_FOCUSED);
    canvas.registerKeyboardAction(new RotateAction(projectionManipulator, new Rotation(unit.scaled(15.0), axis)), KeyStroke.getKeyStroke(direction, InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK),    JComponent.WHEN_FOCUSED);
    canvas.registerKeyboardAction(new RotateAction(projectionManipulator, new Rotation(unit                   , axis)), KeyStroke.getKeyStroke(direction, InputEvent.CTRL_DOWN_MASK),    JComponent.WHEN_FOCUSED);
  }


  /*##################### End Keyboard Bindings #####################*/

  @Override
  public Component getComponent()
  {
    // The wrapper is built once; later calls skip all of this and return the cached one.
    if (this.wrapper == null) {
      final Component component = createComponent();
      // The controller decides both whether key bindings apply here and, further down, whether a
      // toolbar is added.
      final SpatialCanvas canvas = getController();
      JComponent jComponent;
      if (getSettings().isCreateKeyboardCommands()) {
        // Focus handling and key bindings are only set up for a JComponent backed by a
        // SpatialViewController; otherwise the bare component is used.
        if (component instanceof JComponent && canvas instanceof SpatialViewController) {
          // The component gets its own panel so that the focus border is drawn on this container
          // and not on the component itself.
          final JPanel container = new JPanel(new BorderLayout());
          container.add(component);
          final SpatialViewController projectionManipulator = (SpatialViewController) canvas;
          final JComponent target = (JComponent) component;
          // The component must be focusable for the WHEN_FOCUSED bindings below to fire.
          target.setFocusable(true);
          target.setRequestFocusEnabled(true);
          target.requestFocusInWindow();
          // A click into the view takes keyboard focus, which makes the bindings active.
          target.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
              target.grabFocus();
            }
          });
          // Any existing border of the target stays as the outer part of a compound border. The
          // inner matte edge is focusBorderWidth pixels wide and only switches between the
          // Button.background and Button.select look-and-feel colors.
          final Border border = target.getBorder();
          final MatteBorder unfocusedBorderDecoration = BorderFactory.createMatteBorder(focusBorderWidth, focusBorderWidth, focusBorderWidth, focusBorderWidth, UIManager.getColor("Button.background"));
          final AbstractBorder unfocusedBorder = border != null ? BorderFactory.createCompoundBorder(border, unfocusedBorderDecoration) : unfocusedBorderDecoration;
          final MatteBorder focusedBorderDecoration = BorderFactory.createMatteBorder(focusBorderWidth, focusBorderWidth, focusBorderWidth, focusBorderWidth, UIManager.getColor("Button.select"));
          final AbstractBorder focusedBorder = border != null ? BorderFactory.createCompoundBorder(border, focusedBorderDecoration) : focusedBorderDecoration;
          target.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(final FocusEvent e)
            {
              container.setBorder(focusedBorder);
            }

            @Override
            public void focusLost(final FocusEvent e)
            {
              container.setBorder(unfocusedBorder);
            }
          });
          // Sets the starting border, because the listener only reacts to later focus changes.
          container.setBorder(target.hasFocus() ? focusedBorder : unfocusedBorder);

          // Ctrl+Space works whenever the window has focus, so it can pull focus back into a
          // visible view from another component.
          target.registerKeyboardAction(e -> {
                if (target.isVisible()) {
                  target.requestFocus();
                }
              },
              KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK),
              JComponent.WHEN_IN_FOCUSED_WINDOW);

          target.requestFocusInWindow();

          /*##################### Keyboard Bindings #####################*/

          if (hasCollectionItem(projectionManipulator, projectionManipulator.computeVisibleBounds())) {
            // The plus-key factors are below 1: plain 0.95, Shift 0.95^5 ≈ 0.774 and Ctrl 0.95^0.2
            // ≈ 0.990. ZoomAction passes them on with the zoom-in flag false.
            target.registerKeyboardAction(new ZoomAction(projectionManipulator, 0.95), KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), JComponent.WHEN_FOCUSED);
            target.registerKeyboardAction(new ZoomAction(projectionManipulator, zoomFast), KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            target.registerKeyboardAction(new ZoomAction(projectionManipulator, zoomSlow), KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
          }
          if (hasCollectionItem(projectionManipulator, projectionManipulator.pickBounds())) {
            // The minus-key factors are reciprocals of the plus factors. ZoomAction inverts them
            // back, so plus and minus build rectangles of the same size and differ only in the
            // zoom-in flag.
            target.registerKeyboardAction(new ZoomAction(projectionManipulator, 1 / 0.95), KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), JComponent.WHEN_FOCUSED);
            target.registerKeyboardAction(new ZoomAction(projectionManipulator, 1 / zoomFast), KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
            target.registerKeyboardAction(new ZoomAction(projectionManipulator, 1 / zoomSlow), KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
          }

          if (hasCollectionItem(projectionManipulator, projectionManipulator.getSelectTool())) {
            // Right and left pan along x, and down and up pan along y, each pair with opposite
            // signs.
            bindArrowKeys(target, projectionManipulator, KeyEvent.VK_RIGHT, 1, 0);
            bindArrowKeys(target,projectionManipulator,  KeyEvent.VK_LEFT, -1, 0);

            bindArrowKeys(target, projectionManipulator, KeyEvent.VK_DOWN, 0,  1);
            bindArrowKeys(target, projectionManipulator,   KeyEvent.VK_UP, 0, -1);
          }
          if (hasCollectionItem(projectionManipulator, projectionManipulator.getZoomTool())) {
            // Home refreshes the controller's palette; it is bound only when the zoom tool is
            // listed.
            target.registerKeyboardAction(e -> projectionManipulator.getPalette().refresh(), KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), JComponent.WHEN_FOCUSED);
          }
          if (hasCollectionItem(projectionManipulator, projectionManipulator.getFitAction())) {
            // Plain Ctrl+Z is bound to undo and Ctrl+Shift+Z to redo.
            target.registerKeyboardAction(e -> projectionManipulator.undo(), KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
            target.registerKeyboardAction(e -> projectionManipulator.fitViewToModel(), KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), JComponent.WHEN_FOCUSED);
          }
          // Redo is bound under the same condition as undo and End.
          if (hasCollectionItem(projectionManipulator, projectionManipulator.getFitAction())) {
            target.registerKeyboardAction(e -> projectionManipulator.redo(), KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), JComponent.WHEN_FOCUSED);
          }

          // Q/A rotate about X, W/S about Y and E/D about Z; the first key of each pair turns by
          // positive degrees.
          if (hasCollectionItem(projectionManipulator, projectionManipulator.getRotateState())) {
            // Rotate keys:
            bindRotationKeys(target, projectionManipulator, KeyEvent.VK_Q, Vector3D.X_AXIS, true);
            bindRotationKeys(target, projectionManipulator, KeyEvent.VK_A, Vector3D.X_AXIS, false);

            bindRotationKeys(target, projectionManipulator, KeyEvent.VK_W, Vector3D.Y_AXIS, true);
            bindRotationKeys(target, projectionManipulator, KeyEvent.VK_S, Vector3D.Y_AXIS, false);

            bindRotationKeys(target, projectionManipulator, KeyEvent.VK_E, Vector3D.Z_AXIS, true);
            bindRotationKeys(target, projectionManipulator, KeyEvent.VK_D, Vector3D.Z_AXIS, false);
          }

          if (hasCollectionItem(projectionManipulator, projectionManipulator.getDistanceState())) {
            // Shift keys:
            bindShiftKeys(target, projectionManipulator, KeyEvent.VK_PAGE_UP, true);
            bindShiftKeys(target, projectionManipulator, KeyEvent.VK_PAGE_DOWN, false);
          }

          // Ctrl+M works anywhere in the focused window and is registered only when the debug flag
          // is set.
          if (debug) {
            target.registerKeyboardAction(
                    e -> copyMousePosition(target, canvas),
                    KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
          }

          // P and O switch animation on and off; unlike the tool keys, they are bound whatever the
          // controller's items are.
          target.registerKeyboardAction(e -> projectionManipulator.setAnimated(true), KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), JComponent.WHEN_FOCUSED);
          target.registerKeyboardAction(e -> projectionManipulator.setAnimated(false), KeyStroke.getKeyStroke(KeyEvent.VK_O, 0), JComponent.WHEN_FOCUSED);

          /*##################### End Keyboard Bindings #####################*/

          jComponent = container;
        }
        else {
          if (component instanceof JComponent) {
            jComponent = (JComponent) component;
          }
          else {
            // A non-JComponent cannot be wrapped, so it is returned exactly as created.
            return component;
          }
        }
      }
      else {
        if (component instanceof JComponent) {
          jComponent = (JComponent) component;
        }
        else {
          return component;
        }
      }

      // A toolbar is added only when the controller supplies toolbar items. If the component
      // already has a parent, that parent becomes the wrapper instead of a new panel; the freshly
      // made focus container never has one.
      if (!(canvas instanceof ToolBarItems)) {
        this.wrapper = jComponent;
      } else if (jComponent.getParent() == null) {
        final JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(jComponent, BorderLayout.CENTER);
        // The toolbar sits above the view, and the view takes the remaining space.
        jPanel.add(new ActionToolBar((ToolBarItems) canvas), BorderLayout.NORTH);
        this.wrapper = jPanel;
      }
      else {
        this.wrapper = jComponent.getParent();
      }
    }
    return wrapper;
  }

/*-----------------------------------------------------------------------------------*/

  private static final int focusBorderWidth = ImageUtils.getInt("focus.border.width", 2);
  /**
   * Copies the model coordinates under the mouse pointer to the clipboard as text. Nothing happens
   * when the pointer is outside the component (getMousePosition returns null), when the selection
   * filter is the identity, or when it yields no inverse.
   */
  private static void copyMousePosition(final JComponent targetComponent, final SpatialCanvas viewController) {
    final Point p = targetComponent.getMousePosition();
    if (p != null) {
      Transform t = viewController.getSelectionFilter();
      if (!t.isIdentity()) {
        t = t.getInverse();
        if (t != null) {
          final String s = t.map(p.x, p.y).toString();
          // Access to the system clipboard can fail, for example in a headless environment; any
          // Throwable is logged and does not propagate into key handling.
          try {
            final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            cb.setContents(new StringSelection(s), null);
            Debug.message("Mouse position copied to clipboard: %0", s);
          }
          catch (Throwable t1) {
            Debug.error(t1);
          }
        }
      }
    }

  }

  /**
   * Only validates the host through checkModel and does not store it.
   */
  public void setHost(final DocumentModel host)
  {
    checkModel(host, true);
  }

  public void checkModel(final DocumentModel model, final boolean verbose)
  {
    // Accepts SpatialModel and its subclasses; anything else throws a RuntimeException naming its
    // class.
    if (!SpatialModel.class.isInstance(model)) {
      throw new RuntimeException("Unhandled model type: " + model.getClass());
    }
  }

/*-----------------------------------------------------------------------------------*/

  private static class MoveAction implements ActionListener {
    private final SpatialViewController projectionManipulator;
    /**
     * True for fractions of the viewport size, false for raw offsets that go straight to pan.
     */
    private final boolean absolute;
    private final double dx;
    private final double dy;

    public MoveAction(final SpatialViewController projectionManipulator, final int dx, final int dy)
    {
      this.projectionManipulator = projectionManipulator;
      this.dx = dx;
      this.dy = dy;
      absolute = false;
    }

    public MoveAction(final SpatialViewController projectionManipulator, final double dx, final double dy)
    {
      // With assertions enabled, a step larger than one whole viewport is rejected.
      assert Math.abs(dx) <= 1;
      assert Math.abs(dy) <= 1;
      this.projectionManipulator = projectionManipulator;
      this.dx = dx;
      this.dy = dy;
      absolute = true;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
      final double d_x;
      final double d_y;
      if (absolute) {
        // The viewport size is read at key-press time, so the step follows window resizes. For
        // example, 0.25 on a view 600 pixels tall pans 150 pixels.
        final Dimension size = projectionManipulator.getViewportSize();
        d_x = dx * size.width;
        d_y = dy * size.height;
      }
      else {
        d_x = dx;
        d_y = dy;
      }
      projectionManipulator.pan(d_x, d_y, true);
    }
  }

/*-----------------------------------------------------------------------------------*/

  private static class RotateAction implements ActionListener {
    private final SpatialViewController projectionManipulator;
    private final Rotation rotation;

    public RotateAction(final SpatialViewController projectionManipulator, final Rotation rotation)
    {
      this.projectionManipulator = projectionManipulator;
      this.rotation = rotation;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
      // The same Rotation object is applied on every press.
      projectionManipulator.applyTransform(rotation);
    }
  }

/*-----------------------------------------------------------------------------------*/

  private static class ShiftAction implements ActionListener {
    private final SpatialViewController projectionManipulator;
    private final double amount;

    public ShiftAction(final SpatialViewController projectionManipulator, final double amount)
    {
      this.projectionManipulator = projectionManipulator;
      this.amount = amount;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
      // The step scales with the depth between the clip planes. With front 10 and back 100 the
      // range is 90, so an amount of -0.005 changes the pivot distance by -0.45. abs keeps the
      // sign from the amount even if the planes are reported in reverse.
      double chosenAmount = amount * Math.abs(projectionManipulator.getBackClipDistance() - projectionManipulator.getFrontClipDistance());
      projectionManipulator.setDistanceToPivot(projectionManipulator.getDistanceToPivot() + chosenAmount);
    }
  }

/*-----------------------------------------------------------------------------------*/

  private static final double zoomFast = Math.pow(0.95, 5);
  /**
   * zoomFast equals 0.95 applied five times (about 0.774), and zoomSlow is a fifth of one step
   * (about 0.990).
   */
  private static final double zoomSlow = Math.pow(0.95, 0.2);

  private static class ZoomAction implements ActionListener {
    private final SpatialViewController projectionManipulator;
    private final double factor;

    public ZoomAction(final SpatialViewController projectionManipulator, final double factor)
    {
      this.projectionManipulator = projectionManipulator;
      this.factor = factor;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
      final boolean zIn;
      final double zoomFactor;

      // Factors above 1 become their reciprocal with zoom-in set, so the rectangle is never larger
      // than the viewport. For example, 1/0.95 ≈ 1.053 becomes 0.95 with zIn true, while 0.95
      // stays 0.95 with zIn false.
      if (factor > 1) {
        zoomFactor = 1. / factor;
        zIn = true;
      }
      else {
        zIn = false;
        zoomFactor = factor;
      }

      Dimension dim = projectionManipulator.getViewportSize();
      final double viewportWidth = dim.width;
      final double viewportHeight = dim.height;
      // A viewport with zero width or height, as before layout, makes the key press do nothing.
      if (viewportWidth != 0 && viewportHeight != 0) {
        final double middlePointX = viewportWidth * 0.5;
        final double middlePointY = viewportHeight * 0.5;
        final double d_width = viewportWidth * zoomFactor;
        final double d_height = viewportHeight * zoomFactor;
        // The rectangle is centered in the viewport. For 800×600 and a factor of 0.95 it is
        // 760×570 at (20, 15).
        final Rectangle2D.Double zoomRect = new Rectangle2D.Double(middlePointX - d_width * 0.5, middlePointY - d_height * 0.5, d_width, d_height);
        projectionManipulator.zoomToRect(zoomRect, zIn, true);
      }
    }
  }
}
