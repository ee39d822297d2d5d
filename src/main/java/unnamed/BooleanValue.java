package unnamed;

/**
 * A boolean value of a data record, written as group 290.
 */
public class BooleanValue implements Valued<Boolean>
{
    private final boolean value;

    public BooleanValue(boolean value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Boolean;
    }

    @Override
    public Boolean getValue()
    {
        return value;
    }

    /**
     * A boolean refers to no other object, so nothing is reported.
     */
    @Override
    public void prepare(PreparationListener listener)
    {
        // no references
    }

    @Override
    public void write(final TrackingWriter t)
    {
        // 290 is the DXF group code for boolean values.
        t.writeBoolean(290, value);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal by value only, matching hashCode, so any two instances of true are interchangeable
        // as keys.
        return o instanceof BooleanValue && ((BooleanValue) o).value == value;
    }

    @Override
    public int hashCode()
    {
        return Boolean.hashCode(value);
    }
}
