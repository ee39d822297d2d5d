package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * The ST_NOMERGE/NoMerge entity.
 * Represents an <code>no_merge_attribute</code>.
 * <p><b>Description</b></p>
 * The <code>no_merge_attribute</code> is a subtype of the {@link StAttribute} type.
 * This is a concrete class which implements the <code>no_merge_attribute</code> entity.
 * No further information is stored for this particular attribute.
 */
public class NoMergeAttrib extends StAttribute
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * No-merge attribute tag name.
	 * The string used for this tag is based on <code>no_merge_attribute</code>.
	 */
	public static final String NO_MERGE_KEY = hyphenate("no_merge_attribute", ST_TAG);

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public NoMergeAttrib(final AcisDocument document)
	{
		// This attribute carries no fields of its own, so it inherits reading and writing
		// unchanged.
		super(document);
	}

	/**
	 * The tag is constant and does not depend on the version.
	 */
	@Override
	public String tagFor(final int version) { return NO_MERGE_KEY; }

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitNoMergeAttrib(this); }
}
