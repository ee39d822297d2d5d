package unnamed;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * Minimalistic implementation of {@link CharIndexable}
 * that stores two characters.
 */
public final class CharPair implements Serializable, CharIndexable {
    /**
     * The first of both elements.
     */
    public final char first;

    /**
     * The second of both elements.
     */
    public final char second;

    /**
     * Creates a new instance containing the given two characters.
     *
     * @param pair two characters as a string
     * @throws IllegalArgumentException if the string does not have length 2
     */
    public CharPair(String pair) {
        // A null pair throws NullPointerException here.
        if (pair.length() != 2)
            throw new IllegalArgumentException(String.format(
                    "pair does not have 2 characters: \"%s\"", pair));
        first  = pair.charAt(0);
        second = pair.charAt(1);
    }

    /**
     * The number of contained elements is {@code 2}.
     *
     * @return 2
     */
    @Override
    public int size() {
        return 2;
    }

    @Override
    public char charAt(int index) {
        switch (index) {
        case 0:
            return first;
        case 1:
            return second;
        default:
            throw new IndexOutOfBoundsException(String.format(
                    "Pair has only 2 elements, so %d is out of bounds!", index));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another CharPair can be equal; other CharIndexable types with the same characters
        // are not.
        if (o == null || getClass () != o.getClass ()) return false;
        CharPair charPair = (CharPair) o;
        return charPair.first  == first &&
               charPair.second == second;
    }

    @Override
    public int hashCode() {
        // Gives the same value as CharIndexable.hashOf for the two characters. "ab" gives 31 * (31
        // + 97) + 98 = 4066.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "CharPair(%s, %s)",
                first, second);
    }
}
