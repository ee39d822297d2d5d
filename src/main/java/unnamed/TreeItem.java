/*
 * Named value whose pair view gives the label first and the value second, with a factory that
 * builds instances using the PairLike equality and hashing helpers.
 */
package unnamed;

public interface TreeItem<T> extends PairLike
{
    String getName();

    T getValue();

    default String getLabel()
    {
        // Defaults to the name; overriding it changes what first() returns.
        return getName();
    }

    @Override
    default T second()
    {
        return getValue();
    }

    static <V> TreeItem<V> of(String name, V value)
    {
        return new TreeItem<V>()
        {
            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public V getValue()
            {
                return value;
            }

            @Override
            public int hashCode()
            {
                return PairLike.pairHash(this);
            }

            @Override
            public boolean equals(Object other)
            {
                return PairLike.pairEquals(this, other);
            }

            @Override
            public String toString()
            {
                return TreeItem.describe(this);
            }
        };
    }

    /**
     * Joins name and value with a colon and space, so of("root", 3) prints "root: 3".
     */
    static String describe(TreeItem<?> item)
    {
        return item.getName() + ": " + item.getValue();
    }

    @Override
    default Object first()
    {
        return getLabel();
    }
}
