package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisDocument;

/**
 * The ATTRIB_NAMED/NamedVecAttribute entity.
 * Represents an <code>named_vec_attribute</code>.
 * <p><b>Description</b></p>
 * The <code>named_vec_attribute</code> is a subtype of the {@link NamedAttribute} type.
 * This is a concrete class which implements a specific named attribute.
 * In addition to the generic named attribute model, the <code>named_vec_attribute</code>
 * also has:
 * <ul>
 *   <li>a vector value associated with it</li>
 * </ul>
 *
 * @see NamedStringAttrib
 */
public class NamedVecAttrib extends NamedAttribute
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Named vector attribute tag name.
	 * The string used for this tag is based on <code>named_vec_attribute</code>.
	 */
	public static final String NAMED_VEC_KEY = hyphenate("named_vec_attribute", NAMED_TAG);

	// ========================================= DATA ==================================================================

	/**
	 * The value.
     */
	private Vector3D vector;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public NamedVecAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return NAMED_VEC_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		// The parent's fields are read first, and the vector follows in stream order.
		super.readFields(input);
		// The vector stays null until this read, so describe or write before reading sees a null
		// vector.
		this.vector = input.readVector();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// This write mirrors readFields; keep the two in the same order.
		output.writeVector(this.vector);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitNamedVecAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The vector is added after the inherited entries and may be null if nothing was read.
		return super.describe(version)
			.addAttribute("Vector", vector)
		;
	}
}
