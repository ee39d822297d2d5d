/*
 * Reads a class id and then the rest of a block whose given length includes the 16 bytes of that
 * id.
 */
package unnamed;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class ClassIdBlock {
    private final UUID classId;
    private final byte[] data;

    ClassIdBlock(ByteBuffer source, int length) {
        classId = BinaryReader.readGuid(source);
        // A length below 16, or one longer than the bytes left after the id, fails before anything
        // is allocated.
        if (length < 16 || length - 16 > source.remaining())
            throw new BufferUnderflowException();
        data = new byte[length - 16];
        source.get(data);
    }

}
