package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for general attributes.
 */
public abstract class GenAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * General attribute tag name.
	 * The string used for this tag is <code>gen-attrib</code>.
	 */
	public static final String GEN_ATTRIB_NAME = hyphenate("gen", "attrib");

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected GenAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Subclasses override this with a tag built from this name.
	 */
	@Override
	public String tagFor(final int version) { return GEN_ATTRIB_NAME; }
}
