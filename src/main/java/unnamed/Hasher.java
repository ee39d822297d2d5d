package unnamed;

import java.util.Objects;

public interface Hasher<T> {
    /**
     * Computes the hash code of a value, consistent with the equality the hasher is used with.
     *
     * @param value the value
     * @return the hash code
     */
    int hash(T value);

    /**
     * Null-safe default that hashes null to 0.
     */
    Hasher<Object> defaultHasher = Objects::hashCode;
}
