package unnamed;

/**
 * Base of transformations of a special form (translations, 2D affine maps lifted into 3D) that
 * compute their matrix entries from their own parameters.
 */
public abstract class HomographyBase extends AbstractMatrix {

    /** Returns the general 4×4 product this × transform, for when no closed form applies. */
    protected Transform concatenateGeneral(Transform transform) {
        // Kept in the order this × transform, because matrix products do not commute.
        return concatenateMatrix4x4(transform);
    }

    /** Returns the general 4×4 product transform × this, for when no closed form applies. */
    protected Transform preConcatenateGeneral(Transform transform) {
        // Kept in the order transform × this, because matrix products do not commute.
        return preConcatenateMatrix4x4(transform);
    }
}
