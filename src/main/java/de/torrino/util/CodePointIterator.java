package de.torrino.util;

/**
 * Walks through the Unicode code points of a text; {@link #DONE} marks the end.
 */
public class CodePointIterator {

    /** Returned when there is no code point (any more). */
    public static final int DONE = -1;

    private final CharSequence text;
    private int index;

    /** An iterator standing at the first code point of the text. */
    public CodePointIterator(CharSequence text) {
        this.text = text;
    }

    /** Moves to the first code point and returns it. */
    public int first() {
        index = 0;
        return current();
    }

    /** The code point at the current position. */
    public int current() {
        // The index never passes the length, so DONE repeats once the end is reached, and an empty
        // text gives DONE at once.
        return index < text.length() ? Character.codePointAt(text, index) : DONE;
    }

    /** Moves to the next code point and returns it. */
    public int next() {
        if (index < text.length()) {
            // A code point outside the BMP takes two chars, so stepping by its char count keeps
            // the index on code point starts; an unpaired surrogate counts as one char.
            index += Character.charCount(Character.codePointAt(text, index));
        }
        return current();
    }
}
