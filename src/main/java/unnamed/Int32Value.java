/*
 * Immutable 32-bit value reported as Int32 and written under group code 92; prepare does nothing.
 * Its hash is the int itself.
 */
package unnamed;

public class Int32Value implements Valued<Integer>
{
    private final int value;

    public Int32Value(int value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Int32;
    }

    @Override
    public Integer getValue()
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
        t.writeInt(92, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Matching on the exact class keeps it from ever equaling a UInt32Value that holds the
        // same int.
        if (o == null || getClass() != o.getClass())
            return false;

        Int32Value int32Value = (Int32Value)o;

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
