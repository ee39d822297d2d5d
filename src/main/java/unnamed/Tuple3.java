/*
 * Immutable concrete triple holding three final fields. Equality and hashing come from TripleBase,
 * and toString uses the label Tuple3.
 */
package unnamed;

import java.io.Serializable;

/**
 * Immutable three element tuple.
 */
public class Tuple3<T1, T2, T3> extends Triple.TripleBase<T1, T2, T3> implements Serializable {
	private final T1 t1;
	private final T2 t2;
	private final T3 t3;

	/**
	 * The null checks are assert statements, so they run only when assertions are enabled.
	 */
	public Tuple3(T1 t1, T2 t2, T3 t3) {
		assert t1 != null;
		this.t1 = t1;
		assert t2 != null;
		this.t2 = t2;
		assert t3 != null;
		this.t3 = t3;
	}

	@Override
	public T1 first() {
		return t1;
	}

	@Override
	public T2 second() {
		return t2;
	}

	@Override
	public T3 third() {
		return t3;
	}

	@Override
	public String toString() {
		return Triple.formatTriple("Tuple3", this);
	}
}
