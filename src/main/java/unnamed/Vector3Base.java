package unnamed;

import java.util.Objects;

/**
 * Base of unchanging 3D vectors that keep their coordinates in the fields {@code x}, {@code y},
 * {@code z}.
 */
public abstract class Vector3Base {
    /** The x coordinate. */
    public final double x;
    /** The y coordinate. */
    public final double y;
    /** The z coordinate. */
    public final double z;

    /** Creates the zero vector. */
    protected Vector3Base() {
        this(0, 0, 0);
    }

    /** Copies the coordinates of a mutable tuple. */
    protected Vector3Base(Vector4Like v) {
        // Reads the tuple's public fields as they are now; later changes to the tuple do not reach
        // this vector.
        this(v.x, v.y, v.z);
    }

    /** Copies the coordinates of a 3D coordinate. */
    protected Vector3Base(Coord3D src) {
        this(src.getX(), src.getY(), src.getZ());
    }

    /** Copies a 2D coordinate, with z = 0. */
    protected Vector3Base(Coord2D src) {
        this(src.getX(), src.getY(), 0);
    }

    /** Creates a vector of the coordinates. */
    protected Vector3Base(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Returns the x coordinate. */
    public double getX() {
        return x;
    }

    /** Returns the y coordinate. */
    public double getY() {
        return y;
    }

    /** Returns the z coordinate. */
    public double getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        // Only a subclass that also implements Coord3D can be equal to anything; otherwise equals
        // is false, even against itself.
        return this instanceof Coord3D && Coord3D.coordsEqual((Coord3D) this, o);
    }

    @Override
    public int hashCode() {
        // Each coordinate passes through DoubleUtil.normalize before hashing; this must agree with
        // what Coord3D.coordsEqual treats as equal.
        return Objects.hash(DoubleUtil.normalize(x), DoubleUtil.normalize(y), DoubleUtil.normalize(z));
    }
}
