package unnamed;

/**
 * Anything that reports a size.
 */
@FunctionalInterface
public interface LongCollection
{
    /**
     * Shared instance whose size is always 0.
     */
    static final LongCollection EMPTY_SIZED = () -> 0;

    int size();
}
