package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An unchangeable list of characters, like the letters used to name views.
 */
public final class CharList implements Iterable<Character> {
    /**
     * Maps one character to a value.
     *
     * @param <R> the type of the value
     */
    @FunctionalInterface
    public interface CharFunction<R> {
        /** Returns the value of the character. */
        R apply(char c);
    }

    private final char[] letters;

    /**
     * The array is kept without copying. Both factories pass a fresh array that nothing else
     * holds.
     */
    private CharList(char[] letters) {
        this.letters = letters;
    }

    /**
     * Returns the list of the given characters.
     */
    public static CharList of(char... letters) {
        // The clone keeps later changes to the caller's array out of the list.
        return new CharList(letters.clone());
    }

    /**
     * Returns the list of the characters of the text.
     */
    public static CharList of(String letters) {
        return new CharList(letters.toCharArray());
    }

    /**
     * Returns the characters; the list cannot be changed, so it is returned itself.
     */
    public CharList getLetters() {
        return this;
    }

    /**
     * Returns the mapped characters, in order.
     */
    public <R> List<R> map(CharFunction<R> mapping) {
        final List<R> result = new ArrayList<>(letters.length);
        for (char c : letters) {
            result.add(mapping.apply(c));
        }
        return result;
    }

    @Override
    public Iterator<Character> iterator() {
        // Each call boxes the characters into a new list. Removing through this iterator changes
        // only that copy, never letters.
        return map(Character::valueOf).iterator();
    }
}
