/*
 * Pairs a name with a typed value. write emits the name as a code 2 string and then lets the value
 * write its own group codes. prepare is passed straight to the value.
 */
package unnamed;

public class NamedValue implements RecordWritable
{
    private final String name;
    private final Valued<?> value;

    public NamedValue(String name, Valued<?> value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Valued<?> getValue()
    {
        return value;
    }

    @Override
    public void prepare(final PreparationListener listener)
    {
        value.prepare(listener);
    }

    @Override
    public void write(final TrackingWriter writer)
    {
        // The name is written first, so the value's tags always follow it in the same writer.
        writer.writeString(2, name);
        value.write(writer);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
