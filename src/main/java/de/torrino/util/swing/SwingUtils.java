package de.torrino.util.swing;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import unnamed.ConstantMap;
import unnamed.FontScaledIcon;
import unnamed.VectorImageReader;
import unnamed.VectorImage;
import unnamed.IntList;

/**
 * A collection of small utilities for Swing.
 *
 */
public class SwingUtils {

  private static final Component[] EMPTY_COMPONENTS = new Component[0];

  public static final IntList ICON_SIZES = IntList.of(16, 24, 32, 48, 64, 72, 96, 128, 180, 256);

  private static final String DEFAULT_ICON_LOADER = ImageUtils.getProperty("default.icon.loader", "de.torrino.gimmicks.resources.IconConstants");

  /* **************************************************************************
   *
   * Font size management
   *
   */

  private static int fontSizeOffset = 0;

  /** Rendering hints with default values. */
  public static final ConstantMap<RenderingHints.Key, Object> DEFAULT_RENDERING_HINTS;
  /** Rendering hints preferring quality. */
  public static final ConstantMap<RenderingHints.Key, Object> QUALITY_RENDERING_HINTS;
  /** Rendering hints preferring speed. */
  public static final ConstantMap<RenderingHints.Key, Object> SPEED_RENDERING_HINTS;

  static {
    Map<RenderingHints.Key, Object> defaultHints = new HashMap<>();
    Map<RenderingHints.Key, Object> qualityHints = new HashMap<>();
    Map<RenderingHints.Key, Object> speedHints = new HashMap<>();
    defaultHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
    qualityHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    speedHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    defaultHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    qualityHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    speedHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    defaultHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
    qualityHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    speedHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    defaultHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);
    qualityHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    speedHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    // RenderingHints has no default value for interpolation, so bilinear serves as the default.
    defaultHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    qualityHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    speedHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    defaultHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT);
    qualityHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    speedHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
    defaultHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
    qualityHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    speedHints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
    DEFAULT_RENDERING_HINTS = ConstantMap.from(defaultHints);
    QUALITY_RENDERING_HINTS = ConstantMap.from(qualityHints);
    SPEED_RENDERING_HINTS = ConstantMap.from(speedHints);
  }

  /**
   * Scales up or down all fonts by a constant factor depending on the actual value of their size.
   *
   * @param delta The change of the smallest font size.
   */
  public static void scaleFonts(final int delta) {
    scaleFonts(delta, 5);
  }

  /**
   * Scales up or down all fonts by a constant factor depending on the actual value of their size.
   *
   * @param delta      The change of the smallest font size.
   * @param minimumMin The minimum allowed font size.
   */
  public static void scaleFonts(final int delta, int minimumMin) {
    // The shared empty array means no component trees are refreshed.
    scaleFonts(delta, minimumMin, EMPTY_COMPONENTS);
  }

  /**
   * Scales up or down all fonts by a constant factor depending on the actual value of their size and update the
   * provided {@code Component} collection.
   *
   * @param delta      The change of the smallest font size.
   * @param components The list of components to update.
   */
  public static void scaleFonts(final int delta, Component... components) {
    scaleFonts(delta, 5, components);
  }

  /**
   * Scales up or down all fonts by a constant factor depending on the actual value of their size.
   *
   * @param delta      The change of the smallest font size.
   * @param minimumMin The minimum allowed font size.
   */
  public static void scaleFonts(final int delta, int minimumMin, Component... components) {
    if (delta == 0) {
      return;
    }
    int etalon = getMinFontSize();
    int effectiveDelta = delta;
    // Prevent the smallest font from getting too small
    if (effectiveDelta < 0 && etalon + effectiveDelta < minimumMin) {
      if (etalon == minimumMin) {
        // Already at minimal font size
        return;
      } else {
        // Corrected delta
        effectiveDelta = minimumMin - etalon;
      }
    }
    if (effectiveDelta == 0) {
      return;
    }
    Debug.message("Adjusting font sizes: %0", effectiveDelta);
    // Cumulative offset reported by getFontSizeOffset; it is recorded before the fonts are
    // replaced.
    fontSizeOffset += effectiveDelta;
    // The smallest font is the reference: etalon 12, delta 2 gives ratio 1 + 2/12 ≈ 1.167, so 12
    // becomes 14 and 18 becomes 21.
    float ration = 1 + (float) effectiveDelta / etalon;
    // Up to 10 attempts to take the key snapshot; after that it logs, gives up and leaves the
    // fonts unchanged.
    int i = 10;
    while (true) {
      Iterable<?> keys;
      try {
        // Only the snapshot can throw ConcurrentModificationException; the update loop below runs
        // over the copied set.
        keys = fontKeys();
      } catch (final ConcurrentModificationException e) {
        // xxx: really dirty hack...
        Debug.error(e);
        i--;
        if (i <= 0) {
          Debug.error("Too many retries for setting font size! Giving up!");
          return;
        }
        continue;
      }
      for (Object key : keys) {
        Object value = UIManager.get(key);
        if (value instanceof Font) {
          Font font = (Font) value;
          // Scales the float size so repeated steps do not accumulate integer rounding.
          float sizeNew = font.getSize2D() * ration;
          // Stored as FontUIResource so components pick it up as a look-and-feel default on
          // updateUI.
          UIManager.put(key, new FontUIResource(font.deriveFont(sizeNew)));
        }
      }
      // Refresh the UI of the given components
      for (Component component : components) {
        // Runs after all defaults are replaced so every refreshed component sees the new fonts.
        updateComponentTree(component);
      }
      break;
    }
  }

  /**
   * Copies the keys as Strings into a sorted TreeSet, so callers iterate a snapshot rather than
   * the live defaults table.
   */
  private static Iterable<?> fontKeys() {
    // We sort the keys to access them in sequential order!
    return ImageUtils.collect(
            new TreeSet<>(),
            UIManager.getDefaults().keys(),
            (Function<Object, String>) String::valueOf);
  }

  /**
   * Returns the current minimal font size.
   *
   * @return A positive value!
   */
  public static int getMinFontSize() {
    // Stays Integer.MAX_VALUE when no Font default exists; otherwise the rounded integer size of
    // the smallest font.
    int minimalSize = Integer.MAX_VALUE;
    for (Object key : fontKeys()) {
      Object value = UIManager.get(key);
      if (value instanceof Font) {
        int size = ((Font) value).getSize();
        if (size < minimalSize) {
          minimalSize = size;
        }
      }
    }
    return minimalSize;
  }

  /* **************************************************************************
   *
   * UI update
   *
   */

  /**
   * Calls {@link JComponent#updateUI()} for all components in the tree starting from the given one.
   *
   * @param component The root component.
   */
  public static void updateComponentTree(Component component) {
    SwingUtils.applyToTree(component, JComponent::updateUI);
  }

  /**
   * Applies the operation to all components in the tree starting from the given one.
   *
   * @param component the root component.
   * @param operation the operation to apply.
   */
  private static void applyToTree(Component component, Consumer<JComponent> operation) {
    // Bottom-up: children are updated before their parent.
    SwingUtils.applyToTree(component, operation, false, true);
  }

  /**
   * Applies the operation to all components in the tree starting from the given one.
   *
   * @param component the root component.
   * @param operation the operation to apply.
   * @param down      if {@code true} then the component is processed before its children (top-down).
   * @param up        if {@code true} then the component is processed after its children (bottom-up).
   */
  private static void applyToTree(Component component, Consumer<JComponent> operation, boolean down, boolean up) {
    if (component instanceof Container) {
      final Container container = (Container) component;
      if (down && container instanceof JComponent) {
        operation.accept((JComponent) container);
      }
      for (int i = container.getComponentCount() - 1; i >= 0; i--) {
        applyToTree(container.getComponent(i), operation, down, up);
      }
      // Menu items sit in the menu's popup, not in its component list, so they are visited
      // explicitly.
      if (component instanceof JMenu) {
        JMenu menu = (JMenu) component;
        for (int i = menu.getItemCount() - 1; i >= 0; i--) {
          applyToTree(menu.getItem(i), operation, down, up);
        }
      }
      if (up && container instanceof JComponent) {
        operation.accept((JComponent) container);
      }
    }
  }

  /**
   * Returns the current font size offset.
   *
   * @return A value != 0 if the user has scaled the fonts in an application.
   */
  public static int getFontSizeOffset() {
    return fontSizeOffset;
  }

  /**
   * Installs the Ctrl+Wheel to zoom the fonts in the specified Window and including some Components.
   *
   * @param window     the window to install to.
   * @param components some components to install to.
   */
  public static void installFontZoomWheel(Window window, final Component... components) {
    // Snapshot of the window's current children; components added later get no listener.
    final Component[] windowComponents = window.getComponents();
    final Component[] allComponents = new Component[windowComponents.length + components.length];
    System.arraycopy(windowComponents, 0, allComponents, 0, windowComponents.length);
    System.arraycopy(components, 0, allComponents, windowComponents.length, components.length);
    final MouseWheelListener listener = e -> {
      if ((e.getModifiersEx() & MouseWheelEvent.CTRL_DOWN_MASK) != 0) {
        final int rotation = e.getWheelRotation();
        if (rotation != 0) {
          // Each wheel notch changes the smallest font by one; positive rotation (towards the
          // user) enlarges.
          scaleFonts(rotation, allComponents);
          for (Component component : allComponents) {
            updateComponentTree(component);
          }
        }
      }
    };
    for (Component component : allComponents) {
      component.addMouseWheelListener(listener);
    }
  }

  /**
   * Scales the fonts initially depending on the height of the default screen.
   *
   * @return the applied font size delta, {@code 0} if nothing was scaled
   */
  public static int initialScaleForDefaultScreen() {
    return initialScaleForScreen(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
  }

  public static int initialScaleForScreen(GraphicsConfiguration gc) {
    final int fontMinimumFontSize = getMinFontSize();
    // Example: height 2160, smallest font 11 gives round(2160 / 11 / 128) = round(1.53) = 2;
    // height 1080, font 12 gives round(0.70) = 1, so no scaling.
    final int allowedMaximumFontSize = (int) Math.round(
            gc.getBounds().getHeight() / fontMinimumFontSize / 128.0
    );
    if (allowedMaximumFontSize > 1) {
      final int scaleUnits = allowedMaximumFontSize - 1;
      // A multiple of the smallest size, so the smallest font becomes allowedMaximumFontSize times
      // as large (11 becomes 22 above).
      final int scaleDelta = fontMinimumFontSize * scaleUnits;
      Debug.message("Initial setup: %0", scaleDelta);
      // Uses the default minimum of 5 and refreshes no components, so already visible ones keep
      // their old fonts.
      scaleFonts(scaleDelta);
      return scaleDelta;
    }
    return 0;
  }

  /* **************************************************************************
   *
   * Screen sizes and icon load
   *
   */

  /**
   * The nominal DPI size used by default.
   */
  private static final int BASE_DPI = 96;

  /**
   * Returns the size for the default nominal DPI size on the default screen.
   *
   * @see #getDpiSize(int)
   * @see #BASE_DPI
   */
  public static int getDefaultDpiSize() {
    return getDpiSize(BASE_DPI);
  }

  /**
   * Returns a size derived from the height of the default screen for the provided nominal DPI size.
   *
   * @param nominalDpiSize The nominal size we want to operate.
   * @return Recommended size to use.
   */
  public static int getDpiSize(final int nominalDpiSize) {
    // Example: a 1080-pixel-high default screen with nominal 96 gives round(3 * 1080 / 384) =
    // round(8.44) = 8.
    return computeDpiSize(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration(),
            nominalDpiSize
    );
  }

  /**
   * Returns a size derived from the screen height of a graphics config for the provided nominal DPI size.
   *
   * @param gc             provided GraphicsConfiguration
   * @param nominalDpiSize The nominal size we want to operate.
   * @return Recommended size to use.
   */
  public static int computeDpiSize(final GraphicsConfiguration gc, final int nominalDpiSize) {
    // three quarters of the screen height divided by the nominal size
    return (int) Math.round(3d * gc.getBounds().getHeight() / (4 * nominalDpiSize));
  }

  /**
   * Returns null instead of throwing when a resource is missing or a .vic file fails to read; the
   * extension test ignores case.
   */
  public static Icon loadIcon(String urlString) {
    boolean vicIcon = urlString.toLowerCase().endsWith(".vic");
    if (vicIcon) {
      try {
        if (urlString.indexOf('|') < 0) {
          urlString = DEFAULT_ICON_LOADER + "|" + urlString;
        }
        URL url = ImageUtils.getResourceUrl(urlString);
        if (url == null) {
          Debug.error("Resource unavailable: %s", urlString);
          return null;
        }
        try (InputStream in = url.openStream()) {
          // 96/72 converts from 72-per-inch point units to the 96 DPI base.
          final VectorImage vectorImage = VectorImageReader.read(in);
          // 96 / 72
          return new FontScaledIcon(vectorImage, "ToolBar.font", BASE_DPI / 72.0);
        }
      } catch (Exception e) {
        Debug.error(e);
        return null;
      }
    }
    final Image image = ImageUtils.loadImage(urlString);
    if (image != null) {
      return new ImageIcon(image);
    }
    return null;
  }

  /**
   * Returns the bounds inside the insets for a {@code JComponent}, else the whole size.
   *
   * @return The bounds inside the border
   */
  public static Rectangle getContentBounds(final Component component) {
    if (component instanceof JComponent) {
      return getContentBounds((JComponent) component);
    }
    // Without insets the bounds start at 0,0 and cover the full size.
    return new Rectangle(component.getSize());
  }

  /**
   * Returns the bounds inside the component's insets.
   *
   * @return The bounds inside the border
   */
  public static Rectangle getContentBounds(final JComponent component) {
    final Insets insets = component.getInsets();
    final int w = component.getWidth();
    final int h = component.getHeight();

    // Width or height turns negative when the insets exceed the component size.
    return new Rectangle(
            insets.left,
            insets.top,
            w - insets.left - insets.right,
            h - insets.top - insets.bottom
    );
  }

  /**
   * Computes a transformation to fit the origin rectangle into the target rectangle.
   *
   * @param rect       The origin rectangle
   * @param targetRect The target rectangle
   * @param inset      The positive number of user space units to keep the fit inside the targetRect.
   * @return The transformation to put the origin rectangle to target rectangle.
   */
  @SuppressWarnings("WeakerAccess")
  public static AffineTransform computeFitTransform(final Rectangle2D rect, Rectangle2D targetRect, double inset) {
    return computeFitTransform(rect, targetRect, inset, false);
  }

  /**
   * Computes a transformation to fit the origin rectangle into the target rectangle.
   *
   * @param rect          The origin rectangle
   * @param targetRect    The target rectangle
   * @param inset         The positive number of user space units to keep the fit inside the targetRect.
   * @param invertedYAxis The current coordinate system has inverted Y-axis
   * @return The transformation to put the origin rectangle to target rectangle.
   */
  @SuppressWarnings("WeakerAccess")
  public static AffineTransform computeFitTransform(final Rectangle2D rect, Rectangle2D targetRect, double inset, boolean invertedYAxis) {
    return computeFitTransform(rect, targetRect, inset, invertedYAxis, true);
  }

  /**
   * Computes a transformation to fit the origin rectangle into the target rectangle.
   *
   * @param rect          The origin rectangle
   * @param targetRect    The target rectangle
   * @param inset         The positive number of user space units to keep the fit inside the targetRect.
   * @param invertedYAxis The current coordinate system has inverted Y-axis
   * @param keepRatio     Force keeping the source rectangle aspect ration during the resize
   * @return The transformation to put the origin rectangle to target rectangle.
   */
  @SuppressWarnings("WeakerAccess")
  public static AffineTransform computeFitTransform(final Rectangle2D rect, Rectangle2D targetRect, final double inset, final boolean invertedYAxis, final boolean keepRatio) {
    double sw;
    double sh;
    if (keepRatio) {
      // The smaller factor is used so both sides fit: rect 100x50 into 220x80 with inset 10 gives
      // min(200/100, 60/50) = 1.2.
      sw = sh = Math.min(
              (targetRect.getWidth() - 2 * inset) / rect.getWidth(),
              (targetRect.getHeight() - 2 * inset) / rect.getHeight()
      );
    } else {
      // A rect with zero width or height yields an infinite or NaN factor.
      sw = (targetRect.getWidth() - 2 * inset) / rect.getWidth();
      sh = (targetRect.getHeight() - 2 * inset) / rect.getHeight();
    }

    AffineTransform transform = new AffineTransform();
    // Concatenated transforms apply to points last first: move the rect center to the origin,
    // scale, then move to the target center, so the centers coincide.
    transform.concatenate(AffineTransform.getTranslateInstance(targetRect.getCenterX(), targetRect.getCenterY()));
    // A negative y scale mirrors about the shared center without moving it.
    transform.concatenate(AffineTransform.getScaleInstance(sw, invertedYAxis ? -sh : sh));
    transform.concatenate(AffineTransform.getTranslateInstance(-rect.getCenterX(), -rect.getCenterY()));

    return transform;
  }

  /**
   * Computes the transformation to fit the rectangle into the content bounds of the component.
   *
   * @param rect          source rectangle
   * @param component     target component
   * @param inset         free space around the target component
   * @param invertedYAxis inverts the Y axis if needed
   * @param keepRatio     Force keeping the source rectangle aspect ration during the resize
   * @return original to target rectangle fit transform
   * @see #getContentBounds(JComponent)
   */
  @SuppressWarnings("WeakerAccess")
  public static AffineTransform computeFitTransform(final Rectangle2D rect, final JComponent component, final double inset, final boolean invertedYAxis, final boolean keepRatio) {
    return computeFitTransform(rect, getContentBounds(component), inset, invertedYAxis, keepRatio);
  }

  /**
   * Get the transformation which fits a source rectangle into a target rectangle, scaled equally
   * in both directions and centered, keeping a margin inside the target.
   *
   * @param source source rectangle
   * @param target target rectangle
   * @param margin margin inside the target
   * @return transformation from source to target coordinates
   */
  public static AffineTransform getFitTransform(final Rectangle2D source, final Rectangle2D target, final double margin) {
    return getFitTransform(source, target, margin, false, true);
  }

  /**
   * Get the transformation which fits a source rectangle into the content area of a component.
   *
   * @param source    source rectangle
   * @param target    component
   * @param margin    margin inside the content area
   * @param flipY     whether the y axis points up in the source, so it has to be mirrored
   * @param isotropic whether both directions are scaled equally
   * @return transformation from source to component coordinates
   */
  public static AffineTransform getFitTransform(final Rectangle2D source, final Component target, final double margin,
                                                final boolean flipY, final boolean isotropic) {
    return getFitTransform(source, getContentBounds(target), margin, flipY, isotropic);
  }

  private static AffineTransform getFitTransform(final Rectangle2D source, final Rectangle2D target, final double margin,
                                                 final boolean flipY, final boolean isotropic) {
    final double width = Math.max(target.getWidth() - 2 * margin, 1);
    final double height = Math.max(target.getHeight() - 2 * margin, 1);
    double scaleX = source.getWidth() > 0 ? width / source.getWidth() : 1;
    double scaleY = source.getHeight() > 0 ? height / source.getHeight() : 1;
    if (isotropic) {
      scaleX = scaleY = Math.min(scaleX, scaleY);
    }
    final AffineTransform transform = new AffineTransform();
    transform.translate(target.getCenterX(), target.getCenterY());
    transform.scale(scaleX, flipY ? -scaleY : scaleY);
    transform.translate(-source.getCenterX(), -source.getCenterY());
    return transform;
  }
}
