/*
 * Reads one clipboard entry from a buffer: a size, flags, the payload bytes and padding up to a
 * 4-byte boundary.
 */
package unnamed;

import java.io.IOError;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <p>ClipboardBlob class.</p>
 */
public class ClipboardBlob {

	static final ClipboardBlob[] EMPTY = new ClipboardBlob[0];

	private final int flags;
	private final byte[] payload;

	ClipboardBlob(ByteBuffer f) {
		int size = f.getInt();
		this.flags = f.getInt();
		if (size < 8) {
			payload = EmptyArrays.BYTES;
		} else {
			if (size - 8 > f.remaining()) {
				throw new IOError(new IOException("Invalid clipboard data size " + size + "!"));
			}
			// size counts 8 bytes beyond the payload, e.g. size 13 yields 5 payload bytes and 3
			// skipped padding bytes; sizes below 8 read nothing more.
			payload = new byte[size - 8];
			f.get(payload);
			// data is padded to a multiple of 4 bytes
			int rem = size % 4;
			if (rem != 0) {
				BinaryReader.skip(f, 4 - rem);
			}
		}
	}

}
