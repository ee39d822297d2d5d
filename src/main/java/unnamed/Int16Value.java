/*
 * Immutable 16-bit value reported as Int16 and written as a short under group code 70; prepare
 * does nothing. Its hash is the short widened with its sign, so -1 hashes to -1.
 */
package unnamed;

public class Int16Value implements Valued<Short>
{
    private final short value;

    public Int16Value(short value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Int16;
    }

    @Override
    public Short getValue()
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
        t.writeShort(70, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Matching on the exact class means an Int16Value never equals a UInt16Value, even when
        // both hold the same bits.
        if (o == null || getClass() != o.getClass())
            return false;

        Int16Value int16Value = (Int16Value)o;

        if (value != int16Value.value)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return (int)value;
    }
}
