/*
 * Changes the clip of the Graphics2D it is applied to: it either replaces the clip with the stored
 * shape or intersects the current clip with it, and it does not use the transform registry.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A paint operation which either sets or intersects the clip area.
 */
public class ClipOp implements PaintOperation {
    private final Shape clip;
    private final boolean replace;

    public ClipOp(Shape clip, boolean replace) {
        this.clip = clip;
        this.replace = replace;
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        if (replace) {
            g.setClip(clip);
        } else {
            g.clip(clip);
        }
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }
}
