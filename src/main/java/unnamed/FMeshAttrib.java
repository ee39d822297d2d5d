package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The EYE_ATTRIB_TAG/FMeshAttrib and LWD_ATTRIB_TAG/FMeshAttrib entities.
 * Represents an <code>fmesh_eye_attrib</code> / <code>fmesh_lwd_attrib</code>. 
 * <p><b>Description</b></p>
 * The <code>fmesh_[eye|lwd]_attribute</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>fmesh_[eye|lwd]_attribute</code> entity.
 * <p><b>Forms</b></p>
 * The <code>fmesh_[eye|lwd]_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * </dl>
 */
public class FMeshAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * f-mesh-eye-attribute tag name.
	 * The string used for this tag is based on <code>fmesh</code> and the eye attribute tag name.
	 */
	public static final String FMESH_EYE_KEY = hyphenate("fmesh", EYE_ATTRIB_NAME);

	/**
	 * f-mesh-lwd-attribute tag name.
	 * The string used for this tag is based on <code>fmesh</code> and the lwd attribute tag name.
	 */
	public static final String FMESH_LWD_KEY = hyphenate("fmesh", LWD_ATTRIB_NAME);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public FMeshAttrib(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * The prefix is joined to the version-dependent base tag, yielding either FMESH_EYE_KEY or
	 * FMESH_LWD_KEY.
	 */
	@Override
	public String tagFor(final int version) { return hyphenate("fmesh", super.tagFor(version)); }

	/**
	 * No fields of its own, so nothing is read or written beyond the parent's data.
	 */
	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitFMeshAttrib(this); }
}
