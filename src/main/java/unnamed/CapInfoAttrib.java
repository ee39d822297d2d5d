package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The SYS_ATTRIB/CapInfo entity.
 * Represents an <code>cap_info</code>.
 * <p><b>Description</b></p>
 * The <code>cap_info</code> is a subtype of the {@link SysAttribBase} type.
 * This is a concrete class which implements the <code>cap_info</code> entity type.
 * <p><b>Forms</b></p>
 * The <code>cap_info</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 */
public class CapInfoAttrib extends SysAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Cap-attribute tag name.
	 * The string used for this tag is based on <code>cap_info</code>.
	 */
	public static final String CAP_INFO_KEY = hyphenate("cap_info", SYS_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public CapInfoAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The key is built from the system attribute name, so renaming that base constant changes this
	 * tag too.
	 */
	@Override
	public String tagFor(final int version) { return CAP_INFO_KEY; }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitCapInfoAttrib(this); }
}
