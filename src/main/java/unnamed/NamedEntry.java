/*
 * Name-value entry whose pair view puts the label, by default the name, first and the value
 * second.
 */
package unnamed;

public interface NamedEntry<T> extends PairLike
{
    String getName();

    T getValue();

    default String getLabel()
    {
        return getName();
    }

    @Override
    default T second()
    {
        return getValue();
    }

    @Override
    default Object first()
    {
        return getLabel();
    }
}
