package unnamed;

import java.util.ArrayList;

public class AttributeList extends ArrayList<AttributeEntry>
{
	public AttributeList()
	{
		super();
	} // <init>


	/**
	 * Creates a new list.
	 * @param type the class of the described entity
	 * @param value a string representing the described entity
	 */
	public AttributeList(Class<?> type, String value)
	{
		addAttribute("Class", type.getCanonicalName());
		addAttribute("Element Type", value);
	} // <init>


	/**
	 * Creates a new list.
	 * @param size the expected size of the list
	 */
	public AttributeList(int size)
	{
		super(size);
	} // <init>


	/**
	 * Creates a new list with one initial attribute
	 * @param label the label
	 * @param value the value
	 */
	public AttributeList(String label, Object value)
	{
		addAttribute(label, value);
	}


	/**
	 * Adds an attribute to the list.
	 * @param label the label
	 * @param value the value
	 * @return this list
	 */
	public AttributeList addAttribute(String label, Object value)
	{
		// Null values are dropped silently, so the list may hold fewer entries than calls made.
		if (value != null)
		{
			add(new AttributeEntry(label, value));
		}

		return this;
	} // addAttribute


	/**
	 * Adds an attribute to the list.
	 * @param condition the condition that determines whether the attribute is added.
	 * @param label the label
	 * @param value the value
	 * @return this list
	 */
	public AttributeList addAttributeIf(boolean condition, String label, Object value)
	{
		return condition ? addAttribute(label, value) : this;
	} // addAttributeIf


	/**
	 * Adds an attribute to the list.
	 * @param condition the condition that determines whether the attribute is added.
	 * @param label1 the first label
	 * @param value1 the first value
	 * @param label2 the second label
	 * @param value2 the second value
	 * @return this list
	 */
	public AttributeList addAttributeIf(boolean condition, String label1, Object value1, String label2, Object value2)
	{
		if (condition)
		{
			addAttribute(label1, value1);
			addAttribute(label2, value2);
		}

		return this;
	} // addAttributeIf


	/**
	 * Adds an attribute to the list.
	 * @param condition the condition that determines whether the attribute is added.
	 * @param label1 the first label
	 * @param value1 the first value
	 * @param label2 the second label
	 * @param value2 the second value
	 * @param label3 the third label
	 * @param value3 the third value
	 * @return this list
	 */
	public AttributeList addAttributeIf(boolean condition, String label1, Object value1, String label2, Object value2, String label3, Object value3)
	{
		if (condition)
		{
			addAttribute(label1, value1);
			addAttribute(label2, value2);
			addAttribute(label3, value3);
		}

		return this;
	} // addAttributeIf


	/**
	 * Adds a reference to this list.
	 * @param label the label
	 * @param ref the referenced entity, may be <var>null</var>
	 * @param direction the direction of the reference
	 * @return this list
	 */
	public AttributeList addReference(String label, Entity ref, AttributeEntry.Direction direction)
	{
		// Unlike addAttribute, a null reference is still listed, using the direction's shared
		// placeholder.
		add(new AttributeEntry(label, ref == null ? direction.getRef() : new AttributeEntry.EntityRef(ref, direction)));
		return this;
	} // addReference
} // class AttributeList
