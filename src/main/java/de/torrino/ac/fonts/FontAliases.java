package de.torrino.ac.fonts;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface implemented by objects that can provide font alias names with encoding.
 */
public interface FontAliases {

    /**
     * Provides font aliases.
     *
     * @param aliases the target to receive the aliases with font encoding.
     */
    void addAliases(final Map<String, FontTypes.FontEncoding> aliases);


    interface FontAliasSource extends FontAliases {
    }

    /**
     * Maps upper case font names, one with a leading '@', to their encodings; several spellings
     * share the WHGTXT encoding.
     */
    FontAliasSource DEFAULT_ALIASES = new FontAliasSource() {
        private final Map<String, FontTypes.FontEncoding> aliases = new HashMap<>();
        {
            aliases.put("@EXTFONT2", FontTypes.BIGFONT_ENCODING);
            aliases.put("EXTFONT2", FontTypes.BIGFONT_ENCODING);
            aliases.put("BIGFONT", FontTypes.BIGFONT_ENCODING);
            aliases.put("EXTFONT", FontTypes.BIGFONT_ENCODING);
            aliases.put("CHINESET", FontTypes.CHINESET_ENCODING);
            aliases.put("GBCBIG", FontTypes.GBCBIG_ENCODING);
            aliases.put("WHGDTXT", FontTypes.WHGTXT_ENCODING);
            aliases.put("WHGTXT", FontTypes.WHGTXT_ENCODING);
            aliases.put("WHTGTXT", FontTypes.WHGTXT_ENCODING);
            aliases.put("WHTMTXT", FontTypes.WHGTXT_ENCODING);
        }

        @Override
        public void addAliases(Map<String, FontTypes.FontEncoding> aliases) {
            // Entries with equal keys already in the target map are overwritten; the internal map
            // itself is never handed out.
            aliases.putAll(this.aliases);
        }
    };
}
