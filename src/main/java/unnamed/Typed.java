/*
 * Anything that can report the Class its values belong to.
 */
package unnamed;

public interface Typed<T>
{
    Class<T> type();
}
