package de.torrino.ac.database;

/**
 * Horizontal justification of an annotation's label text.
 */
public final class Justification {

    private Justification() {
    }

    /**
     * Where the label text sits horizontally; the ordinal is the stored value.
     */
    public enum Kind {
        Left,
        Center,
        Right;

        /**
         * Cached because values() copies the array on every call.
         */
        private static final Kind[] VALUES = values();

        /** Returns the kind with the stored value, or the fallback for other values. */
        public static Kind fromValue(int rawValue, Kind dflt) {
            // The range check keeps out negative values and values of 3 or more: 2 gives Right, 3
            // gives dflt.
            return rawValue >= 0 && rawValue < VALUES.length ? VALUES[rawValue] : dflt;
        }
    }
}
