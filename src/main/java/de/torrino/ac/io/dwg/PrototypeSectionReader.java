package de.torrino.ac.io.dwg;

import java.io.IOException;

/**
 * Helper class for reading the prototype section
 */
public class PrototypeSectionReader extends SectionReaderBase {

  /**
   * Creates a new instance of this class with a given {@link DwgReader}
   *
   * @param reader the reader to be used
   * @throws IOException if anything went wrong
   */
  PrototypeSectionReader(final DwgReader reader) throws IOException {
    super(reader);
  }

  @Override
  public void close() throws IOException {
    // The prototype section is read only when this reader closes.
    readPreviewSection(sections.get("AcDb:AcDsPrototype_1b"));
  }

  private void readPreviewSection(final SectionInfo section) throws IOException {
    // The group table is still requested when the file has no prototype section.
    if (section == null) {
      // no prototype section available
      reader.getGroupTable();
      return;
    }
    final SectionAssembler streams = new SectionAssembler(section, reader);
    final DwgBitStream stream = openBuffer(streams.data);

    // The pop in finally restores the previous stream even when reading fails.
    reader.pushReader(stream);
    try {
      reader.readAcDsPrototype();
    } finally {
      reader.popReader();
    }
  }
}
