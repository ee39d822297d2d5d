package unnamed;

/**
 * The coordinate axes of points and vectors; {@code W} is the homogeneous weight.
 */
public enum Axis {
    /** The first coordinate. */
    X,
    /** The second coordinate. */
    Y,
    /** The third coordinate. */
    Z,
    /** The homogeneous weight. */
    W;

    /** The axes of a 2D point. */
    public static final ListLike<Axis> XY = ListLike.of(X, Y);
    /** The axes of a 3D point. */
    public static final ListLike<Axis> XYZ = ListLike.of(X, Y, Z);
    /** The axes of a homogeneous 2D point. */
    public static final ListLike<Axis> XYW = ListLike.of(X, Y, W);
    /** The axes of a homogeneous 3D point. */
    public static final ListLike<Axis> XYZW = ListLike.of(X, Y, Z, W);
    /** The axes of a 2D point. */
    public static final ListLike<Axis> AXES_2D = XY;
    /** The axes of a 3D point. */
    public static final ListLike<Axis> AXES_3D = XYZ;
    /** The axes of a homogeneous 3D point. */
    public static final ListLike<Axis> AXES_4D = XYZW;
    /** The spatial axes. */
    public static final ListLike<Axis> AXES = XYZ;
    /** The spatial axes. */
    public static final ListLike<Axis> ALL = XYZ;

    /**
     * Returns the axis of the index: 0 is X, 1 is Y, 2 is Z, 3 is W.
     *
     * @throws IllegalArgumentException for any other index
     */
    public static Axis fromIndex(int index) {
        // The bound 4 and the order X, Y, Z, W in values() must change together. Unlike ALL and
        // AXES, which hold only X, Y and Z, this reaches W at index 3.
        if (index < 0 || index >= 4) throw new IllegalArgumentException("No axis with index " + index);
        // values() returns a fresh copy on each call.
        return values()[index];
    }
}
