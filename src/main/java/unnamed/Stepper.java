package unnamed;

import java.util.function.Consumer;

/**
 * Implementations of this interface are used to sweep curves.
 */
interface Stepper {
    /**
     * Performs this step.
     *
     * @param previous consumer of steppers
     * @param from     starting parameter in this span.
     * @param to       end parameter in this span.
     */
    void step(Consumer<Stepper> previous, double from, double to);
}
