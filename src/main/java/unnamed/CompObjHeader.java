/*
 * Parses a header that holds a user type string and a clipboard format, optionally followed by
 * Unicode versions of both. After skipping 28 leading bytes, it reads the plain string and format,
 * then an int size. Only a size from 1 to 40 leads to skipping that many bytes, checking a marker
 * and reading the Unicode pair. The getters prefer the Unicode values when they are present.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CompObjHeader {
    private final String userType;
    private final ClipboardFormat clipBoardFormat;

    private final String unicodeUserType;
    private final ClipboardFormat unicodeClipBoardFormat;

    public CompObjHeader(ByteBuffer data) throws IOException {
        BinaryReader.skip(data, 28);

        userType = BinaryReader.readString(data);

        clipBoardFormat = new ClipboardFormat(data, false);

        int nextPartSize = data.getInt();
        // A size of zero, a negative size or a size over 40 means there is no Unicode part, and
        // both Unicode fields stay null.
        if (nextPartSize > 0 && nextPartSize <= 40) {
            BinaryReader.skip(data, nextPartSize);
            int marker = data.getInt();
            if (marker != 0x71B239F4)
                throw new IOException(String.format("Invalid Unicode Marker 0x%08x!", marker));

            unicodeUserType = BinaryReader.readUnicodeString(data);
            unicodeClipBoardFormat = new ClipboardFormat(data, true);
        } else {
            unicodeUserType = null;
            unicodeClipBoardFormat = null;
        }
    }

    /**
     * Falls back to the plain user type when the Unicode one is null or empty.
     */
    public String getUserType() {
        return unicodeUserType != null && !unicodeUserType.isEmpty() ?
                unicodeUserType : userType;
    }

    /**
     * Falls back to the plain format when the Unicode one is null or its isPresent check fails.
     */
    public ClipboardFormat getClipBoardFormat() {
        return unicodeClipBoardFormat != null && unicodeClipBoardFormat.isPresent() ?
                unicodeClipBoardFormat : clipBoardFormat;
    }

    @Override
    public String toString() {
        return "CompObjstram{\n" +
                "  UserType:        " + getUserType() + '\n' +
                "  ClipBoardFormat: " + getClipBoardFormat() + '\n' +
                '}';
    }
}
