/*
 * Wraps a TableFormat of the Cell data kind as a reader handler and a writer. On reading, a
 * TABLEFORMAT_BEGIN string pushes the inner format onto the reader stack and the cell end marker
 * pops this handler. Object completion and child collection are passed to the inner format.
 * Session copies give the wrapper its own format, made through TableFormat.copy.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

/**
 * Table format for cells, held in a TableFormat named after the Cell data kind.
 */
public class CellTableFormat implements SessionCopyable<CellTableFormat>, ReaderHandler {

    /**
     * The Cell label followed by "TABLEFORMAT"; the inner format gets this name, and code 300
     * values are compared against it.
     */
    public static final String TABLEFORMAT_NAME = TableDataKind.Cell.getLabel() + "TABLEFORMAT";

    private final TableFormat tableFormat;

    public CellTableFormat() {
        tableFormat = new TableFormat(TableDataKind.Cell, TABLEFORMAT_NAME);
    }

    /**
     * The copy's format comes from the source's format through the session, so the two wrappers do
     * not hold the same TableFormat instance.
     */
    protected CellTableFormat(CellTableFormat other, DatabaseSession session) {
        tableFormat = other.tableFormat.copy(session);
    }

    @Override
    public CellTableFormat copy(DatabaseSession session) {
        return new CellTableFormat(this, session);
    }

    /**
     * Only strings are claimed here; returning false for every other value kind leaves the group
     * unhandled by this reader.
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
        // Code 1 switches parsing to the inner TableFormat, 309 ends this block by popping the
        // reader, and 300 is consumed only when it equals the inner format's name; any other value
        // or code returns false.
        switch (groupCode) {
            case 1:
                if ("TABLEFORMAT_BEGIN".equals(value)) {
                    ReaderStacks.pushReader(q, tableFormat);
                    return true;
                }
                break;

            case 309:
                if ("FORMATTEDTABLEDATACELL_END".equals(value)) {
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
        return false;
    }

    @Override
    public void readChild(ParseContext q, ReaderHandler w) {

    }

    /**
     * Reading is finished when the inner format reports it finished.
     */
    @Override
    public boolean readObject(ParseContext q) {
        return tableFormat.readObject(q);
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        tableFormat.collectChildren(listener);
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // These markers must match those checked in readString, or reading back would not pop
        // this reader.
        t.writeString(1, "FORMATTEDTABLEDATACELL_BEGIN");
        tableFormat.writeTo(t);
        t.writeString(309, "FORMATTEDTABLEDATACELL_END");
    }

    public TableFormat getTableFormat() {
        return tableFormat;
    }
}
