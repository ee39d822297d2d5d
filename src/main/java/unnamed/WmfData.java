package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The contents of a Windows metafile (WMF): the optional placeable header, the metafile header
 * and the list of drawing records.
 */
public class WmfData {

    /** The key that starts a placeable metafile. */
    private static final int PLACEABLE_KEY = 0x9AC6CDD7;

    /** Function number of the record that sets the window origin. */
    static final int SET_WINDOW_ORG = 0x020B;

    /** Function number of the record that sets the window extent. */
    static final int SET_WINDOW_EXT = 0x020C;

    /** One drawing record: its function number and its parameters, little-endian. */
    public static final class WmfRecord {
        /** The function number. */
        public final int function;
        /** The parameters that follow the function number. */
        public final ByteBuffer params;

        WmfRecord(int function, ByteBuffer params) {
            this.function = function;
            this.params = params;
        }
    }

    private final List<WmfRecord> records = new ArrayList<>();
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int unitsPerInch;
    private int numberOfObjects;
    private Integer orgX;
    private Integer orgY;
    private Integer extX;
    private Integer extY;

    /**
     * Reads the metafile from the stream.
     * @param in the stream positioned at the start of the metafile
     * @throws IOException if reading fails or the data is no metafile
     */
    public void read(DataInputStream in) throws IOException {
        final ByteBuffer buf = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        // 18 bytes is the metafile header alone: nine 16-bit words, as checked below.
        if (buf.remaining() < 18) {
            throw new IOException("Metafile too short");
        }
        if (buf.getInt(0) == PLACEABLE_KEY) {
            // The signed bounding box sits at bytes 6 to 13 and units per inch at 14; the bytes up
            // to 22 are skipped unchecked.
            buf.position(6);
            left = buf.getShort();
            top = buf.getShort();
            right = buf.getShort();
            bottom = buf.getShort();
            unitsPerInch = buf.getShort() & 0xffff;
            buf.position(22);
        }
        final int headerStart = buf.position();
        // Type 1 is a memory metafile and 2 a disk one; the header is always 9 words.
        final int type = buf.getShort() & 0xffff;
        final int headerWords = buf.getShort() & 0xffff;
        if ((type != 1 && type != 2) || headerWords != 9) {
            throw new IOException("No metafile header");
        }
        // The object count sits 10 bytes into the header; records start right after its 18 bytes.
        buf.position(headerStart + 10);
        numberOfObjects = buf.getShort() & 0xffff;
        buf.position(headerStart + 18);
        while (buf.remaining() >= 6) {
            final int start = buf.position();
            // Read unsigned through long, so a huge size cannot turn negative and slip past the
            // limit check.
            final long words = buf.getInt() & 0xffffffffL;
            final int function = buf.getShort() & 0xffff;
            // Function 0 ends the records; fewer than 3 words cannot hold the record's own 6
            // bytes. Any stop drops the rest without error.
            if (function == 0 || words < 3 || start + words * 2 > buf.limit()) {
                break;
            }
            // The slice shares the file bytes but starts big-endian, so the order is set again.
            // Example: a 5-word record has 4 parameter bytes.
            final ByteBuffer params = buf.slice(start + 6, (int) (words * 2 - 6)).order(ByteOrder.LITTLE_ENDIAN);
            if (function == SET_WINDOW_ORG && orgX == null) {
                // Parameters are stored last to first, so y comes before x; only the first such
                // record counts, though all are kept.
                orgY = (int) params.getShort(0);
                orgX = (int) params.getShort(2);
            } else if (function == SET_WINDOW_EXT && extX == null) {
                extY = (int) params.getShort(0);
                extX = (int) params.getShort(2);
            }
            records.add(new WmfRecord(function, params));
            buf.position((int) (start + words * 2));
        }
    }

    /** Returns the drawing records in file order. */
    public List<WmfRecord> getRecords() {
        return Collections.unmodifiableList(records);
    }

    /** Returns the number of object slots the records use. */
    public int getNumberOfObjects() {
        return numberOfObjects;
    }

    /** Returns the left edge of the bounding box of the placeable header. */
    public float getLeft() {
        return left;
    }

    /** Returns the top edge of the bounding box of the placeable header. */
    public float getTop() {
        return top;
    }

    /** Returns the pixels (at 96 dpi) per logical unit, 1 if the metafile tells no units. */
    public float getScale() {
        // Example: 1440 units per inch gives 96 / 1440, about 0.067 pixels per unit.
        return unitsPerInch > 0 ? 96f / unitsPerInch : 1f;
    }

    /** Returns the x of the logical point that maps to the left image edge. */
    public float getOriginX() {
        return orgX != null ? orgX : left;
    }

    /** Returns the y of the logical point that maps to the top image edge. */
    public float getOriginY() {
        return orgY != null ? orgY : top;
    }

    /** Returns the width of the picture in logical units. */
    public float getWidth() {
        return extX != null ? Math.abs(extX) : Math.abs(right - left);
    }

    /** Returns the height of the picture in logical units. */
    public float getHeight() {
        return extY != null ? Math.abs(extY) : Math.abs(bottom - top);
    }

    /** Returns -1 if logical x grows to the left, else 1. */
    public int getDirectionX() {
        // A negative window extent, or, without one, a right edge left of the left edge, flips the
        // direction.
        return extX != null && extX < 0 || extX == null && right < left ? -1 : 1;
    }

    /** Returns -1 if logical y grows upwards, else 1. */
    public int getDirectionY() {
        return extY != null && extY < 0 || extY == null && bottom < top ? -1 : 1;
    }
}
