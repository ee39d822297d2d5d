/*
 * Combines three primitive doubles into one double without boxing.
 */
package unnamed;

@FunctionalInterface
public interface DoubleTernaryOperator {
	double applyAsDouble(double a, double b, double c);
}
