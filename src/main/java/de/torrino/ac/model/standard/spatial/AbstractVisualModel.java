package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.AbstractEntity;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.Clipping;
import unnamed.Transform;

/**
 * Base implementation of a {@link SpatialElement} which drops invisible or too small elements
 * when resolving.
 */

public abstract class AbstractVisualModel extends AbstractEntity<SpatialElement> implements SpatialElement {

	/** Bit of {@link #getFlags()} that is set while the element is disabled. */
	protected static final int DISABLED = 1;

	private int flags;
	private String path;

	protected AbstractVisualModel() {
	}

	/** Returns the state flags of this element. */
	public int getFlags() {
		return flags;
	}

	/** Sets the state flags of this element. */
	public void setFlags(final int flags) {
		this.flags = flags;
	}

	@Override
	public boolean isDisabled() {
		return (flags & DISABLED) != 0;
	}

	@Override
	public void setDisabled(final boolean disabled) {
		flags = disabled ? flags | DISABLED : flags & ~DISABLED;
	}

	/** Returns the path of this element in the model tree, or {@code null}. */
	public String getPath() {
		return path;
	}

	/** Sets the path of this element in the model tree. */
	public void setPath(final String path) {
		this.path = path;
	}

	/**
	 * Returns {@code true} if the clip of the spatial settings is checked when
	 * resolving this element or testing it for culling, {@code false} otherwise.
	 *
	 * @return A flag indicating whether the clip is checked
	 */

	protected abstract boolean checksVisibility();

	/**
	 * Tells whether this element is a leaf, that is holds no other elements.
	 */
	protected boolean isLeafNode() {
		return !hasChildren();
	}

	@Override
	public SpatialElement resolve(final Transform transform, final DbRecord rec, final LineTypeRef type, final SpatialCache spatialCache) {
		return this;
	}

	@Override
	public SpatialElement resolve(final Transform transform, final DbRecord rec, final LineTypeRef type, final SpatialCache spatialCache, final SpatialSettings settings) {
		SpatialElement element = resolve(transform, rec, type, spatialCache);
		if (element != null) {
			final Bounds3DBuilder attributes = element.computeDefault(transform, rec);
			final double radius = settings.getRadius();
			// Invisible elements are dropped, and so are elements shorter than the radius when the
			// radius is positive. A radius of 0 or less turns off the size test.
			if (!attributes.isVisible() || radius > 0 && attributes.getLength().length() < radius) {
				element = null;
			}
			if (checksVisibility()) {
				// check viewport
				final Bounds3D viewport = settings.getClip();
				// There should not be anything to draw
				if (viewport != null && !Clipping.overlaps(viewport, attributes)) {
					return null;
				}
			}
		}
		return element;
	}

	/**
	 * Uses the same tests as resolve, but on this element and without resolving it first.
	 */
	@Override
	public boolean isCulled(final Transform transform, final DbRecord rec, final SpatialSettings settings) {
		final Bounds3DBuilder attributes = computeDefault(transform, rec);
		final double radius = settings.getRadius();
		if (!attributes.isVisible() || radius > 0 && attributes.getLength().length() < radius) {
			return true;
		}
		if (checksVisibility()) {
			// check viewport
			final Bounds3D viewport = settings.getClip();
			return viewport != null && !Clipping.overlaps(viewport, attributes);
		}
		return false;
	}

	@Override
	public SpatialGroup createGroupIn(final Rectangle2D pick, final ModelContext ctx, final PainterFactory factory, final DbRecord parent) {
		return hitTest(ctx, new ViewSpatial(pick, factory), parent);
	}

	/**
	 * Returns the record the children of this element are drawn with; by default the given one.
	 */
	public DbRecord cachedTransform(final DbRecord record) {
		return record;
	}

	@Override
	public DbRecord prepareRecord(final DbRecord dbRec) {
		return cachedTransform(dbRec);
	}

	@Override
	public ModelContext mapModel(final ModelContext ctx) {
		return ctx;
	}

	@Override
	public Painter wrap(final Painter target) {
		return target;
	}

	@Override
	public void link(final Painter target, final Painter input) {
		// NOP
	}

	@Override
	public Bounds3D resolveIntersection(final DrawParams<?>[] drawParams, final DbRecord record) {
		// The transformations of all draw parameters are chained, starting from the identity; if
		// any parameter is not a SpatialElement, null is returned instead.
		try {
			Transform trf = Transform.IDENTITY;
			for (final DrawParams<?> params : drawParams) {
				final SpatialElement trfElement = (SpatialElement) params;
				trf = trfElement.identityTransform(trf);
			}
			return computeDefault(trf, record);
		} catch (final ClassCastException ex) {
			Debug.debug(ex);
			// not a spatial element
			return null;
		}
	}
}
