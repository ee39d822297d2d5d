package unnamed;

import java.util.List;

/**
 * Collects every group it receives as a tag at the end of a list, keeping the order of reading.
 */
public class TagListReader implements RecordListener {
    private final List<Tag> tags;

    /**
     * @param tags the list the tags are appended to
     */
    public TagListReader(final List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        return tags.add(Tag.create(code, value));
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        return tags.add(new IntValue(code, value));
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context) {
        return tags.add(new LongValue(code, value));
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        return tags.add(new DoubleTag(code, value));
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        return tags.add(new StringValue(code, value));
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
        return tags.add(new ByteArrayTag(code, value));
    }
}
