/*
 * Groups three parts of one table row under a type string: linked row data, formatted row data and
 * row metrics. readString dispatches on begin markers under code 1 and pushes the reader for the
 * matching part. Numeric and byte values reach the linked row only while the context holds
 * Boolean.TRUE under LINKEDTABLEDATAROW; otherwise they are reported as not handled. When
 * readChild receives the row-metrics reader, this reader is popped as well. writeTo emits the type
 * and then the three parts in order.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

public class RowData implements SessionCopyable<RowData>, ReaderHandler
{
	private final String type;
	private final LinkedTableRow linkedRow;
	private final RowTableFormat formattedRow;
	private final RowMetrics tableRow;

	public RowData()
	{
		this("ROW");
	}

	public RowData(final String type)
	{
		this.type = type;
		linkedRow = new LinkedTableRow();
		formattedRow = new RowTableFormat();
		tableRow = new RowMetrics();
	}

	protected RowData(final RowData other, final DatabaseSession session)
	{
		this.type = other.type;
		this.linkedRow = other.linkedRow.copy(session);
		this.formattedRow = other.formattedRow.copy(session);
		// The metrics part is copied without the session, unlike the other two parts.
		this.tableRow = other.tableRow.copy();
	}

	@Override
	public RowData copy(final DatabaseSession session)
	{
		return new RowData(this, session);
	}

	@Override
	public boolean readObject(final ParseContext context)
	{
		// Completion depends only on the linked row; the formatted row and metrics are not
		// consulted.
		return this.linkedRow.readObject(context);
	}

	@Override
	public boolean readDouble(final short code, final double v, final ParseContext context)
	{
		final Object data = context.getData("LINKEDTABLEDATAROW");
		// Compares by identity, so the flag must be Boolean.TRUE, as autoboxed true is. A missing
		// entry reads as null and the value goes unhandled.
		if (data == Boolean.TRUE)
			return linkedRow.readDouble(code, v, context);
		return false;
	}

	@Override
	public boolean readShort(final short code, final short v, final ParseContext context)
	{
		final Object data = context.getData("LINKEDTABLEDATAROW");
		if (data == Boolean.TRUE)
			return linkedRow.readShort(code, v, context);
		return false;
	}

	@Override
	public boolean readInt(final short code, final int v, final ParseContext context)
	{
		final Object data = context.getData("LINKEDTABLEDATAROW");
		if (data == Boolean.TRUE)
			return linkedRow.readInt(code, v, context);
		return false;
	}

	@Override
	public boolean readLong(final short code, final long v, final ParseContext context)
	{
		final Object data = context.getData("LINKEDTABLEDATAROW");
		if (data == Boolean.TRUE)
			return linkedRow.readLong(code, v, context);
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
					case "LINKEDTABLEDATAROW_BEGIN":
						ReaderStacks.pushReader(context, linkedRow);
						return true;
					case "FORMATTEDTABLEDATAROW_BEGIN":
						ReaderStacks.pushReader(context, formattedRow);
						return true;
					case "TABLEROW_BEGIN":
						ReaderStacks.pushReader(context, tableRow);
						return true;
					default:
						return false;
				}
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean readBytes(final short code, final byte[] v, final ParseContext context)
	{
		final Object data = context.getData("LINKEDTABLEDATAROW");
		if (data == Boolean.TRUE)
			return linkedRow.readBytes(code, v, context);
		return false;
	}

	@Override
	public void collectChildren(final PreparationListener listener)
	{
		// Only the linked row's children are collected.
		linkedRow.collectChildren(listener);
	}

	@Override
	public void writeTo(final TrackingWriter writer)
	{
		writer.writeString(301, type);
		linkedRow.writeTo(writer);
		formattedRow.writeTo(writer);
		tableRow.writeTo(writer);
	}

	@Override
	public void readChild(final ParseContext context, final ReaderHandler oldReader)
	{
		// Finishing the TABLEROW block also finishes this row, so this reader leaves the stack
		// too.
		if (oldReader == tableRow)
			ReaderStacks.popReader(context);
	}

	public LinkedTableRow getLinkedRow()
	{
		return linkedRow;
	}

	public RowTableFormat getFormattedRow()
	{
		return formattedRow;
	}

	public RowMetrics getTableRow()
	{
		return tableRow;
	}
}
