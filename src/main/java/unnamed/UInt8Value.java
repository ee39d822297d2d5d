/*
 * Immutable unsigned 8-bit value reported as UInt8 and written under group code 282; prepare does
 * nothing, and equality and hash use the stored signed byte.
 */
package unnamed;

public class UInt8Value implements Valued<Byte>
{
    private final byte value;

    public UInt8Value(byte value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.UInt8;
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
        // Maps the signed byte into 0..255 before writing, so -1 becomes 255 and 127 stays 127;
        // getValue still returns the signed byte.
        t.writeByte(282, value < 0 ? value + 256 : value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UInt8Value int8Value = (UInt8Value)o;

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
