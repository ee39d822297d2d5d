package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for TSL attributes.
 */
public abstract class TslAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * TSL attribute tag name.
	 * The string used for this tag is <code>tsl-attrib</code>.
	 */
	public static final String TSL_ATTRIB_NAME = hyphenate("tsl", "attrib");

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected TslAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Subclasses override this with a tag built from this name.
	 */
	@Override
	public String tagFor(final int version) { return TSL_ATTRIB_NAME; }
}
