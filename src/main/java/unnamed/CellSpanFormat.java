/*
 * Describes a cell's column span, row span, alignment and a handle to a margin object, read and
 * written as code-tagged values. During parsing, code 340 carries the margin handle as a string
 * that is resolved later through the context, and codes 93, 94 and 96 set the integers. Code 96
 * also pops this reader, so it ends the block. writeTo emits the codes in the same order, with 96
 * last.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SessionCopyable;

public class CellSpanFormat implements SessionCopyable<CellSpanFormat>, ReaderHandler
{
	/**
	 * Null when no margin is referenced; the copy constructor then leaves the copy's margin null
	 * too.
	 */
	private Handle margin;
	private int columnSpan;
	private int rowSpan;
	private int alignment;

	public CellSpanFormat()
	{
	}

	protected CellSpanFormat(final CellSpanFormat other, final DatabaseSession session)
	{
		if (other.margin != null)
		{
			// The copied margin is assigned inside the callback, not taken from a return value, so
			// the field is set whenever the session invokes that callback.
			session.copyReference(other.margin, DatabaseSession.CreateMode.SharedCreate,
				(original, copied) -> this.margin = copied);
		}
		this.columnSpan = other.columnSpan;
		this.rowSpan = other.rowSpan;
		this.alignment = other.alignment;
	}

	@Override
	public CellSpanFormat copy(final DatabaseSession session)
	{
		return new CellSpanFormat(this, session);
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler oldReader)
	{
		// nothing to do
	}

	/**
	 * Reports completion unconditionally, since this type has no child parts whose reading could
	 * still be pending.
	 */
	@Override
	public boolean readObject(final ParseContext context)
	{
		return true;
	}

	@Override
	public boolean readDouble(final short code, final double v, final ParseContext context)
	{
		return false;
	}

	@Override
	public boolean readShort(final short code, final short v, final ParseContext context)
	{
		return false;
	}

	@Override
	public boolean readInt(final short code, final int v, final ParseContext context)
	{
		switch (code)
		{
			case 93:
				this.columnSpan = v;
				return true;
			case 94:
				this.rowSpan = v;
				return true;
			// Alignment is the last value of the block, so reading it pops this reader and returns
			// control to the enclosing handler.
			case 96:
				alignment = v;
				ReaderStacks.popReader(context);
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean readLong(final short code, final long v, final ParseContext context)
	{
		return false;
	}

	@Override
	public boolean readString(final short code, final String v, final ParseContext context)
	{
		switch (code)
		{
			case 340:
				// The handle is resolved later, so margin stays null until the context runs the
				// deferred callback.
				context.deferResolve(Handle.parseHandle(v), resolved -> this.margin = resolved);
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean readBytes(final short code, final byte[] v, final ParseContext context)
	{
		return false;
	}

	@Override
	public void collectChildren(final PreparationListener listener)
	{
	}

	@Override
	public void writeTo(final TrackingWriter writer)
	{
		writer.writeHandle(340, margin);
		writer.writeInt(93, columnSpan);
		writer.writeInt(94, rowSpan);
		writer.writeInt(96, alignment);
	}

	public void setMargin(final Handle margin)
	{
		this.margin = margin;
	}

	public void setColumnSpan(final int columnSpan)
	{
		this.columnSpan = columnSpan;
	}

	public void setRowSpan(final int rowSpan)
	{
		this.rowSpan = rowSpan;
	}

	public void setAlignment(final int alignment)
	{
		this.alignment = alignment;
	}
}
