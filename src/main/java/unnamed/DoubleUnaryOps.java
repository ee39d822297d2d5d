/*
 * Provides common double-to-double operations as shared DoubleUnaryOperator instances. Because
 * they are lambdas or method references, each one can be composed with andThen or compose.
 */
package unnamed;

import java.util.function.DoubleUnaryOperator;

@FunctionalInterface
public interface DoubleUnaryOps extends DoubleUnaryOperator {
	DoubleUnaryOps negate = x -> -x;
	DoubleUnaryOps identity = x -> x;
	DoubleUnaryOps square = x -> x * x;
	DoubleUnaryOps cube = x -> x * x * x;
	DoubleUnaryOps sqrt = Math::sqrt;
	DoubleUnaryOps cbrt = Math::cbrt;
}
