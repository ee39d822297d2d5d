package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The GEN_ATTRIB_TAG/PointerAttrib entity.
 * Represents an <code>pointer_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>pointer_attrib</code> is a subtype of the {@link NameAttrib} type.
 * This is a concrete class which implements a name attribute with an entity pointer as extra data.
 * <p><b>Forms</b></p>
 * The <code>pointer_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>entity_reference:pointer</code></dd>
 * </dl>
 * <p>Check the parent entity for other properties and fields.</p>
 */
public class PointerAttrib extends NameAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Pointer-attribute tag name.
	 * The string used for this tag is based on <code>pointer_attrib</code>.
	 */
	public static final String POINTER_KEY = hyphenate("pointer_attrib", NAME_ATTRIB_KEY);

	// ========================================= DATA ==================================================================

	/**
	 * The attached pointer.
	 */
	private Entity pointer;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public PointerAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return POINTER_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The pointer is bound once its entity is resolved and stays null until then.
		input.bindTo((de.torrino.acis.EntityBinder) (entity -> this.pointer = entity));
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// A null pointer is passed to writeEntity unchanged.
		output.writeEntity(this.pointer);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitPointerAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The pointer points elsewhere and is not counted among the children.
		return super.describe(version)
			.addReference("Pointer", pointer, AttributeEntry.Direction.Elsewhere)
		;
	}
}
