/*
 * Represents one column of linked table data: a name and a custom-data body. Code 300 sets the
 * name and pushes the body's reader. Scalar and byte values that reach this reader are passed
 * straight to the body. The LINKEDTABLEDATACOLUMN_END marker under code 309 pops this reader.
 * writeTo emits the begin marker, name, body and end marker in that order.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

public class LinkedTableColumn implements SessionCopyable<LinkedTableColumn>, ReaderHandler
{
	private String name = "";
	private final CustomData body;

	public LinkedTableColumn()
	{
		this.body = new CustomData();
	}

	protected LinkedTableColumn(final LinkedTableColumn other, final DatabaseSession session)
	{
		this.name = other.name;
		this.body = other.body.copy(session);
	}

	@Override
	public LinkedTableColumn copy(final DatabaseSession session)
	{
		return new LinkedTableColumn(this, session);
	}

	@Override
	public boolean readObject(final ParseContext context)
	{
		// Reports completion without asking the body.
		return true;
	}

	@Override
	public boolean readDouble(final short code, final double v, final ParseContext context)
	{
		// Delegating lets the body take values even while this reader, not the body's, is on top
		// of the stack.
		return this.body.readDouble(code, v, context);
	}

	@Override
	public boolean readShort(final short code, final short v, final ParseContext context)
	{
		return this.body.readShort(code, v, context);
	}

	@Override
	public boolean readInt(final short code, final int v, final ParseContext context)
	{
		return this.body.readInt(code, v, context);
	}

	@Override
	public boolean readLong(final short code, final long v, final ParseContext context)
	{
		return this.body.readLong(code, v, context);
	}

	@Override
	public boolean readString(final short code, final String v, final ParseContext context)
	{
		switch (code)
		{
			case 300:
				this.name = v;
				// The name comes right before the body's data, so the body's reader is pushed to
				// receive what follows.
				ReaderStacks.pushReader(context, this.body);
				return true;
			case 309:
				// Any other code-309 string falls through and is reported as not handled.
				if (v.equals("LINKEDTABLEDATACOLUMN_END"))
				{
					ReaderStacks.popReader(context);
					return true;
				}
			default:
				return false;
		}
	}

	@Override
	public boolean readBytes(final short code, final byte[] v, final ParseContext context)
	{
		return this.body.readBytes(code, v, context);
	}

	@Override
	public void collectChildren(final PreparationListener listener)
	{
		// Only the body has children to collect; the name is a plain string.
		this.body.collectChildren(listener);
	}

	@Override
	public void writeTo(final TrackingWriter writer)
	{
		writer.writeString(1, "LINKEDTABLEDATACOLUMN_BEGIN");
		writer.writeString(300, name);
		this.body.writeTo(writer);
		writer.writeString(309, "LINKEDTABLEDATACOLUMN_END");
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler oldReader)
	{
		// nothing to do
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public CustomData getBody()
	{
		return this.body;
	}
}
