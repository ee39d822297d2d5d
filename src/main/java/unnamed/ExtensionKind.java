/*
 * Lists the extension states of NURBS curves and surfaces with their uppercase text codes; a table
 * built at class load lets fromCode find a constant by its code.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * This indicates NURBS curves or surfaces that have been extended.
 */
public enum ExtensionKind implements IndexNameResolver {
    _213("EXTEND_213"),
    _213G2("EXTEND_213_G2"),
    _214G2("EXTEND_214_G2"),
    G1("EXTEND_G1"),
    Unextended("UNEXTENDED");
    private static final ExtensionKind[] VALUES = ExtensionKind.values();
    private final static Map<String, ExtensionKind> BY_CODE = new HashMap<>();

    static {
        for (ExtensionKind e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    ExtensionKind(String code) {
        this.code = code;
    }

    public static ExtensionKind fromCode(String code) {
        // Yields null when no constant has the code, so callers must handle that case.
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
