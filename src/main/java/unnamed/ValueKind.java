/*
 * Maps eight placeholder constants to text labels and back. fromLabel looks a label up in a map
 * filled once from values() when the class loads. nameOf returns the constant's label, so
 * fromLabel(k.nameOf(v)) gives back k. Both methods log a debug message.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;

import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;

public enum ValueKind implements IndexNameResolver {
    Unknown0("unknown0"),
    Unknown1("unknown1"),
    Unknown2("unknown2"),
    Unknown3("unknown3"),
    Unknown4("unknown4"),
    Unknown5("unknown5"),
    Unknown6("unknown6"),
    Unknown7("unknown7"),
    ;

    private final String label;
    private ValueKind(String label) {
        this.label = label;
    }

    private static final ValueKind[] VALUES = values();
    private static final Map<String, ValueKind> BY_LABEL = new HashMap<>();

    static {
        for(ValueKind vk: values()) {
            BY_LABEL.put(vk.label, vk);
        }
    }

    /**
     * For a label that no constant carries, it logs a debug message and returns null, so callers
     * must handle null. For example, "unknown3" gives Unknown3.
     */
    public static ValueKind fromLabel(String label) {
        ValueKind vk = BY_LABEL.get(label);
        if(vk == null) {
            Debug.debug("Trying to read unknown enum from correct representation: \"%0\"", label);
        }
        return vk;
    }

    /**
     * The version is ignored. A debug message is logged on every call before the label is
     * returned.
     */
    @Override
    public String nameOf(int version) {
        Debug.debug("No valid representation for unknown enum %0!", this);
        return label;
    }
}
