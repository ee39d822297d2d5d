package unnamed;

/**
 * Mirror transformations that turn the y axis upside down within a given height.
 */
public final class YFlip {

    private YFlip() {
    }

    /** Returns the transformation that maps y to height - y and keeps x. */
    public static Affine2D of(double height) {
        // With height 10, y 3 maps to 7 and y 0 to 10.
        return Affine2D.of(1, 0, 0, 0, -1, height);
    }
}
