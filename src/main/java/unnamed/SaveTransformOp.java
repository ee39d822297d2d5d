/*
 * Records the graphics' current transform in the TransformRegistry under a numeric id, so a later
 * SetTransformOp with that id can restore it. Saving again under the same id replaces the earlier
 * entry.
 */
package unnamed;

import java.awt.Graphics2D;

/**
 * An operation which saves the current transform.
 */
public class SaveTransformOp implements PaintOperation {
    private final int transformId;

    public SaveTransformOp(int transformId) {
        this.transformId = transformId;
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        transformRegistry.register(transformId, g.getTransform());
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }
}
