/*
 * Declares one visit overload for each dynamic block element type, such as grips, parameters,
 * actions and the properties table. An implementer must supply every overload. The overload called
 * is picked at compile time from the argument's static type, so each element class passes itself
 * to its own overload.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRotateAction;

public interface Visitor
{

    void visit(BlockAlignmentGrip blockAlignmentGrip);

    void visit(BlockAlignmentParameter blockAlignmentParameter);

    void visit(BlockArrayAction blockArrayAction);

    void visit(BlockBasepointParameter blockBasepointParameter);

    void visit(BlockFlipAction blockFlipAction);

    void visit(BlockFlipGrip blockFlipGrip);

    void visit(BlockFlipParameter blockFlipParameter);

    void visit(BlockGripExpr blockGripExpr);

    void visit(BlockHorizontalConstraintParameter blockHorizontalConstraintParameter);

    void visit(BlockLinearGrip blockLinearGrip);

    void visit(BlockLinearParameter blockLinearParameter);

    void visit(BlockLookupAction blockLookupAction);

    void visit(BlockLookupGrip blockLookupGrip);

    void visit(BlockLookupParameter blockLookupParameter);

    void visit(BlockMoveAction blockMoveAction);

    void visit(BlockPointParameter blockPointParameter);

    void visit(BlockPolarGrip blockPolarGrip);

    void visit(BlockPolarParameter blockPolarParameter);

    void visit(BlockPolarStretchAction blockPolarStretchAction);

    void visit(BlockPropertiesTable blockPropertiesTable);

    void visit(BlockPropertiesTableGrip blockPropertiesTableGrip);

    void visit(BlockRadialConstraintParameter blockRadialConstraintParameter);

    /**
     * The parameter type is named with its full path in de.torrino.ac.db, and BlockRotateAction is
     * imported from there too, while the other types share this interface's package.
     */
    void visit(de.torrino.ac.db.BlockRepresentationData blockRepresentationData);

    void visit(BlockScaleAction blockScaleAction);

    void visit(BlockStretchAction blockStretchAction);

    void visit(BlockRotateAction blockRotateAction);

    void visit(BlockRotationGrip blockRotationGrip);

    void visit(BlockRotationParameter blockRotationParameter);

    void visit(BlockUserParameter blockUserParameter);

    void visit(BlockVisibilityGrip blockVisibilityGrip);

    void visit(BlockVisibilityParameter blockVisibilityParameter);

    void visit(BlockVerticalConstraintParameter blockVerticalConstraintParameter);

    void visit(BlockXYGrip blockXYGrip);

}
