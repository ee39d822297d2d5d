package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * How to fit dimension text and arrows between the extension lines.
 *
 */
public enum DimFit
{
	/**
	 * Place text and arrowheads outside the extension lines (0x00).
	 */
	Outside,
	/**
	 * Move arrowheads first, then text (0x01).
	 */
	ArrowsFirst,
	/**
	 * Move text first, then arrowheads (0x02).
	 */
	TextFirst,
	/**
	 * Place whatever fits best between the extension
	 * lines (0x03).
	 */
	BestFit;

	public final static DimFit DEFAULT = BestFit;

	/**
	 * Cached because values() returns a new array on every call.
	 */
	private static final DimFit[] VALUES = values();
	/**
	 * Returns the value for the given index, or a default.
	 * @param index the index
	 * @param def the default
	 * @return the value
	 */
	public static DimFit fromIndex(int index, DimFit def)
	{
		// Indices follow declaration order, so 0 is Outside and 3 is BestFit. Reordering the
		// constants changes what stored indices mean.
		return ElementAccess.getOrDefault(VALUES, index, def);
	}
}
