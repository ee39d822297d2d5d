/*
 * Builds preview images for named drawing files in the background and reports them to listeners.
 * notifyPreview registers a listener, hands it the cached preview or a wait placeholder at once,
 * and for the placeholder submits loadPreview to the task scheduler, marked with this loader.
 * loadPreview first tries a thumbnail from the document loader, which is cached in a map shared by
 * all instances. Failing that, it loads the whole drawing and renders its bounding box into the
 * preview size. Each result is stored in previewCache and handed to the waiting listeners on the
 * Swing event thread, which then drops them.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DrawingException;
import de.torrino.cad.DocumentLoader;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.io.ResourceException;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.ac.model.standard.spatial.ClippingRenderer;
import de.torrino.ac.model.standard.spatial.ModelBuilder;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageScaler;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import unnamed.Bounds3DBuilder;
import unnamed.AtomicCounter;
import unnamed.CacheMap;
import unnamed.Counter;
import unnamed.Geometries;
import unnamed.OrderedPair;
import unnamed.Point3;
import unnamed.TaskScheduler;
import unnamed.ThreadPriority;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * The PreviewLoader loads and caches preview images for a given drawing file.
 */
public class PreviewLoader {
	/**
	 * When the property is true, loadPreview writes each thumbnail and its scaled preview as PNG
	 * files next to the named path.
	 */
	private static final boolean saveDebugImages = ImageUtils.getBooleanProperty("preview.save", false);

	static {
		// Runs at class initialisation, before any constructor, so the tooltip keys read through
		// Messages.getString in the constructor can be resolved.
		de.torrino.i18n.Messages.loadBundle("de.torrino.ac.view.swing.standard.PreviewResourceBundle");
	}

	/**
	 * Shared gate that allows four concurrent loads.
	 */
	public static final LoadGate DEFAULT_GATE = new DefaultLoadGate();

	private static final Image waitIcon;
	private static final Image fatFileIcon;
	private static final Image emptyIcon;
	private static final Image errorIcon;

	/**
	 * Null image and null tooltip, used for directories and for files the loader could not turn
	 * into a preview.
	 */
	private static final OrderedPair<Image, String> folderPreview = OrderedPair.of(null, null);

	/**
	 * Static, so thumbnails are shared by every PreviewLoader; it is only read and written while
	 * holding its own monitor.
	 */
	private static final Map<String, BufferedImage> imageCache = new CacheMap<>();

	static {
		waitIcon = ImageUtils.loadImage("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/wait.png");
		fatFileIcon = ImageUtils.loadImage("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/fat.png");
		emptyIcon = ImageUtils.loadImage("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/empty.png");
		errorIcon = ImageUtils.loadImage("de.torrino.gimmicks.resources.IconConstants|/de/torrino/gimmicks/resources/error64.png");
	}

	private final TaskScheduler taskQueue;
	private final LoadGate loadGate;
	/**
	 * Listeners still waiting for a final preview, per name; guarded by synchronizing on the map
	 * itself.
	 */
	private final Map<String, Collection<PreviewListener>> listenersByName = new HashMap<>();
	/**
	 * The waitPreview instance stands for "load pending", so code compares entries by identity
	 * with it.
	 */
	private final Map<String, OrderedPair<Image, String>> previewCache = Collections.synchronizedMap(new CacheMap<>());
	private final Dimension previewSize;
	/**
	 * Pixels kept free on each side when a drawing is fitted into the preview.
	 */
	private final int margin;
	private final Image errorPreviewImage;
	private final OrderedPair<Image, String> waitPreview;
	private final OrderedPair<Image, String> fatFilePreview;
	private final OrderedPair<Image, String> emptyPreview;
	/**
	 * Compared with estimateCost, not with the raw file length.
	 */
	private final long maxFileSize;
	private final DrawingOptions context;
	private final DocumentLoader fileLoader;

	public PreviewLoader(
		final DrawingOptions context,
		final DocumentLoader fileLoader,
		final Dimension previewSize,
		final int margin,
		final LoadGate loadGate,
		final long maxFileSize
	) {
		// Uses the scheduler that belongs to the drawing options.
		this(context.getScheduler(), context, fileLoader, previewSize, margin, loadGate, maxFileSize);
	}

