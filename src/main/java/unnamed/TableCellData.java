/*
 * Holds a cell index and an optional style override, framed by TABLECELL_BEGIN and TABLECELL_END
 * markers. Code 90 sets the index. A nonzero code 91 creates a CellStyleOverride and pushes its
 * reader, which pops itself when it reads its wrap value; zero leaves the style null. The end
 * marker pops this reader, and writeTo writes 1 or 0 at code 91 depending on whether a style
 * exists.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

public class TableCellData implements SessionCopyable<TableCellData>, ReaderHandler
{
	private int index;
	private CellStyleOverride style;

	public TableCellData()
	{
	}

	protected TableCellData(final TableCellData other, final DatabaseSession session)
	{
		this.index = other.index;
		// A null style stays null in the copy, so writeTo on the copy still writes 0 at code 91.
		if (other.style != null)
			this.style = other.style.copy(session);
	}

	@Override
	public TableCellData copy(final DatabaseSession session)
	{
		return new TableCellData(this, session);
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler oldReader)
	{
		// nothing to do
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
			case 90:
				this.index = v;
				return true;
			case 91:
				if (v != 0)
				{
					this.style = new CellStyleOverride();
					ReaderStacks.pushReader(context, this.style);
				}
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
			case 309:
				if ("TABLECELL_END".equals(v))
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
		return false;
	}

	@Override
	public boolean readObject(final ParseContext context)
	{
		// Complete when there is no style, or when the style reports complete.
		return this.style == null || this.style.readObject(context);
	}

	@Override
	public void collectChildren(final PreparationListener listener)
	{
	}

	@Override
	public void writeTo(final TrackingWriter writer)
	{
		writer.writeString(1, "TABLECELL_BEGIN");
		writer.writeInt(90, index);
		if (this.style != null)
		{
			writer.writeInt(91, 1);
			style.writeTo(writer);
		}
		else
			writer.writeInt(91, 0);
		writer.writeString(309, "TABLECELL_END");
	}

	public void setIndex(final int index)
	{
		this.index = index;
	}

	public CellStyleOverride getStyle()
	{
		// Creates a style on first access, so after this call writeTo emits a style block even if
		// none was read.
		if (style == null)
			style = new CellStyleOverride();
		return style;
	}
}
