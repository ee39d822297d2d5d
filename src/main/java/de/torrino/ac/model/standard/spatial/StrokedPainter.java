/*
 * Converts each primitive into a 2D Java shape and hands it to a Renderer, dropping Z. Widths are
 * scaled by strokeWidthScale: a positive result turns lines and outlines into stroked shapes that
 * are filled, while zero, negative or NaN widths draw a plain unfilled outline. Text goes to an
 * optional ModelWriter, by default taken from the renderer through Lists.asInstance, and
 * classification always reports unclipped.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;
import java.awt.geom.Line2D;

import unnamed.AffineTransform2;
import unnamed.Bounds3D;
import unnamed.Shapes;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Renderer;
import unnamed.StrokeCache;
import unnamed.SubPath;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;
import unnamed.Lists;
import de.torrino.ac.model.standard.ModelWriter;

public class StrokedPainter implements RenderTarget {
    private final Renderer renderer;
    private final ModelWriter writer;
    private final StrokeCache strokeFactory = new StrokeCache();
    private final double strokeWidthScale;

    public StrokedPainter(final Renderer r) {
        this(r, Lists.asInstance(ModelWriter.class, r));
    }
    public StrokedPainter(final Renderer r, final double strokeWidthScale) {
        this(r, Lists.asInstance(ModelWriter.class, r), strokeWidthScale);
    }

    public StrokedPainter(final Renderer r, final ModelWriter writer) {
        this(r, writer, 1.0);
    }

    public StrokedPainter(final Renderer r, final ModelWriter writer, final double strokeWidthScale) {
        renderer = r;
        this.writer = writer;
        this.strokeWidthScale = strokeWidthScale;
    }

    @Override
    public void drawLine(final Point3 from, final Point3 to, final Color color, final double minWidth) {
        // With minWidth 0.5 and scale 2 the width is 1.0, so the line is stroked and filled; with
        // minWidth 0 it is drawn as an unfilled hairline.
        final double actualWidth = minWidth * strokeWidthScale;
        final Line2D.Double l = new Line2D.Double(from.getX(), from.getY(), to.getX(), to.getY());
        if (actualWidth > 0) {
            renderer.drawShape(strokeFactory.strokeForWidth(actualWidth).createStrokedShape(l), color, true);
        } else {
            renderer.drawShape(l, color, false);
        }
    }

    @Override
    public void drawPoints(final PolylineCurve<?> path, final Color color, final double minWidth) {
        final double actualWidth = minWidth * strokeWidthScale;
        // A new subpath is built per call, keeping the path's closed flag.
        final SubPath p = Shapes.newPolygon(path.size());
        for (Point3 point : path) {
            p.addPoint(point);
        }
        p.setClosed(path.isClosed());

        if (actualWidth > 0) {
            renderer.drawShape(strokeFactory.strokeForWidth(actualWidth).createStrokedShape(p), color, true);
        } else {
            renderer.drawShape(p, color, false);
        }
    }

    @Override
    public void drawEdge(final Point3 point, final Vector3D direction, final boolean ray, final Color color, final double minWidth) {
        // Width is ignored here; only the 2D point and direction, the ray flag and the color are
        // passed on.
        renderer.drawSegment(point.toPoint2(), direction.toVector2(), ray, color);
    }

    @Override
    public void drawShape(final TransformedShape<?> shape, final Color color, final double minWidth) {
        final double actualWidth = minWidth * strokeWidthScale;
        // Filled shapes are drawn as they are, whatever the width; the negated test also sends NaN
        // widths to the plain outline.
        if (shape.isFilled() || !(actualWidth > 0)) {
            renderer.drawShape(shape.toPath(), color, shape.isFilled());
        } else {
            renderer.drawShape(strokeFactory.strokeForWidth(actualWidth).createStrokedShape(shape.toPath()), color, true);
        }
    }

    @Override
    public void draw(ShapeGeometry m) {
        renderer.drawGeometry(m, m.getShape(), new AffineTransform2(m.getTransform()));
    }

    @Override
    public boolean canDrawText() {
        // Text can be drawn only when a writer exists; drawText must not be called otherwise.
        return writer != null;
    }

    @Override
    public void drawText(final String text, final Transform transform, final Bounds3D attributes) {
        // The transform is passed through unchanged; callers must check canDrawText first.
        assert writer != null;
        writer.drawText(text, transform, attributes);
    }

    @Override
    public Shapes.VisibilityResult classify(Bounds3D attributes, Transform transform) {
        // No clipping is applied at this level, so every element counts as visible.
        return Shapes.UNCLIPPED;
    }

    @Override
    public Transform getDefaultTransform() {
        return Transform.IDENTITY;
    }

    @Override
    public Length getMeasure() {
        return null;
    }
}
