package unnamed;

import java.util.Objects;

/**
 * Something made of two parts, a first and a second.
 *
 * @param <S> the type of the first part
 * @param <T> the type of the second part
 */
public interface PairLike<S, T> {
    /** Returns the first part. */
    S first();

    /** Returns the second part. */
    T second();

    /** Returns a hash code of both parts. */
    static int pairHash(PairLike<?, ?> pair) {
        // This matches pairEquals: pairs with equal parts get equal hashes. Null parts are
        // allowed.
        return Objects.hash(pair.first(), pair.second());
    }

    /** Tells whether the object is a pair with equal parts. */
    static boolean pairEquals(PairLike<?, ?> pair, Object other) {
        if (pair == other) return true;
        // Any PairLike counts, whatever its class, so different implementations with equal parts
        // compare equal.
        if (!(other instanceof PairLike)) return false;
        final PairLike<?, ?> o = (PairLike<?, ?>) other;
        return Objects.equals(pair.first(), o.first()) && Objects.equals(pair.second(), o.second());
    }
}
