package de.torrino.ac.database;

import de.torrino.ac.db.BlockRotateAction;

/**
 * One method for each dynamic block parameter, grip and action type. Adding a type here means
 * every implementation must add its visit method.
 */
public interface Visitor
{

    void visit(BlockAlignmentGrip blockAlignmentGrip);

    void visit(BlockAlignmentParameter blockAlignmentParameter);

    void visit(BlockArrayAction blockArrayAction);

    void visit(BlockDistanceParameter blockDistanceParameter);

    void visit(BlockDimensionGrip blockDimensionGrip);

    void visit(BlockFlipGrip blockFlipGrip);

    void visit(BlockFlipParameter blockFlipParameter);

    void visit(BlockGripExpr blockGripExpr);

    void visit(BlockHorizontalConstraintParameter blockHorizontalConstraintParameter);

    void visit(BlockLinearGrip blockLinearGrip);

    void visit(BlockLinearParameter blockLinearParameter);

    void visit(BlockAngleParameter blockAngleParameter);

    void visit(BlockLookupParameter blockLookupParameter);

    void visit(BlockMoveAction blockMoveAction);

    void visit(BlockPointParameter blockPointParameter);

    void visit(BlockPolarGrip blockPolarGrip);

    void visit(BlockPolarParameter blockPolarParameter);

    void visit(BlockPolarStretchAction blockPolarStretchAction);

    void visit(BlockDiametricParameter blockDiametricParameter);

    void visit(BlockPropertiesTableGrip blockPropertiesTableGrip);

    void visit(BlockRadialConstraintParameter blockRadialConstraintParameter);

    void visit(BlockMirrorAction blockMirrorAction);

    void visit(BlockScaleAction blockScaleAction);

    void visit(BlockStretchAction blockStretchAction);

    void visit(BlockRotateAction blockRotateAction);

    void visit(BlockRotationGrip blockRotationGrip);

    void visit(BlockRotationParameter blockRotationParameter);

    void visit(BlockUserParameter blockUserParameter);

    void visit(BlockVisibilityGrip blockVisibilityGrip);

    void visit(BlockVisibilityAction blockVisibilityAction);

    void visit(BlockVerticalConstraintParameter blockVerticalConstraintParameter);

    void visit(BlockXYParameter blockXYParameter);

    void visit(BlockXYGrip blockXYGrip);

}
