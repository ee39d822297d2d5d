package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for system attributes.
 */
public abstract class SysAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * System attribute tag name.
	 * The string used for this tag is <code>sys-attrib</code>.
	 */
	public static final String SYS_ATTRIB_NAME = hyphenate("sys", "attrib");

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected SysAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Subclasses override this with a more specific tag built from this name.
	 */
	@Override
	public String tagFor(final int version) { return SYS_ATTRIB_NAME; }
}
