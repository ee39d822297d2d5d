/*
 * Holds one table column's index and width while reading and writing group codes. While it is the
 * active reader, code 90 sets the index, code 40 sets the width, and code 309 with TABLECOLUMN_END
 * pops it off the reader stack; every other code returns false. writeTo emits the same fields
 * between a begin marker under code 1 and that end marker.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;

/**
 * "TABLECOLUMN" section of a table.
 */
public class ColumnMetrics implements ReaderHandler, Cloneable {
    private int index = 0;
    private double width;

    /**
     * Both fields are primitives, so the shallow clone is a fully independent copy; the class is
     * Cloneable, so the catch is not expected to run.
     */
    public ColumnMetrics copy() {
        try {
            return (ColumnMetrics) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnexpectedGroupException("Can't happen!");
        }
    }

    @Override
    public boolean readObject(ParseContext context) {
        // Returns true for every object without storing anything.
        return true;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        switch (code) {
            case 40:
                this.width = value;
                return true;
        }
        return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        switch (code) {
            case 90:
                this.index = value;
                return true;
        }
        return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
        return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        switch (code) {
            case 309:
                if (value.equals("TABLECOLUMN_END")) {
                    ReaderStacks.popReader(context);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
        return false;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        // The begin marker goes under code 1, which readString does not claim; only the end marker
        // is consumed here.
        writer.writeString(1, "TABLECOLUMN_BEGIN");
        writer.writeInt(90, index);
        writer.writeDouble(40, width);
        writer.writeString(309, "TABLECOLUMN_END");
    }

    @Override
    public void readChild(ParseContext context, ReaderHandler handler) {
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * Delegates to copy, so the result is always a ColumnMetrics.
     */
    @Override
    public Object clone() {
        return copy();
    }
}
