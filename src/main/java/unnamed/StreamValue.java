package unnamed;

/**
 * Same bytes as BinaryValue, only reported as the Stream type.
 */
public class StreamValue extends BinaryValue
{
    public StreamValue(final byte[] data)
    {
        super(data);
    }

    @Override
    public DxfValueType getCore()
    {
        return DxfValueType.Stream;
    }
}
