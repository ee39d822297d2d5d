/*
 * Reads the section locator table of a DWG and then drives the DwgReader through its sections by
 * seeking to the recorded byte offsets. The constructor must start with the reader at
 * DwgReader.startPosition. It reads the preview offset, the locator records and a closing
 * sentinel. After that, load reads the header from record 0, close reads the classes from record
 * 1, getObjects reads the handle map from record 2, and getThumbnail reads the preview from the
 * stored offset, each seeking first.
 */
package de.torrino.ac.io.dwg;

import de.torrino.cad.DocumentInfo;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.BitPosition;
import unnamed.ByteSentinelSearch;
import unnamed.DoubleUtil;

class SectionTable implements DwgFile {

  private final DwgReader reader;

  private final long imageSeeker;

  private final SectionLocator[] locators;

  private final boolean hasExtendedLocators;


  public SectionTable(final DwgReader drawing) throws IOException {
    this.reader = drawing;

    assert drawing.getStreamPosition().equals(DwgReader.startPosition);

    // Taken as unsigned 32 bits, so a raw value of -1 becomes offset 4294967295 rather than a
    // negative seek.
    this.imageSeeker = drawing.readBitLong() & 0xffff_ffffL;

    // The locator count is read from byte 0x13, however far the previous read went.
    drawing.seekPosition(BitPosition.fromByteOffset(0x13L));

    drawing.setCodePage(drawing.getCodePage());

    // Section locator records
    int numSections = drawing.readBitLong();
    // A negative count is rejected. A large positive one still reserves at most 16 slots up front,
    // and the list grows only as records are actually read.
    if (numSections < 0) {
      throw new IOException("Invalid number of section locator records: " + numSections);
    }
    hasExtendedLocators = numSections >= 4;
    final List<SectionLocator> locatorList = new ArrayList<>(Math.min(numSections, 16));
    for (int i = 0; i < numSections; i++) {
      locatorList.add(new SectionLocator(
              (short) drawing.readBits(8),
              DoubleUtil.toUnsignedLong(drawing.readBitLong()),
              drawing.readBitLong()
      ));
    }
    locators = locatorList.toArray(new SectionLocator[0]);

    if (drawing.isDumping()) {
      StringBuilder message = new StringBuilder("// Section Locator Record Info:");
      for (final SectionLocator locator : locators) {
        message.append("'\n//").append(locator);
      }
      drawing.printLine(message.toString());
    }

    // This value is read and discarded so that the sentinel is read next.
    drawing.readShort();

    // start boundary

    final ByteSentinelSearch sentinel = drawing.readSentinel();
    if (!sentinel.equals(DwgUtils.SYNC_AFTER_LOCATORS)) {
      throw new IOException("Synchronization lost after section locator records!");
    }
  }

  /**
   * Records 0, 1 and 2 are indexed directly, so a table with fewer than three records throws
   * ArrayIndexOutOfBoundsException here, in close or in getObjects.
   */
  @Override
  public void load() throws IOException {
    // load data in DWG Section #0
    reader.seekPosition(BitPosition.fromByteOffset(locators[0].position));

    // start boundary
    if (!reader.readSentinel().equals(DwgUtils.SYNC_BEFORE_HEADER)) {
      throw new IOException("Synchronization lost before header!");
    }

    // read in HEADER DATA
    reader.readHeader();
  }

  @Override
  public void close() throws IOException {
    // load data in DWG Section #1
    reader.seekPosition(BitPosition.fromByteOffset(locators[1].position));

    reader.readClassesSection();
  }

  @Override
  public void finish() {
    // nothing to be done
  }

  @Override
  public Collection<HandleLocation> getObjects() throws EOFException {
    // load data in DWG Section #2
    reader.seekPosition(BitPosition.fromByteOffset(locators[2].position));
    return reader.readHandleMap();
  }

  @Override
  public void setObjects(final Collection<HandleLocation> locations) throws IOException {
    reader.readObjects(locations);
  }

  @Override
  public DocumentInfo getHeader() {
    // This table supplies no header info; callers receive null.
    return null;
  }

  @Override
  public BufferedImage getThumbnail() throws IOException {
    reader.seekPosition(BitPosition.fromByteOffset(imageSeeker));
    return reader.readPreviewBitmap();
  }

  private static class SectionLocator {
    final short sectionNumber;
    final long position;
    final int size;

    SectionLocator(
            final short sectionNumber,
            final long position,
            final int size
    ) {
      this.sectionNumber = sectionNumber;
      this.position = position;
      this.size = size;
    }

    @Override
    public String toString() {
      return String.format("SectionLocator %d:pos=%d:size=%d", sectionNumber, position, size);
    }
  }

}
