/*
 * Folds an iterator from first to last element, passing the running result and each element to the
 * reducer; an empty iterator returns startValue unchanged.
 */
package unnamed;

import java.util.Iterator;
import java.util.function.BiFunction;

final class IteratorReducer {

    public static <V, T> V fold(Iterator<T> elements, V startValue, BiFunction<? super V, ? super T, ? extends V> reducer) {
        V resultValue = startValue;
        while (elements.hasNext()) {
            T element = elements.next();
            resultValue = reducer.apply(resultValue, element);
        }
        return resultValue;
    }
}
