/*
 * Provides the shared logic of painters that keep a stack of states, each pairing a concatenated
 * transform with a chain of clips. Draw calls first pass a thinning filter set by the reduce
 * factor, then are clipped against the top chain, and the surviving pieces go to abstract paint
 * hooks. Counters record each call as accepted, rejected or skipped. Text, measure and the outer
 * transform come from an optional delegate. Pushes and pops of transforms and clips must be
 * balanced, and the bottom state can never be popped.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;

import java.awt.Color;
import java.util.Collection;
import java.util.Objects;
import java.util.Stack;

import unnamed.Shapes.VisibilityResult;
import unnamed.Clippable;
import unnamed.PointPair;
import unnamed.ClipChain;
import unnamed.EndpointPair;
import unnamed.Lists;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.RenderStyle;
import unnamed.PolylineCurve;
import unnamed.Bounds3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Base class for painters which keep a stack of transformations and clips
 * and count the accepted, rejected and skipped draw calls.
 */

public abstract class AbstractRenderer implements Painter, Cloneable {

	/**
	 * Every constructor pushes one state, so the stack is never empty and peek in currentTransform
	 * always finds a state.
	 */
	private TransformStack transformStack = new TransformStack();
	/**
	 * A call counts as accepted once if at least one clipped piece was painted, not once per
	 * piece; rejected covers calls clipped away or refused by a hook.
	 */
	private int acceptedCount;
	private int rejectedCount;
	private int skippedCount;
	/**
	 * Counts every call that reaches the thinning filter, skipped ones included, and is never
	 * reset.
	 */
	private int callCount;
	/**
	 * Keeps every n-th call: with 3, calls 0 and 3 of calls 0 to 5 are painted and the other four
	 * are skipped; 1 keeps all.
	 */
	private int reduceFactor = 1;
	/**
	 * Read only by drawText, where it bypasses the visibility test.
	 */
	private boolean ignoreClip = false;
	protected RenderTarget delegate;
	private double tolerance;
	private RenderStyle style = RenderStyle.Normal;

	protected AbstractRenderer() {
		this(Transform.IDENTITY);
	}

	protected AbstractRenderer(final Transform transform) {
		// On the empty stack, pushState stores the transform as given, making it the base state.
		transformStack.pushState(transform);
	}

	protected AbstractRenderer(final RenderTarget delegate) {
		this();
		this.delegate = delegate;
	}

	protected AbstractRenderer(final RenderTarget delegate, final Transform transform) {
		this(transform);
		this.delegate = delegate;
	}

	/**
	 * Copies only the current transform, not the clips of the source; the counters start at zero
	 * and the reduce factor at 1.
	 */
	protected AbstractRenderer(final AbstractRenderer render, final RenderTarget delegate) {
		this(render.currentTransform());
		this.delegate = delegate;
		ignoreClip = render.ignoreClip;
		tolerance = render.tolerance;
	}

	/**
	 * Drops every state with its clips and starts over with a single base state.
	 */
	protected void resetTransform(final Transform transform) {
		transformStack.clear();
		transformStack.push(new TransformState(transform));
	}

	public Transform currentTransform() {
		return transformStack.peek().transform;
	}

	@Override
	public void pushTransform(final Transform transform) {
		transformStack.pushState(transform);
	}

	@Override
	public void popTransform() {
		// A size of 1 means only the base state is left; popping it would make every later peek
		// fail.
		if (transformStack.size() <= 1) {
			throw new UnsupportedOperationException("called popModelTransformation more often than pushModelTransformation()");
		}
		transformStack.popState();
	}

	@Override
	public void pushClip(final Clippable clip) {
		// Clips belong to the top state, so popping that transform also discards the clips pushed
		// after it.
		transformStack.addClip(clip);
	}

	@Override
	public void popClip() {
		// Removes the most recently pushed clip of the top state. If that state has no clip chain,
		// requireNonNull throws.
		transformStack.removeClip();
	}

	protected ClipChain currentClip() {
		return transformStack.topClip();
	}

