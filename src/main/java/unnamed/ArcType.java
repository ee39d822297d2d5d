package unnamed;

/**
 * The types of a circular arc (arc, chord, pie)
 */
public enum ArcType
{
	Open(false),
	Pie(true),
	Chord(true),
	;

	private final boolean closesShape;

	ArcType(boolean closesShape)
	{
		this.closesShape = closesShape;
	}

	/**
	 * Cached once because values() returns a new array on each call.
	 */
	private static final ArcType[] VALUES = values();

	/**
	 * The declaration order defines the ordinals read from data: 0 Open, 1 Pie, 2 Chord.
	 * Reordering changes the decoding.
	 */
	public static ArcType fromOrdinal(int ordinal, ArcType defaultValue)
	{
		return ElementAccess.getOrDefault(VALUES, ordinal, defaultValue);
	}
}
