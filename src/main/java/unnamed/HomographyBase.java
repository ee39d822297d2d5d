package unnamed;

/**
 * Base of transformations of a special form (translations, 2D affine maps lifted into 3D) that
 * compute their matrix entries from their own parameters.
 */
public abstract class HomographyBase extends AbstractMatrix {
}
