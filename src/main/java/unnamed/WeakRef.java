/*
 * Ref backed by a WeakReference, whose get returns null once the collector clears the referent.
 */
package unnamed;

import java.lang.ref.WeakReference;

class WeakRef<T> extends WeakReference<T> implements Ref<T> {

    WeakRef(T referent) {
        super(referent);
    }
}
