package unnamed;

import de.torrino.util.FlagOption;
import de.torrino.util.FlagSet;
import de.torrino.util.Flags;
import de.torrino.util.Iterables;

/**
 * Options for the {@link Sink} visitor.
 */
public enum Option implements FlagOption
{
	/**
	 * Each constant carries its own flag bit index, 0 to 4, used by the FlagOption methods.
	 */
	Points(0),
	RawCurves(1),
	PreparedCurves(2),
	RawSurfaces(3),
	PreparedSurfaces(4)
	;


	private final FlagOption flagBits;

	Option(int flags)
	{
		flagBits = Flags.of(flags);
	}


	/**
	 * NONE is an empty enum set; DEFAULT omits the raw curves and raw surfaces.
	 */
	public static final Iterables<Option> NONE = Iterables.FACTORY.enumSet(Option.class);
	public static final Iterables<Option> ALL = Iterables.ofArray(values());
	public static final Iterables<Option> DEFAULT = Iterables.ofArray(new Option[] { Points, PreparedCurves, PreparedSurfaces });


	@Override
	public boolean hasFlags(FlagSet flags)
	{
		return flagBits.hasFlags(flags);
	}

	@Override
	public FlagSet withFlags(FlagSet flags)
	{
		return flagBits.withFlags(flags);
	}

	@Override
	public FlagSet withoutFlags(FlagSet flags)
	{
		return flagBits.withoutFlags(flags);
	}
} // enum Option