	/**
	 * Combines the verdicts of all clips: any ClippedAway returns at once, any Clipped makes the
	 * result Clipped, otherwise it stays Unclipped; for example, the verdicts Unclipped, Clipped,
	 * Unclipped give Clipped.
	 */
	protected VisibilityResult clipTest(final Bounds3D attributes, final Transform other) {
		final ClipChain clipList = currentClip();
		if (clipList == null) {
			return VisibilityResult.Unclipped;
		}
		VisibilityResult ret = VisibilityResult.Unclipped;
		for (final Clippable clipRect : clipList) {
			switch (clipRect.clipStatus(attributes, other)) {
				case Clipped:   // cut by at least one clip
					ret = VisibilityResult.Clipped;
					break;
				case ClippedAway:// Reject completely - can do it now
					return VisibilityResult.ClippedAway;
				case Unclipped:
					break;
			}
		}
		return ret;
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(final double tolerance) {
		this.tolerance = tolerance;
	}

	@Override
	public void setReduceFactor(final int reduceFactor) {
		// A factor of 0 would make the modulo in the draw methods throw ArithmeticException, and a
		// negative factor would break the every-n-th thinning.
		if (reduceFactor < 1) {
			throw new IllegalArgumentException("reduceFactor has to be greater than 0!");
		}
		this.reduceFactor = reduceFactor;
	}

	@Override
	public int getLevel() {
		return reduceFactor;
	}

	@Override
	public int getDepth() {
		return acceptedCount;
	}

	protected abstract boolean paintSegment(final Point3 start, final Point3 end, final Color color, final double weight);

	@Override
	public void drawLine(final Point3 start, final Point3 end, final Color color, final double weight) {
		// The post-increment tests the old count, so the very first call (0) is always painted.
		if (callCount++ % reduceFactor != 0) {
			++skippedCount;
			return;
		}
		final ClipChain clip = currentClip();
		if (clip != null) {
			// Null means the segment lies fully outside. The UNCHANGED_SEGMENTS sentinel, compared
			// by identity, means fully inside and falls through to paint the original. Any other
			// collection holds the pieces to paint.
			final Collection<EndpointPair> clippedEdges = clip.clipSegment(start, end);
			if (clippedEdges == null) {
				rejectedCount++;
				return;
			} else if (clippedEdges != Clippable.UNCHANGED_SEGMENTS) {
				int count = 0;
				for (final EndpointPair edge : clippedEdges) {
					if (paintSegment(edge.getStart(), edge.getEnd(), color, weight)) {
						count++;
					}
				}
				if (count > 0) {
					acceptedCount++;
				} else {
					rejectedCount++;
				}
				return;
			}
		}
		final boolean b = paintSegment(start, end, color, weight);
		if (b) {
			acceptedCount++;
		} else {
			rejectedCount++;
		}
	}

	protected abstract boolean paintPolyline(final PolylineCurve<?> path, final Color color, final double weight);

	@Override
	public void drawPoints(final PolylineCurve<?> path, final Color color, final double weight) {
		if (callCount++ % reduceFactor != 0) {
			++skippedCount;
			return;
		}
		final ClipChain clip = currentClip();
		if (clip != null) {
			// Same protocol as in drawLine: null rejects the path, the UNCHANGED_PATHS sentinel
			// paints the original path, and anything else is the list of clipped paths.
			final Collection<PolylineCurve<?>> clippedEdges = clip.clipPath(path);
			if (clippedEdges == null) {
				rejectedCount++;
				return;
			} else if (clippedEdges != Clippable.UNCHANGED_PATHS) {
				int count = 0;
				for (final PolylineCurve<?> edge : clippedEdges) {
					if (paintPolyline(edge, color, weight)) {
						count++;
					}
				}
				if (count > 0) {
					acceptedCount++;
				} else {
					rejectedCount++;
				}
				return;
			}
		}
		final boolean b = paintPolyline(path, color, weight);
		if (b) {
			acceptedCount++;
		} else {
			rejectedCount++;
		}
	}

	protected abstract boolean paintEdge(final Point3 point, final Vector3D vector, final boolean finite, final Color color, final double weight);

	@Override
	public void drawEdge(final Point3 point, final Vector3D vector, final boolean finite, final Color color, final double weight) {
		if (callCount++ % reduceFactor != 0) {
			++skippedCount;
			return;
		}
		final ClipChain clip = currentClip();
		if (clip != null) {
			final Collection<PointPair> clippedEdges = clip.clipRay(point, vector, finite);
			if (clippedEdges == null) {
				rejectedCount++;
				return;
			} else if (clippedEdges != Clippable.UNCHANGED_RAYS) {
				int count = 0;
				for (final PointPair edge : clippedEdges) {
					// A piece with two points becomes a plain segment; otherwise it is painted as
					// a ray from the first point along the second's direction, with isClosed as
					// the finite flag.
					if (edge.hasPoints()) {
						if (paintSegment(edge.getFirst().origin(), edge.getSecond().origin(), color, weight)) {
							count++;
						}
					} else {
						if (paintEdge(edge.getFirst().origin(), edge.getSecond().direction(), edge.isClosed(), color, weight)) {
							count++;
						}
					}
				}
				if (count > 0) {
					acceptedCount++;
				} else {
					rejectedCount++;
				}
				return;
			}
		}
		final boolean b = paintEdge(point, vector, finite, color, weight);
		if (b) {
			acceptedCount++;
		} else {
			rejectedCount++;
		}
	}

	protected abstract boolean paintShape(final TransformedShape<?> shape, final Color color, final double weight);

	@Override
	public void drawShape(TransformedShape<?> shape, final Color color, final double weight) {
		if (callCount++ % reduceFactor != 0) {
			++skippedCount;
			return;
		}
		final ClipChain clip = currentClip();
		if (clip != null) {
			// A null result from the chain means nothing of the shape survives.
			shape = clip.clipPrimitive(shape);
			if (shape == null) {
				rejectedCount++;
				return;
			}
		}
		final boolean b = paintShape(shape, color, weight);
		if (b) {
			acceptedCount++;
		} else {
			rejectedCount++;
		}
	}

	@Override
	public boolean isDelegateClipped() {
		// Without a delegate this is false.
		return delegate != null && delegate.isDelegateClipped();
	}

	@Override
	public void drawText(final String text, final Transform transform, final Bounds3D attributes) {
		if (delegate == null) {
			return;
		}
		// Text is neither thinned nor counted. Unless the clip is ignored, it is dropped only when
		// clipped away; partly clipped text still goes to the delegate with the stack transform
		// composed with its own.
		if (isIgnoreClip() || classify(attributes, transform) != VisibilityResult.ClippedAway) {
			delegate.drawText(text, currentTransform().concatenate(transform), attributes);
		}
	}

	protected abstract boolean paintMarker(final ShapeGeometry marker);

	@Override
	public void draw(final ShapeGeometry marker) {
		// Markers are thinned and counted like the other primitives but are not clipped here.
		if (callCount++ % reduceFactor != 0) {
			++skippedCount;
			return;
		}
		final boolean ok = paintMarker(marker);
		if (ok) {
			acceptedCount++;
		} else {
			rejectedCount++;
		}
	}

	@Override
	public VisibilityResult classify(final Bounds3D bounds, final Transform transform) {
		return clipTest(bounds, transform);
	}

	@Override
	public void setIgnoreClip(final boolean b) {
		this.ignoreClip = b;
	}

	@Override
	public boolean isIgnoreClip() {
		return ignoreClip;
	}

	@Override
	public void setDelegate(final RenderTarget target) {
		this.delegate = target;
	}

	@Override
	public Transform getTransform() {
		// Composes the delegate's transform with the stack transform; without a delegate, only the
		// stack transform is returned.
		return delegate != null ? delegate.getTransform().concatenate(currentTransform()) : currentTransform();
	}

	/**
	 * Remembers the style; the hooks of a subclass may read it with {@link #getStyle()}.
	 */
	@Override
	public void setStyle(final RenderStyle style) {
		this.style = style;
	}

	/**
	 * Returns the style last set, {@link RenderStyle#Normal} by default.
	 */
	protected RenderStyle getStyle() {
		return style;
	}

	/**
	 * Returns the transform from the coordinates drawn in to the delegate's coordinates.
	 */
	@Override
	public Transform getWorldTransform() {
		return getTransform();
	}

	/**
	 * Returns how much the transform to the delegate enlarges lengths: the length of the mapped
	 * unit step along x.
	 */
	@Override
	public double getScale() {
		// Subtracting the mapped origin cancels any translation. For example, a uniform scale by 2
		// maps the origin to (0,0,0) and (1,0,0) to (2,0,0), giving 2. Only the x axis is
		// measured.
		final Transform t = getWorldTransform();
		final Point3D origin = t.transformCopy(new Point3D(0, 0, 0));
		final Point3D unit = t.transformCopy(new Point3D(1, 0, 0));
		return Math.sqrt((unit.x - origin.x) * (unit.x - origin.x)
				+ (unit.y - origin.y) * (unit.y - origin.y)
				+ (unit.z - origin.z) * (unit.z - origin.z));
	}

	@Override
	public Transform getDefaultTransform() {
		return currentTransform();
	}

	@Override
	public boolean canDrawText() {
		return delegate != null && delegate.canDrawText();
	}

	@Override
	public Length getMeasure() {
		return delegate != null ? delegate.getMeasure() : null;
	}

	@Override
	public Object clone() {
		try {
			// super.clone copies the fields shallowly, so the stack would be shared. It is
			// replaced by a new stack of copied states, while the delegate stays shared.
			final AbstractRenderer clone = (AbstractRenderer) super.clone();
			// now clone the TransformStack
			clone.transformStack = new TransformStack();
			// Stack iterates from bottom to top, so pushing in that order keeps the same order in
			// the copy.
			for (final TransformState state : transformStack) {
				clone.transformStack.push(new TransformState(state));
			}
			return clone;
		} catch (final CloneNotSupportedException e) {
			Debug.debug(e);
			return null;
		}
	}

	private static final class TransformStack extends Stack<TransformState> {
		void pushState(final Transform newTransform) {
			if (isEmpty()) {
				push(new TransformState(newTransform));
			} else {
				// Each new state concatenates the top transform with the new one, so the top
				// always holds the full transform.
				push(new TransformState(peek(), newTransform));
			}
		}

		void popState() {
			pop();
		}

		void addClip(final Clippable clip) {
			peek().addClip(clip);
		}

		void removeClip() {
			peek().removeFirstClip();
		}

		ClipChain topClip() {
			return peek().clip;
		}
	}

	private static final class TransformState {
		private final Transform transform;
		private ClipChain clip;

		TransformState(final Transform transform) {
			this.transform = transform;
		}

		TransformState(final TransformState state) {
			transform = state.transform;
			// The clip chain is cloned so that pushClip and popClip on a clone leave the source's
			// chain alone; the transform object is shared.
			clip = state.clip != null ? (ClipChain) state.clip.clone() : null;
		}

		TransformState(final TransformState old, final Transform nextTransform) {
			transform = old.transform.concatenate(nextTransform);
			// Clips are held in the coordinates of their state. Entering a nested transform maps
			// each clip by its inverse, so the clip keeps its place relative to the geometry
			// drawn. A null or empty chain leaves the new state without clips.
			if (old.clip != null && !old.clip.isEmpty()) {
				// we have a currently active clipping which must be transformed with the next transformation
				final Transform inv = nextTransform.inverse();
				// A singular transform has no inverse, so the clips could not be mapped.
				if (inv == null) {
					throw new UnexpectedGroupException("Non-invertable transformation during graphics processing!");
				}
				clip = Lists.mapInto(new ClipChain(), old.clip, c -> c.transformedBy(inv));
			}
		}

		private void addClip(final Clippable clip) {
			if (this.clip == null) {
				this.clip = new ClipChain();
			}
			// New clips go to the front, so removeFirst in removeFirstClip undoes the most recent
			// pushClip.
			this.clip.addFirst(clip);
		}

		private void removeFirstClip() {
			Objects.requireNonNull(clip, "popClip() called, but no clips!");
			clip.removeFirst();
		}
	}
}
