package unnamed;

import java.util.Objects;

/**
 * Base of the affine transformations of the plane: the general matrix products, equality and
 * hash code by the six matrix entries.
 */
public abstract class AbstractTransform implements Affine2D {
    /** Returns the product this × other by the general formula. */
    protected Affine2D defaultConcat(Affine2D other) {
        // Reads only the six entries of other, so this works for any implementation.
        return concat(other.getM00(), other.getM01(), other.getM02(), other.getM10(), other.getM11(), other.getM12());
    }

    /** Returns the product other × this by the general formula. */
    protected Affine2D defaultPreConcat(Affine2D other) {
        return preConcat(other.getM00(), other.getM01(), other.getM02(), other.getM10(), other.getM11(), other.getM12());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any Affine2D can be equal to this, whatever its class.
        if (!(o instanceof Affine2D)) return false;
        final Affine2D a = (Affine2D) o;
        // Compares with ==, so 0.0 equals -0.0, and a transformation with a NaN entry equals only
        // itself.
        return getM00() == a.getM00() && getM01() == a.getM01() && getM02() == a.getM02()
                && getM10() == a.getM10() && getM11() == a.getM11() && getM12() == a.getM12();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getM00(), getM01(), getM02(), getM10(), getM11(), getM12());
    }

    @Override
    public String toString() {
        return String.format("{{%s,%s,%s},{%s,%s,%s}}", getM00(), getM01(), getM02(), getM10(), getM11(), getM12());
    }
}
