/*
 * Immutable 8-bit value reported as Int8 and written under group code 281; prepare does nothing.
 * Equality and hash use the signed byte.
 */
package unnamed;

public class Int8Value implements Valued<Byte>
{
    private final byte value;

    public Int8Value(byte value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Int8;
    }

    @Override
    public Byte getValue()
    {
        return value;
    }

    @Override
    public void prepare(PreparationListener listener)
    {

    }

    @Override
    public void write(final TrackingWriter t)
    {
        // The byte is passed with its sign, so -1 stays -1, whereas UInt8Value maps it to 255.
        t.writeByte(281, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Int8Value int8Value = (Int8Value)o;

        if (value != int8Value.value)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return (int)value;
    }
}
