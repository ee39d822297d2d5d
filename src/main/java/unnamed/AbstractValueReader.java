/*
 * Collects one typed value from a stream of tagged record events. Each read method wraps its raw
 * value in a tag and passes it to the resolver chosen for the value type. The resolver may keep
 * partial state in the shared properties map. The first value it resolves goes to emit and marks
 * the reader done, after which every read call returns false. If no tag produced a value, validate
 * asks the resolver's createValue to build one from the gathered properties.
 */
package unnamed;

import de.torrino.cad.InvalidVersionException;

import java.util.HashMap;
import java.util.Map;

abstract class AbstractValueReader implements RecordListener
{
    private final Map<String, Object> values = new HashMap<>();
    private final ValueResolver<?> resolver;
    /**
     * Once set, all further events are refused and validate does nothing.
     */
    private boolean done = false;

    AbstractValueReader(final DxfValueType type)
    {
        this.resolver = type.getReader();
        // A type without a resolver is rejected here, so process never sees a null resolver.
        if (resolver == null)
            throw new InvalidVersionException("err!DsUnknownType");
    }

    AbstractValueReader(final int code)
    {
        this(DxfValueType.fromCode(code));
    }

    private boolean process(final Tag tag)
    {
        // The same map is passed on every call, so the resolver can gather state across tags.
        final ValueResolver.ResolveResult<?> result = resolver.resolve(tag, values);
        if (result.hasValue())
        {
            done = true;
            emit(result.getValue());
            // Returns false for a stop result and true otherwise; either way done makes later
            // reads return false.
            return !result.isStop();
        }
        return true;
    }

    protected abstract void emit(Valued<?> value);

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context)
    {
        if (done)
            return false;

        return process(new DoubleTag(code, value));
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context)
    {
        if (done)
            return false;

        return process(Tag.create(code, value));
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context)
    {
        if (done)
            return false;

        return process(new IntValue(code, value));
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context)
    {
        if (done)
            return false;

        return process(new LongValue(code, value));
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context)
    {
        if (done)
            return false;

        return process(new StringValue(code, value));
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context)
    {
        if (done)
            return false;

        return process(new ByteArrayTag(code, value));
    }

    @Override
    public boolean validate(final ParseContext context)
    {
        // This runs only when no tag produced a value, and setting done first keeps a second
        // validate from emitting twice.
        if (!done)
        {
            done = true;
            final Valued<?> value = resolver.createValue(values);
            if (value != null)
                emit(value);
        }
        return true;
    }
}
