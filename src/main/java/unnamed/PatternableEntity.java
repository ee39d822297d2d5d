/*
 * Base entity that adds an optional pattern reference. The pattern is read and written after the
 * superclass fields, but only when the stream version is at least PATTERN_VERSION. It is described
 * as a Down reference.
 */
package unnamed;

import de.torrino.acis.EntityBinder;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

public abstract class PatternableEntity extends Entity implements MappingTarget
{
	private Entity pattern;

	protected PatternableEntity(AcisDocument doc)
	{
		super(doc);
	} // <init>


	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		if (in.getVersion() >= PATTERN_VERSION)
		{
			// The pattern is assigned through the binder callback rather than returned, so the
			// field is filled when the reference is resolved.
			in.bindTo((EntityBinder) pattern -> this.pattern = pattern);
		}
		else
		{
			// Older streams carry no pattern, so any earlier value is cleared.
			pattern = null;
		}
	} // readFields


	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);

		// Mirrors readFields, so the pattern occupies the same slot on reading and writing.
		if (out.getVersion() >= PATTERN_VERSION)
		{
			out.write(pattern);
		}
	} // writeFields


	@Override
	public AttributeList describe(int version)
	{
		AttributeList as = super.describe(version);
		// A null pattern still adds a row, using the shared Down placeholder reference.
		as.addReference("Pattern", pattern, AttributeEntry.Direction.Down);
		return as;
	} // describe
} // class PatternableEntity
