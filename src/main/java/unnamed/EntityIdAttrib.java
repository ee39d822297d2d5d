package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The ENTITYID_TAG / EntityIdAttrib entity.
 * Represents an <code>entityId</code>.
 * <p><b>Description</b></p>
 * The <code>entityId</code> is a subtype of the {@link BsiAttribBase} type.
 * This is a concrete class which implements the <code>entityId</code> entity type.
 * <p><b>Forms</b></p>
 * The <code>entityId</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><pre>
 * 	  entity_id:Int
 * 	  persistent_entity_id:Int </pre></dd>
 * </dl>
 */
public class EntityIdAttrib extends BsiAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * EntityId-attribute tag name.
	 * The string used for this tag is based on <code>entityId</code>.
	 */
	public static final String ENTITY_ID_KEY = hyphenate("entityId", BSI_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * The entity handle.
	 */
	private int handle;

    /**
     * The entity kind.
     */
	private int kind;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public EntityIdAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return ENTITY_ID_KEY; }

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitEntityIdAttrib(this); }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The handle is read before the kind; write keeps the same order.
		this.handle = input.readInt();
		this.kind = input.readInt();
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// The order must match readFields: handle, then kind.
		output.writeInt(this.handle);
		output.writeInt(this.kind);
	}
}
