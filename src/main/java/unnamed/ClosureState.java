package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * Describes how a specific curve or surface is open or closed.
 *
 * @see ClosureMode
 */
public enum ClosureState implements IndexNameResolver {
    /**
     * The geometry is open.
     */
    Open("OPEN"),
    /**
     * The geometry is closed.
     */
    Closed("CLOSED"),
    /**
     * The geometry is periodic.
     */
    Periodic("PERIODIC"),
    /**
     * The geometry closure is not set.
     */
    ClosureUnset("CLOSURE_UNSET");
    /**
     * Codes are upper case and the lookup is case sensitive, so "open" finds nothing here.
     */
    private static final ClosureState[] VALUES = ClosureState.values();
    private final static Map<String, ClosureState> BY_CODE = new HashMap<>();

    static {
        for (ClosureState e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    ClosureState(String code) {
        this.code = code;
    }

    /**
     * An unknown code returns null, which is different from ClosureUnset.
     */
    public static ClosureState fromCode(String code) {
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
