package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * <p>ThumbnailKind class.</p>
 *
 */
public enum ThumbnailKind implements BitFlag {
	Content(0),
	Icon(1),
	Thumbnail(2),
	DocPrint(3);

	public final static Iterables<ThumbnailKind> set = Iterables.EMPTY.forType(ThumbnailKind.class);

	private final BitFlag delegate;

	/**
	 * Each constant wraps the flag produced by BitFlags.forBit for its index and passes every interface call
	 * on to it.
	 */
	ThumbnailKind(int value) {
		delegate = BitFlags.forBit(value);
	}

	@Override
	public boolean isSetIn(BitMask flag) {
		return delegate.isSetIn(flag);
	}

	@Override
	public BitMask setIn(BitMask flag) {
		return delegate.setIn(flag);
	}

	@Override
	public BitMask clearIn(BitMask flag) {
		return delegate.clearIn(flag);
	}

	/**
	 * <p>fromInt.</p>
	 *
	 * @param i a int.
	 * @return a {@link Iterables} object.
	 */
	public static Iterables<ThumbnailKind> fromInt(int i) {
		// Builds the set matching the given int for this enum.
		return Iterables.fromValue(i, ThumbnailKind.class);
	}
}
