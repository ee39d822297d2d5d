/*
 * Sets the stored Composite on the graphics when applied. Inside an OperationGroup, the change
 * stays on that group's graphics copy.
 */
package unnamed;

import java.awt.Composite;
import java.awt.Graphics2D;

/**
 * A paint operation which (re-)sets the composite.
 */
public class CompositeOp implements PaintOperation {
    private final Composite composite;

    public CompositeOp(Composite composite) {
        this.composite = composite;
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        g.setComposite(composite);
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }
}
