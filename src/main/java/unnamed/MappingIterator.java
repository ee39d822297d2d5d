package unnamed;

import java.util.Iterator;
import java.util.function.Function;

/**
 * An iterator that maps the underlying iteration with a function
 *
 * @param <T> the generic type of this iterator
 * @param <S> the generic type of the source iterator
 */
public class MappingIterator<T,S>  implements Iterator<T> {
    /**
     * The mapper runs on each next() call and its results are not cached.
     */
    private final Iterator<S> source;
    private final Function<? super S, ? extends T> mapper;

    public MappingIterator(Iterator<S> source, Function<? super S, ? extends T> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        return mapper.apply(source.next());
    }

    @Override
    public void remove() {
        // Removes the underlying source element. It fails if the source iterator does not support
        // removal.
        source.remove();
    }
}
