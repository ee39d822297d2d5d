package unnamed;

/**
 * A visitor visiting paint operations.
 */
public interface OperationVisitor {
    /**
     * Each operation's accept calls visit(this), so a new operation type needs a method here and
     * in every visitor.
     */
    void visit(ShapeOp op);
    void visit(ImageOp op);
    void visit(ClipOp op);
    void visit(CompositeOp op);
    void visit(TransformOp op);// transformation
    void visit(SaveTransformOp op);// saving the transformation
    void visit(SetTransformOp op);// restore the transformation
    void visit(OperationGroup op);
}
