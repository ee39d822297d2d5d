package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for ACAD_SOLID_HISTORY_TAG attribute implementations.
 */
public abstract class AcadSolidHistoryAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * ACAD_SOLID_HISTORY attribute tag name.
	 * The string used for this tag is <code>acadSolidHistory-attrib</code>.
	 */
	public static final String ACAD_SOLID_HISTORY_ATTRIB_NAME = hyphenate("acadSolidHistory", "attrib");

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected AcadSolidHistoryAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Subclasses such as PersubentAttrib build their key from this name.
	 */
	@Override
	public String tagFor(final int version) { return ACAD_SOLID_HISTORY_ATTRIB_NAME; }
}
