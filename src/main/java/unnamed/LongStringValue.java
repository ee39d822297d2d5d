/*
 * Immutable text value reported as the String type and written in chunks through
 * CopyTarget.writeLongString. prepare does nothing, and equality and hash follow the wrapped
 * string.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;

public class LongStringValue implements Valued<String>
{
    private final String value;

    public LongStringValue(String value)
    {
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.String;
    }

    @Override
    public String getValue()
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
        // final part with code 2, preceding chunks with code 3
        CopyTarget.writeLongString(t, 2, 3, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LongStringValue that = (LongStringValue)o;

        // Both equals and hashCode dereference value, so they need a non-null string.
        if (!value.equals(that.value))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return value.hashCode();
    }
}
