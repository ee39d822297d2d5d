/*
 * Gives each closure mode of periodic-capable geometry a lowercase text code; the static block
 * indexes the constants by that code so fromCode can look them up.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * Describes the support for periodic curve and surface geometries.
 *
 * @see ClosureState
 */
public enum ClosureMode implements IndexNameResolver {
    Open("open"),
    Closed("closed"),
    Periodic("periodic");
    private static final ClosureMode[] VALUES = ClosureMode.values();
    private final static Map<String, ClosureMode> BY_CODE = new HashMap<>();

    static {
        for (ClosureMode e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    ClosureMode(String code) {
        this.code = code;
    }

    public static ClosureMode fromCode(String code) {
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        // The version argument is ignored, so every file version gets the same code.
        return code;
    }

}
