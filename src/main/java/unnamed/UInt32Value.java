/*
 * Immutable unsigned 32-bit value reported as UInt32, kept in a signed int and written under group
 * code 93; prepare does nothing.
 */
package unnamed;

public class UInt32Value implements Valued<Integer>
{
    private final int value;

    public UInt32Value(int value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.UInt32;
    }

    @Override
    public Integer getValue()
    {
        // The signed int is returned as stored, so 0xFFFFFFFF comes back as -1;
        // Integer.toUnsignedLong gives 4294967295.
        return value;
    }

    @Override
    public void prepare(PreparationListener listener)
    {

    }

    @Override
    public void write(final TrackingWriter t)
    {
        // The bit pattern is handed to writeUnsignedInt, which treats it as unsigned.
        t.writeUnsignedInt(93, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Matching on the exact class keeps it from ever equaling an Int32Value that holds the
        // same bits.
        if (o == null || getClass() != o.getClass())
            return false;

        UInt32Value int32Value = (UInt32Value)o;

        if (value != int32Value.value)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return value;
    }
}
