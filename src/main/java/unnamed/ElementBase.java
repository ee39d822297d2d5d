/*
 * Immutable base holding a mapped value, an AciColor and a Kind, shared by point, curve and
 * surface elements.
 */
package unnamed;

import de.torrino.ac.database.AciColor;

public class ElementBase<T extends MappingTarget>
{
	private final T value;
	/**
	 * Holds the AciColor that subclasses pass as their color argument; getTransform returns it.
	 */
	private final AciColor transform;
	private final Kind kind;

	protected ElementBase(T value, AciColor transform, Kind kind)
	{
		this.value = value;
		this.transform = transform;
		this.kind = kind;
	} // <init>

	public T getValue()
	{
		return value;
	} // getValue

	public AciColor getTransform()
	{
		return transform;
	} // getTransform


	public enum Kind
	{
		Normal, Virtual
	} // enum Kind
} // class ElementBase
