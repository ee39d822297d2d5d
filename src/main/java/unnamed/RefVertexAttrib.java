package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

/**
 * The EYE_ATTRIB_TAG/RefVertexAttrib and LWD_ATTRIB_TAG/RefVertexAttrib entities.
 * Represents an <code>ref_vt_eye_attrib</code> / <code>ref_vt_lwd_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>ref_vt_[eye|lwd]_attribute</code> is a subtype of the {@link EyeLwdAttribBase} type.
 * This is a concrete class which implements the <code>ref_vt_[eye|lwd]_attribute</code> entity.
 * <p><b>Forms</b></p>
 * The <code>ref_vt_[eye|lwd]_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><pre>
 * 	  refinement
 * 	  vertex_template</pre></dd>
 * </dl>
 */
public class RefVertexAttrib extends EyeLwdAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * ref_vt-eye-attribute tag name.
	 * The string used for this tag is based on <code>ref_vt</code> and the eye attribute tag name.
	 */
	public static final String REF_VT_EYE_KEY = hyphenate("ref_vt", EYE_ATTRIB_NAME);

	/**
	 * ref_vt-lwd-attribute tag name.
	 * The string used for this tag is based on <code>ref_vt</code> and the lwd attribute tag name.
	 */
	public static final String REF_VT_LWD_KEY = hyphenate("ref_vt", LWD_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * The refinement entity.
	 */
	private Refinement refinement;

	/**
	 * The vertex template entity.
	 */
	private VertexTemplate vertexTemplate;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public RefVertexAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return hyphenate("ref_vt", super.tagFor(version)); }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The refinement is read before the vertex template, the same order writeFields uses.
		input.forEachOfType(Refinement.class, entity -> this.refinement = entity);
		// A field whose entity is never delivered stays null.
		input.forEachOfType(VertexTemplate.class, entity -> this.vertexTemplate = entity);
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// A null reference is passed to writeEntity unchanged.
		output.writeEntity(this.refinement);
		output.writeEntity(this.vertexTemplate);
	}

	@Override
	public AttributeList describe(final int version)
	{
		final AttributeList list = super.describe(version);
		// Both references point down because they are children of this attribute.
		list.addReference("Refinement", this.refinement, AttributeEntry.Direction.Down);
		list.addReference("Vertex Template", this.vertexTemplate, AttributeEntry.Direction.Down);
		return list;
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitRefVertexAttrib(this); }

	@Override
	public Collection<Entity> getChildren()
	{
		// Only non-null references are added to the inherited child collection.
		final Collection<Entity> list = super.getChildren();
		if (refinement != null) list.add(refinement);
		if (vertexTemplate != null) list.add(vertexTemplate);
		return list;
	}
}
