package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The EYE_ATTRIB_TAG/CoParAttrib and LWD_ATTRIB_TAG/CoParAttrib entities.
 * Represents an <code>copar_eye_attrib</code> / <code>copar_lwd_attrib</code>. 
 * <p><b>Description</b></p>
 * The <code>copar_[eye|lwd]_attribute</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>copar_[eye|lwd]_attribute</code> entity.
 * <p><b>Forms</b></p>
 * The <code>copar_[eye|lwd]_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 */
public class CoparAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * copar-eye-attribute tag name.
	 * The string used for this tag is based on <code>copar</code> and the eye attribute tag name.
	 */
	public static final String COPAR_EYE_KEY = hyphenate("copar", EYE_ATTRIB_NAME);

	/**
	 * copar-lwd-attribute tag name.
	 * The string used for this tag is based on <code>copar</code> and the lwd attribute tag name.
	 */
	public static final String COPAR_LWD_KEY = hyphenate("copar", LWD_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public CoparAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The prefix is joined to the version-dependent base tag, so the result is either
	 * COPAR_EYE_KEY or COPAR_LWD_KEY.
	 */
	@Override
	public String tagFor(final int version) { return hyphenate("copar", super.tagFor(version)); }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitCoparAttrib(this); }
}
