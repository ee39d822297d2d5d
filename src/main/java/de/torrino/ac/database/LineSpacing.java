package de.torrino.ac.database;

/**
 * Line spacing of multi-line texts.
 */
public final class LineSpacing {

    private LineSpacing() {
    }

    /**
     * How the line spacing factor is applied; the codes are those of the DXF group (73 / 170).
     */
    public enum Kind {
        /** Lines are at least the factor apart, taller lines push further. */
        AtLeast(1),
        /** Lines are exactly the factor apart. */
        Exactly(2);

        /**
         * Codes are 1 and 2, not ordinals.
         */
        private final int code;

        Kind(int code) {
            this.code = code;
        }

        /** Returns the code stored in files. */
        public int getCode() {
            return code;
        }

        /**
         * Returns the name of the kind for display.
         */
        public String getDisplayName() {
            // Every kind other than AtLeast gets the Exactly label, so a new kind would need its
            // own key here.
            return de.torrino.i18n.Messages.getString(this == AtLeast ? "valLINESPACING_AT_LEAST" : "valLINESPACING_EXACTLY");
        }

        /** Returns the kind with the given code, or the fallback for an unknown code. */
        public static Kind fromCode(int code, Kind fallback) {
            for (Kind kind : values()) {
                if (kind.code == code) {
                    return kind;
                }
            }
            // Unknown codes, 0 included, give the fallback.
            return fallback;
        }
    }
}
