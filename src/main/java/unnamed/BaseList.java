package unnamed;

import java.util.AbstractList;

/**
 * Base of the read-only list views over arrays: writes are refused, equality and hash follow the elements.
 *
 * @param <T> the type of the elements
 */
public abstract class BaseList<T> extends AbstractList<T> {
}
