package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The GEN_ATTRIB_TAG/IntegerAttrib entity.
 * Represents an <code>integer_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>integer_attrib</code> is a subtype of the {@link NameAttrib} type.
 * This is a concrete class which implements an integer attribute.
 * <p><b>Forms</b></p>
 * The <code>integer_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>integer_value</code></dd>
 * </dl>
 * <p>Check the parent entity for other properties and fields.</p>
 */
public class IntegerAttrib extends NameAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Int-attribute tag name.
	 * The string used for this tag is based on <code>integer_attrib</code>.
	 */
	public static final String INTEGER_KEY = hyphenate("integer_attrib", NAME_ATTRIB_KEY);

	// ========================================= DATA ==================================================================

	/**
	 * The attached integer value.
	 */
	private int integerValue;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public IntegerAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return INTEGER_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The integer follows the name attribute fields in the stream.
		this.integerValue = input.readInt();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors readFields; keep the two in the same order.
		output.writeInt(this.integerValue);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitIntegerAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The value is listed after the inherited entries.
		return super.describe(version)
			.addAttribute("Value", integerValue)
		;
	}
}
