package de.torrino.util;

import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.function.Function;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Helpers for images, colors, the clipboard, resources and the settings given as system properties.
 */
public final class ImageUtils {

    /** Image observer for drawing images that are loaded completely. */
    public static final ImageObserver OBSERVER = (img, flags, x, y, w, h) -> (flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;

    /**
     * Only static helpers; no instances.
     */
    private ImageUtils() {
    }

    // ---- settings

    /**
     * The system property of the key, parsed like the default (Boolean, Integer, Long, Double, an
     * enum or String); the default when it is missing or unparsable.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T getProperty(String key, T defaultValue) {
        String value;
        try {
            // A security manager may deny reading properties; the default is used then.
            value = System.getProperty(key);
        } catch (SecurityException e) {
            return defaultValue;
        }
        // A null or String default takes the raw, untrimmed value; a null default gives no type to
        // parse into.
        if (value == null || defaultValue == null || defaultValue instanceof String) {
            return value == null ? defaultValue : (T) value;
        }
        try {
            // Surrounding blanks are ignored, so " 42 " parses as 42.
            value = value.trim();
            if (defaultValue instanceof Boolean) {
                // Boolean.valueOf never fails: any text but "true", in any case, gives false
                // rather than the default.
                return (T) Boolean.valueOf(value);
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value);
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(value);
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(value);
            } else if (defaultValue instanceof Enum) {
                // Enum names must match exactly, case included; unknown names throw
                // IllegalArgumentException.
                return (T) Enum.valueOf(((Enum) defaultValue).getDeclaringClass(), value);
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so bad numbers and bad enum
            // names both end up here.
            Debug.warn("Invalid value '%0' for setting %1", value, key);
        }
        // Also reached for default types not listed above, such as Float, which thus never take
        // the property.
        return defaultValue;
    }

    /** The string setting of the key. */
    public static String getStringProperty(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The string setting of the key. */
    public static String getSetting(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The boolean setting of the key. */
    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The boolean setting of the key. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The boolean setting of the key. */
    public static boolean getBooleanOption(String key, boolean defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The int setting of the key. */
    public static int getIntProperty(String key, int defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The int setting of the key. */
    public static int getInt(String key, int defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The int setting of the key. */
    public static int intProperty(String key, int defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The long setting of the key. */
    public static long getLong(String key, long defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The double setting of the key. */
    public static double getDoubleProperty(String key, double defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The double setting of the key. */
    public static double getDouble(String key, double defaultValue) {
        return getProperty(key, defaultValue);
    }

    /** The color setting of the key, given like {@code #rrggbb} or {@code 0xrrggbb}. */
    public static Color getColorProperty(String key, Color defaultValue) {
        // The null default typed as String makes getProperty return the raw value or null.
        String value = getProperty(key, (String) null);
        if (value != null) {
            try {
                // Color.decode goes through Integer.decode, so #ff0000, 0xff0000 and plain decimal
                // all work; the color is always opaque.
                return Color.decode(value.trim());
            } catch (NumberFormatException e) {
                Debug.warn("Invalid color '%0' for setting %1", value, key);
            }
        }
        return defaultValue;
    }

    // ---- platform

    /** Whether the program runs on Windows. */
    public static boolean isWindows() {
        // The empty default keeps a missing os.name from failing; it just gives false.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /** Whether file names are case sensitive on this platform (not on Windows and macOS). */
    public static boolean isCaseSensitive() {
        String os = System.getProperty("os.name", "").toLowerCase();
        // Matches os.name values that start with Windows or Mac, in any case.
        return !os.startsWith("windows") && !os.startsWith("mac");
    }

    /** The class loader above the application class loader. */
    public static ClassLoader getExtensionClassLoader() {
        // getParent may return null, standing for the bootstrap loader.
        return ClassLoader.getSystemClassLoader().getParent();
    }

    /** The class loader for threads of the program: the context class loader of the current thread. */
    public static ClassLoader defaultThreadOption() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A thread may have no context class loader; this class's loader is the fallback.
        return loader != null ? loader : ImageUtils.class.getClassLoader();
    }

    /**
     * Passes exceptions that no thread catches, in particular those of the AWT event thread, to
     * the handler together with the event being dispatched.
     */
    public static void setExceptionHandler(AwtErrorHandler handler) {
        // Replaces any earlier default handler. getCurrentEvent runs on the failing thread and is
        // null off an event dispatch thread, so the handler must accept a null event.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handler.onError(EventQueue.getCurrentEvent(), ex));
    }

    /** Makes the classes at the URLs loadable through the context class loader of the current thread. */
    public static void addToClassPath(URL[] urls) {
        Thread t = Thread.currentThread();
        // Each call wraps the current context loader in a new one, so earlier additions stay
        // reachable through the parent chain; only this thread and threads it creates later see
        // them.
        t.setContextClassLoader(new URLClassLoader(urls, defaultThreadOption()));
    }

    /** Adds the mapped items to the collection and returns it. */
    public static <T, R, C extends Collection<R>> C collect(C target, Enumeration<T> items, Function<? super T, ? extends R> mapping) {
        while (items.hasMoreElements()) {
            // Mapped values are added in enumeration order, as the collection accepts them.
            target.add(mapping.apply(items.nextElement()));
        }
        return target;
    }

    /** Logs an error. */
    public static void logError(Throwable t) {
        Debug.error(t);
    }

    // ---- resources

    /**
     * The URL of a resource given as {@code className|/path} (relative to that class), as a
     * resource path, or as a URL; null when it is missing.
     */
    public static URL getResourceUrl(String spec) {
        // Only the first bar splits the spec; an unknown class name falls back to this class, so
        // the path then resolves relative to it.
        int bar = spec.indexOf('|');
        if (bar >= 0) {
            Class<?> base;
            try {
                base = Class.forName(spec.substring(0, bar));
            } catch (ClassNotFoundException e) {
                base = ImageUtils.class;
            }
            // Class.getResource treats a path without leading slash as relative to that class's
            // package.
            return base.getResource(spec.substring(bar + 1));
        }
        // A leading slash is added so plain paths resolve from the class path root, not from this
        // package.
        URL url = ImageUtils.class.getResource(spec.startsWith("/") ? spec : "/" + spec);
        // Only specs with a colon, such as file: or http: ones, are tried as URLs, and only when
        // no resource matched.
        if (url == null && spec.contains(":")) {
            try {
                url = new URL(spec);
            } catch (MalformedURLException e) {
                return null;
            }
        }
        return url;
    }

    /** The image of a resource (see {@link #getResourceUrl(String)}), or null when it cannot be read. */
    public static Image loadImage(String spec) {
        URL url = getResourceUrl(spec);
        if (url == null) {
            Debug.warn("Image unavailable: %0", spec);
            return null;
        }
        try {
            // ImageIO.read also returns null, without a warning, when no reader knows the format.
            return ImageIO.read(url);
        } catch (IOException e) {
            Debug.warn(e);
            return null;
        }
    }

    /** The text of a UTF-8 resource of the class path, or an empty string when it is missing. */
    public static String readTextResource(String path) {
        // The path goes to getResourceAsStream unchanged, so one without leading slash is looked
        // up in this package; the stream is closed on every path.
        try (InputStream in = ImageUtils.class.getResourceAsStream(path)) {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Decoded as UTF-8 whatever the platform charset.
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            Debug.warn(e);
            return "";
        }
    }

    /** The build date from the manifest of the jar holding the class, or the default. */
    public static String getManifestValue(Class<?> type, String defaultValue) {
        String classFile = type.getName().replace('.', '/') + ".class";
        URL url = type.getResource("/" + classFile);
        if (url == null) {
            return defaultValue;
        }
        String base = url.toString();
        // Cutting the class file path off the resource URL leaves the root holding the class:
        // jar:file:/a.jar!/de/torrino/util/ImageUtils.class becomes jar:file:/a.jar!/, and the
        // manifest is read from jar:file:/a.jar!/META-INF/MANIFEST.MF.
        base = base.substring(0, base.length() - classFile.length());
        try (InputStream in = new URL(base + "META-INF/MANIFEST.MF").openStream()) {
            // Only the Build-Date main attribute is read; a missing manifest or attribute yields
            // the default.
            String value = new Manifest(in).getMainAttributes().getValue("Build-Date");
            return value != null ? value : defaultValue;
        } catch (IOException e) {
            return defaultValue;
        }
    }

    // ---- images

    /** A new ARGB image. */
    public static BufferedImage createImage(int width, int height) {
        return createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** A new image of the type. */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        // Sizes below 1 are raised to 1, since BufferedImage rejects zero or negative dimensions.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), type);
    }

    /** A new image compatible with the screen, or a plain ARGB image when there is no screen. */
    public static BufferedImage createAcceleratedImage(int width, int height) {
        // Without a display there is no screen device, and asking for one would throw
        // HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            return createImage(width, height);
        }
        // TRANSLUCENT keeps an alpha channel like the headless ARGB image.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                .createCompatibleImage(Math.max(1, width), Math.max(1, height), java.awt.Transparency.TRANSLUCENT);
    }

    /** An image of the component as it is painted now, or null when it has no size. */
    public static BufferedImage captureScreenshot(Component component) {
        if (component.getWidth() <= 0 || component.getHeight() <= 0) {
            return null;
        }
        // RGB without alpha: pixels the component leaves unpainted stay black.
        BufferedImage image = createBufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // paintAll paints the children too.
        component.paintAll(g);
        g.dispose();
        return image;
    }

    /** The metrics of a font, measured on an image. */
    public static FontMetrics getFontMetrics(Font font) {
        // A 1x1 image yields metrics without any component being shown, also when headless.
        Graphics2D g = createImage(1, 1).createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    /**
     * A cursor showing the icon with the label in the color, hot spot in its center; the fallback
     * when no custom cursor can be made.
     */
    public static Cursor createCursor(Icon icon, Color color, String label, Cursor fallback) {
        // A headless toolkit cannot make cursors, so the fallback is returned early.
        if (icon == null || GraphicsEnvironment.isHeadless()) {
            return fallback;
        }
        try {
            Toolkit tk = Toolkit.getDefaultToolkit();
            // getBestCursorSize gives 0x0 when custom cursors are not supported.
            java.awt.Dimension size = tk.getBestCursorSize(32, 32);
            if (size.width <= 0 || size.height <= 0) {
                return fallback;
            }
            BufferedImage img = createImage(size.width, size.height);
            Graphics2D g = img.createGraphics();
            // Centered in the cursor; an icon larger than the cursor gets a negative offset and is
            // cut off at the edges.
            icon.paintIcon(null, g, (size.width - icon.getIconWidth()) / 2, (size.height - icon.getIconHeight()) / 2);
            if (label != null) {
                g.setColor(color);
                // The baseline sits on the bottom row, so the label runs along the bottom left.
                g.drawString(label, 0, size.height - 1);
            }
            g.dispose();
            return tk.createCustomCursor(img, new Point(size.width / 2, size.height / 2), label == null ? "custom" : label);
        } catch (RuntimeException e) {
            Debug.warn(e);
            return fallback;
        }
    }

    // ---- colors

    /** The perceived brightness of a color, from 0 (black) to 1 (white). */
    public static float brightness(Color c) {
        // Weighted sum with green counting most; alpha is ignored. White gives 1, pure red 0.299,
        // pure green 0.587.
        return (0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue()) / 255f;
    }

    /** The perceived brightness of a color, from 0 to 1. */
    public static float brightnessOf(Color c) {
        return brightness(c);
    }

    /** The perceived brightness of a color, from 0 to 1. */
    public static float getBrightness(Color c) {
        return brightness(c);
    }

    /** The perceived brightness of a color, from 0 to 1. */
    public static float luminance(Color c) {
        return brightness(c);
    }

    /** The perceived brightness of a color, from 0 to 1. */
    public static float grayLevel(Color c) {
        return brightness(c);
    }

    /** The color, with black turned into a dark gray so that it can be made brighter. */
    public static Color adjustColor(Color c) {
        // Only pure black is replaced; other colors and the alpha are kept.
        return c.getRed() == 0 && c.getGreen() == 0 && c.getBlue() == 0 ? new Color(64, 64, 64, c.getAlpha()) : c;
    }

    // ---- texts and bytes

    /** Whether the text is null or empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The text with control characters, backslashes and non-ASCII characters as Java escapes. */
    public static String escape(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c < 0x20 || c > 0x7e) {
                // Everything below space and from 0x7f up is escaped, with four lower-case hex
                // digits.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The bytes as hexadecimal pairs separated by spaces. */
    public static String formatBytes(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (byte b : data) {
            // & 0xff turns a negative byte into 0..255, so -1 prints as ff; the separator goes
            // only between pairs.
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A hex dump of the bytes, 16 a line, with offsets and the printable characters. */
    public static String toText(byte[] data) {
        // data must not be null; unlike formatBytes, null is not handled here.
        StringBuilder sb = new StringBuilder();
        for (int off = 0; off < data.length; off += 16) {
            sb.append(String.format("%08x ", off));
            StringBuilder chars = new StringBuilder();
            for (int i = off; i < off + 16; i++) {
                if (i < data.length) {
                    int b = data[i] & 0xff;
                    sb.append(String.format(" %02x", b));
                    // Only printable ASCII is shown; other bytes appear as dots.
                    chars.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
                } else {
                    // Three spaces per missing byte keep the character column aligned: 20 bytes
                    // give a full line and one of 4 bytes plus 12 pads.
                    sb.append("   ");
                }
            }
            sb.append("  ").append(chars).append('\n');
        }
        return sb.toString();
    }

    /** Whether the regions of the two arrays hold the same bytes. */
    public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        // A region past either end gives false rather than an exception, e.g. offset 2 and length
        // 3 in a 4-byte array.
        if (aOffset + length > a.length || bOffset + length > b.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /** Whether the regions of the two arrays hold the same bytes. */
    public static boolean equalBytes(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        return regionEquals(a, aOffset, b, bOffset, length);
    }

    // ---- clipboard

    /** Puts the text on the system clipboard. */
    public static void copyText(String text) {
        // No owner is passed, so nobody is told when the clipboard content is replaced.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    /** Puts the text on the system clipboard. */
    public static void copyTextToClipboard(String text) {
        copyText(text);
    }

    /** Puts the image on the system clipboard. */
    public static void copyImage(Image image) {
        // The transferable holds the image itself and hands it out whenever the clipboard asks for
        // image data.
        Transferable t = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.imageFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    // Only imageFlavor is offered; other flavors are refused as the Transferable
                    // contract requires.
                    throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
                }
                return image;
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
    }

    /** Puts the image on the system clipboard. */
    public static void copyToClipboard(Image image) {
        copyImage(image);
    }
}
