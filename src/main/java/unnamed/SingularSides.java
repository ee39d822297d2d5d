/*
 * Names which ends of a blend support hold a singular point, from none through low and high to
 * both, each tied to a lowercase text code that fromCode resolves.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * The ends of the blend support where there is a singular point.
 */
public enum SingularSides implements IndexNameResolver {
    None("none"),
    Low("low"),
    High("high"),
    Both("both");
    private static final SingularSides[] VALUES = SingularSides.values();
    private final static Map<String, SingularSides> BY_CODE = new HashMap<>();

    static {
        for (SingularSides e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    SingularSides(String code) {
        this.code = code;
    }

    public static SingularSides fromCode(String code) {
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        // Returns the same code for every version; the argument is not used.
        return code;
    }

}
