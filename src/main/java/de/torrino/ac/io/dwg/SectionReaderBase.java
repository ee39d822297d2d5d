package de.torrino.ac.io.dwg;

import java.io.IOException;

import unnamed.ByteSource;

/**
 * Base class for section readers.
 * Streams opened by this reader use the default charset of the {@link DwgReader}.
 */

class SectionReaderBase extends EncryptedDwgReader {

  SectionReaderBase(final DwgReader reader) throws IOException {
    super(reader);
  }

  @Override
  protected ObjectReaderV3 openStream(ByteSource buffer) throws IOException {
    // Reading starts at offset 0 of the buffer. The owning reader's default charset decodes
    // strings, so all sections decode alike.
    final ObjectReaderV3 reader = new ObjectReaderV3(buffer, 0);
    reader.setFontSource(this.reader.getDefaultCharset());
    return reader;
  }

}
