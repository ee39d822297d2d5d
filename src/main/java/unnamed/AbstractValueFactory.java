/*
 * Resolver base whose createValue always returns null, leaving resolve to subclasses.
 */
package unnamed;

import java.util.Map;

public abstract class AbstractValueFactory<T> implements ValueResolver<T>
{
    @Override
    public Valued<T> createValue(final Map<String, Object> properties)
    {
        return null;
    }
}
