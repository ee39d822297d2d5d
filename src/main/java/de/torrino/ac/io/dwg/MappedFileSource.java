/*
 * Gives random byte access to a file opened as FileInputStream, used by DwgUtils.openStream in
 * place of buffering. The constructor tries to map the whole file read-only; if that throws
 * anything, the error is logged and reads instead position the stream's channel and read from the
 * stream. Both variants sit behind ByteAccess, so byteAt and readBytesAt just forward.
 */
package de.torrino.ac.io.dwg;

import de.torrino.util.debug.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import unnamed.ByteSource;

public class MappedFileSource implements ByteSource {
  private final ByteAccess source;

  private final FileChannel channel;
  private final long fileSize;

  private interface ByteAccess {
    int readByte(long k);
    int readBytes(long handle, byte[] bytes, int offset, int length);
  }

  public MappedFileSource(final FileInputStream is) throws IOException {
    channel = is.getChannel();
    fileSize = channel.size();
    ByteAccess mapped;
    try {
      mapped = new ByteAccess() {
        private final MappedByteBuffer buffer;
        private final int size;
        {
          // FileChannel.map accepts at most Integer.MAX_VALUE bytes, so larger files make this
          // throw and take the fallback path, which also keeps the int cast below in range.
          buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileSize);
          size = (int) fileSize;
        }

        @Override
        public int readByte(long k) {
          // Reading at or past the end gives -1, as InputStream.read does at end of stream.
          if (k < fileSize) {
            return buffer.get((int) k) & 0xff;
          } else {
            return -1;
          }
        }

        @Override
        public int readBytes(long handle, byte[] bytes, int offset, int length) {
          if (handle < fileSize) {
            int remainingData = size - (int) handle;
            // Example: with a 100-byte file, handle 90 and length 20, only 10 bytes are copied and
            // 10 is returned.
            if (remainingData < length) {
              length = remainingData;
            }
            buffer.position((int) handle);
            for (int i = offset, max = offset + length; i < max; i++) {
              bytes[i] = buffer.get();
            }
            return length;
          }
          return 0;
        }
      };
    } catch (Throwable e) {
      Debug.error(e);
      mapped = new ByteAccess() {
        @Override
        public int readByte(long k) {
          try {
            // A FileInputStream shares its position with its channel, so is.read continues from
            // offset k.
            channel.position(k);
            return is.read();
          } catch (IOException e) {
            throw sneakyThrow(e);
          }
        }

        @Override
        public int readBytes(long handle, byte[] bytes, int offset, int length) {
          try {
            channel.position(handle);
            return is.read(bytes, offset, length);
          } catch (IOException e) {
            throw sneakyThrow(e);
          }
        }
      };
    }
    source = mapped;
  }

  /**
   * Rethrows the given exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // Lets IOException escape the ByteAccess methods, which cannot declare it, so callers of
    // byteAt may receive an undeclared IOException.
    throw (T) thrown;
  }

  @Override
  public int byteAt(final long offset) {
    return source.readByte(offset);
  }

  @Override
  public int readBytesAt(final long handle, final byte[] bytes, final int offset, final int length) {
    return source.readBytes(handle, bytes, offset, length);
  }

  @Override
  public long length() throws IOException {
    return channel.size();
  }
}
