package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for ENTITYID_TAG attribute implementations.
 */
public abstract class BsiAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * BSI attribute tag name.
	 * The string used for this tag is <code>bsi-attrib</code>.
	 */
	public static final String BSI_ATTRIB_NAME = hyphenate("bsi", "attrib");

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected BsiAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Subclasses build their key from this name.
	 */
	@Override
	public String tagFor(final int version) { return BSI_ATTRIB_NAME; }
}
