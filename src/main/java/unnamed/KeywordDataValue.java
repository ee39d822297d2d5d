/*
 * Pairs a keyword string with the group code it was read with; write emits the string under that
 * same code, and equals and hashCode use both, so identical text under different codes gives
 * unequal values.
 */
package unnamed;

/**
 * A keyword value of a data record, written with the group code it was read with.
 */
public class KeywordDataValue implements Valued<String>
{
    private final short groupCode;
    private final String value;

    public KeywordDataValue(short groupCode, String value)
    {
        this.groupCode = groupCode;
        this.value = value;
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Keyword;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public void write(final TrackingWriter t)
    {
        t.writeString(groupCode, value);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof KeywordDataValue && ((KeywordDataValue) o).groupCode == groupCode
            && ((KeywordDataValue) o).value.equals(value);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal values always get equal
        // hashes.
        return 31 * groupCode + value.hashCode();
    }
}
