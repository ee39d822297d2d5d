package unnamed;

import de.torrino.cad.DocumentException;
import de.torrino.ac.database.DatabaseSession;

import java.util.Collection;

/**
 * Base interface of all EED (xdata, extended entity data) entries.
 *
 */
public interface EedEntry extends RecordWritable
{
	/**
	 * Static empty array (saves memory)
	 */
	EedEntry[] EMPTY_ENTRIES = new EedEntry[0];

	/**
	 * Static empty array (saves memory)
	 */
	Tag[] EMPTY_CODES = new Tag[0];

	/**
	 * Returns all children of this node.
	 *
	 * @return An array of all child entries
	 */
	EedEntry[] getChildren();

	/**
	 * Returns the group codes of this entry.
	 *
	 * @param scanChilds If set, the returned array will also contain the group codes of child entries
	 * @return An array containing the group codes
	 */
	Tag[] getCodes(boolean scanChilds);

	/**
	 * Collects the group codes of this entry into the given collection.
	 *
	 * @param collection The collection to store the codes in
	 * @param fromChilds Specifies whether the group codes will be taken from child entries, too, or only from this element
	 */
	void collectCodes(Collection<Tag> collection, boolean fromChilds);

	/**
	 * Returns the parent entry.
	 *
	 * @return The parent
	 */
	EedEntry getParent();

	/**
	 * Returns the value of this entry as {@code double}.
	 *
	 * @param index The expected group code
	 * @return The requested value
	 * @throws DocumentException If the value cannot be read as requested
	 */
	double getReal(int index) throws DocumentException;

	/**
	 * Returns the value of this entry as string.
	 *
	 * @param index The expected group code
	 * @return The requested value
	 * @throws DocumentException If the value cannot be read as requested
	 */
	String getString(int index) throws DocumentException;

	/**
	 * Returns the value of this entry as {@code short}.
	 *
	 * @param index The expected group code
	 * @return The requested value
	 * @throws DocumentException If the value cannot be read as requested
	 */
	short getShort(int index) throws DocumentException;

	/**
	 * Returns this entry transformed for the given database session.
	 *
	 * @param session The database session of the new copy
	 * @return A transformed entry
	 */
	EedEntry transformed(DatabaseSession session);
}
