package de.torrino.cad;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import unnamed.Lists;
import unnamed.MultiResImage;

/** Image container.
 */
public class ImageLoader {

    /**
     * When disabled, every image with a supported extension is reported as LocationUnknown without
     * any lookup.
     */
    private static final boolean loadImages = ImageUtils.getBoolean("load.images", true);

    private String location;
    private BufferedImage image;
    /**
     * Stays Unknown until a load finishes. Only while Unknown are listeners queued rather than
     * called directly.
     */
    private LoadStatus state = LoadStatus.Unknown;
    private final List<ImageLoadListener> listeners = new LinkedList<>();
    private MultiResImage preview;

    private ImageLoader() {
        // No op.
    }

    /**
     * Returns the location (file name) of this image.
     *
     * @return the location
     */
    public synchronized String getLocation() {
        return location;
    }

    /**
     * Returns the state of the image.
     *
     * @return the state (never null).
     */
    public synchronized LoadStatus getState() {
        return state;
    }

    /** Returns a view image of the data of this image. This method may create
     * the preview image first, which can take some time. Use {@link #getState()}
     * for a fast check.
     *
     * @return the image view, or <code>null</code> if no image was loaded.
     */
    public synchronized MultiResImage getPreview(Drawing dwg) {
        // Built lazily once and then reused. Stays null while no image is loaded.
        if (preview == null && image != null) {
            final DrawingOptions set = dwg.getEffectiveSettings();
            preview = new MultiResImage(set.getScheduler(), set.getTolerance(), dwg, image, true);
        }
        return preview;
    }

    /** Returns a new image.
     *
     * @param dwg the associated drawing. Not <code>null</code>.
     * @param fileName the file name. Not <code>null</code>.
     * @param xSize the x size.
     * @param ySize the y size.
     * @return the image.
     */
    public static ImageLoader load(Drawing dwg, String fileName, int xSize, int ySize) {
        // Early exits return this object with its final state already set. Otherwise the load is
        // queued and the state is set later on an executor thread.
        final ImageLoader defaultResult = new ImageLoader();

        // Get some easy cases out.
        if (fileName.isEmpty()) {
            Debug.error("Trying to load image with empty location!");
            defaultResult.updateState(dwg, fileName, LoadStatus.LocationUnknown);
            return defaultResult;
        }
        final DrawingOptions set = dwg.getEffectiveSettings();
        // The extension keeps its dot: "plan.PNG" gives ".PNG", checked as "png".
        int e = fileName.lastIndexOf('.');
        if (e < 0) {
            Debug.error("Trying to load image without file extension: %0", fileName);
            defaultResult.updateState(dwg, fileName, LoadStatus.UnsupportedFormat);
            return defaultResult;
        }
        if (!isSupportedExtension(fileName.substring(e))) {
            defaultResult.updateState(dwg, fileName, LoadStatus.UnsupportedFormat);
            return defaultResult;
        }
        // Checked after the extension test, so unsupported formats still report UnsupportedFormat
        // with loading disabled.
        if (!loadImages) {
            defaultResult.updateState(dwg, fileName, LoadStatus.LocationUnknown);
            return defaultResult;
        }

        final LocationInfo locator = dwg.locateFile(fileName);
        if (locator == null) {
            Debug.message("Failed to find location of %0!", fileName);
            defaultResult.updateState(dwg, fileName, LoadStatus.LocationUnknown);
            return defaultResult;
        }
        return set.getStatistics().get(locator, () -> {
            Debug.message("Queuing load of image %0 from %1 ...", fileName, dwg.getFileName());
            set.getScheduler().submit(set.getThreadPriority(), dwg.getRoot(), ()-> {
                boolean sizeProblem = false;
                try(final InputStream in = locator.openStream()) {
                    final BufferedImage img = ImageIO.read(in);
                    // Dimensions must match exactly. On a mismatch the image is dropped and
                    // SizeMismatch is reported below. ImageIO.read returns null when no reader
                    // accepts the data. The resulting exception lands in the Throwable handler as
                    // LocationUnknown.
                    if (img.getWidth() != xSize || img.getHeight() != ySize) {
                        sizeProblem = true;
                        synchronized (defaultResult) {
                            defaultResult.image = null;
                            defaultResult.location = locator.describe();
                        }
                    } else {
                        synchronized (defaultResult) {
                            defaultResult.image = img;
                            defaultResult.location = locator.describe();
                            defaultResult.updateState(dwg, fileName, LoadStatus.Okay);
                        }
                        // Skips the fallback state update after the catch blocks.
                        return;
                    }
                } catch (IIOException e1) {
                    Debug.warn(e1);
                    synchronized (defaultResult) {
                        defaultResult.updateState(dwg, fileName, LoadStatus.UnsupportedFormat);
                    }
                    return;
                } catch (Throwable e2) {
                    Debug.error(e2);
                }
                synchronized (defaultResult) {
                    defaultResult.updateState(dwg, fileName, sizeProblem ? LoadStatus.SizeMismatch : LoadStatus.LocationUnknown);
                }
            });
            return defaultResult;
        });
    }

    /** Updates the state after loading the image.
     *
     * @param doc the document receiving the messages
     * @param fileName the file name of the image
     * @param state the new state
     */
    private void updateState(Document doc, String fileName, LoadStatus state) {
        // Also called for Unknown. Listeners are notified and cleared in every case.
        this.state = state;
        switch (state) {
            case Okay:
                doc.logFormat("msgImgLoad", fileName, location);
                break;
            case LocationUnknown:
                doc.warnFormat("warnImgNotFound", fileName);
                break;
            case UnsupportedFormat:
                doc.warnFormat("warnImgWrongFormat", fileName);
                break;
            case SizeMismatch:
                doc.warnFormat("warnImgSizeMismatch", fileName);
                break;
            case Unknown:
                // ignored.
            default:
                // ignored.
        }
        notifyListeners();
    }

    /** Returns if the certain extension (file) is supported by the current
     * installation. A leading dot is ignored. This check is
     * case insensitive.
     *
     * @param extension the extension to check. <code>null</code> is wrong here.
     * @return if this extension is known to the system.
     * @see javax.imageio.ImageIO#getReaderFormatNames()
     */
    private static boolean isSupportedExtension(String extension) {
        // Both sides are compared in lower case, so the check ignores case.
        if (extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        extension = extension.toLowerCase();

        final String[] known = ImageIO.getReaderFormatNames();
        for (String form : Lists.map(known, Lists.LOWER_CASE)) {
            if (extension.equals(form)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addListener(ImageLoadListener listener) {
        // A listener added after the load finished is called at once on the caller's thread and
        // never stored.
        if (state == LoadStatus.Unknown) {
            listeners.add(listener);
        } else {
            // It is too late...
            listener.finishedImageLoading(this);
        }
    }

    public synchronized void removeListener(ImageLoadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registered listeners are copied and cleared under the lock, so each one is called at most
     * once. A callback may add or remove listeners without disturbing this iteration.
     */
    private void notifyListeners() {
        final List<ImageLoadListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ImageLoadListener listener : copy) {
            listener.finishedImageLoading(this);
        }

    }
}
