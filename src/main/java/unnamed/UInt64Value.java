/*
 * Immutable unsigned 64-bit value reported as UInt64, kept in a signed long and written under
 * group code 320 through writeUnsignedLong; prepare does nothing.
 */
package unnamed;

public class UInt64Value implements Valued<Long>
{
    private final long value;

    public UInt64Value(long value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.UInt64;
    }

    @Override
    public Long getValue()
    {
        // The signed long is returned as stored, so the unsigned value 2^63 comes back as
        // Long.MIN_VALUE.
        return value;
    }

    @Override
    public void prepare(PreparationListener listener)
    {

    }

    @Override
    public void write(final TrackingWriter t)
    {
        t.writeUnsignedLong(320, this.value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UInt64Value int64Value = (UInt64Value)o;

        if (value != int64Value.value)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same high-to-low bit fold as Int64Value, so equal bit patterns hash alike in
        // both classes.
        return (int)(value ^ (value >>> 32));
    }
}
