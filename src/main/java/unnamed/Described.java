package unnamed;

import de.torrino.acis.Named;

public interface Described<T>
{
	/**
	 * Returns the label (i.e. a short description) of this object.
	 * @return the label of this object.
	 */
	String getLabel();


	/**
	 * Returns the represented value.
	 * @return the represented value.
	 */
	T getValue();


	/**
	 * Plain variant; the other overloads append the instance name in brackets to the label.
	 */
	static <U> Described<U> of(String description, U instance)
	{
		return new Described<U>()
		{
			@Override
			public String getLabel()
			{
				return description;
			}


			@Override
			public U getValue()
			{
				return instance;
			}
		};
	} // of (1)


	static <U extends CurveBearing & Named> Described<CurveBearing> of(String description, U instance)
	{
		// explicit type argument selects the plain variant instead of recursing
		return Described.<CurveBearing>of(String.format("%s [%s]", description, instance.getName()), instance);
	} // of (2)


	/**
	 * Same as the curve variant but for DescribableNode values.
	 */
	static <U extends DescribableNode & Named> Described<DescribableNode> of(String description, U instance)
	{
		return Described.<DescribableNode>of(String.format("%s [%s]", description, instance.getName()), instance);
	} // of (3)
} // interface Described
