package unnamed;

/**
 * A scaling of the plane along the axes followed by a translation.
 */
public interface ScaleTranslation2D extends Scale2D {
    @Override
    double getTranslateX();

    @Override
    double getTranslateY();

    @Override
    default double getM02() {
        // Only the translation column changes. The scale diagonal still comes from Scale2D.
        return getTranslateX();
    }

    @Override
    default double getM12() {
        return getTranslateY();
    }
}
