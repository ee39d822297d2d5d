/*
 * Indexes Typed entries by the class each reports from type(), keeping a strict flag.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TypeRegistry
{
    private final boolean strict;
    private final Map<Class<?>, Typed<?>> registry = new HashMap<>();

    public TypeRegistry(boolean strict, Iterable<Typed<?>> iterable)
    {
        // HashMap.put replaces earlier entries, so the last entry with a given type wins.
        iterable.forEach(x -> {
            Typed previous = registry.put(x.type(), x);
        });
        this.strict = strict;
    }

    public TypeRegistry(boolean strict, Typed<?>... xs)
    {
        this(strict, ListLike.of(xs));
    }
}
