package de.torrino.ac.database;

import unnamed.Tag;

/**
 * This interface declares some methods that can be used to evaluate dimension style
 * properties by their DXF names and codes.
 *
 */
public interface DimStyleSource
{
	/**
	 * Fetches a value from this source.
	 * @param code the DXF group code of the wanted information
	 * @return the object that corresponds to the found group code
	 */
	public Tag getValue(int code);

	/**
	 * Fetches a value from this source.
	 * @param name the dimension style name of the wanted variable
	 * @return the object that contains the requested dimension style variable
	 */
	public Tag getValue(String name);

	/**
	 * Stores a code value that corresponds to the dimension style variable name.
	 * @param name the dimension style name of the wanted variable
	 * @param value the value
	 */
	public void setValue(String name, Tag value);

	/**
	 * Stores an object that corresponds to the dimension style variable name.
	 * @param name the dimension style name of the wanted variable
	 * @param code the dxf code of the variable
	 * @param object the object to store
	 * @param <T> an object implementing the CopyTarget and NamedEntity interfaces
	 */
	public <T extends CopyTarget<T> & NamedEntity> void setValue(String name, short code, T object);
}
