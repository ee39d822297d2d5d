/*
 * Holds one float, reports its type as DxfValueType.Float32, and writes it out through writeDouble
 * with the code 41. It needs no preparation step.
 */
package unnamed;

public class Float32Value implements Valued
{
    private final float value;

    public Float32Value(float value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Float32;
    }

    public Float getFloatValue()
    {
        return value;
    }

    @Override
    public void prepare(PreparationListener listener)
    {
    }

    @Override
    public void writeTo(TrackingWriter writer)
    {
        // The float is widened to double when it is written.
        writer.writeDouble(41, this.value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || this.getClass() != o.getClass())
            return false;
        // Float.compare treats NaN as equal to NaN and keeps 0.0f and -0.0f apart.
        return Float.compare(((Float32Value) o).value, this.value) == 0;
    }

    @Override
    public int hashCode()
    {
        // -0.0f != +0.0f is false, so both zeros hash to 0.
        return (this.value != +0.0f ? Float.floatToIntBits(this.value) : 0);
    }

    @Override
    public Object getValue()
    {
        return this.getFloatValue();
    }
}
