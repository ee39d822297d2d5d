package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The GEN_ATTRIB_TAG/PositionAttrib entity.
 * Represents an <code>position_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>position_attrib</code> is a subtype of the {@link NameAttrib} type.
 * This is a concrete class which implements a name attribute with a 3D position as extra data.
 * <p><b>Forms</b></p>
 * The <code>position_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>point</code></dd>
 * </dl>
 * <p>Check the parent entity for other properties and fields.</p>
 */
public class PositionAttrib extends NameAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Position-attribute tag name.
	 * The string used for this tag is based on <code>position_attrib</code>.
	 */
	public static final String POSITION_KEY = hyphenate("position_attrib", NAME_ATTRIB_KEY);

	// ========================================= DATA ==================================================================

	/**
	 * The 3D position.
	 */
	private Point3 position;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public PositionAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return POSITION_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The point follows the name attribute fields in the stream.
		this.position = input.readPoint();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors readFields; keep the two in the same order.
		output.writePoint(this.position);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitPositionAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The position may be null if nothing was read.
		return super.describe(version)
			.addAttribute("Position", position)
		;
	}
}
