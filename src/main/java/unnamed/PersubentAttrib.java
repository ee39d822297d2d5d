package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisParseException;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * The ACAD_SOLID_HISTORY_TAG / AcadsolidhistAttrib entity.
 * Represents an <code>persubent</code>.
 * <p><b>Description</b></p>
 * The <code>persubent</code> is a subtype of the {@link AcadSolidHistoryAttribBase} type.
 * This is a concrete class which implements a per-subentity history attribute.
 * <p><b>Forms</b></p>
 * The <code>persubent</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><pre>
 * 	n  [subent_old_id:int subent_new_id:int operation:int]</pre></dd>
 * </dl>
 *
 * and
 *
 * <dl>
 * 	<dt>n</dt>
 * 	<dd>number of ID entries that follow</dd>
 * 	<dt>subent_old_id</dt>
 * 	<dd>old subentity ID</dd>
 * 	<dt>subent_new_id</dt>
 * 	<dd>new subentity ID</dd>
 * 	<dt>operation</dt>
 * 	<dd>operation code</dd>
 * </dl>
 */
public class PersubentAttrib extends AcadSolidHistoryAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Persubent-attribute tag name.
	 * The string used for this tag is based on <code>persubent</code>.
	 */
	public static final String PERSUBENT_KEY = hyphenate("persubent", ACAD_SOLID_HISTORY_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * The ID mapping table.
	 */
	private List<IdMapping> idMappings;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public PersubentAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return PERSUBENT_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The mapping count comes first; zero or a negative count leaves the list empty.
		final int n = input.readInt();
		// A fresh list is made on each read, so reading twice never appends to old entries.
		idMappings = new ArrayList<>();
		for (int i=0; i < n; i++) {
			// Each mapping reads three integers in order: old ID, new ID, operation.
			idMappings.add(new IdMapping(input));
		}
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// idMappings is only created by readFields, so writing or describing before a read fails
		// with a NullPointerException.
		output.writeInt(idMappings.size());
		for (IdMapping m : idMappings) {
			// Every mapping writes its three integers in the order it read them.
			m.write(output);
		}
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitPersubentAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		AttributeList list = super.describe(version);
		// The index suffix keeps the entries of the mappings apart.
		for (int i=0; i<idMappings.size(); i++) {
			idMappings.get(i).describe(list, i);
		}
		return list;
	}

	public static class IdMapping implements AcisVersion
	{
		private int oldId, newId, operation;

		private IdMapping(final AcisTokenInput input) throws AcisParseException, AcisException
		{
			// The constructor reads straight from the input, so a mapping is never built without
			// data.
			this.read(input);
		}

		@Override
		public void read(final AcisTokenInput input) throws AcisParseException, AcisException
		{
			// The field order here defines the layout and must match write.
			oldId = input.readInt();
			newId  = input.readInt();
			operation  = input.readInt();
		}

		@Override
		public void write(final AcisWriter output)
		{
			output.writeInt(oldId);
			output.writeInt(newId);
			output.writeInt(operation);
		}

		public void describe(final AttributeList parent, final int index)
		{
			parent.addAttribute("Old ID #"+index, oldId);
			parent.addAttribute("New ID #"+index, newId);
			parent.addAttribute("Operation #"+index, operation);
		}
	}
}
