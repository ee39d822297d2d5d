package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * Defines the computation direction.
 */
public enum ParameterDirection implements IndexNameResolver {
    /**
     * Compute along both directions U and V.
     */
    Both("both"),
    /**
     * Compute along the U direction.
     */
    U("u"),
    /**
     * Compute along the V direction.
     */
    V("v");
    /**
     * The cached values() array is used only to fill BY_CODE once, when the class is loaded.
     */
    private static final ParameterDirection[] VALUES = ParameterDirection.values();
    private final static Map<String, ParameterDirection> BY_CODE = new HashMap<>();

    static {
        for (ParameterDirection e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    ParameterDirection(String code) {
        this.code = code;
    }

    /**
     * Lookup is exact and case sensitive, so "U" returns null; only "u" matches.
     */
    public static ParameterDirection fromCode(String code) {
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
