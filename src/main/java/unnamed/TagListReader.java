package unnamed;

import java.util.List;

/**
 * Keeps every group it is given as a tag in a list, so data that is not interpreted can be written
 * back unchanged.
 */
public class TagListReader implements RecordListener {

    /**
     * The caller's list is kept and appended to, so the caller sees each group as soon as it is
     * read.
     */
    private final List<Tag> tags;

    /**
     * Creates a reader.
     * @param tags the list the read groups are appended to
     */
    public TagListReader(List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        // List.add returns true, so every group is reported as handled and no other reader is
        // asked.
        return tags.add(new ShortValue(code, value));
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        return tags.add(new IntValue(code, value));
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
        return tags.add(new LongValue(code, value));
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        return tags.add(new DoubleTag(code, value));
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        return tags.add(new StringValue(code, value));
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
        return tags.add(new ByteArrayTag(code, value));
    }
}
