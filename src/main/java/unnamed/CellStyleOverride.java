/*
 * Holds per-cell style overrides: alignment, spacing, indent, wrap and a margin handle. They are
 * parsed from and written to a code-tagged stream. Codes 91 and 92 carry the integers, 40 and 41
 * the doubles, and 330 the margin handle. Code 92 pops the reader, so wrap ends the block and is
 * written last. The borders object is created lazily by getBorders and takes no part in reading or
 * writing.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SessionCopyable;

public class CellStyleOverride implements SessionCopyable<CellStyleOverride>, ReaderHandler
{
	private int alignment;
	private double spacing;
	private double indent;
	private int wrap;
	private Handle margin;
	/**
	 * Null until getBorders is first called.
	 */
	private Placement borders;

	public CellStyleOverride()
	{
	}

	protected CellStyleOverride(final CellStyleOverride other, final DatabaseSession session)
	{
		this.alignment = other.alignment;
		this.spacing = other.spacing;
		this.indent = other.indent;
		this.wrap = other.wrap;
		if (other.margin != null)
		{
			// If the session has already mapped this margin handle, that mapping is reused. The
			// session copies the referenced object only when no mapping exists.
			this.margin = session.mapHandle(other.margin);
			if (this.margin == null)
			{
				session.copyReference(other.margin, DatabaseSession.CreateMode.SharedCreate, (original, copied) -> this.margin = copied);
			}
		}
	}

	@Override
	public CellStyleOverride copy(final DatabaseSession session)
	{
		return new CellStyleOverride(this, session);
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler oldReader)
	{
		// nothing to do
	}

	@Override
	public boolean readDouble(final short code, final double v, final ParseContext context)
	{
		switch (code)
		{
			case 40:
				// Code 40 means spacing here, not a margin value; what a code means depends on
				// which reader is on top of the stack.
				this.spacing = v;
				return true;
			case 41:
				this.indent = v;
				return true;
			default:
				return false;
		}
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
			case 91:
				this.alignment = v;
				return true;
			case 92:
				// Wrap is the last value in the block, so reading it pops this reader.
				this.wrap = v;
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
			case 330:
				final Long handle = Handle.parseHandle(v);
				// A zero handle means no margin, so it is skipped and margin stays null. The code
				// counts as handled either way.
				if (handle != 0)
					context.deferResolve(handle, resolved -> this.margin = resolved);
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
	public boolean readObject(final ParseContext context)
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
		writer.writeInt(91, this.alignment);
		writer.writeDouble(40, this.spacing);
		writer.writeDouble(41, this.indent);
		writer.writeHandle(330, margin);
		// Code 92 ends the block, so wrap is written last.
		writer.writeInt(92, this.wrap);
	}

	public void setAlignment(final int alignment)
	{
		this.alignment = alignment;
	}

	public void setSpacing(final double spacing)
	{
		this.spacing = spacing;
	}

	public void setIndent(final double indent)
	{
		this.indent = indent;
	}

	public int getWrap()
	{
		return wrap;
	}

	public void setWrap(final int wrap)
	{
		this.wrap = wrap;
	}

	public void setMargin(final Handle margin)
	{
		this.margin = margin;
	}

	/**
	 * Created on first access so callers can fill it without a null check.
	 */
	public Placement getBorders()
	{
		if (borders == null)
			borders = new Placement();
		return borders;
	}
}
