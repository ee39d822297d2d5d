/*
 * Applies the current transform to each primitive and forwards it to a target built from the
 * GlyphTarget, or to RenderTarget.NONE when none is given. The constructor pushes the supplied
 * transform first, so it sits at the bottom of the transform stack and is composed with everything
 * pushed later. Visibility combines the delegate's verdict with the inherited clip test, and text
 * goes to an optional ModelWriter instead of the delegate.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import de.torrino.ac.model.standard.ModelWriter;

import unnamed.Bounds3D;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Polylines;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public class ClippingPainter extends AbstractRenderer {
    private final ModelWriter writer;

    public ClippingPainter(GlyphTarget constants, Transform transform) {
        this(constants, transform, null);
    }

    public ClippingPainter(GlyphTarget constants, Transform transform, ModelWriter writer) {
        // The wrapper gets an identity transform because geometry is already transformed here
        // before it is forwarded.
        super(constants != null ? new DelegatingRenderer(constants, Transform.IDENTITY) : RenderTarget.NONE);
        pushTransform(transform);
        this.writer = writer;
    }

    private ClippingPainter(ClippingPainter painter, RenderTarget newDelegate) {
        super(painter, newDelegate);
        this.writer = painter.writer;
    }

    @Override
    protected boolean paintSegment(Point3 from, Point3 to, Color color, double minWidth) {
        Transform transform = currentTransform();
        delegate.drawLine(transform.transform(from), transform.transform(to), color, minWidth);
        return true;
    }

    @Override
    protected boolean paintPolyline(PolylineCurve<?> path, Color color, double minWidth) {
        final Transform transform = currentTransform();
        // A new list is allocated per call, sized to the path, whereas BufferedPainter reuses one
        // buffer.
        final List<Point3> points = new ArrayList<>(path.size());
        for (Point3 p : path) {
            points.add(transform.transform(p));
        }

        delegate.drawPoints(Polylines.fromList(points, path.isClosed()), color, minWidth);

        return true;
    }

    @Override
    protected boolean paintEdge(Point3 point, Vector3D direction, boolean ray, Color color, double minWidth) {
        Transform transform = currentTransform();
        delegate.drawEdge(transform.transform(point), transform.transformVector(direction), ray, color, minWidth);
        return true;
    }

    @Override
    protected boolean paintShape(TransformedShape<?> shape, Color color, double minWidth) {
        delegate.drawShape(shape.withTransform(currentTransform()), color, minWidth);
        return true;
    }

    @Override
    protected boolean paintMarker(ShapeGeometry m) {
        delegate.draw(m.transformed(currentTransform()));
        return true;
    }

    @Override
    public boolean isDelegateClipped() {
        return writer != null;
    }

    @Override
    public void drawText(String text, Transform transform, Bounds3D attributes) {
        // Callers must check for a writer first; the text transform is composed with the current
        // transform, unlike StrokedPainter, which passes it through unchanged.
        assert writer != null;
        writer.drawText(text, currentTransform().multiply(transform), attributes);
    }

    @Override
    public Shapes.VisibilityResult classify(Bounds3D attributes, Transform formatToApply) {
        // The delegate sees the fully composed transform, and a ClippedAway verdict from it ends
        // the test early. Otherwise the own test decides: ClippedAway wins, Unclipped keeps the
        // delegate's verdict, and any other result yields Clipped, so delegate Unclipped plus an
        // own partial result gives Clipped.
        Shapes.VisibilityResult delegateTest = delegate.classify(attributes, currentTransform().multiply(formatToApply));
        if (delegateTest == Shapes.VisibilityResult.ClippedAway) {
            return delegateTest;
        }
        switch (clipTest(attributes, formatToApply)) {
            case ClippedAway:
                return Shapes.VisibilityResult.ClippedAway;
            case Unclipped:
                return delegateTest;
            default:
                return Shapes.VisibilityResult.Clipped;
        }
    }

    @Override
    public Transform getWorldTransform() {
        return currentTransform();
    }

    @Override
    public Rectangle2D getClipBounds() {
        return null;
    }

    @Override
    public Painter withTarget(RenderTarget target) {
        return new ClippingPainter(this, target);
    }
}
