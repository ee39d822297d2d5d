package unnamed;

import de.torrino.ac.database.DatabaseSession;

/**
 * A nested list of extended data, written between the control strings "{" and "}" (group 1002).
 */
public class EedList extends EedContainer
{
	public EedList()
	{
	}

	/**
	 * Copies are made only through transformed.
	 */
	private EedList(EedList source, DatabaseSession session)
	{
		super(source, session);
	}

	@Override
	public EedEntry transformed(DatabaseSession session)
	{
		return new EedList(this, session);
	}

	/**
	 * Writes the entries between the braces.
	 */
	public void writeTo(TrackingWriter writer)
	{
		// An empty list still writes both braces.
		writer.writeString(1002, "{");
		writeChildren(writer);
		writer.writeString(1002, "}");
	}
}
