package unnamed;

import java.util.Objects;

public interface Hasher<T> {
    /**
     * Null-safe default that hashes null to 0.
     */
    Hasher<Object> defaultHasher = Objects::hashCode;
}
