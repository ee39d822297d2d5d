package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The GEN_ATTRIB_TAG/Int64Attrib entity.
 * Represents an <code>int64_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>int64_attrib</code> is a subtype of the {@link NameAttrib} type.
 * This is a concrete class which implements a 64-bit long integer attribute.
 * <p><b>Forms</b></p>
 * The <code>int64_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>integer_value</code></dd>
 * </dl>
 * <p>Check the parent entity for other properties and fields.</p>
 */
public class Int64Attrib extends NameAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Integer-64 attribute tag name.
	 * The string used for this tag is based on <code>int64_attrib</code>.
	 */
	public static final String INT64_KEY = hyphenate("int64_attrib", NAME_ATTRIB_KEY);

	// ========================================= DATA ==================================================================

	/**
	 * The attached integer value.
	 */
	private long int64Value;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public Int64Attrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return INT64_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The 64-bit value follows the name attribute fields in the stream.
		this.int64Value = input.readLong();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors readFields; keep the two in the same order.
		output.writeLong(this.int64Value);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitInt64Attrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The value is listed after the inherited name attribute entries.
		return super.describe(version)
			.addAttribute("Value", int64Value)
		;
	}
}
