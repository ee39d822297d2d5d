/*
 * Projects polylines, edges, shapes and markers through the renderer's transform onto a Graphics2D
 * and keeps all output inside a fixed device rectangle. Polylines become floored integer
 * coordinates handed to LineClipper. Edges are clipped to the rectangle before drawing. Shapes are
 * rebuilt segment by segment into a reusable path, which is filled and/or stroked only when its
 * bounds meet the rectangle. The coordinate buffers, point list, path and temporary point are
 * instance scratch state reused by every paint call, so one renderer must not paint from two
 * threads at once.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import unnamed.Coord3D;
import unnamed.HintApplier;
import unnamed.Polylines;
import unnamed.Shapes;
import unnamed.LineClipper;
import unnamed.PolylineCurve;
import unnamed.PathBuilder;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.RenderHintSet;
import unnamed.Bounds3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;
import unnamed.WindingRule;

/**
 * Renderer which draws onto a graphics context and clips everything to a device rectangle.
 */
public class ClippingRenderer extends StrokedGraphics {

    /**
     * Private copy of the device clip; both constructors copy their source, so later changes to
     * the caller's rectangle don't move it.
     */
    private final Rectangle clipRect;
    /**
     * Integer device coordinates for paintPolyline, grown together with yCoords and never shrunk.
     */
    private int[] xCoords = new int[1024];
    private int yCoords[] = new int[1024];
	private final boolean strokeAfterFill;
    /**
     * Two-element list refilled by paintSegment; pointSeq, built once from this list, is what
     * paintSegment hands on to paintPolyline.
     */
    private final ArrayList<Point3> xyz = new ArrayList<Point3>(2);
    private final PolylineCurve<Point3> pointSeq = Polylines.fromList(xyz, false);
    /**
     * Reusable path for paintShape, reset before each shape; even-odd winding decides which
     * regions of self-overlapping outlines are filled.
     */
    private final PathBuilder path = Shapes.create(WindingRule.EvenOdd);
    private final Point3D tmpPoint = new Point3D();
    private final double segments[] = new double[6];
    private final boolean outlineOnly;

    public ClippingRenderer(Transform transform, Graphics2D graphics, Rectangle clip) {
        this(transform, graphics, clip, RenderHintSet.capture(graphics));
    }

    public ClippingRenderer(Transform transform, Graphics2D graphics, Rectangle clip, HintApplier hints) {
        this(transform, graphics, clip, hints, false);
    }

    public ClippingRenderer(Transform transform, Graphics2D graphics, Rectangle clip, HintApplier hints, boolean strokeAfterFill) {
        this(transform, graphics, clip, hints, strokeAfterFill, false);
    }

	/**
	 * Sets the graphics clip as well as keeping the rectangle, so Graphics2D clipping and the
	 * explicit rectangle checks below use the same area. strokeAfterFill adds an outline to filled
	 * shapes; outlineOnly is passed to marker drawing.
	 */
	public ClippingRenderer(Transform transform, Graphics2D graphics, Rectangle clip, HintApplier hints, boolean strokeAfterFill, boolean outlineOnly) {
        super(transform, graphics, hints);
        this.clipRect = new Rectangle(clip);
        this.graphics.setClip(clip);
		this.strokeAfterFill = strokeAfterFill;
        this.outlineOnly = outlineOnly;
    }

    /**
     * Used by withTarget: gets a fresh copy of the parent's clip and inherits both flags.
     */
    private ClippingRenderer(ClippingRenderer parent, RenderTarget target) {
        super(parent, target);
        this.clipRect = new Rectangle(parent.clipRect);
        this.strokeAfterFill = parent.strokeAfterFill;
        this.outlineOnly = parent.outlineOnly;
    }

    @Override
    protected boolean paintSegment(Point3 a, Point3 b, Color color, double size) {
        // Reuses the shared two-element list instead of allocating per segment; the segment is
        // then drawn as a two-point polyline.
        xyz.clear();
        xyz.add(a);
        xyz.add(b);
        return paintPolyline(pointSeq, color, size);
    }

    @Override
    protected boolean paintPolyline(PolylineCurve<?> pointSeq, Color color, double size) {
        final Transform tm = this.getTransform();
        final Point3D tmpPoint = this.tmpPoint;
        final int vertexCount = pointSeq.size();
        // Only a closed sequence of at least three vertices gets a closing edge, since a closed
        // two-point sequence would just repeat its one segment. Example: a closed triangle has
        // vertexCount 3 and count 4, with index 3 repeating index 0.
        final boolean closePath = pointSeq.isClosed() && vertexCount > 2;
        int count = vertexCount + (closePath ? 1 : 0);
        // Growth takes at least double the old size: with 1024 slots and 1500 points the new
        // arrays hold 2048, and with 3000 points they hold 3000. Old contents are not copied
        // because every used slot is rewritten below.
        if (count > xCoords.length) {
            int newSize = Math.max(count, 2 * xCoords.length);
            xCoords = new int[newSize];
            yCoords = new int[newSize];
        }
        for (int v = vertexCount - 1 ; v >= 0 ; --v) {
            tmpPoint.setFrom((Coord3D)pointSeq.get(v));
            tm.apply(tmpPoint);
            // Flooring rather than casting also rounds negative fractions down, e.g. -0.5 becomes
            // -1 instead of 0.
            xCoords[v] = (int)Math.floor(tmpPoint.x);
            yCoords[v] = (int)Math.floor(tmpPoint.y);
        } // for each vertex
        if (closePath) {
           xCoords[vertexCount] = xCoords[0];
           yCoords[vertexCount] = yCoords[0];
		}
        final Graphics2D gfx = graphics;
        gfx.setColor(color);
		applyStrokeWidth(size);
        // The result comes from LineClipper, which receives the clip rectangle and the count of
        // valid entries.
        return LineClipper.drawPolylineInRect(gfx, xCoords, yCoords, count, clipRect);
    }

