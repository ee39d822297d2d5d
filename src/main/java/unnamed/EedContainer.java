package unnamed;

import de.torrino.cad.DocumentException;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Preparable;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.ac.database.PropertyFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * An extended data entry that holds other entries: an application group or a nested list.
 */
public abstract class EedContainer implements EedEntry, PropertyCollector
{
	private final List<EedEntry> children = new ArrayList<>();
	/**
	 * Set only by add, so a container that was never added elsewhere is its own parent, as
	 * getParent shows.
	 */
	private EedEntry parent;

	protected EedContainer()
	{
	}

	/**
	 * Copies the entries of another container, each transformed for the session.
	 */
	protected EedContainer(EedContainer source, DatabaseSession session)
	{
		for (EedEntry child : source.children)
		{
			// Copies go through add, so nested copies get this copy as their parent.
			add(child.transformed(session));
		}
	}

	/**
	 * Appends an entry; a container entry gets this as its parent.
	 */
	public void add(EedEntry entry)
	{
		children.add(entry);
		// Leaf entries do not get a parent.
		if (entry instanceof EedContainer)
		{
			((EedContainer) entry).parent = this;
		}
	}

	/**
	 * Removes all entries.
	 */
	public void clear()
	{
		children.clear();
	}

	@Override
	public EedEntry[] getChildren()
	{
		return children.toArray(EMPTY_ENTRIES);
	}

	/**
	 * Returns the enclosing container, or this container when it is the outermost one.
	 */
	@Override
	public EedEntry getParent()
	{
		return parent != null ? parent : this;
	}

	@Override
	public Tag[] getCodes(boolean scanChilds)
	{
		final List<Tag> codes = new ArrayList<>();
		collectCodes(codes, scanChilds);
		return codes.toArray(EMPTY_CODES);
	}

	/**
	 * Collects the values of the entries; nested containers only when asked to.
	 */
	@Override
	public void collectCodes(Collection<Tag> collection, boolean fromChilds)
	{
		for (EedEntry child : children)
		{
			// Without fromChilds, nested containers are skipped together with everything in them.
			// This container's own leaves are always collected.
			if (fromChilds || !(child instanceof EedContainer))
			{
				child.collectCodes(collection, fromChilds);
			}
		}
	}

	@Override
	public double getReal(int index) throws DocumentException
	{
		// A container holds no values of its own, so every value getter fails whatever the index.
		throw new DocumentException("Extended data container holds no real value");
	}

	@Override
	public String getString(int index) throws DocumentException
	{
		throw new DocumentException("Extended data container holds no string value");
	}

	@Override
	public short getShort(int index) throws DocumentException
	{
		throw new DocumentException("Extended data container holds no short value");
	}

	/**
	 * Passes the entries that must be prepared before writing to the listener.
	 */
	public void prepare(PreparationListener listener)
	{
		for (EedEntry child : children)
		{
			// Nested containers are searched to any depth, and only Preparable leaves reach the
			// listener.
			if (child instanceof EedContainer)
			{
				((EedContainer) child).prepare(listener);
			}
			else if (child instanceof Preparable)
			{
				listener.preparing((Preparable) child);
			}
		}
	}

	/**
	 * Lists each value of the entries, nested ones included, under its group code.
	 */
	@Override
	public void collectProperties(Consumer<Property> collector)
	{
		for (Tag tag : getCodes(true))
		{
			// The property name is the group code as text, for example "1000"; nested entries are
			// included.
			collector.accept(PropertyFactory.createRawCoded(String.valueOf(tag.getGroupCode()), tag.getValueString(), tag.getGroupCode()));
		}
	}

	/**
	 * Writes the entries in DXF.
	 */
	protected void writeChildren(TrackingWriter writer)
	{
		for (EedEntry child : children)
		{
			// Entries are written in the order they were added.
			child.writeTo(writer);
		}
	}
}