	public PreviewLoader(
		final TaskScheduler taskQueue,
		final DrawingOptions context,
		final DocumentLoader fileLoader,
		final Dimension previewSize,
		final int margin,
		final LoadGate loadGate,
		final long maxFileSize
	) {
		this.taskQueue = taskQueue;
		this.context = context;
		this.fileLoader = fileLoader;
		this.previewSize = previewSize;
		this.margin = margin;
		this.loadGate = loadGate;
		this.maxFileSize = maxFileSize;

		// Placeholders are scaled once per instance, so they have the same size as rendered
		// previews.
		this.waitPreview = OrderedPair.of(
				scaleToPreview(waitIcon, false),
				Messages.getString("de.torrino.ac.view.swing.standard.PreviewManager#ttt#wait"));
		this.fatFilePreview = OrderedPair.of(
				scaleToPreview(fatFileIcon, false),
				Messages.getString("de.torrino.ac.view.swing.standard.PreviewManager#ttt#fatFile"));
		this.emptyPreview = OrderedPair.of(
				scaleToPreview(emptyIcon, false),
				Messages.getString("de.torrino.ac.view.swing.standard.PreviewManager#ttt#emptyFile"));
		this.errorPreviewImage = scaleToPreview(errorIcon, false);
	}

	public TaskScheduler getQueue() {
		return taskQueue;
	}


	/**
	 * Always returns a new ARGB image of previewSize; with a null image it stays fully
	 * transparent.
	 */
	private BufferedImage scaleToPreview(final Image image, final boolean blankBackground) {
		final BufferedImage result = new BufferedImage(previewSize.width, previewSize.height, BufferedImage.TYPE_INT_ARGB);
		if (image != null) {
			new ImageScaler(image, result, blankBackground); // fills the image
		}
		return result;
	}

	public void notifyPreview(final String name, final PreviewListener listener) {
		addListener(name, listener);
		// Stores the wait placeholder when nothing is cached, so the identity check below tells
		// whether a load is still needed.
		final OrderedPair<Image, String> preview = previewCache.computeIfAbsent(name, f -> waitPreview);
		// The listener gets the current state at once, on the caller's thread.
		listener.previewChanged(name, preview.first, preview.second);
		if (preview == waitPreview) {
			// Each call that finds the placeholder submits a load; tagging it with this loader
			// lets removeByMark(this) drop it after an out-of-memory error.
			taskQueue.submit(ThreadPriority.Low, this, () -> loadPreview(name));
		} else {
			// A final preview was already delivered above, so the listener added at the top is
			// taken out again, and the name is removed once its list is empty.
			synchronized (listenersByName) {
				final Collection<PreviewListener> listeners = listenersByName.get(name);
				if (listeners != null) {
					listeners.remove(listener);
					if (listeners.isEmpty()) {
						listenersByName.remove(name);
					}
				}
			}
		}
	}

	/**
	 * Registers no listener, so the result only fills the cache and reaches listeners already
	 * waiting; runs below the priority of notifyPreview loads.
	 */
	void scheduleLoad(final String name) {
		taskQueue.submit(ThreadPriority.Lower, this, () -> loadPreview(name));
	}

	private void addListener(final String name, final PreviewListener listener) {
		synchronized (listenersByName) {
			// No duplicate check: a listener added twice for one name is notified twice.
			listenersByName.computeIfAbsent(name, n -> new LinkedList<>()).add(listener);
		}
	}

	/**
	 * Computes a cost estimation for extracting a preview.
	 * A higher value means, a preview extraction is likely to be slower.
	 *
	 * @param file the file to estimate the preview cost of
	 * @return the estimated cost, based on the file length
	 */
	private static long estimateCost(final File file) {
		// DXF files cost their length, other formats ten times as much
		if (file.getName().toLowerCase().endsWith(".dxf")) {
			return file.length();
		} else {
			// A 1,000-byte file costs 1,000 as DXF and 10,000 otherwise, so with maxFileSize 5,000
			// only the DXF is loaded.
			return 10L * file.length();
		}
	}

