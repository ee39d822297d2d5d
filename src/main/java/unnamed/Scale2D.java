/*
 * Describes an axis-aligned scaling by filling the linear part of the Affine2D matrix from the two
 * scale factors, with zeros elsewhere.
 */
package unnamed;

/**
 * A scaling of the plane along the axes.
 */
public interface Scale2D extends Affine2D {
    @Override
    double getScaleX();

    @Override
    double getScaleY();

    @Override
    default double getM00() {
        return getScaleX();
    }

    @Override
    default double getM01() {
        return 0;
    }

    /**
     * The cross terms stay zero, so each axis is only stretched and never mixed with the other.
     */
    @Override
    default double getM02() {
        return 0;
    }

    @Override
    default double getM10() {
        return 0;
    }

    @Override
    default double getM11() {
        return getScaleY();
    }

    @Override
    default double getM12() {
        return 0;
    }
}
