/*
 * Five sink options, each backed by one bit of a BitMask, plus preset option sets.
 */
package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Options for the {@link Sink} visitor.
 */
public enum Option implements BitFlag
{
	Points(0),
	RawCurves(1),
	PreparedCurves(2),
	RawSurfaces(3),
	PreparedSurfaces(4)
	;


	private final BitFlag flagBits;

	Option(int flags)
	{
		// The argument is a bit index: Points uses bit 0 and PreparedSurfaces uses bit 4.
		flagBits = BitFlags.forBit(flags);
	}


	/**
	 * An empty enum set.
	 */
	public static final Iterables<Option> NONE = Iterables.FACTORY.enumSet(Option.class);
	public static final Iterables<Option> ALL = Iterables.ofArray(values());
	/**
	 * Leaves out RawCurves and RawSurfaces.
	 */
	public static final Iterables<Option> DEFAULT = Iterables.ofArray(new Option[] { Points, PreparedCurves, PreparedSurfaces });


	@Override
	public boolean isSetIn(BitMask flags)
	{
		// All three mask operations forward to the single-bit flag built in the constructor.
		return flagBits.isSetIn(flags);
	}

	@Override
	public BitMask setIn(BitMask flags)
	{
		return flagBits.setIn(flags);
	}

	@Override
	public BitMask clearIn(BitMask flags)
	{
		return flagBits.clearIn(flags);
	}
} // enum Option