	/**
	 * Runs on a scheduler thread. The order is: a final cached preview, then a loader thumbnail,
	 * then a full render of the drawing; each outcome ends in exactly one dispatch.
	 */
	private void loadPreview(final String name) {
		final OrderedPair<Image, String> cachedPreview = previewCache.get(name);
		// Another task already produced a final preview, so it is only re-sent to listeners that
		// are still waiting.
		if ((cachedPreview != null) && (cachedPreview != waitPreview)) {
			notifyListeners(name, cachedPreview.first, cachedPreview.second);
		} else {
			// load a cached thumbnail image
			try {
				BufferedImage thumbnail;
				// The monitor is held across loadImage, so thumbnails for all names load one at a
				// time, and a second task for the same name finds the cached image.
				synchronized (imageCache) {
					thumbnail = imageCache.get(name);
					if (thumbnail == null) {
						try {
							thumbnail = fileLoader.loadImage(name, context.getLocationOpener());
							if (thumbnail != null) {
								imageCache.put(name, thumbnail);
							}
						} catch (final Throwable e) {
							Debug.trace(e);
						}
					}
				}
				// we found a thumbnail
				if (thumbnail != null) {
					// Thumbnails are scaled with blankBackground true, while the status icons use
					// false.
					final BufferedImage preview = scaleToPreview(thumbnail, true);
					if (saveDebugImages) {
						try {
							ImageIO.write(thumbnail, "PNG", new File(name + "_preview.png"));
							ImageIO.write(preview, "PNG", new File(name + "_prepview.png"));
						} catch (Throwable e) {
							Debug.trace(e);
						}
					}
					// The two-argument putAndNotify only dispatches, so the preview is cached here
					// first.
					previewCache.put(name, OrderedPair.of(preview, null));
					putAndNotify(name, preview);
					return;
				}
			} catch (final Throwable e) {
				Debug.error(e);
			}
			// nope, we have to load that crap file and preview it. :/
			final File file = new File(name);
			if (file.isDirectory()) {
				putPreview(name, folderPreview);
			} else if (!file.exists() || (estimateCost(file) <= maxFileSize)) {
				try {
					final Drawing data = fileLoader.load(name, context, null, null, null);
					final ModelBuilder spatialBuilder = new ModelBuilder();
					spatialBuilder.build(data);
					final SpatialElement tree = spatialBuilder.getModelElement();
					if (tree != null) {
						@SuppressWarnings("unchecked")
						final Bounds3DBuilder attr = tree.computeDefault(Transform.IDENTITY, data.getDefaultLayer());
						if (attr.hasBounds()) {
							// we found a bounding box
							final Vector3D bbVec = attr.getSize();
							// For example, a width of 128 with margin 4 leaves 128 - 8 - 1 = 119
							// usable pixels.
							final int imageWidth = previewSize.width - 2 * margin - 1;
							final int imageHeight = previewSize.height - 2 * margin - 1;
							// Drawing units per pixel; taking the larger axis makes both fit. A
							// 238×119 box in 119×119 pixels gives max(2, 1) = 2, so the resolution
							// is 0.5 and the drawing fills 119×59.5 pixels.
							final double scale = Math.max(bbVec.getX() / imageWidth, bbVec.getY() / imageHeight);
							// A box with no extent gives 0 and falls through to the empty preview.
							if (scale > 0.0) {
								final double resolution = 1 / scale;
								final Point3 min = attr.getMin();
								final Point3 max = attr.getMax();
								final BufferedImage preview = new BufferedImage(
									previewSize.width, previewSize.height, BufferedImage.TYPE_INT_ARGB);

								// Applied right to left: move the box centre to the origin,
								// scale with Y flipped because screen Y grows downward, then shift
								// to the image center.
								final Transform transform = Geometries.translation(0.5 * (previewSize.width - 1), 0.5 * (previewSize.height - 1), 0.0)
										.concat(Geometries.scaling(resolution, -resolution, resolution))
										.concat(Geometries.translation(-0.5 * (min.getX() + max.getX()), -0.5 * (min.getY() + max.getY()), -max.getZ()));

								// The whole preview is painted opaque black before the model is
								// drawn.
								final Graphics2D g2 = preview.createGraphics();
								g2.setColor(Color.black);
								g2.fillRect(0, 0, previewSize.width, previewSize.height);
								// The renderer applies the transform and clips to the preview
								// rectangle.
								tree.draw(BasicStyle.BLACK,
										new ClippingRenderer(transform, g2, new Rectangle(previewSize)),
										new DrawParams.DrawParamsHolder(data.getDefaultLayer()));
								g2.dispose();
								previewCache.put(name, OrderedPair.of(preview, null));
								putAndNotify(name, preview);
								return;
							}
						}
					}
					// Reached when there is no model tree, no bounds or no positive scale.
					previewCache.put(name, emptyPreview);
					notifyListeners(name, emptyPreview.first, emptyPreview.second);
					return;
				} catch (final ResourceException le) {
					// the loader cannot handle that file
				} catch (final DrawingException | InvalidVersionException e) {
					// Error icon, with the exception message as tooltip; the three-argument
					// putAndNotify both caches and dispatches.
					putAndNotify(name, errorPreviewImage, e.getLocalizedMessage());
					return;
				} catch (final OutOfMemoryError oom) {
					// If the gate grants it, all queued tasks of this loader are dropped; their
					// names stay cached as waitPreview, so a later notifyPreview submits them
					// again.
					if (loadGate.acquire()) {
						final int size = taskQueue.removeByMark(this);
						Debug.warn("Clearing %0 items from preview queue due to OOM: %1", size, oom);
					} else {
						Debug.warn("OOM encountered during preview calculation: %0", oom);
					}
				} catch (final Throwable e) {
					// other errors lead to a folder preview image
					Debug.warn(e);
				}
				// Reached after ResourceException, OutOfMemoryError or any other failure of the
				// full load.
				putPreview(name, folderPreview);
			} else {
				putPreview(name, fatFilePreview);
			}
		}
	}

