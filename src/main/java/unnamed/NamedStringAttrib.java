package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisDocument;

/**
 * The ATTRIB_NAMED/NamedStringAttribute entity.
 * Represents an <code>named_string_attribute</code>.
 * <p><b>Description</b></p>
 * The <code>named_string_attribute</code> is a subtype of the {@link NamedAttribute} type.
 * This is a concrete class which implements a specific named attribute.
 * In addition to the generic named attribute model, the <code>named_string_attribute</code>
 * also has:
 * <ul>
 *   <li>a string value associated with it</li>
 * </ul>
 *
 * @see NamedVecAttrib
 */
public class NamedStringAttrib extends NamedAttribute
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Named string attribute tag name.
	 * The string used for this tag is based on <code>named_string_attribute</code>.
	 */
	public static final String NAMED_STRING_KEY = hyphenate("named_string_attribute", NAMED_TAG);

	// ========================================= DATA ==================================================================

	/**
	 * The string value.
	 */
	private String value = "";

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public NamedStringAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return NAMED_STRING_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		// The parent's fields come first in the stream, so this call must precede reading the
		// value or every later token would be read one field off.
		super.readFields(input);
		// The value keeps the empty-string default until a read replaces it; whatever the reader
		// returns is stored as is.
		this.value = input.readString();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors readFields field for field; any change to the order here must be made
		// there too.
		output.writeSizedString(this.value);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitNamedStringAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The value is appended after the parent's entries, so it is listed last.
		return super.describe(version)
			.addAttribute("Value", value)
		;
	}
}
