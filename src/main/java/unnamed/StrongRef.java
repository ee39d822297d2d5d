/*
 * Ref that keeps its value in a final field, so get always returns the constructor's argument.
 */
package unnamed;

class StrongRef<T> implements Ref<T> {

    private final T value;

    public StrongRef(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