	/**
	 * Caches and dispatches, unlike the two-argument overload below.
	 */
	private void putAndNotify(final String name, final Image image, final String tooltip) {
		putPreview(name, OrderedPair.of(image, tooltip));
	}

	private void putPreview(final String name, final OrderedPair<Image, String> imageAndTooltip) {
		previewCache.put(name, imageAndTooltip);
		dispatch(name, imageAndTooltip.first, imageAndTooltip.second, true);
	}

	private void putAndNotify(final String name, final Image image) {
		dispatch(name, image, null, true);
	}

	private void notifyListeners(final String name, final Image image, final String tooltip) {
		dispatch(name, image, tooltip, true);
	}

	/**
	 * Looks up and removes the listeners later, on the event thread; every call shown passes true,
	 * so each registration is notified once.
	 */
	private void dispatch(final String name, final Image image, final String tooltip, final boolean removeListeners) {
		SwingUtilities.invokeLater(() -> {
			final Collection<PreviewListener> listenerList;
			synchronized (listenersByName) {
				listenerList = removeListeners ? listenersByName.remove(name) : listenersByName.get(name);
			}
			if (listenerList != null) {
				for (final PreviewListener listener : listenerList) {
					listener.previewChanged(name, image, tooltip);
				}
			}
		});
	}

	/**
	 * Listener informed when the preview image of a file changes.
	 */
	public interface PreviewListener {
		/**
		 * The image is null for the folder preview, and the tooltip is null for rendered previews.
		 */
		void previewChanged(String name, Image image, String tooltip);
	}

	public interface LoadGate {
		boolean acquire();
		boolean isIdle();

		boolean hasCapacity();
	}

	/**
	 * Counts acquisitions: isIdle holds until the first acquire, and with the default limit of 4,
	 * hasCapacity turns false after four acquires.
	 */
	public static class DefaultLoadGate implements LoadGate {
		private final int maxConcurrent;
		private final Counter counter = new AtomicCounter();

		public DefaultLoadGate() {
			this(4);
		}

		public DefaultLoadGate(final int maxConcurrent) {
			this.maxConcurrent = maxConcurrent;
		}

		@Override
		public boolean acquire() {
			// Never refuses; it only records the acquisition.
			counter.increment();
			return true;
		}

		@Override
		public boolean isIdle() {
			return counter.get() == 0;
		}

		@Override
		public boolean hasCapacity() {
			return counter.get() < maxConcurrent;
		}
	}
}
