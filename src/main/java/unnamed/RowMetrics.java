/*
 * Holds one table row's index and height while reading and writing group codes. As the active
 * reader it takes code 90 as the index and code 40 as the height, and pops itself off the reader
 * stack on code 309 carrying TABLEROW_END; any other code returns false. writeTo emits the same
 * fields between a begin marker under code 1 and that end marker.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;

/**
 * "TABLEROW" section of a table.
 */
public class RowMetrics implements ReaderHandler, Cloneable {
    private int index;
    private double height;

    /**
     * A shallow clone is enough because both fields are primitives; since the class is Cloneable,
     * the catch is not expected to run.
     */
    public RowMetrics copy() {
        try {
            return (RowMetrics) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnexpectedGroupException("Can't happen!");
        }
    }

    @Override
    public void readChild(ParseContext context, ReaderHandler handler) {
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        switch (code) {
            case 40:
                this.height = value;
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
                // Only the exact end marker pops the reader; other 309 values fall through to
                // false.
                if ("TABLEROW_END".equals(value)) {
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
    public boolean readObject(ParseContext context) {
        return true;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        // Index is written before height; reading accepts the two in either order.
        writer.writeString(1, "TABLEROW_BEGIN");
        writer.writeInt(90, index);
        writer.writeDouble(40, height);
        writer.writeString(309, "TABLEROW_END");
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public Object clone() {
        return copy();
    }
}
