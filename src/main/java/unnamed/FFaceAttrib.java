package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The EYE_ATTRIB_TAG/FFaceAttrib and LWD_ATTRIB_TAG/FFaceAttrib entities.
 * Represents an <code>fface_eye_attrib</code> / <code>fface_lwd_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>fface_[eye|lwd]_attribute</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>fface_[eye|lwd]_attribute</code> entity.
 * <p><b>Forms</b></p>
 * The <code>fface_[eye|lwd]_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 */
public class FFaceAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * f-face-eye-attribute tag name.
	 * The string used for this tag is based on <code>fface</code> and the eye attribute tag name.
	 */
	public static final String FFACE_EYE_KEY = hyphenate("fface", EYE_ATTRIB_NAME);

	/**
	 * f-face-lwd-attribute tag name.
	 * The string used for this tag is based on <code>fface</code> and the lwd attribute tag name.
	 */
	public static final String FFACE_LWD_KEY = hyphenate("fface", LWD_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public FFaceAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The prefix is joined to the version-dependent base tag, yielding either FFACE_EYE_KEY or
	 * FFACE_LWD_KEY.
	 */
	@Override
	public String tagFor(final int version) { return hyphenate("fface", super.tagFor(version)); }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitFFaceAttrib(this); }
}
