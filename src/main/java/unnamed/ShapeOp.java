/*
 * Paints one shape with an optional fill and an optional outline. It exposes its parts so a
 * visitor such as ColorRecolorVisitor can rebuild it with other paints.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * A paint operation which strokes or fills a shape.
 */
public class ShapeOp implements PaintOperation {
    private final Shape shape;
    private final Stroke stroke;
    private final Paint strokePaint;
    private final Paint fillPaint;

    public ShapeOp(Shape shape, Stroke stroke, Paint strokePaint, Paint fillPaint) {
        this.shape = shape;
        this.stroke = stroke;
        this.strokePaint = strokePaint;
        this.fillPaint = fillPaint;
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        // The fill comes before the outline so the stroke is drawn on top, and a null fill paint
        // skips filling.
        if (this.fillPaint != null) {
            g.setPaint(this.fillPaint);
            g.fill(shape);
        }
        // The outline needs both a stroke paint and a stroke, and either being null skips it. The
        // paint and stroke stay set on the graphics afterwards.
        if (this.strokePaint != null && this.stroke != null) {
            g.setPaint(this.strokePaint);
            g.setStroke(this.stroke);
            g.draw(shape);
        }
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }

    public Shape getShape() {
        return shape;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }
}
