package unnamed;

import de.torrino.util.b;
import de.torrino.util.c;
import de.torrino.util.n;
import de.torrino.util.y;

/**
 * <p>ThumbnailKind class.</p>
 *
 */
public enum ThumbnailKind implements b {
	Content(0),
	Icon(1),
	Thumbnail(2),
	DocPrint(3);

	public final static n<ThumbnailKind> set = n.b.a(ThumbnailKind.class);

	private final b delegate;

	/**
	 * Each constant wraps the value produced by y.a for its index and passes every interface call
	 * on to it.
	 */
	ThumbnailKind(int value) {
		delegate = y.a(value);
	}

	@Override
	public boolean a_5(c flag) {
		return delegate.a_5(flag);
	}

	@Override
	public c a(c flag) {
		return delegate.a(flag);
	}

	@Override
	public c b(c flag) {
		return delegate.b(flag);
	}

	/**
	 * <p>fromInt.</p>
	 *
	 * @param i a int.
	 * @return a {@link de.torrino.util.n} object.
	 */
	public static n<ThumbnailKind> fromInt(int i) {
		// Builds the set matching the given int for this enum.
		return n.a(Integer.valueOf(i), ThumbnailKind.class);
	}
}
