package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * The SYS_ATTRIB/FaceBodyRelation entity.
 * Represents an <code>intcoed</code>.
 * <p><b>Description</b></p>
 * The <code>intcoed</code> is a subtype of the {@link SysAttribBase} type.
 * This is a concrete class which implements the <code>intcoed</code> entity.
 */
public class FaceBodyRelationAttrib extends SysAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Face-body relation attribute tag name.
	 * The string used for this tag is based on <code>intcoed</code>.
	 */
	public static final String FACE_BODY_RELATION_KEY = hyphenate("intcoed", SYS_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * The relation mode.
	 */
	private ValueKind faceBodyRelation;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public FaceBodyRelationAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return FACE_BODY_RELATION_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The relation is stored as a labelled enum token, resolved through ValueKind.fromLabel.
		faceBodyRelation = input.readEnum(ValueKind.class, ValueKind::fromLabel);
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// The enum is written in the same position readFields reads it from; a null relation from
		// an unread attribute reaches the writer unchanged.
		output.writeEnum(faceBodyRelation);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitFaceBodyRelationAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The relation is listed after the inherited entries.
		return super.describe(version)
			.addAttribute("Face-Body Relation", faceBodyRelation)
		;
	}
}
