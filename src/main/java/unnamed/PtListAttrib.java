package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The EYE_ATTRIB_TAG/PtListAttrib and LWD_ATTRIB_TAG/PtListAttrib entities.
 * Represents an <code>ptlist_eye_attrib</code> / <code>ptlist_lwd_attrib</code>. 
 * <p><b>Description</b></p>
 * The <code>ptlist_[eye|lwd]_attribute</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>ptlist_[eye|lwd]_attribute</code> entity.
 * <p><b>Forms</b></p>
 * The <code>ptlist_[eye|lwd]_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 */
public class PtListAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * ptlist-eye-attribute tag name.
	 * The string used for this tag is based on <code>ptlist</code> and the eye attribute tag name.
	 */
	public static final String PTLIST_EYE_KEY = hyphenate("ptlist", EYE_ATTRIB_NAME);

	/**
	 * ptlist-lwd-attribute tag name.
	 * The string used for this tag is based on <code>ptlist</code> and the lwd attribute tag name.
	 */
	public static final String PTLIST_LWD_KEY = hyphenate("ptlist", LWD_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public PtListAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The prefix is joined to the version-dependent base tag, yielding either PTLIST_EYE_KEY or
	 * PTLIST_LWD_KEY.
	 */
	@Override
	public String tagFor(final int version) { return hyphenate("ptlist", super.tagFor(version)); }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitPtListAttrib(this); }
}
