/*
 * Holds operations in insertion order and applies them as one unit. It serves both as a sink to
 * fill and as an iterable that visitors walk.
 */
package unnamed;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of operations.
 */
public class OperationGroup implements PaintOperation, OperationSink, Iterable<PaintOperation> {
    private List<PaintOperation> operations = new LinkedList<>();

    public OperationGroup() {
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        // Children run on a copy from create(), so clip, transform, composite, paint and stroke
        // changes they make do not reach the caller's graphics.
        Graphics2D gCopy = (Graphics2D) g.create();
        for (PaintOperation op : this.operations) {
            op.apply(gCopy, transformRegistry);
        }
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void add(PaintOperation operation) {
        this.operations.add(operation);
    }

    @Override
    public Iterator<PaintOperation> iterator() {
        return operations.iterator();
    }
}
