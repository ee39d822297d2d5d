/*
 * Ties each singularity state, including an unknown state, to an uppercase text code, with
 * fromCode resolving a code to its constant through a map filled at class load.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

public enum SingularityState implements IndexNameResolver {
    None("NON_SINGULAR"),
    Low("SINGULAR_LOW"),
    High("SINGULAR_HIGH"),
    Both("SINGULAR_BOTH"),
    Unknown("SINGULARITY_UNKNOWN");
    private static final SingularityState[] VALUES = SingularityState.values();
    private final static Map<String, SingularityState> BY_CODE = new HashMap<>();

    static {
        for (SingularityState e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    SingularityState(String code) {
        this.code = code;
    }

    public static SingularityState fromCode(String code) {
        // Null comes back for any text outside the five codes.
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
