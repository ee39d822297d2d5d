package unnamed;

import java.util.Iterator;
import java.util.function.Function;

/**
 * An iterable object that maps it's underlying iteration with a function
 *
 * @param <T> the generic type of this iterable
 * @param <S> the generic type of the source iterable
 */
public class MappingIterable<T, S> implements Iterable<T> {
    /**
     * Lazy mapping: nothing is computed until iteration.
     */
    private final Iterable<S> source;
    private final Function<? super S, ? extends T> mapper;

    public MappingIterable(Iterable<S> source, Function<? super S, ? extends T> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call starts a fresh source iterator, so the iterable can be traversed repeatedly if
        // the source allows it.
        return new MappingIterator<>(source.iterator(), mapper);
    }
}
