/*
 * Represents one row of linked table data: a list of table cells and a custom-data body. Code 90
 * gives the number of cells and stores it in the context. Each later code-300 string builds a
 * TableCell from that string, pushes its reader and decrements the count. Code 91 pushes the
 * body's reader and passes it the same value. writeTo emits the cell count, each cell, the body
 * and the LINKEDTABLEDATAROW_END marker.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LinkedTableRow implements SessionCopyable<LinkedTableRow>, ReaderHandler
{
	/**
	 * Starts as an empty LinkedList; a positive count at code 90 replaces it with an ArrayList.
	 */
	private List<TableCell> cells;
	private final CustomData body;

	public LinkedTableRow()
	{
		this.cells = new LinkedList<>();
		this.body = new CustomData();
	}

	protected LinkedTableRow(final LinkedTableRow other, final DatabaseSession session)
	{
		// An empty source gets a fresh list. Otherwise each cell is copied through the session in
		// order.
		if (other.cells.isEmpty())
			this.cells = new LinkedList<>();
		else
		{
			this.cells = new ArrayList<>(other.cells.size());
			for (final TableCell entry : other.cells)
				this.cells.add(entry.copy(session));
		}
		this.body = other.body.copy(session);
	}

	@Override
	public LinkedTableRow copy(final DatabaseSession session)
	{
		return new LinkedTableRow(this, session);
	}

	@Override
	public boolean readObject(final ParseContext context)
	{
		// Every cell is checked even after one reports incomplete, so each cell's readObject runs.
		boolean isComplete = true;

		for (final TableCell cell : this.cells)
			if (!cell.readObject(context))
				isComplete = false;

		// The row counts as complete only when all cells and the body are; the body is always read.
		return isComplete & this.body.readObject(context);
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
				if (v > 0)
				{
					this.cells = new ArrayList<>();
					// For example, value 3 lets three code-300 strings create cells; later ones
					// are consumed without adding cells. A zero count leaves the list and the
					// context untouched.
					context.putData("AcLinkedTableData#CellsLeft", v);
				}
				return true;
			case 91:
				// The body's reader is pushed so it receives the values after this one, and the
				// current value is passed directly so it is not lost.
				ReaderStacks.pushReader(context, this.body);
				return this.body.readInt(code, v, context);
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
			case 300:
			{
				final Integer left = (Integer) context.getData("AcLinkedTableData#CellsLeft");
				assert left != null;
				if (left > 0)
				{
					final TableCell cellContent = new TableCell(v);
					this.cells.add(cellContent);
					ReaderStacks.pushReader(context, cellContent);
					context.putData("AcLinkedTableData#CellsLeft", left - 1);
				}
				return true;
			}
			case 309:
				if ("LINKEDTABLEDATAROW_END".equals(v))
				{
					ReaderStacks.popReader(context);
					return true;
				}
				else
					return false;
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
		for (final TableCell cell : cells)
			cell.collectChildren(listener);
		body.collectChildren(listener);
	}

	@Override
	public void writeTo(final TrackingWriter writer)
	{
		writer.writeString(1, "LINKEDTABLEDATAROW_BEGIN");
		// The count precedes the cells because the reader uses it at code 90 to decide how many
		// code-300 strings create cells.
		writer.writeInt(90, cells.size());
		for (final TableCell cell : cells)
			cell.writeTo(writer);
		body.writeTo(writer);
		writer.writeString(309, "LINKEDTABLEDATAROW_END");
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler oldReader)
	{
		// nothing to do
	}

	public List<TableCell> getCells()
	{
		return this.cells;
	}

	public CustomData getBody()
	{
		return this.body;
	}
}
