/*
 * Names the history management levels with lowercase text codes and resolves a code back to its
 * level through a map filled once in the static block.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;


import java.util.HashMap;
import java.util.Map;

/**
 * History management flags.
 */
public enum HistoryDetail implements IndexNameResolver {
    Full("full"),
    Summary("summary"),
    None("none"),
    Historical("historical"),
    Optimal("optimal");
    private static final HistoryDetail[] VALUES = HistoryDetail.values();
    private final static Map<String, HistoryDetail> BY_CODE = new HashMap<>();

    static {
        for (HistoryDetail e : VALUES) {
            BY_CODE.put(e.code, e);
        }
    }

    private final String code;

    HistoryDetail(String code) {
        this.code = code;
    }

    public static HistoryDetail fromCode(String code) {
        // The lookup is case-sensitive: "Full" gives null, and only "full" gives Full.
        return BY_CODE.get(code);
    }

    @Override
    public String nameOf(int version) {
        return code;
    }

}
