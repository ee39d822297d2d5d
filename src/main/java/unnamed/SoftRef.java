/*
 * Ref backed by a SoftReference, whose get returns null once the collector clears the referent.
 */
package unnamed;

import java.lang.ref.SoftReference;

class SoftRef<T> extends SoftReference<T> implements Ref<T> {

    SoftRef(T referent) {
        super(referent);
    }
}
