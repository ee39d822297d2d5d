package unnamed;

/**
 * Same bytes as ByteArrayProperty, only reported as the Stream type.
 */
public class StreamValue extends ByteArrayProperty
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
