/*
 * Holds six margin values and a name, and moves them to and from a code-tagged stream. writeTo
 * emits the name under code 301, a begin marker under code 1, the six doubles all under code 40,
 * and an end marker under code 309. All six values share code 40, so readString stores a running
 * index in the parse context when the begin marker arrives, and readDouble uses that index to
 * choose the field. The begin marker must therefore come before the doubles. The end marker clears
 * the index and pops this reader off the reader stack.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

public class CellMargin implements SessionCopyable<CellMargin>, ReaderHandler, Cloneable
{
	private String name;

	private double left;
	private double top;
	private double right;
	private double bottom;
	private double header;
	private double footer;

	public CellMargin()
	{
		this.name = "MARGIN";
	}

	/**
	 * Copies every field directly. The class holds only a String and primitive doubles, so copy()
	 * needs nothing from the session.
	 */
	public CellMargin(final CellMargin other)
	{
		this.name = other.name;
		this.left = other.left;
		this.top = other.top;
		this.right = other.right;
		this.bottom = other.bottom;
		this.header = other.header;
		this.footer = other.footer;
	}

	@Override
	public CellMargin copy(final DatabaseSession session)
	{
		return new CellMargin(this);
	}

	/**
	 * Object.clone gives a field-by-field copy that shares only the immutable name string.
	 * CloneNotSupportedException cannot occur here because the class implements Cloneable.
	 */
	public CellMargin copyMargin()
	{
		try
		{
			return (CellMargin) super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			throw new UnexpectedGroupException("Can't happen!");
		}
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
			{
				// This context entry counts the code-40 values the block has consumed so far. A
				// missing entry means no begin marker was seen, and the read fails.
				final Integer left = (Integer) context.getData("MarginFormat.MarginsRead");
				if (left == null)
					throw new UnexpectedGroupException("No temporary data for margin index!");
				switch (left)
				{
					case 0:
						this.left = v;
						break;
					case 1:
						this.top = v;
						break;
					case 2:
						this.right = v;
						break;
					case 3:
						this.bottom = v;
						break;
					case 4:
						this.header = v;
						break;
					case 5:
						this.footer = v;
						break;
					default:
						throw new UnexpectedGroupException("Unexpected margin index!");
				}
				// Advances the index. For example, index 2 stores right and leaves 3 so the next
				// value goes to bottom. After footer (index 5 becomes 6) the entry is removed, so
				// a seventh code-40 double finds no entry and throws.
				final Integer index = left + 1;
				if (6 == index)
					context.removeData("MarginFormat.MarginsRead");
				else
					context.putData("MarginFormat.MarginsRead", index);
				return true;
			}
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
		return false;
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
			case 1:
				if ("CELLMARGIN_BEGIN".equals(v))
				{
					// Starts the index at 0 so the next code-40 double lands in left.
					context.putData("MarginFormat.MarginsRead", 0);
					return true;
				}
				break;
			case 301:
				this.name = v;
				return true;
			case 309:
				if ("CELLMARGIN_END".equals(v))
				{
					// Removing the entry here also covers a block with fewer than six values,
					// where the index would otherwise stay in the context.
					context.removeData("MarginFormat.MarginsRead");
					ReaderStacks.popReader(context);
					return true;
				}
			default:
				break;
		}
		return false;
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
		writer.writeString(301, name);
		writer.writeString(1, "CELLMARGIN_BEGIN");
		// The reader maps code-40 values by position, so these writes must keep the order left,
		// top, right, bottom, header, footer.
		writer.writeDouble(40, left);
		writer.writeDouble(40, top);
		writer.writeDouble(40, right);
		writer.writeDouble(40, bottom);
		writer.writeDouble(40, header);
		writer.writeDouble(40, footer);
		writer.writeString(309, "CELLMARGIN_END");
	}

	public double getLeft()
	{
		return this.left;
	}

	public void setLeft(final double left)
	{
		this.left = left;
	}

	public double getTop()
	{
		return this.top;
	}

	public void setTop(final double top)
	{
		this.top = top;
	}

	public void setRight(final double right)
	{
		this.right = right;
	}

	public void setBottom(final double bottom)
	{
		this.bottom = bottom;
	}

	public void setHeader(final double header)
	{
		this.header = header;
	}

	public void setFooter(final double footer)
	{
		this.footer = footer;
	}

	/**
	 * Delegates to copyMargin, so the result is a CellMargin returned as Object.
	 */
	@Override
	public Object clone()
	{
		return copyMargin();
	}
}
