package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for ADESK_TAG attribute implementations.
 */
public abstract class AdeskAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * ADESK attribute tag name.
	 * The string used for this tag is <code>adesk-attrib</code>.
	 */
	public static final String ADESK_ATTRIB_NAME = hyphenate("adesk", "attrib");

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected AdeskAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Subclasses refine this tag with their own prefix.
	 */
	@Override
	public String tagFor(final int version) { return ADESK_ATTRIB_NAME; }
}
