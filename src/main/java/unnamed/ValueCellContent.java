/*
 * Value cell content that wraps a DataValue, reading and writing it inside a CELLCONTENT section
 * together with a text label written under code 300.
 */
package unnamed;

import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.DatabaseSession;

public class ValueCellContent extends CellContent<ValueCellContent> {
    /**
     * Defaults to VALUE and is replaced by the code 300 value when read.
     */
    private String text = "VALUE";
    private DataValue content;

    public ValueCellContent() {
        this(new DataValue());
    }

    public ValueCellContent(DataValue content) {
        this.content = content;
    }

    /**
     * The DataValue is copied through the session rather than shared.
     */
    protected ValueCellContent(ValueCellContent other, DatabaseSession session) {
        super(other, session);
        content = new DataValue(other.content, session);
    }

    @Override
    public ValueCellContent copy(DatabaseSession session) {
        return new ValueCellContent(this, session);
    }

    @Override
    public ContentType getType() {
        return ContentType.Value;
    }

    @Override
    public boolean readObject(ParseContext context) {
        return content.readObject(context);
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        switch (code) {
            // Code 300 stores the label and pushes the DataValue, so the groups after it are read
            // into the value.
            case 300:
                text = value;
                ReaderStacks.pushReader(context, content);
                return true;
            case 1:
                // The begin marker is claimed but changes nothing.
                if (value.equals("CELLCONTENT_BEGIN"))
                    return true;
                break;
            case 309:
                if (value.equals("CELLCONTENT_END")) {
                    ReaderStacks.popReader(context);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void readChild(ParseContext context, ReaderHandler handler) {
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        content.collectChildren(listener);
    }

    /**
     * Writes the label before the value, the same order readString expects.
     */
    @Override
    protected void writeContent(TrackingWriter writer) {
        writer.writeString(300, text);
        content.writeTo(writer);
    }
}
