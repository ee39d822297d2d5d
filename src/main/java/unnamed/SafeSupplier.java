/*
 * A Supplier whose fetch simply calls get; nullSupplier returns null on every call.
 */
package unnamed;

import java.util.function.Supplier;

@FunctionalInterface
public interface SafeSupplier<R> extends Supplier<R> {

    static SafeSupplier<Object> nullSupplier = () -> null;

    default R fetch() {
        return get();
    }
}
