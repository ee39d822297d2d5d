package unnamed;

import de.torrino.ac.database.DatabaseSession;

/**
 * The extended data of one application: the application name (group 1001) and its entries.
 */
public class EedGroup extends EedContainer
{
	private final String name;

	/**
	 * Creates a group for the application with the given entries.
	 */
	public EedGroup(String name, EedEntry... entries)
	{
		// Entries keep the argument order; with none, the group writes only its name.
		this.name = name;
		for (EedEntry entry : entries)
		{
			add(entry);
		}
	}

	/**
	 * Copies a group for the session.
	 */
	public EedGroup(EedGroup source, DatabaseSession session)
	{
		super(source, session);
		this.name = source.name;
	}

	/**
	 * Returns the application name.
	 */
	public String getName()
	{
		return name;
	}

	@Override
	public EedEntry transformed(DatabaseSession session)
	{
		return new EedGroup(this, session);
	}

	/**
	 * Writes the application name and the entries.
	 */
	public void writeTo(TrackingWriter writer)
	{
		// The application name is written first because group 1001 opens the group in the written
		// data.
		writer.writeString(1001, name);
		writeChildren(writer);
	}
}
