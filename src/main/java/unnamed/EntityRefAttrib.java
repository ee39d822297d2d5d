package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The GEN_ATTRIB_TAG/EntityRefAttrib entity.
 * Represents an <code>entity_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>entity_attrib</code> is a subtype of the {@link NameAttrib} type.
 * This is a concrete class which implements a name attribute with an entity reference as extra data.
 * <p><b>Forms</b></p>
 * The <code>entity_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>entity_reference:pointer</code></dd>
 * </dl>
 * <p>Check the parent entity for other properties and fields.</p>
 */
public class EntityRefAttrib extends NameAttrib
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Entity-ref-attribute tag name.
	 * The string used for this tag is based on <code>entity_attrib</code>.
	 */
	public static final String ENTITY_ATTRIB_KEY = hyphenate("entity_attrib", NAME_ATTRIB_KEY);

	// ========================================= DATA ==================================================================

	/**
	 * The attached entity.
	 */
	private Entity entityRef;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public EntityRefAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return ENTITY_ATTRIB_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The reference is bound later, so entityRef stays null until the referenced entity is
		// resolved.
		input.bindTo((de.torrino.acis.EntityBinder) (entity -> this.entityRef = entity));
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// The reference follows all of NameAttrib's fields in the stream.
		output.writeEntity(this.entityRef);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitEntityRefAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		final AttributeList list = super.describe(version);
		// The reference points elsewhere, so it is not treated as a child.
		list.addReference("Entity Reference", this.entityRef, AttributeEntry.Direction.Elsewhere);
		return list;
	}
}
