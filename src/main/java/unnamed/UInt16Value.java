/*
 * Immutable unsigned 16-bit value reported as UInt16, kept in a signed short and written under
 * group code 71; prepare does nothing.
 */
package unnamed;

public class UInt16Value implements Valued<Short>
{
    private final short value;

    public UInt16Value(short value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.UInt16;
    }

    @Override
    public Short getValue()
    {
        // The signed short is returned as stored, so the bit pattern 0xFFFF comes back as -1, not
        // 65535.
        return value;
    }

    @Override
    public void prepare(PreparationListener listener)
    {

    }

    @Override
    public void write(final TrackingWriter t)
    {
        // The signed short is handed to writeUnsignedShort, which treats its bits as unsigned.
        t.writeUnsignedShort(71, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Matching on the exact class keeps it from ever equaling an Int16Value that holds the
        // same bits.
        if (o == null || getClass() != o.getClass())
            return false;

        UInt16Value int16Value = (UInt16Value)o;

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
