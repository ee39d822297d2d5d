/*
 * Maps the three spline closure kinds to lowercase text codes, with fromCode turning a code back
 * into its constant through a lookup table filled once when the class loads.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * The closure of the spline.
 */
public enum ClosureKind implements IndexNameResolver {
    Open("open"),
    Periodic("periodic"),
    Closed("closed");
    private static final ClosureKind[] VALUES = ClosureKind.values();
    private final static Map<String, ClosureKind> BY_CODE = new HashMap<>();

    static {
        for (ClosureKind e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    ClosureKind(String code) {
        this.code = code;
    }

    /**
     * Returns null for an unknown code, including one that differs only in case, such as "OPEN".
     */
    public static ClosureKind fromCode(String code) {
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
