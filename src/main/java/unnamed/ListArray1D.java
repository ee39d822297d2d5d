package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * An array that uses a (java) List as it's backend.
 *
 * @param <T> the type of the elements
 */
public class ListArray1D<T> extends Getter1D.Base<T> implements Array1D<T> {

    private final List<T> items;

    /**
     * Copies the source into a new list of the same size, so later setAt calls never reach
     * oldList.
     */
    public ListArray1D(ListLike<T> oldList) {

        this.items = Lists.copyMapped(new ArrayList<T>(oldList.size()), oldList, (Function<T, Object>) t -> t);
    }

    @Override
    public void setAt(int index, T element) {

        // Out-of-range indices fail inside the backing List; size is fixed because only set is
        // used.
        this.items.set(index, element);
    }

    @Override
    public int size() {

        return this.items.size();
    }

    @Override
    public T get(int index) {

        return this.items.get(index);
    }
}
