/*
 * Cell style that adds an index, flags, a value type and a format string to TableFormat. It makes
 * session-bound copies and writes its own fields after the parent's data, inside a
 * CELLSTYLE_BEGIN/CELLSTYLE_END block.
 */
package unnamed;

import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.DatabaseSession;

public class CellStyle extends TableFormat {
    private int index;
    private int flags;
    private TableStyle.CellType valueType;
    private String format;

    public CellStyle(TableDataKind dataKind, int index) {
        this(dataKind, "", index);
    }

    /**
     * New styles start as Label cells with an empty format and zero flags.
     */
    public CellStyle(TableDataKind dataKind, String name, int index) {
        super(dataKind, name);
        this.index = index;
        this.valueType = TableStyle.CellType.Label;
        this.format = "";
    }

    public CellStyle(CellStyle other, DatabaseSession session) {
        super(other, session);
        this.index = other.index;
        this.flags = other.flags;
        this.valueType = other.valueType;
        this.format = other.format;
    }

    @Override
    public CellStyle copy(DatabaseSession session) {
        return new CellStyle(this, session);
    }

    /**
     * Copies everything except index, so the target keeps its own index.
     */
    public void assignFrom(CellStyle other, DatabaseSession session) {
        super.copyFrom(other, session);
        this.flags = other.flags;
        this.valueType = other.valueType;
        this.format = other.format;
    }

    @Override
    public void writeTo(TrackingWriter t) {
        super.writeTo(t);
        t.writeString(1, "CELLSTYLE_BEGIN");
        t.writeInt(90, flags);
        t.writeInt(91, valueType.getValue());
        t.writeString(300, format);
        t.writeString(309, "CELLSTYLE_END");
    }

    public int getIndex() {
        return index;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setValueType(TableStyle.CellType valueType) {
        this.valueType = valueType;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
