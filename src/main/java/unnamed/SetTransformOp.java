/*
 * Restores into the graphics a transform saved by SaveTransformOp. The matching save must be
 * applied first with the same registry, because an unknown id makes the registry throw.
 */
package unnamed;

import java.awt.Graphics2D;

/**
 * An operation which sets a previously saved transform.
 */
public class SetTransformOp implements PaintOperation {
    private final int transformId;

    public SetTransformOp(int transformId) {
        this.transformId = transformId;
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        g.setTransform(transformRegistry.get(transformId));
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }
}
