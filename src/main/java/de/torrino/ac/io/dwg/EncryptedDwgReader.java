/*
 * Reads a paged, compressed drawing file whose file header is XOR-masked. The constructor unmasks
 * a fixed-size header and uses it to find a page map and then a section map, keeping both for
 * later reads. Every read method except close looks up one named section and rebuilds its bytes
 * page by page with SectionAssembler. It then pushes a reader over those bytes onto the shared
 * DwgReader, delegates the parsing to it, and pops the reader again in a finally block. Page
 * offsets must be known before any section can be assembled, so the constructor's order of map
 * reads is required.
 */
package de.torrino.ac.io.dwg;

import de.torrino.cad.SummaryInfo;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.BitPosition;
import unnamed.ByteArrayStream;
import unnamed.ByteSource;
import unnamed.DoubleUtil;

class EncryptedDwgReader implements DwgSectionReader
   {
   /**
    * Shared reader over the whole file: all seeks and page reads go through it, and section
    * parsing runs on it after a buffer reader has been pushed.
    */
   protected final DwgReader reader;

   /**
    * Maps page id to absolute file offset; filled once by readPageMap, then used by the
    * constructor and SectionAssembler. Negative ids are never keys.
    */
   private Map<Integer, Long> pageOffsets;
   /**
    * Section descriptions keyed by their NUL-terminated name; a later map entry with the same name
    * replaces an earlier one.
    */
   protected Map<String, SectionInfo> sections;

   EncryptedDwgReader(final DwgReader reader) throws IOException
   {
      this.reader = reader;
      assert reader.getVersion().isAtLeast(DwgReader.EXPECTED_VERSION);
      // These leading fields are read only to move the reader to the masked file header; none of
      // their values are kept.
      reader.readByte();
      reader.readInt();
      reader.readByte();
      reader.readByte();
      reader.skipBytes(reader.readLength());
      reader.skip(3);
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.readInt();
      reader.skip(84);
      // the file header is xor-masked with a pseudo-random sequence
      final byte[] fileHeaderBytes = new byte[xorMask.length];
      reader.readFully(fileHeaderBytes);
      // Byte i is XORed with xorMask[i], so the buffer length must equal the mask length of 108
      // bytes for every byte to be unmasked.
      for (int i = 0; i < fileHeaderBytes.length; i++)
      {
         fileHeaderBytes[i] ^= xorMask[i];
      }
      final DwgDataReader headerReader = openStream(new ByteArrayStream(fileHeaderBytes));
      final byte[] idBytes = new byte[12];
      headerReader.readBytes(idBytes);
      // Only the first 11 of the 12 id bytes form the compared string. A mismatch is only logged,
      // and parsing goes on.
      final String idString = new String(idBytes, 0, idBytes.length-1, "ascii");
      if (!"AcFssFcAJMB".equals(idString))
      {
         Debug.warn("Unknown File Header ID string: %0", idString);
      }
      // These values are discarded, but their count matters: the assertion below expects the reads
      // to consume exactly all 108 header bytes.
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readRawLong();
      headerReader.readRawLong();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();

      headerReader.readInt();

      // The stored offset is relative; adding 0x100 gives the absolute file position, the same
      // base from which readPageMap starts its running offsets.
      final long pageMapOffset = headerReader.readRawLong() + 0x100;
      // Id of the page that holds the section map, resolved through the page map below.
      final int sectionMapId = headerReader.readInt();

      headerReader.readInt();
      headerReader.readInt();
      headerReader.readInt();

      // The reads above total 108 bytes: 12 id bytes, 18 ints and 3 raw longs.
      assert headerReader.readPosition().getByteOffset() == fileHeaderBytes.length;

      // The page map must come first, because the section map's own position is only known through
      // pageOffsets.
      reader.seek(BitPosition.fromByteOffset(pageMapOffset));
      pageOffsets = readPageMap();
      reader.seek(BitPosition.fromByteOffset(pageOffsets.get(sectionMapId)));
      sections = readSectionMap();
   }

   @Override
   public void readHeader() throws IOException
   {
      readHeaderSection(sections.get("AcDb:Header"));
   }

   @Override
   public SummaryInfo readSummaryInfo() throws IOException
   {
      // A missing summary section yields null rather than an exception, unlike the other sections.
      return readSummarySection(sections.get("AcDb:SummaryInfo"));
   }

   @Override
   public void readClasses() throws IOException
   {
      readClassSection(sections.get("AcDb:Classes"));
   }

   @Override
   public Collection<HandleLocation> readHandles() throws IOException
   {
      return readHandleSection(sections.get("AcDb:Handles"));
   }

   @Override
   public void readObjects(final Collection<HandleLocation> objectMap) throws IOException
   {
      readObjectSection(sections.get("AcDb:AcDbObjects"), objectMap);
   }

   @Override
   public BufferedImage readPreview() throws IOException
   {
      return readPreviewSection(sections.get("AcDb:Preview"));
   }

   /**
    * Holds no resources of its own; sections are decoded into byte arrays.
    */
   @Override
   public void close() throws IOException
   {
   }

   /**
    * Wraps a fully assembled section so that DwgReader can parse it as if it were the file.
    */
   protected DwgDataReader openBuffer(byte[] data) throws IOException
   {
      return openStream(new ByteArrayStream(data));
   }

   /**
    * The new reader starts at offset 0 of the given source and is given the main reader's source.
    */
   protected DwgDataReader openStream(ByteSource data) throws IOException
   {
      final ByteSourceReader result = new ByteSourceReader(data, 0);
      result.setSource(reader.getSource());
      return result;
   }

   private BufferedImage readPreviewSection(final SectionInfo section) throws IOException
   {
      if (section == null)
      {
         throw new UnexpectedGroupException("No PREVIEW section!");
      }
      // The whole section is decompressed into memory first. pushReader makes DwgReader read from
      // this buffer until popReader in the finally block restores the previous reader, even if
      // parsing throws.
      DwgDataReader r = openBuffer(new SectionAssembler(section, reader).data);
      reader.pushReader(r);
      try
      {
         return reader.readImage();
      }
      finally
      {
         reader.popReader();
      }
   }

   private void readObjectSection(final SectionInfo section, final Collection<HandleLocation> objectMap) throws IOException
   {
      if (section == null)
      {
         throw new UnexpectedGroupException("No OBJECTS section!");
      }
      DwgDataReader r = openBuffer(new SectionAssembler(section, reader).data);
      reader.pushReader(r);
      try
      {
         reader.readObjects(objectMap);
      }
      finally
      {
         reader.popReader();
      }
   }

   private Collection<HandleLocation> readHandleSection(final SectionInfo section) throws IOException
   {
      if (section == null)
      {
         throw new UnexpectedGroupException("No HANDLES section!");
      }
      final DwgDataReader r = openBuffer(new SectionAssembler(section, reader).data);
      reader.pushReader(r);
      try
      {
         return reader.readHandleMap();
      }
      finally
      {
         reader.popReader();
      }
   }

   private SummaryInfo readSummarySection(final SectionInfo section) throws IOException
   {
      if (section == null)
      {
         Debug.message("No SUMMARY INFO section!");
         return null;
      }
      final DwgDataReader r = openBuffer(new SectionAssembler(section, reader).data);
      reader.pushReader(r);
      try
      {
         return reader.readSummaryData();
      }
      finally
      {
         reader.popReader();
      }
   }

   private void readClassSection(final SectionInfo section) throws IOException
   {
      if (section == null)
      {
         throw new UnexpectedGroupException("No CLASSES section!");
      }
      final DwgDataReader r = openBuffer(new SectionAssembler(section, reader).data);
      reader.pushReader(r);
      try
      {
         reader.readClassData();
      }
      finally
      {
         reader.popReader();
      }
   }

   private void readHeaderSection(final SectionInfo section) throws IOException
   {
      if (section == null)
      {
         throw new UnexpectedGroupException("No HEADER section!");
      }
      final DwgDataReader r = openBuffer(new SectionAssembler(section, reader).data);
      reader.pushReader(r);
      try
      {
         // The header section must begin with the expected sync marker; any other value aborts
         // before the header variables are parsed.
         if (!reader.readSyncMarker().equals(DwgUtils.SYNC_BEFORE_HEADER))
         {
            throw new IOException("Synchronization lost before header!");
         }
         reader.readHeaderVariables();
      }
      finally
      {
         reader.popReader();
      }
   }

   private Map<String, SectionInfo> readSectionMap() throws IOException
   {
      // The section map block has the same layout as the page map: a five-int header followed by
      // raw or compressed data, decoded into memory here.
      final byte[] data = readSectionBytes(0x4163003B);

      final DwgDataReader r = openBuffer(data);
      // entryCount is followed by four ignored ints, then by entryCount SectionInfo records read
      // back to back.
      final int entryCount = r.readInt();
      r.readInt();
      r.readInt();
      r.readInt();
      r.readInt();
      final Map<String, SectionInfo> result = new HashMap<String, SectionInfo>(entryCount);
      for (int i = 0; i < entryCount; i++)
      {
         final SectionInfo sectionInfo = new SectionInfo(r);
         result.put(sectionInfo.name, sectionInfo);
      }
      if (reader.isTracing())
      {
         reader.trace("// Section Map");
         for (final SectionInfo info : result.values())
         {
            reader.trace("// " + info);
         }
      }
      return result;
   }

   /**
    * Rebuilds one section's contiguous bytes from its page list; the data field holds the result
    * once the constructor returns.
    */
   class SectionAssembler
   {
      final SectionInfo section;
      final byte[] data;

      public SectionAssembler(final SectionInfo section, final DwgReader reader) throws IOException
      {
         this.section = section;
         // Every page is expected to yield exactly maxDecompressedSize bytes, so the target is
         // that size times the page count; for example, 3 pages of 0x7400 give 0x15C00. The
         // product is computed in long so that overflow is caught before the int cast.
         final long size = (long) section.maxDecompressedSize * section.pages.size();
         if (size < 0 || size > Integer.MAX_VALUE)
         {
            throw new UnexpectedGroupException("Section size exceeds maximum byte array size.");
         }
         final CopyBackOutputStream buffer = new CopyBackOutputStream((int) size);
         for (final PageEntry pageEntry : section.pages)
         {
            // Pages with no recorded offset, including SectionInfo's gap entries with id 0 when
            // that id is unmapped, are filled with pageSize zero bytes.
            final Long pageOffset = pageOffsets.get(pageEntry.pageId);
            if (pageOffset == null)
            {
               // gap: fill with zeros
               for (int i = pageEntry.pageSize; i > 0; i--)
               {
                  buffer.write(0);
               }
            }
            else
            {
               reader.seek(BitPosition.fromByteOffset(pageOffset));
               // Reading the page header advances the reader past it, so decompression starts at
               // the payload; the header's sectionMapLength field serves as the compressed length.
               final FileHeader pageHeader = new FileHeader(reader);
               decompressInto(reader, buffer, pageHeader.sectionMapLength, section.compression);
            }
         }
         // Only the total is compared, so this catches any page that produced more or fewer bytes
         // than expected.
         if (buffer.getCount() != size)
         {
            throw new UnexpectedGroupException("Synchronization failure");
         }
         data = buffer.toByteArray();
      }
   }

   /**
    * Reads a five-int block header at the current position: marker, decompressed size, compressed
    * size, compression type and one ignored int. It then returns the decompressed payload that
    * follows. The marker is checked only when assertions are enabled.
    */
   private byte[] readSectionBytes(int expectedMarker) throws IOException
   {
      final int headerMarker = reader.readInt();
      assert headerMarker == expectedMarker;
      final int decompressedSize = reader.readInt();
      final int compressedSize = reader.readInt();
      final int compressed = reader.readInt();
      reader.readInt();
      return readDecompressed(reader, compressed, compressedSize, decompressedSize);
   }

   private Map<Integer, Long> readPageMap() throws IOException
   {
      final byte[] pageBytes = readSectionBytes(0x41630E3B);
      // Offsets are running sums of the entry sizes, starting at 0x100; for example, entries (1,
      // 0x100) then (2, 0x7400) place page 1 at 0x100 and page 2 at 0x200.
      long offset = 0x100;
      final DwgDataReader r = openBuffer(pageBytes);
      final Map<Integer, Long> result = new HashMap<Integer, Long>(pageBytes.length / 8);
      while (r.readPosition().getByteOffset() < pageBytes.length)
      {
         final int pageId = r.readInt();
         final int size = r.readInt();
         // An entry with a negative id takes up space in the file but is not mapped; it carries
         // 0x80 more bytes in the map, which are skipped.
         if (pageId >= 0)
         {
            result.put(pageId, offset);
         }
         else
         {
            r.skip(0x80);
         }
         // The offset advances for every entry, mapped or not, so later pages keep their correct
         // positions.
         offset += DoubleUtil.toLong(size);
      }
      if (reader.isTracing())
      {
         reader.trace("// Section Page Map");
         for (final Map.Entry<Integer, Long> e : result.entrySet())
         {
            reader.trace(String.format("// page %d, pos %d", e.getKey(), e.getValue()));
         }
      }

      return result;
   }

   /**
    * Reads compressedSize bytes at the reader's current position and expands them into a buffer
    * presized to decompressedSize.
    */
   private static byte[] readDecompressed(
         final DwgReader reader,
         final int compressed,
         final int compressedSize,
         final int decompressedSize) throws IOException
   {
      if (decompressedSize < 0)
      {
         throw new UnexpectedGroupException("Invalid decompressed size " + decompressedSize);
      }
      final CopyBackOutputStream out = new CopyBackOutputStream(decompressedSize);
      decompressInto(reader, out, compressedSize, compressed);
      return out.toByteArray();
   }

   private static void decompressInto(final DwgReader reader, final CopyBackOutputStream out, final int compressedSize, final int compressed) throws IOException
   {
      if (compressedSize < 0)
      {
         throw new UnexpectedGroupException("Invalid compressed size " + compressedSize);
      }
      final byte[] buffer = new byte[compressedSize];
      reader.readFully(buffer);
      // The writer appends to out, which lets SectionAssembler concatenate several pages into one
      // buffer.
      compressorFor(compressed).write(out, buffer);
   }

   /**
    * Value 1 selects RawByteWriter and 2 selects Lz77Decompressor; any other value is rejected.
    */
   private static ByteWriter compressorFor(int compression)
   {
      switch (compression)
      {
         case 1: return RawByteWriter.INSTANCE;
         case 2: return Lz77Decompressor.INSTANCE;
         default:
            throw new UnexpectedGroupException("Unknown compression algorithm "+ compression);
      }
   }

   /**
    * One section-map record, with its page list extended so that gaps become explicit entries.
    */
   static class SectionInfo
   {
      final long size;
      final int maxDecompressedSize;
      final String name;
      final List<PageEntry> pages = new LinkedList<PageEntry>();
      final int compression;
      final int sectionId;
      final int encryption;

      SectionInfo(final DwgDataReader r) throws UnsupportedEncodingException
      {
         size = r.readRawLong();
         final int pageCount = r.readInt();
         maxDecompressedSize = r.readInt();
         r.readInt();
         compression = r.readInt();
         sectionId = r.readInt();
         encryption = r.readInt();
         // Names occupy a fixed 64-byte field and end at the first NUL; a name that fills all 64
         // bytes is taken whole.
         final byte[] nameBytes = new byte[64];
         r.readBytes(nameBytes,0, nameBytes.length);
         int nameLength = 0;
         while (nameLength < nameBytes.length && nameBytes[nameLength]!=0)
         {
            nameLength++;
         }
         name = new String(nameBytes, 0, nameLength, "ascii");
         // A non-positive page size is allowed only for an empty section, since the loops below
         // advance by it and would not end otherwise.
         if (maxDecompressedSize <= 0 && (size > 0 || pageCount > 0))
         {
            throw new UnexpectedGroupException("Invalid page size " + maxDecompressedSize + " in section " + name);
         }
         // currentPos is where the next page is expected, advancing by maxDecompressedSize per
         // page whatever the entry's own size. With maxDecompressedSize 0x7400, size 0x10000 and
         // one entry at 0x7400, the list becomes a gap at 0, the real page, and a trailing entry
         // at 0xE800: three pages in all.
         long currentPos = 0;
         for (int i = 0; i < pageCount; i++)
         {
            final PageEntry pageEntry = new PageEntry(r);
            // if the page is not positioned "next" in the file, we have a "gap"
            while (currentPos < pageEntry.offset)
            {
               pages.add(new PageEntry(currentPos, maxDecompressedSize));
               currentPos += maxDecompressedSize;
            }
            pages.add(pageEntry);
            currentPos += maxDecompressedSize;
         }
         // Pages missing at the end, up to the section size, are added as gap entries too.
         while (currentPos < size)
         {
            pages.add(new PageEntry(currentPos, maxDecompressedSize));
            currentPos += maxDecompressedSize;
         }
      }

      @Override
      public String toString()
      {
         return String.format(
               "%s: id=%d, size=%d, maxDecSz=%d, compr=%d, encrypt=%d, # pages=%d",
               name, sectionId, size, maxDecompressedSize, compression, encryption, pages.size());
      }
   }

   static class PageEntry
   {
      final int pageId, pageSize;
      final long offset;

      PageEntry(final DwgDataReader r)
      {
         pageId = r.readInt();
         pageSize = r.readInt();
         offset = r.readRawLong();
      }

      /**
       * Gap entry: id 0 and one full page size, so SectionAssembler zero-fills it when id 0 has no
       * offset.
       */
      PageEntry(long offset, int maxDecompressedSize)
      {
         this.pageId = 0;
         this.pageSize = maxDecompressedSize;
         this.offset = offset;
      }
   }

   /**
    * Header at the start of each data page; constructing it leaves the reader at the page payload.
    */
   static class FileHeader
   {
      final int sectionMapOffset;
      final int sectionMapLength;
      final int pageMapOffset;
      final int pageMapLength;

      FileHeader(final DwgReader reader)
      {
         // the page header is masked with its own file offset
         final int xorWith = 0x4164536b ^ (int) reader.getPosition().getByteOffset();
         final int pageMagic = reader.readInt() ^ xorWith;
         assert pageMagic == 0x4163043B;
         // For example, a header at file offset 0x100 is unmasked with 0x4164536b ^ 0x100 =
         // 0x4164526b.
         sectionMapOffset = reader.readInt() ^ xorWith;
         sectionMapLength = reader.readInt() ^ xorWith;
         pageMapOffset = reader.readInt() ^ xorWith;
         pageMapLength = reader.readInt() ^ xorWith;
         // Three trailing ints complete the 32-byte page header.
         reader.readInt();
         reader.readInt();
         reader.readInt();
      }
   }

   /**
    * A fixed 108-byte mask shared by all instances and filled once by the static initializer.
    */
   private static final byte[] xorMask = new byte[108];

   static {
      // Each step sets s to s * 214013 + 2531011 in 32-bit arithmetic and keeps bits 16 to 23; the
      // first step gives s = 2745024, so xorMask[0] = 41.
      int s = 1;
      for (int i=0; i<xorMask.length; i++)
      {
         s = s * 214013 + 2531011;
         xorMask[i] = (byte) ((s >>> 16) & 255);
      }
   }
}
