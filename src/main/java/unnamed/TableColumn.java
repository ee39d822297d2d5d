package unnamed;

import de.torrino.ac.database.Copyable;
import de.torrino.ac.database.DatabaseSession;

/**
 * A column reader.
 *
 */
public class TableColumn implements Copyable<TableColumn>, ReaderHandler
{
    private String name;

    private final LinkedTableColumn linkedData;

    private final ColumnTableFormat formattedData;

    private final ColumnMetrics tableData;

    /**
     * Creates a new instance, with default name.
     */
    public TableColumn()
    {
        // The default name is written under code 300 when the column is output.
        this("COLUMN");
    }

    /**
     * Creates a new instance, with the given name.
     *
     * @param name the name to use
     */
    public TableColumn(final String name)
    {
        this.name = name;

        this.linkedData = new LinkedTableColumn();
        this.formattedData = new ColumnTableFormat();
        this.tableData = new ColumnMetrics();
    }

    /**
     * Creates a table column that is a copy of the supplied one for a given session.
     *
     * @param r the table column copied
     * @param session the new session the new column will belong to
     */
    protected TableColumn(final TableColumn r, final DatabaseSession session)
    {
        this.name = r.name;

        // Sub-readers are copied for the target session so the copy shares no mutable state with
        // the original.
        this.linkedData = r.linkedData.copy(session);
        this.formattedData = r.formattedData.copy(session);
        this.tableData = r.tableData.copy();
    }

    @Override
    public TableColumn copy(final DatabaseSession session)
    {
        return new TableColumn(this, session);
    }

    /**
     * Uses non-short-circuit OR so every child is asked, and the column counts as complete when
     * any one child is.
     */
    @Override
    public boolean readObject(final ParseContext context)
    {
        return this.linkedData.readObject(context)
            | this.formattedData.readObject(context)
            | this.tableData.readObject(context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context)
    {
        // Only code 1 begin markers are handled; each pushes the matching child reader so
        // following codes go to it.
        switch (code)
        {
            case 1:
                switch (value)
                {
                    case "LINKEDTABLEDATACOLUMN_BEGIN":
                        ReaderStacks.pushReader(context, this.linkedData);
                        return true;
                    case "FORMATTEDTABLEDATACOLUMN_BEGIN":
                        ReaderStacks.pushReader(context, this.formattedData);
                        return true;
                    case "TABLECOLUMN_BEGIN":
                        ReaderStacks.pushReader(context, this.tableData);
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context)
    {
        return false;
    }

    @Override
    public void collectChildren(final PreparationListener listener)
    {
        this.linkedData.collectChildren(listener);
        this.formattedData.collectChildren(listener);
        this.tableData.collectChildren(listener);
    }

    @Override
    public void writeTo(final TrackingWriter t)
    {
        // The name goes first, then the three blocks in the same order as the begin markers are
        // recognised.
        t.writeString(300, this.name);

        this.linkedData.writeTo(t);
        this.formattedData.writeTo(t);
        this.tableData.writeTo(t);
    }

    /**
     * Only the end of the table data block also pops this column reader; the other two children
     * return control here.
     */
    @Override
    public void readChild(final ParseContext context, final ReaderHandler child)
    {
        if (this.tableData == child) ReaderStacks.popReader(context);
    }

    /**
     * Returns the linked data.
     *
     * @return the linked data object
     */
    public LinkedTableColumn getLinkedData()
    {
        return this.linkedData;
    }

    /**
     * Returns the formatted data.
     *
     * @return the formatted data object
     */
    public ColumnTableFormat getFormattedData()
    {
        return this.formattedData;
    }

    /**
     * Returns the table data.
     *
     * @return the table data object
     */
    public ColumnMetrics getTableData()
    {
        return this.tableData;
    }
}