    @Override
    protected boolean paintEdge(Point3 point, Vector3D direction, boolean infinite, Color color, double size) {
		// clipSegment yields null when no part of the edge, possibly infinite, lies in the
		// rectangle; then nothing is drawn and false is returned.
		final Line2D e = Shapes.clipSegment(point, direction, infinite, clipRect);
		if (e != null) {
			final Graphics2D gfx = graphics;
			gfx.setColor(color);
			applyStrokeWidth(size);
			gfx.draw(e);
			return true;
		}
		return false;
    }

    @Override
    protected boolean paintShape(TransformedShape<?> shp, Color color, double size) {
        path.reset();
        // Shape coordinates pass through the shape's own transform and then the renderer's,
        // combined once per shape.
        final Transform tm = this.getTransform().concatenate(shp.getTransform());
        final double segments[] = this.segments;
        final Point3D tmpPoint = this.tmpPoint;
        final PathIterator itr = shp.getShape().getPathIterator(null);
        while (!itr.isDone()) {
            switch (itr.currentSegment(segments)) {
                case PathIterator.SEG_MOVETO: {
                    // Shape paths are 2D, so z is set to 0 before each point is transformed.
                    tmpPoint.x = segments[0]; tmpPoint.y = segments[1]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    path.moveTo(tmpPoint);
                    break;
                } // case SEG_MOVETO
                case PathIterator.SEG_LINETO: {
                    tmpPoint.x = segments[0];  tmpPoint.y = segments[1]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    path.lineTo(tmpPoint);
                    break;
                } // case SEG_LINETO
                case PathIterator.SEG_QUADTO: {
                    tmpPoint.x = segments[0];  tmpPoint.y = segments[1]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    // The control point is copied out before tmpPoint is reused for the end point.
                    final double x1 = tmpPoint.x;
                    final double y1 = tmpPoint.y;
                    tmpPoint.x = segments[2];  tmpPoint.y = segments[3]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    path.quadTo(x1, y1, tmpPoint.x, tmpPoint.y);
                    break;
                } // case SEG_QUADTO
                case PathIterator.SEG_CUBICTO: {
                    tmpPoint.x = segments[0];  tmpPoint.y = segments[1]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    final double x1 = tmpPoint.x;
                    final double y1 = tmpPoint.y;
                    tmpPoint.x = segments[2];  tmpPoint.y = segments[3]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    final double x2 = tmpPoint.x;
                    final double y2 = tmpPoint.y;
                    tmpPoint.x = segments[4];  tmpPoint.y = segments[5]; tmpPoint.z = 0;
                    tm.apply(tmpPoint);
                    path.curveTo(x1, y1, x2, y2, tmpPoint.x, tmpPoint.y);
                    break;
                } // case SEG_CUBICTO
                case PathIterator.SEG_CLOSE: {
                    path.closePath();
                    break;
                } // case SEG_CLOSE
                // Unknown segment types are skipped; the iterator still advances.
                default: break;
            } // switch segment type
            itr.next();
        } // while more points
		return fillAndStroke(color, size, shp.isFilled());
    }

	private boolean fillAndStroke(Color color, double size, boolean fill) {
		// Empty paths and paths whose bounds miss the clip draw nothing and report false.
		if (!path.isEmpty() && (Shapes.intersects(path.getBounds2D(), clipRect))) {
			final Graphics2D gfx = graphics;
			gfx.setColor(color);
			if (fill) {
				// beginPaint runs only before filling; stroked-only shapes skip it.
				beginPaint();
				gfx.fill(path);
				// A filled shape gets an outline only when strokeAfterFill is set and the width is
				// nonzero; otherwise the method returns right after filling.
				if (strokeAfterFill && size != 0) {
					applyStrokeWidth(size);
				} else {
					return true;
				}
			} else {
				applyStrokeWidth(size);
			}
			gfx.draw(path);
			return true;
		}
		return false;
	}

    @Override
	protected boolean paintMarker(ShapeGeometry visitor) {
        // Markers draw themselves using the world transform, and outlineOnly is forwarded.
        visitor.transformed(this.getWorldTransform()).draw(graphics, this.outlineOnly);
		return true;
	}

    @Override
    public Shapes.VisibilityResult classify(Bounds3D attrs, Transform transform) {
        // The rectangle test runs first and ends classification when everything lies outside.
        final Shapes.VisibilityResult rectTest = Shapes.clipStateOf(clipRect, this.getTransform().concatenate(transform), attrs);
        if (rectTest == Shapes.VisibilityResult.ClippedAway) {
            return rectTest;
        }
        // The stronger verdict wins: when the superclass sees nothing clipped, the rectangle
        // result stands, and any partial result from it becomes Clipped.
        switch (super.classify(attrs, transform)) {
            case Unclipped: return rectTest;
            case ClippedAway: return Shapes.VisibilityResult.ClippedAway;
            default: return Shapes.VisibilityResult.Clipped;
        }
    }

    @Override
    public Transform getWorldTransform() {
		return this.getTransform();
	}

    @Override
    public Rectangle2D getClipBounds() {
		// The stored rectangle itself is returned, so changing it changes the clip used by later
		// paint calls.
		return clipRect;
	}

    /**
     * World and device transforms are both the renderer's single transform.
     */
    public Transform getDeviceTransform() {
		return this.getTransform();
	}

    @Override
    public Painter withTarget(RenderTarget newTarget) {
        return new ClippingRenderer(this, newTarget);
    }

}
