package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The TSL_ATTRIB/Colour entity.
 * Represents an <code>colour</code>.
 * <p><b>Description</b></p>
 * The <code>colour</code> is a subtype of the {@link TslAttribBase} type.
 * This is a concrete class which implements the <code>colour</code> entity type.
 * <p><b>Forms</b></p>
 * The <code>colour</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>colour_value:Int</code></dd>
 * </dl>
 */
public class ColourAttrib extends TslAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Colour-attribute tag name.
	 * The string used for this tag is based on <code>colour</code>.
	 */
	public static final String COLOUR_KEY = hyphenate("colour", TSL_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * The colour value.
	 */
	private int colourValue;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public ColourAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return COLOUR_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The colour is a single integer read right after the parent's fields.
		this.colourValue = input.readInt();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors the read; both must stay in the same position.
		output.writeInt(this.colourValue);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitColourAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The label spells Color, while the tag keeps the spelling colour.
		return super.describe(version)
			.addAttribute("Color Value", colourValue)
		;
	}
}
