package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Abstract base class for EYE_ATTRIB_TAG and LWD_ATTRIB_TAG attribute implementations.
 * <p>
 * Determination whether this should be a eye or lwd attribute is
 * {@link #eyeThreshold dependent on the ACIS version used}.
 */
public abstract class EyeLwdAttribBase extends AcisAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * EYE attribute tag name.
	 * The string used for this tag is <code>eye-attrib</code>.
	 */
	public static final String EYE_ATTRIB_NAME = hyphenate("eye", "attrib");

	/**
	 * LWD attribute tag name.
	 * The string used for this tag is <code>lwd-attrib</code>.
	 */
	public static final String LWD_ATTRIB_NAME = hyphenate("lwd", "attrib");

	/**
	 * From this version on the eye tag name is used.
	 */
	protected static final int eyeThreshold = VERSION_2_0;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	protected EyeLwdAttribBase(final AcisDocument document)
	{
		super(document);
	}

	/**
	 * Versions at or above eyeThreshold get the eye name and lower ones the lwd name; subclasses
	 * prefix this result.
	 */
	@Override
	public String tagFor(final int version) { return version >= eyeThreshold ? EYE_ATTRIB_NAME : LWD_ATTRIB_NAME; }
}
