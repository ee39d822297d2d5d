package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The EYE_ATTRIB_TAG/FbodyAttrib and LWD_ATTRIB_TAG/FbodyAttrib entities.
 * Represents an <code>f_body_eye_attrib</code> / <code>f_body_lwd_attrib</code>. 
 * <p><b>Description</b></p>
 * The <code>f_body_[eye|lwd]_attrib</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>f_body_[eye|lwd]_attrib</code> entity.
 * <p><b>Forms</b></p>
 * The <code>f_body_eye_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 *
 * <p>
 * The <code>f_body_lwd_attrib</code> has the same forms. 
 */
public class FBodyAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * f-body-eye-attribute tag name.
	 * The string used for this tag is based on <code>f_body</code> and the eye attribute tag name.
	 */
	public static final String F_BODY_EYE_KEY = hyphenate("f_body", EYE_ATTRIB_NAME);

	/**
	 * f-body-lwd-attribute tag name.
	 * The string used for this tag is based on <code>f_body</code> and the lwd attribute tag name.
	 */
	public static final String F_BODY_LWD_KEY = hyphenate("f_body", LWD_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public FBodyAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The tag follows the version, so the eye or lwd form is chosen when writing, not fixed by the
	 * constants.
	 */
	@Override
	public String tagFor(final int version) { return hyphenate("f_body", super.tagFor(version)); }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitFBodyAttrib(this); }
}
