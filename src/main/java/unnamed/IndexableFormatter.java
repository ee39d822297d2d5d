package unnamed;

import java.util.StringJoiner;

/**
 * Formats indexed sequences as text for debugging output.
 */
final class IndexableFormatter {
    private IndexableFormatter() {
    }

    /** Returns the elements in brackets, separated by commas, as {@code [a, b, c]}. */
    static String describe(Iterable<?> elements) {
        final StringJoiner joiner = new StringJoiner(", ", "[", "]");
        for (Object e : elements) {
            // String.valueOf turns a null element into "null". No elements gives "[]".
            joiner.add(String.valueOf(e));
        }
        return joiner.toString();
    }
}
