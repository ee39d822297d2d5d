/*
 * Applies a function to each element of an Iterator or Enumeration and adds each result to a
 * caller-supplied collection, which is returned so calls can be chained; the source is used up.
 */
package unnamed;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.function.Function;

final class CollectionMapper {
    
    static <C extends Collection<? super T>, T, S> C mapInto(C target, Iterator<S> elements, Function<? super S, T> mapFunction) {
        while (elements.hasNext()) {
            target.add(mapFunction.apply(elements.next()));
        }
        return target;
    }
    
    static <C extends Collection<? super T>, T, S> C mapEnumerationInto(C target, Enumeration<S> elements, Function<? super S, T> mapFunction) {
        while (elements.hasMoreElements()) {
            target.add(mapFunction.apply(elements.nextElement()));
        }
        return target;
    }
    
    static <C extends Collection<? super T>, T, S> C mapExcluding(C target, Iterator<S> elements, Function<? super S, T> mapFunction, T exclusionObject) {
        while (elements.hasNext()) {
            T mappedObject = mapFunction.apply(elements.next());
            // Exclusion uses reference identity, not equals: a result that is equal to
            // exclusionObject but a distinct object is still added, and passing null as
            // exclusionObject drops null results.
            if (exclusionObject != mappedObject) {
                target.add(mappedObject);
            }
        }
        return target;
    }

}
