/*
 * Accepts a primitive float and returns nothing, so the value is never boxed to Float.
 */
package unnamed;

public interface FloatConsumer {

    void accept(float theFloat);
}
