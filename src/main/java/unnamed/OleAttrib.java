package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The ST_OLE/Ole entity.
 * Represents an <code>ole_attribute</code>.
 * <p><b>Description</b></p>
 * The <code>ole_attribute</code> is a subtype of the {@link StAttribute} type.
 * This is a concrete class which implements the <code>ole_attribute</code> entity.
 */
public class OleAttrib extends StAttribute
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * OLE attribute tag name.
	 * The string used for this tag is based on <code>ole_attribute</code>.
	 */
	public static final String OLE_KEY = hyphenate("ole_attribute", ST_TAG);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public OleAttrib(final AcisDocument document)
	{
		// No fields of its own; reading and writing are inherited unchanged.
		super(document);
	}

	/**
	 * The tag is constant for every version.
	 */
	@Override
	public String tagFor(final int version) { return OLE_KEY; }

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitOleAttrib(this); }
}
