package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.cad.LoadStatus;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

import de.torrino.ac.database.AciColor;
import unnamed.Lists;
import unnamed.MultiResImage;
import unnamed.Shapes;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector2;
import unnamed.Vector3D;

/**
 * Node displaying an image, with an optional clip shape
 * and an optional child.
 * <p/>
 * If no drawable image is available, the child is drawn instead.
 */
public class ImageNode extends AbstractLeafModel {
	/** reduced image size used when drawing a range, configurable via property */
	private static final int reducedSize = ImageUtils.intProperty("dxf.image.reduced.size", 64);
	/** Layer and block ARGB with full alpha, for colors that take their alpha from either. */
	private static final int OPAQUE = 0xff000000;

	/**
	 * This is a 1x1 placeholder shown while an image loads. isDrawable() compares against this
	 * exact instance, so it must not be copied or replaced.
	 */
	private static final MultiResImage blankImage =
			new MultiResImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), true);

	/** the image */
	private ShapeGeometry image;

	/** the child assigned to the image */
	private final SpatialElement child;

	/** the clip bounds (if any) */
	private TransformedShape<?> clipShape;

	/** Alpha mode for image */
	private final int alphaMode;


	/**
	 * Constructor
	 *
	 * @param imageRef image reference
	 * @param child child spatial element
	 * @param shape associated shape (if any)
	 * @param alphaMode alpha mode. Either -2 for the alpha of the record properties, -1 for the alpha of the resolved color, or a static alpha value
	 * @param subImageRef if {@code true} and a shape is given, the shape is kept as clip shape
	 */
	public ImageNode(final ImageRef imageRef, final SpatialElement child,
					 final Shape shape, final int alphaMode,
					 final boolean subImageRef) {
		this.child = child;
		this.alphaMode = alphaMode;
		// A null reference leaves the image null, and drawing then falls back to the child.
		if (imageRef != null) {
			final ImageRef.Loader loader = imageRef.getLoader();
			// The image is not loaded yet. A blank placeholder with the image's bounds stands in
			// until the loader's listener fires.
			if (loader.getStatus() == LoadStatus.Unknown) {
				final Vector2 size = imageRef.getSize();
				final Shape clipBounds;
				if (shape == null) {
					clipBounds = new Rectangle2D.Double(0, 0, size.getX(), size.getY());
				} else {
					// The given shape is mapped through the image's flip transform for the image
					// height before being used as bounds.
					clipBounds = Shapes.pathOf(shape, MultiResImage.flipTransform(size.getY()));
				}
				this.image = new ShapeGeometry(blankImage, clipBounds, Transform.IDENTITY);
				// When the load finishes, the placeholder is replaced. updateImage keeps the
				// placeholder's current transform, so transforms applied in between are not lost.
				loader.addListener(nil -> this.updateImage(loader.load(shape)));
			} else {
				// A null load result leaves no image, so the child is drawn instead.
				this.setImage(loader.load(shape), Transform.IDENTITY);
			}
		}
		// The shape becomes a clip shape only when both a shape is given and subImageRef is true.
		if (shape != null && subImageRef) {
			this.clipShape = new TransformedShape<>(shape);
		}
	}

	/**
	 * Constructor
	 *
	 * @param image      image
	 * @param child      child spatial element
	 * @param alphaMode alpha mode. Either -2 for the alpha of the record properties, -1 for the alpha of the resolved color, or a static alpha value
	 */
	public ImageNode(final MultiResImage image, final SpatialElement child, final int alphaMode) {
		this.child = child;
		this.alphaMode = alphaMode;
		this.setImage(image, Transform.IDENTITY);
	}

	/**
	 * Synchronized together with setImage, selectImage and transform, because the load listener
	 * can replace the image after construction.
	 */
	private synchronized void updateImage(final MultiResImage updatedImage) {
		this.setImage(updatedImage, this.image.getTransform());
	}

	/** Returns the alpha of a color, 0 to 255: its own explicit alpha, else fully opaque. */
	private static int alphaOf(final AciColor color) {
		return AciColor.alphaOf(color.toArgb(index -> OPAQUE, OPAQUE, OPAQUE));
	}

	private synchronized void setImage(final MultiResImage image, final Transform clipHint) {
		this.image = image == null ? null : new ShapeGeometry(image, clipHint);
	}

	private synchronized ShapeGeometry selectImage(final ModelContext context,
												   final DrawParamsHolder drawParams) {
		// The "Draw.Image.OnlyFallback" property, false by default, suppresses the image so that
		// the child is drawn instead.
		if (this.image != null && !context.getBooleanProperty("Draw.Image.OnlyFallback", false)) {
			// Without draw parameters the unscaled image is returned. The drawability checks rely
			// on this.
			if (drawParams == null) return this.image;
			final int alpha;
			switch (alphaMode) {
			case -2: // alpha from the record properties
				alpha = alphaOf(drawParams.resolveLayer(this).getPropertyMap());
				break;
			case -1: // alpha from the resolved color
				alpha = alphaOf(this.resolveColor(drawParams.getColor(), drawParams.resolveLayer(this)));
				break;
			default: // use the given one
				alpha = this.alphaMode;
			}
			// Alpha in 0..255 becomes a 0..1 factor. For example, 128 gives about 0.5.
			return this.image.scaled(alpha / 255f);
		} else {
			return null;
		}
	}

	@Override
	protected boolean isLeafNode() {
		return true;
	}

	@Override
	public Iterable<SpatialElement> getChildren() {
		// Children are exposed only when both a drawable image and a child exist.
		if (!this.hasChildren()) return Collections.emptyList();
		return Lists.listOf(new SpatialElement[]{this.child});
	}

	@Override
	public boolean hasChildren() {
		// This is false while the blank placeholder is still in place.
		return this.isDrawable(this.selectImage(BasicStyle.BLACK, null))
				&& this.child != null;
	}

	@Override
	public void draw(ModelContext context, Painter painter, DrawParamsHolder drawParams) {
		this.drawImage(context, painter, drawParams);
	}

	private void drawImage(ModelContext context, Painter painter, DrawParamsHolder drawParams) {
		if (!this.resolveVisibility(context.getVisibilityRule(), context, drawParams.getLayer()).isVisible()) return;

		// The clip shape is drawn before the image or child, whichever of them is drawn.
		if (this.clipShape != null) {
			painter.drawShape(this.clipShape, context.getBaseColor(), Double.NEGATIVE_INFINITY);
		}
		final ShapeGeometry image = this.selectImage(context, drawParams);
		// The image takes precedence. The child is drawn only when no drawable image is available,
		// for example while loading or with OnlyFallback set.
		if (image != null && this.isDrawable(image)) {
			painter.draw(image);
		} else if (this.child != null) {
			this.child.draw(context, painter, drawParams.resolveFor(this));
		}
	}

	@Override
	public void drawTagged(final ModelContext context, final Painter painter,
								 final DrawParamsHolder drawParams, final DrawStateInfo drawState)
	{
		final Object key = this.getExtra();
		if (key != null) drawState.accept(key);
		try {
			this.drawImage(context, painter, drawParams);
		} finally {
			if (key != null) drawState.reject(key);
		}
	}

	@Override
	public boolean isVisible(final ModelContext context, DbRecord cadElement) {
		if (!this.resolveVisibility(context.getVisibilityRule(), context, cadElement).isVisible()) return false;

		// A clip shape alone makes the node visible, whatever the image or child state.
		if (this.clipShape != null) return true;
		return this.isDrawable(this.selectImage(BasicStyle.BLACK, null))
				|| this.child != null && this.child.isVisible(context, this.cachedTransform(cadElement));
	}

	/**
	 * Checks that an image geometry can be drawn. Blank images are not drawn!
	 * @param image image geometry to test
	 * @return {@code true} if the image can be drawn.
	 */
	private static boolean isDrawable(final ShapeGeometry image) {
		return image != null && image.getStyle() != blankImage;
	}

	@Override
	public void drawRange(ModelContext context, Painter painter, DrawParamsHolder drawParams, int first, int last) {
		// only a range starting at the first index draws this node
		if (first == 0) {
			if (!this.resolveVisibility(context.getVisibilityRule(), context, drawParams.getLayer()).isVisible()) return;

			if (this.clipShape != null) {
				painter.drawShape(this.clipShape, context.getBaseColor(), Double.NEGATIVE_INFINITY);
			}
			final ShapeGeometry image = this.selectImage(context, drawParams);
			if (image != null && this.isDrawable(image)) {
				painter.draw(image.forSegment(reducedSize));
			} else if (this.child != null) {
				this.child.drawRange(context, painter, drawParams.resolveFor(this), first, last);
			}
		}
	}

	@Override
	public int measure(final ModelContext context, final Sink3D collector, final Transform transform, DbRecord cadElement, final Iterables<LoadOption> loadOptions) {
		// IncludeInvisibleLayers bypasses the visibility check. The order of precedence is clip
		// shape, then image outline, then child, and one shape counts as 1.
		if (loadOptions.contains(LoadOption.IncludeInvisibleLayers) || this.resolveVisibility(context.getVisibilityRule(), context, cadElement).isVisible()) {
			if (this.clipShape != null) {
				collector.add(this.clipShape.withTransform(transform).getCache());
				return 1;
			}
			if (this.isDrawable(this.selectImage(BasicStyle.BLACK, null))) {
				collector.add(this.image.transformed(transform).getPath());
				return 1;
			}
			if (this.child != null) {
				return this.child.measure(context, collector, transform, this.cachedTransform(cadElement), loadOptions);
			}
		}
		return 0;
	}

	@Override
	public SpatialElement extrude(double len, Vector3D z, SpatialFactory factory) {
		// Images are not extruded. The same node is returned.
		return this;
	}

	@Override
	public synchronized void transform(Transform transform) {
		if (this.clipShape != null) this.clipShape = this.clipShape.withTransform(transform);
		if (this.image != null) this.image = this.image.transformed(transform);
		if (this.child != null) this.child.transform(transform);
	}

	@Override
	public void invalidate(boolean b) {
		// nothing to do
	}

	@Override
	public SpatialElement resolve(Transform transform, DbRecord cadElement, LineTypeRef defaultType, SpatialCache spatialCache) {
		// There is no special clipping logic implemented here.
		//
		if (this.image != null || this.clipShape != null || this.child != null) return this;
		return null; // image empty
	}

	@Override
	public SpatialGroup hitTest(ModelContext context, BoundedSpatial factory, DbRecord cadElement) {
		// This uses the same precedence as measure(): clip shape, then image, then child.
		if (this.clipShape != null ) {
			return super.hitTest(context, factory, cadElement);
		}
		if (this.isDrawable(this.selectImage(BasicStyle.BLACK, null))) {
			return super.hitTest(context, factory, cadElement);
		}
		if (this.child == null) return null;
		final SpatialGroup sub = this.child.hitTest(context, factory, cadElement);
		return sub == null ? null : new SpatialGroup(this, sub);
	}
}
