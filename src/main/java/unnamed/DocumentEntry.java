package unnamed;

import de.torrino.util.Iterables;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * A presentation stream ({@code \u0002OlePresNNN}) of a compound document: a picture of the embedded object
 * in one clipboard format, with its draw aspect, advise flags and size.
 */
public class DocumentEntry {

    /** Accepts the paths of presentation streams in the root storage. */
    public static final Predicate<String> NAME_FILTER = Pattern.compile("/\u0002OlePres\\d{3}").asMatchPredicate();

    private final String name;
    private final ClipboardFormat clipboardFormat;
    private final Iterables<ThumbnailKind> drawAspects;
    private final Iterables<ThumbnailKind> adviseTypes;
    private final int width;
    private final int height;
    private final ByteBuffer data;

    /**
     * Reads the presentation stream of the given name (without leading slash) from the document.
     *
     * @throws IOException if the stream is missing or malformed
     */
    public DocumentEntry(CompoundDocument document, String name) throws IOException {
        this.name = name;
        final byte[] bytes = document.readEntry(name);
        if (bytes == null) {
            throw new IOException("Missing presentation stream " + name + "!");
        }
        final ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        clipboardFormat = new ClipboardFormat(buf, false);
        if (buf.remaining() < Integer.BYTES) {
            throw new IOException("Truncated presentation stream " + name + "!");
        }
        // The target device size counts its own 4 bytes.
        final int targetDeviceSize = buf.getInt();
        if (targetDeviceSize < 4 || targetDeviceSize - 4 > buf.remaining()) {
            throw new IOException("Invalid target device size " + targetDeviceSize + "!");
        }
        buf.position(buf.position() + targetDeviceSize - 4);
        if (buf.remaining() < 7 * Integer.BYTES) {
            throw new IOException("Truncated presentation stream " + name + "!");
        }
        drawAspects = ThumbnailKind.fromInt(buf.getInt());
        buf.getInt(); // lindex
        adviseTypes = ThumbnailKind.fromInt(buf.getInt());
        buf.getInt(); // reserved
        width = buf.getInt();
        height = buf.getInt();
        final int size = buf.getInt();
        if (size < 0 || size > buf.remaining()) {
            throw new IOException("Invalid presentation data size " + size + "!");
        }
        data = buf.slice();
        data.limit(size);
    }

    /** Returns the stream name, without leading slash. */
    public String getName() {
        return name;
    }

    /** Returns the clipboard format of the picture data. */
    public ClipboardFormat getClipboardFormat() {
        return clipboardFormat;
    }

    /** Returns the aspects the picture shows the object in. */
    public Iterables<ThumbnailKind> getDrawAspects() {
        return drawAspects;
    }

    /** Returns the advise flags the picture was cached with. */
    public Iterables<ThumbnailKind> getAdviseTypes() {
        return adviseTypes;
    }

    /** Returns width divided by height of the picture; infinite or NaN for a zero height. */
    public double getAspectRatio() {
        return (double) width / height;
    }

    /** Returns the picture data, as a new little-endian buffer over it. */
    public ByteBuffer getData() {
        return data.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public String toString() {
        return String.format("%s %dx%d %s (%d bytes)", clipboardFormat, width, height, drawAspects, data.limit());
    }
}
