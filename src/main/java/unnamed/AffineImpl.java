package unnamed;

/**
 * An affine transformation of the plane whose entries never change.
 */
public final class AffineImpl extends AbstractTransform {
    /**
     * Row by row: m00 m01 m02 is the first row and m10 m11 m12 the second; m02 and m12 form the
     * last column.
     */
    private final double m00;
    private final double m01;
    private final double m02;
    private final double m10;
    private final double m11;
    private final double m12;

    /** Creates the transformation of the upper two matrix rows, given row by row. */
    public AffineImpl(double m00, double m01, double m02, double m10, double m11, double m12) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
    }

    /** Copies the entries of the transformation. */
    public AffineImpl(Affine2D a) {
        this(a.getM00(), a.getM01(), a.getM02(), a.getM10(), a.getM11(), a.getM12());
    }

    /**
     * Copies the entries of the transformation.
     *
     * @param normalize whether to replace -0.0 entries by 0.0
     */
    public AffineImpl(Affine2D a, boolean normalize) {
        // -0.0 == 0.0 holds, but Double.compare and text output tell them apart; normalizing
        // removes that difference from every entry.
        this(n(a.getM00(), normalize), n(a.getM01(), normalize), n(a.getM02(), normalize),
                n(a.getM10(), normalize), n(a.getM11(), normalize), n(a.getM12(), normalize));
    }

    private static double n(double v, boolean normalize) {
        return normalize ? DoubleUtil.normalize(v) : v;
    }

    @Override
    public double getM00() {
        return m00;
    }

    @Override
    public double getM01() {
        return m01;
    }

    @Override
    public double getM02() {
        return m02;
    }

    @Override
    public double getM10() {
        return m10;
    }

    @Override
    public double getM11() {
        return m11;
    }

    @Override
    public double getM12() {
        return m12;
    }

    @Override
    public Affine2D copy() {
        // The entries never change, so the same instance serves as the copy; callers cannot tell
        // it from a fresh one.
        return this;
    }
}
