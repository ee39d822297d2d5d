/*
 * Wraps a TableFormat of the Column data kind for reading and writing. TABLEFORMAT_BEGIN hands
 * parsing to the inner format and FORMATTEDTABLEDATACOLUMN_END pops this handler. Binary groups
 * pass to the inner format only while the parse context flags a table format. Output places the
 * inner format between the FORMATTEDTABLEDATACOLUMN begin and end markers.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

/**
 * Table format for columns, held in a TableFormat named after the Column data kind.
 */
public class ColumnTableFormat implements SessionCopyable<ColumnTableFormat>, ReaderHandler {

    public static final String TABLEFORMAT_NAME = TableDataKind.Column.getLabel() + "TABLEFORMAT";

    private final TableFormat tableFormat;

    /**
     * The inner format is created once and is final; each copy gets its own through
     * TableFormat.copy.
     */
    public ColumnTableFormat() {
        tableFormat = new TableFormat(TableDataKind.Column, TABLEFORMAT_NAME);
    }

    protected ColumnTableFormat(ColumnTableFormat other, DatabaseSession session) {
        tableFormat = other.tableFormat.copy(session);
    }

    @Override
    public ColumnTableFormat copy(DatabaseSession session) {
        return new ColumnTableFormat(this, session);
    }

    @Override
    public boolean readObject(ParseContext q) {
        return tableFormat.readObject(q);
    }

    @Override
    public boolean readDouble(short groupCode, double d, ParseContext q) {
        return false;
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext q) {
        return false;
    }

    @Override
    public boolean readInt(short groupCode, int i, ParseContext q) {
        return false;
    }

    @Override
    public boolean readLong(short groupCode, long value, ParseContext q) {
        return false;
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext q) {
        // Code 300 is accepted only when it equals the inner format's name, i.e. the Column label
        // followed by TABLEFORMAT; a different name returns false, as do unmatched begin and end
        // values.
        switch (groupCode) {
            case 1:
                if ("TABLEFORMAT_BEGIN".equals(value)) {
                    ReaderStacks.pushReader(q, tableFormat);
                    return true;
                }
                break;

            case 309:
                if ("FORMATTEDTABLEDATACOLUMN_END".equals(value)) {
                    ReaderStacks.popReader(q);
                    return true;
                }
                break;

            case 300:
                return value.equals(tableFormat.getName());
        }

        return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext q) {
        // The attribute must be exactly the Boolean.TRUE instance; when it is absent or holds
        // anything else, the bytes are left unhandled.
        if (q.getAttribute("TABLEFORMAT") == Boolean.TRUE) {
            return tableFormat.readBytes(groupCode, data, q);
        }

        return false;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        tableFormat.collectChildren(listener);
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // The end marker written here is the one readString checks under code 309 to pop this
        // reader.
        t.writeString(1, "FORMATTEDTABLEDATACOLUMN_BEGIN");
        tableFormat.writeTo(t);
        t.writeString(309, "FORMATTEDTABLEDATACOLUMN_END");
    }

    @Override
    public void readChild(ParseContext q, ReaderHandler w) {

    }

    public TableFormat getTableFormat() {
        return tableFormat;
    }
}
