/*
 * Immutable 64-bit value reported as Int64 and written under group code 160; prepare does nothing.
 * Equality compares the long within the same class only.
 */
package unnamed;

public class Int64Value implements Valued<Long>
{
    private final long value;

    public Int64Value(long value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Int64;
    }

    @Override
    public Long getValue()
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
        t.writeLong(160, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Int64Value int64Value = (Int64Value)o;

        if (value != int64Value.value)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the high 32 bits onto the low ones, as Long.hashCode does; for example 1L << 32
        // gives 0x100000001, which hashes to 1.
        return (int)(value ^ (value >>> 32));
    }
}
