package unnamed;

/**
 * Removes the rounding errors that pile up when rotations are combined again and again: the
 * columns of the rotation part are made unit length and perpendicular to each other again.
 */
public class TransformNormalizer {
    /**
     * The transform is held as given, not copied.
     */
    private final Transform transform;

    /**
     * Creates the normalizer for a transform whose upper left 3x3 part is a rotation.
     */
    public TransformNormalizer(Transform transform) {
        this.transform = transform;
    }

    /**
     * Returns the transform with an orthonormal rotation part (Gram-Schmidt on the columns, x
     * first); translation and last row are kept.
     */
    public Transform normalize() {
        final Transform t = transform;
        // x is only normalized, so its direction is kept exactly and the other columns are
        // adjusted to it.
        double[] x = unit(t.getM00(), t.getM10(), t.getM20());
        double[] y = {t.getM01(), t.getM11(), t.getM21()};
        final double dxy = dot(x, y);
        // Removes the part of y along x before normalizing; if y is parallel to x the result is
        // the zero vector, and so is z.
        y = unit(y[0] - dxy * x[0], y[1] - dxy * x[1], y[2] - dxy * x[2]);
        // z is the cross product, which keeps the handedness of a proper rotation
        final double[] z = {x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2], x[0] * y[1] - x[1] * y[0]};
        // The fourth column and the last row are passed through untouched.
        return new Matrix4(
                x[0], y[0], z[0], t.getM03(),
                x[1], y[1], z[1], t.getM13(),
                x[2], y[2], z[2], t.getM23(),
                t.getM30(), t.getM31(), t.getM32(), t.getM33());
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] unit(double a, double b, double c) {
        final double len = Math.sqrt(a * a + b * b + c * c);
        // A zero vector is returned as is instead of dividing by 0. Example: (3, 4, 0) becomes
        // (0.6, 0.8, 0).
        return len == 0 ? new double[]{a, b, c} : new double[]{a / len, b / len, c / len};
    }
}
