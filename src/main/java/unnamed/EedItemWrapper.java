package unnamed;

import de.torrino.cad.DocumentException;
import de.torrino.ac.database.DatabaseSession;

import java.util.Collection;

/**
 * An EED entry holding a single tag, the leaf of an EED tree.
 */
public class EedItemWrapper implements EedEntry
{
	private final Tag tag;

	/**
	 * Wraps a tag.
	 *
	 * @param tag The tag holding the value
	 */
	public EedItemWrapper(Tag tag)
	{
		this.tag = tag;
	}

	@Override
	public EedEntry[] getChildren()
	{
		return EMPTY_ENTRIES;
	}

	@Override
	public Tag[] getCodes(boolean scanChilds)
	{
		// Returns a new one-element array on each call, whatever scanChilds says.
		return new Tag[] { tag };
	}

	@Override
	public void collectCodes(Collection<Tag> collection, boolean fromChilds)
	{
		collection.add(tag);
	}

	/**
	 * A leaf does not know its container, so it answers itself like a container without parent.
	 */
	@Override
	public EedEntry getParent()
	{
		return this;
	}

	@Override
	public double getReal(int index) throws DocumentException
	{
		checkCode(index);
		return tag.getDouble();
	}

	@Override
	public String getString(int index) throws DocumentException
	{
		checkCode(index);
		return tag.getString();
	}

	@Override
	public short getShort(int index) throws DocumentException
	{
		checkCode(index);
		return tag.getShort();
	}

	/**
	 * Tags are immutable, so the entry serves every session as it is.
	 */
	@Override
	public EedEntry transformed(DatabaseSession session)
	{
		return this;
	}

	/**
	 * Writes the tag.
	 */
	public void writeTo(TrackingWriter writer)
	{
		tag.write(writer);
	}

	private void checkCode(int index) throws DocumentException
	{
		// The index is the expected group code, not a position; asking for another code throws
		// with both codes.
		if (tag.getGroupCode() != index)
		{
			throw new DocumentException("err!GroupCode", tag.getGroupCode(), index);
		}
	}

	@Override
	public String toString()
	{
		return tag.toString();
	}
}
