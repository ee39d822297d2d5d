package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The EYE_ATTRIB_TAG/ParAttrib and LWD_ATTRIB_TAG/ParAttrib entities.
 * Represents an <code>epar_eye_attrib</code> / <code>epar_lwd_attrib</code>. 
 * <p><b>Description</b></p>
 * The <code>epar_[eye|lwd]_attribute</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>epar_[eye|lwd]_attribute</code> entity.
 * <p><b>Forms</b></p>
 * The <code>epar_[eye|lwd]_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 */
public class EparAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * epar-eye-attribute tag name.
	 * The string used for this tag is based on <code>epar</code> and the eye attribute tag name.
	 */
	public static final String EPAR_EYE_KEY = hyphenate("epar", EYE_ATTRIB_NAME);

	/**
	 * epar-lwd-attribute tag name.
	 * The string used for this tag is based on <code>epar</code> and the lwd attribute tag name.
	 */
	public static final String EPAR_LWD_KEY = hyphenate("epar", LWD_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public EparAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The prefix is joined to the version-dependent base tag, so the result is either EPAR_EYE_KEY
	 * or EPAR_LWD_KEY.
	 */
	@Override
	public String tagFor(final int version) { return hyphenate("epar", super.tagFor(version)); }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitEparAttrib(this); }
}
