/*
 * Static factory that builds a Tuple3 from three values.
 */
package unnamed;

public final class Tuples {
	public static <T1, T2, T3> Tuple3<T1, T2, T3> of(T1 t1, T2 t2, T3 t3) {
		return new Tuple3<>(t1, t2, t3);
	}
}
