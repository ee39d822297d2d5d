/*
 * Changes the graphics transform when applied, either replacing it outright or concatenating the
 * stored transform onto the current one.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A paint operation which either replaces or applies a transformation.
 */
public class TransformOp implements PaintOperation {
    private final AffineTransform transform;
    private final boolean replace;

    public TransformOp(AffineTransform transform, boolean replace) {
        // The transform is copied so later changes to the caller's AffineTransform do not alter
        // this operation; a null argument stays null.
        this.transform = transform != null ? new AffineTransform(transform) : null;
        this.replace = replace;
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        if (replace) {
            g.setTransform(transform);
        } else {
            g.transform(transform);
        }
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }
}
