/*
 * Optional CellFormat wrapped in a FORMATTEDCELLCONTENT block, where a boolean under code 170
 * records whether a format follows. On reading, a nonzero flag creates an empty CellFormat, which
 * a later CONTENTFORMAT_BEGIN pushes as the active reader. Without content the block holds only
 * the markers and a false flag, and reading counts as finished.
 */
package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.SessionCopyable;

public class FormattedCellContent implements SessionCopyable<FormattedCellContent>, ReaderHandler {
    private CellFormat content;

    public FormattedCellContent() {
    }

    /**
     * Null content stays null; otherwise the format is copied through the session.
     */
    protected FormattedCellContent(FormattedCellContent other, DatabaseSession session) {
        if (other.content != null) {
            content = other.content.copy(session);
        }
    }

    @Override
    public FormattedCellContent copy(DatabaseSession session) {
        return new FormattedCellContent(this, session);
    }

    @Override
    public boolean readObject(ParseContext q) {
        // With no content there is nothing left to read, so this reports done.
        return content == null || content.readObject(q);
    }

    @Override
    public void writeTo(TrackingWriter t) {
        t.writeString(1, "FORMATTEDCELLCONTENT_BEGIN");

        if (content != null) {
            t.writeBoolean(170, true);
            content.writeTo(t);
        } else {
            t.writeBoolean(170, false);
        }

        t.writeString(309, "FORMATTEDCELLCONTENT_END");
    }

    @Override
    public void readChild(ParseContext q, ReaderHandler w) {

    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext q) {
        switch (groupCode) {
            case 170:
                // A zero flag does not clear content already present; only a nonzero value
                // replaces it with a fresh CellFormat.
                if (value != 0) {
                    content = new CellFormat();
                }
                return true;

            default:
                return false;
        }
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
    public boolean readString(short groupCode, String s, ParseContext q) {
        switch (groupCode) {
            case 1:
                // Expects the 170 flag to have created content before this marker arrives, since
                // content is what gets pushed.
                if ("CONTENTFORMAT_BEGIN".equals(s)) {
                    ReaderStacks.pushReader(q, content);
                    return true;
                }
                break;

            case 309:
                if ("FORMATTEDCELLCONTENT_END".equals(s)) {
                    ReaderStacks.popReader(q);
                    return true;
                }
                break;

            case 300:
                // The name is checked only when a format exists; without one, code 300 is left
                // unhandled.
                if (content != null) {
                    return "CONTENTFORMAT".equals(s);
                }
                break;
        }

        return false;
    }

    @Override
    public boolean readBytes(short groupCode, byte[] data, ParseContext q) {
        return false;
    }

    @Override
    public void collectChildren(PreparationListener listener) {

    }
}
