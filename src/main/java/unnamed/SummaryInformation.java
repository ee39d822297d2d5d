package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The summary information property set ({@code \u0005SummaryInformation}) of a compound document:
 * title, author, dates and the like, as far as they are present.
 */
public class SummaryInformation {
    private static final String[] NAMES = {null, "CodePage", "Title", "Subject", "Author", "Keywords", "Comments",
            "Template", "LastAuthor", "RevNumber", "EditTime", "LastPrinted", "CreateTime", "LastSaveTime",
            "PageCount", "WordCount", "CharCount", "Thumbnail", "AppName", "Security"};
    /** 100 ns ticks from 1601-01-01 to 1970-01-01. */
    private static final long FILETIME_EPOCH = 116444736000000000L;

    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Reads the summary information of the document; a document without one gives no properties.
     *
     * @throws IOException if the property set is malformed
     */
    public SummaryInformation(CompoundDocument document) throws IOException {
        final byte[] bytes = document.readEntry("/\u0005SummaryInformation");
        if (bytes == null) {
            return;
        }
        try {
            final ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // Header: byte order, version, system id, class id, set count; then the first set's FMTID and offset.
            final int setOffset = buf.getInt(44);
            final int count = buf.getInt(setOffset + 4);
            for (int i = 0; i < count; i++) {
                final int id = buf.getInt(setOffset + 8 + 8 * i);
                final int offset = setOffset + buf.getInt(setOffset + 12 + 8 * i);
                final Object value = readValue(buf, offset);
                if (value != null) {
                    properties.put(id >= 0 && id < NAMES.length && NAMES[id] != null ? NAMES[id] : "#" + id, value);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Invalid summary information stream!", e);
        }
    }

    private static Object readValue(ByteBuffer buf, int offset) {
        switch (buf.getShort(offset)) {
            case 2: // VT_I2
                return buf.getShort(offset + 4);
            case 3: // VT_I4
                return buf.getInt(offset + 4);
            case 0x1E: { // VT_LPSTR, zero terminated
                int length = buf.getInt(offset + 4);
                if (length < 0 || length > buf.limit() - offset - 8) {
                    throw new IndexOutOfBoundsException("Invalid string length: " + length);
                }
                final byte[] chars = new byte[length];
                buf.get(offset + 8, chars);
                while (length > 0 && chars[length - 1] == 0) {
                    length--;
                }
                return new String(chars, 0, length, StandardCharsets.ISO_8859_1);
            }
            case 0x40: { // VT_FILETIME
                final long ticks = buf.getLong(offset + 4);
                return ticks > FILETIME_EPOCH ? Instant.ofEpochMilli((ticks - FILETIME_EPOCH) / 10000) : ticks / 10000000 + " s";
            }
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SummaryInformation{\n");
        properties.forEach((name, value) -> sb.append("  ").append(name).append(": ").append(value).append('\n'));
        return sb.append('}').toString();
    }
}
