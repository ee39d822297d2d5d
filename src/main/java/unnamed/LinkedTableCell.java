/*
 * Represents one cell of linked table data: protection flags, a label, a custom-data body, an
 * optional span format, a list of content items and formatted content. Code 300 sets the label and
 * pushes the body's reader. Code 95 announces how many content items follow and stores that count
 * in the context. Each code 302 then creates a paragraph item and pushes its reader until the
 * count runs out. A FORMATTEDCELLCONTENT_BEGIN marker pushes the formatted-content reader, and the
 * LINKEDTABLEDATACELL_END marker pops this reader.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;
import de.torrino.util.Iterables;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LinkedTableCell implements SessionCopyable<LinkedTableCell>, ReaderHandler
{
	/**
	 * Starts as CellProtection.all until code 90 replaces it.
	 */
	private Iterables<CellProtection> borders = CellProtection.all;
	private String label = "";
	private final CustomData body;
	/**
	 * Null means no span format. writeTo then writes 0 at code 92; otherwise it writes 1 followed
	 * by the format.
	 */
	private CellSpanFormat cellFormat = null;
	/**
	 * Starts as an empty LinkedList; a positive count at code 95 replaces it with an ArrayList.
	 */
	private List<CellContent<?>> items;

	private final FormattedCellContent formattedContent;

	public LinkedTableCell()
	{
		this.body = new CustomData();
		this.items = new LinkedList<>();
		this.formattedContent = new FormattedCellContent();
	}

	protected LinkedTableCell(final LinkedTableCell other, final DatabaseSession session)
	{
		this.borders = other.borders;
		this.label = other.label;
		this.body = other.body.copy(session);

		if (other.cellFormat != null)
			this.cellFormat = other.cellFormat.copy(session);

		// An empty source gets a fresh list. Otherwise each item is copied through the session
		// into a list sized to match.
		if (other.items.isEmpty())
			this.items = new LinkedList<>();
		else
		{
			this.items = new ArrayList<>(other.items.size());
			for (final CellContent<?> item : other.items)
				this.items.add(item.copy(session));
		}
		this.formattedContent = other.formattedContent.copy(session);
	}

	@Override
	public LinkedTableCell copy(final DatabaseSession session)
	{
		return new LinkedTableCell(this, session);
	}

	@Override
	public boolean readObject(final ParseContext context)
	{
		// The non-short-circuit AND makes every part's check run. The result is true only when all
		// of them report complete, and any incomplete item then forces false.
		boolean isComplete = body.readObject(context) & (cellFormat == null || cellFormat.readObject(context)) &
			formattedContent.readObject(context);
		for (final CellContent content : items)
			if (!content.readObject(context))
				isComplete = false;
		return isComplete;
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
				this.borders = CellProtection.fromInt(v);
				return true;
			case 92:
				// A positive flag makes reading fail, so parsing never attaches a span format;
				// only setCellFormat assigns one.
				if (v > 0)
					throw new UnexpectedGroupException("Linked data!");
				return true;
			case 95:
				if (v > 0)
				{
					this.items = new ArrayList<>();
					// Stores the count that case 302 decrements. For example, 95 with value 2 lets
					// two code-302 strings each add a paragraph, and a third is consumed without
					// adding one. A zero count leaves the list and the context untouched.
					context.putData("AcLinkedTableData#ContentsLeft", v);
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
			case 1:
				switch (v)
				{
					case "FORMATTEDCELLCONTENT_BEGIN":
						ReaderStacks.pushReader(context, formattedContent);
						return true;
					default:
						return false;
				}
			case 300:
				// The label comes right before the body's data, so the body's reader is pushed to
				// take the values that follow.
				this.label = v;
				ReaderStacks.pushReader(context, body);
				return true;
			case 302:
			{
				final Integer left = (Integer) context.getData("AcLinkedTableData#ContentsLeft");
				assert left != null;
				if (left > 0)
				{
					final LinkedTableData.Paragraph contentParagraph = new LinkedTableData.Paragraph();

					this.items.add(contentParagraph);
					ReaderStacks.pushReader(context, contentParagraph);
					// Decrements the remaining count so that later code-302 strings stop adding
					// items once the announced number is reached.
					context.putData("AcLinkedTableData#ContentsLeft", left - 1);
				}
				return true;
			}
			case 309:
				if ("LINKEDTABLEDATACELL_END".equals(v))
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
	public void collectChildren(final PreparationListener listener)
	{
	}

	@Override
	public void writeTo(final TrackingWriter writer)
	{
		writer.writeString(1, "LINKEDTABLEDATACELL_BEGIN");
		writer.writeProtections(90, borders);
		writer.writeString(300, label);
		body.writeTo(writer);
		{
			if (cellFormat == null)
				writer.writeInt(92, 0);
			else
			{
				writer.writeInt(92, 1);
				cellFormat.writeTo(writer);
			}
		}
		// Formatted content is written only when items exist; an empty list writes just a zero
		// count.
		if (!items.isEmpty())
		{
			writer.writeInt(95, items.size());
			for (final CellContent content : items)
				content.writeTo(writer);

			formattedContent.writeTo(writer);

		}
		else
			writer.writeInt(95, 0);
		writer.writeString(309, "LINKEDTABLEDATACELL_END");
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler reader)
	{
		// nothing to do
	}

	public void setBorders(final Iterables<CellProtection> borders)
	{
		this.borders = borders;
	}

	public void setLabel(final String label)
	{
		this.label = label;
	}

	public CustomData getBody()
	{
		return body;
	}

	public void setCellFormat(final CellSpanFormat cellFormat)
	{
		this.cellFormat = cellFormat;
	}

	public List<CellContent<?>> getItems()
	{
		return items;
	}
}
