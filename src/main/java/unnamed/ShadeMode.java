package unnamed;

/**
 * The kind of a visual style (group 70 of VISUALSTYLE); the code is the ordinal.
 */
public enum ShadeMode {
    /**
     * Declaration order gives the codes, so no constant may be reordered or inserted before
     * another.
     */
    Flat,
    FlatWithEdges,
    Gouraud,
    GouraudWithEdges,
    Wireframe2D,
    Wireframe3D,
    Hidden,
    Basic,
    Realistic,
    Conceptual,
    Custom,
    Dim,
    Brighten,
    Thicken,
    LinePattern,
    FacePattern,
    ColorChange;

    /**
     * Cached once, because values() returns a new array on every call.
     */
    private static final ShadeMode[] VALUES = values();

    /**
     * Returns the mode with the code, or the fallback for codes without a mode.
     */
    public static ShadeMode fromCode(final int code, final ShadeMode fallback) {
        // Negative codes and codes of 17 or more give the fallback, which may be null.
        return code >= 0 && code < VALUES.length ? VALUES[code] : fallback;
    }
}
