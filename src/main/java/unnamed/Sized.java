/*
 * Single-method interface for anything reporting an element count; EMPTY_SIZED always reports 0.
 */
package unnamed;

@FunctionalInterface
public interface Sized
{
    static final Sized EMPTY_SIZED = () -> 0;

    int size();
}
