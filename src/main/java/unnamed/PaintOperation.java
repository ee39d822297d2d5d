package unnamed;

import java.awt.Graphics2D;

/**
 * An element which modifies or paints something.
 */
public interface PaintOperation {
    /**
     * May change g's state, which then holds for every later operation on the same g.
     */
    void apply(Graphics2D g, TransformRegistry transformRegistry);
    void accept(OperationVisitor visitor);
}
