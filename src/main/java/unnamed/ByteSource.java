/*
 * Random-access byte supplier addressed by absolute byte position.
 */
package unnamed;

import java.io.IOException;

public interface ByteSource
{

  int byteAt(long pos);

  int readBytesAt(long pos, byte[] data, int ofs, int len);

  long length() throws IOException;
}
