/*
 * Row-kind TableFormat wrapped as a reader handler and a writer. Reading hands control to the
 * inner format at TABLEFORMAT_BEGIN and returns to the enclosing reader at
 * FORMATTEDTABLEDATAROW_END. Writing emits the inner format between the FORMATTEDTABLEDATAROW
 * begin and end markers. Object completion and child collection are answered by the inner format,
 * and session copies duplicate it.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

/**
 * Table format for rows, held in a TableFormat named after the Row data kind.
 */
public class RowTableFormat implements SessionCopyable<RowTableFormat>, ReaderHandler {

    /**
     * The Row label with TABLEFORMAT appended; the inner format takes this name, and code 300
     * values are matched against it.
     */
    public static final String TABLEFORMAT_NAME = TableDataKind.Row.getLabel() + "TABLEFORMAT";

    private final TableFormat tableFormat;

    public RowTableFormat() {
        tableFormat = new TableFormat(TableDataKind.Row, TABLEFORMAT_NAME);
    }

    /**
     * The copy wraps a format produced by TableFormat.copy, not the source's instance.
     */
    protected RowTableFormat(RowTableFormat other, DatabaseSession session) {
        tableFormat = other.tableFormat.copy(session);
    }

    @Override
    public RowTableFormat copy(DatabaseSession session) {
        return new RowTableFormat(this, session);
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // These markers must match those checked in readString, or reading back would not pop
        // this reader.
        t.writeString(1, "FORMATTEDTABLEDATAROW_BEGIN");
        tableFormat.writeTo(t);
        t.writeString(309, "FORMATTEDTABLEDATAROW_END");
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        tableFormat.collectChildren(listener);
    }

    /**
     * No non-string group is claimed by this handler; every other read method returns false.
     */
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
    public boolean readDouble(short groupCode, double d, ParseContext q) {
        return false;
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext q) {
        // Code 1 with TABLEFORMAT_BEGIN pushes the inner format, 309 with the row end marker pops
        // this handler, and 300 returns whether the value equals the inner name; unmatched values
        // fall through to false.
        switch (groupCode) {
            case 1:
                if (value.equals("TABLEFORMAT_BEGIN")) {
                    ReaderStacks.pushReader(q, tableFormat);
                    return true;
                }
                break;

            case 300:
                return value.equals(tableFormat.getName());

            case 309:
                if (value.equals("FORMATTEDTABLEDATAROW_END")) {
                    ReaderStacks.popReader(q);
                    return true;
                }
                break;
        }

        return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext q) {
        return false;
    }

    /**
     * Completion depends only on the inner format.
     */
    @Override
    public boolean readObject(ParseContext q) {
        return tableFormat.readObject(q);
    }

    @Override
    public void readChild(ParseContext q, ReaderHandler w) {

    }

    public TableFormat getTableFormat() {
        return tableFormat;
    }
}
