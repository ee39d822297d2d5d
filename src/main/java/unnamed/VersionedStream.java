package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A versioned stream property value (VT_VERSIONED_STREAM): a version GUID and the name of the
 * stream that holds the data.
 */
public class VersionedStream {
    private final UUID version;
    private final String streamName;

    /** Reads the version GUID and the stream name. */
    public VersionedStream(ByteBuffer data, ElementType elementType) {
        // Order matters: the GUID comes first and the name follows, each read consuming from the
        // buffer's position.
        version = BinaryReader.readGuid(data);
        streamName = BinaryReader.readString(data, elementType);
    }

    @Override
    public String toString() {
        return streamName + " (" + version + ")";
    }
}
