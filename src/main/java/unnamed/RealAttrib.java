package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The GEN_ATTRIB_TAG/RealAttrib entity.
 * Represents an <code>real_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>real_attrib</code> is a subtype of the {@link NameAttrib} type.
 * This is a concrete class which implements a double precision real value attribute.
 * <p><b>Forms</b></p>
 * The <code>real_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>real_value</code></dd>
 * </dl>
 * <p>Check the parent entity for other properties and fields.</p>
 */
public class RealAttrib extends NameAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Real-attribute tag name.
	 * The string used for this tag is based on <code>real_attrib</code>.
	 */
	public static final String REAL_KEY = hyphenate("real_attrib", NAME_ATTRIB_KEY);

	// ========================================= DATA ==================================================================

	/**
	 * The attached double value.
	 */
	private double realValue;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public RealAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return REAL_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The double follows the name attribute fields in the stream.
		this.realValue = input.readDouble();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors readFields; keep the two in the same order.
		output.writeDouble(this.realValue);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitRealAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The value is listed after the inherited entries.
		return super.describe(version)
			.addAttribute("Value", realValue)
		;
	}
}
