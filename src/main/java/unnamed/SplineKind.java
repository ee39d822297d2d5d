/*
 * Names the spline kinds, non-rational, rational and null, by their text codes, and looks a code
 * up through a map built once from all the constants.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * The type of spline contained in the specification.
 */
public enum SplineKind implements IndexNameResolver {
    NonRational("nubs"),
    Rational("nurbs"),
    Null("nullbs");
    private static final SplineKind[] VALUES = SplineKind.values();
    private final static Map<String, SplineKind> BY_CODE = new HashMap<>();

    static {
        for (SplineKind e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    SplineKind(String code) {
        this.code = code;
    }

    public static SplineKind fromCode(String code) {
        // An unrecognised code, or null, returns null rather than throwing.
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
