/*
 * Reads the paged drawing format of version V2007, in which the system header, page map and
 * section map are stored as interleaved chunks and LZ77-compressed. The constructor decodes the
 * system header at byte 128 and uses its fields to read the page map (page id to location). It
 * then reads the section map (name to page records), which needs the page map, so that order is
 * fixed. Every read method except close rebuilds one named section into a byte array with
 * readSection, pushes a reader over it onto the shared DwgReader, delegates parsing, and pops it
 * in a finally block. Page positions are relative to byte 1024 + 128 of the file.
 */
package de.torrino.ac.io.dwg;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.SummaryInfo;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BitPosition;
import unnamed.ByteArrayStream;

class PagedDwgReader implements DwgSectionReader
{
   /**
    * Shared reader over the whole file: used for seeks and raw reads, and as the parser onto which
    * section buffers are pushed.
    */
   private final DwgReader reader;
   /**
    * Keyed by the absolute page id; each value keeps the signed id, the size and the running
    * offset.
    */
   private Map<Long, PageLocation> pageMap;
   /**
    * Section entries by name; entries with an empty name are left out.
    */
   private Map<String, SectionEntry> sectionMap;

   PagedDwgReader(final DwgReader reader) throws IOException
   {
      this.reader = reader;
      assert reader.getVersion().equals(DocumentVersion.V2007);
      // These values are read and discarded; SystemHeader seeks to byte 128 on its own.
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
      reader.readInt();

      // enterSection and exitSection bracket each step with a label. The page map must exist
      // before readSectionMap, which looks up the section map's page in it.
      reader.enterSection("MetaData");
      final SystemHeader systemHeader = new SystemHeader(reader);
      reader.exitSection();

      reader.enterSection("PagesMap");
      pageMap = readPageMap(systemHeader.fields);
      reader.exitSection();

      reader.enterSection("SectionMap");
      sectionMap = readSectionMap(systemHeader.fields);
      reader.exitSection();
   }

   @Override
   public void readObjects(final Collection<HandleLocation> objects) throws IOException {
      // The section is decoded completely before parsing; an unknown name yields null, which is
      // reported as an error here.
      final DwgDataReader dataReader = readSection("AcDb:AcDbObjects");
      if (dataReader == null)
      {
         throw new UnexpectedGroupException("No OBJECTS section!");
      }
      // pushReader redirects DwgReader's reads to the section buffer until popReader in the
      // finally block restores the previous reader, even if parsing throws.
      reader.pushReader(dataReader);
      try
      {
         reader.readObjects(objects);
      }
      finally
      {
         reader.popReader();
      }
   }

   @Override
   public Collection<HandleLocation> readHandles() throws IOException
   {
      final DwgDataReader dataReader = readSection("AcDb:Handles");
      if (dataReader == null)
      {
         throw new UnexpectedGroupException("No HANDLES section!");
      }
      reader.pushReader(dataReader);
      try
      {
         return reader.readHandleMap();
      }
      finally
      {
         reader.popReader();
      }
   }

   @Override
   public void readClasses() throws IOException
   {
      final DwgDataReader dataReader = readSection("AcDb:Classes");
      if (dataReader == null)
      {
         throw new UnexpectedGroupException("No CLASSES section!");
      }
      reader.pushReader(dataReader);
      try
      {
         reader.readClassData();
      }
      finally
      {
         reader.popReader();
      }
   }

   @Override
   public SummaryInfo readSummaryInfo() throws IOException
   {
      final DwgDataReader dataReader = readSection("AcDb:SummaryInfo");
      if (dataReader == null)
      {
         Debug.message("No SUMMARY INFO section!");
         // The summary section is the only optional one; if it is missing, null is returned.
         return null;
      }
      reader.pushReader(dataReader);
      try
      {
         return reader.readSummaryData();
      }
      finally
      {
         reader.popReader();
      }
   }

   @Override
   public void readHeader() throws IOException
   {
      final DwgDataReader dataReader = readSection("AcDb:Header");
      if (dataReader == null)
      {
         throw new UnexpectedGroupException("No HEADER section!");
      }
      reader.pushReader(dataReader);
      try
      {
         // The header section must open with the expected sync marker before its variables are
         // read.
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

   @Override
   public BufferedImage readPreview() throws IOException
   {
      final DwgDataReader dataReader = readSection("AcDb:Preview");
      if (dataReader == null)
      {
         throw new UnexpectedGroupException("No PREVIEW section!");
      }
      reader.pushReader(dataReader);
      try
      {
         return reader.readImage();
      }
      finally
      {
         reader.popReader();
      }
   }

   @Override
   public void close()
   {
   }

   /**
    * Builds a section's bytes by walking its page records in order. Sparse records are
    * zero-filled; the others are read from the file, de-interleaved when the section's encoding is
    * 4, and LZ77-decoded when their compressed and uncompressed sizes differ. Returns null for an
    * unknown name.
    */
   private DwgDataReader readSection(final String name) throws IOException
   {
      final SectionEntry section = sectionMap.get(name);
      if (section == null)
      {
         return null;
      }
      // uncompressedSize is the sum that SectionEntry computed over all records, gap records
      // included, so the pages below fill the array exactly when each stays in bounds.
      if (section.uncompressedSize < 0 || section.uncompressedSize > Integer.MAX_VALUE)
      {
         throw new UnexpectedGroupException("Too large data!");
      }
      final byte[] data = new byte[(int) section.uncompressedSize];
      int position = 0;
      final Lz77BlockDecoder decoder = new Lz77BlockDecoder();
      for (final PageRecord page : section.pages)
      {
         // Each page must fit into the space left after position, so a bad record cannot write
         // past the end of data.
         if (page.uncompressedSize < 0 || page.uncompressedSize > data.length - position)
         {
            throw new UnexpectedGroupException("Page " + page.id + " exceeds section size!");
         }
         // Gap records from SectionEntry are sparse, as is any stored record whose compressedSize
         // is 0.
         if (page.isSparse())
         {
            Arrays.fill(data, position, position+(int)page.uncompressedSize, (byte) 0);
         }
         else
         {
            // pageMap keys are absolute ids, so the lookup uses the absolute value too.
            final long pageId = Math.abs(page.id);
            final PageLocation location = pageMap.get(pageId);
            if (location == null)
            {
               throw new UnexpectedGroupException("Location of page " + page.id + " is not defined!");
            }
            if (location.size < 0 || location.size > Integer.MAX_VALUE ||
                page.compressedSize < 0 || page.compressedSize > location.size)
            {
               throw new UnexpectedGroupException("Invalid size of page " + page.id + "!");
            }
            // location.offset is relative to the data area, which starts after the first 1024 +
            // 128 bytes of the file.
            reader.seek(BitPosition.fromByteOffset(1_024 + 128 + location.offset));
            byte[] pageData = new byte[(int) location.size];
            reader.readFully(pageData);
            // Rounds up to a multiple of 8: 13 becomes 16, while 600 stays 600.
            final long compressedSize = (page.compressedSize + 7) & ~7;
            byte[] decodedData;
            if (section.encoding == 4)
            {
               // Data is encoded
               final int cOffset = 251;

               // The page must hold ceil(compressedSize / 251) interleaved chunks of 251 bytes;
               // for example, compressedSize 600 needs 3 chunks, 753 bytes.
               if ((compressedSize+cOffset-1) / cOffset * cOffset > pageData.length)
               {
                  throw new UnexpectedGroupException("Encoded data of page " + page.id + " exceeds its page!");
               }

               int totalDecodedSize = (int) ((compressedSize+cOffset-1) / cOffset) * cOffset;

               final byte[] encodedData = new byte[totalDecodedSize];
               // Output chunk b gathers pageData[b], pageData[b + blocks], pageData[b + 2 *
               // blocks] and so on.
               deinterleave(pageData, encodedData, (int) ((compressedSize+cOffset-1) / cOffset), cOffset);
               pageData = encodedData;
               reader.dump("RS-decoded", encodedData);
            }
            // A page whose two sizes match is stored uncompressed and copied as is; the decoder
            // reads only the unrounded compressedSize bytes.
            if (page.compressedSize != page.uncompressedSize)
            {
               // Data is compressed
               decodedData = new byte[(int) page.uncompressedSize];
               decoder.decode(pageData, 0, (int) page.compressedSize, decodedData);
               pageData = decodedData;
               reader.dump("Uncompressed", decodedData);
            }
            System.arraycopy(pageData, 0, data, position, (int)page.uncompressedSize);
         }
         // position advances by the declared uncompressed size for sparse and stored pages alike.
         position += page.uncompressedSize;
      }
      return new ArrayDataReader(new ByteArrayStream(data), 0);
   }

   /**
    * Undoes a byte interleave. The output is split into blocks chunks of chunkSize bytes (the last
    * may be shorter), and chunk b is filled from input[b], input[b + blocks], input[b + 2 *
    * blocks] and so on. With blocks 3, chunkSize 239 and an output of 717 bytes, chunk 0 takes
    * input 0, 3, …, 714, and chunk 2 takes input 2, 5, …, 716.
    */
   private static void deinterleave(
         final byte[] input,
         final byte[] output,
         final int blocks,
         final int chunkSize)
   {
      int inputPosition = 0;
      int outputPosition = 0;
      int remainingLength = output.length;
      for (int blockId = 0; blockId < blocks; blockId++)
      {
         int p = inputPosition;
         // Once a block's start lies beyond the input, nothing more is copied, and the rest of the
         // output keeps its existing content.
         if (inputPosition < input.length)
         {
            final int l = Math.min(remainingLength, chunkSize);
            remainingLength -= l;
            for (int q = outputPosition + l; outputPosition < q;)
            {
               output[outputPosition++] = input[p];
               p += blocks;
            }
         }
         inputPosition++;
      }
   }

   /**
    * Reads a block stored at dataOffset: dataSize bytes of LZ77 data, rounded up to 8 and
    * multiplied by factor, held in interleaved chunks of cOffset bytes, with 255 file bytes per
    * chunk. Returns the rawSize decoded bytes.
    */
   private byte[] readEncodedBlock(
         final long dataOffset,
         final long dataSize,
         final long rawSize,
         final long factor,
         final int cOffset) throws EOFException
   {
      final Lz77BlockDecoder decoder = new Lz77BlockDecoder();

      // Rounds dataSize up to a multiple of 8.
      final long encodedSize = (dataSize + 7) & 0xFFFFFFF8L;
      // All sizes are checked before any allocation, so the int casts below cannot overflow.
      if (dataSize < 0 || factor < 0 || factor > Integer.MAX_VALUE ||
          dataSize > encodedSize * factor ||
          rawSize < 0 || rawSize > Integer.MAX_VALUE ||
          (encodedSize * factor + cOffset - 1) / cOffset * 255 > Integer.MAX_VALUE)
      {
         throw new UnexpectedGroupException("Invalid size of encoded block!");
      }
      final int totalEncodedSize = (int) (encodedSize * factor);
      // totalDecodedSize is the number of bytes read from the file, and totalEncodedSize is the
      // de-interleaved length. With cOffset 239, dataSize 13 and factor 2 give encodedSize 16 and
      // 32 bytes, one chunk: 255 bytes are read, and that single block copies the first 32.
      final int totalDecodedSize = (totalEncodedSize + cOffset - 1) / cOffset * 255;

      final byte[] encodedData = new byte[totalDecodedSize];

      // data starts at byte offset 1024 + 128
      reader.seek(BitPosition.fromByteOffset(1_024 + 128 + dataOffset));
      reader.readFully(encodedData, 0, totalDecodedSize);
      final byte[] decodedData = new byte[totalEncodedSize];
      deinterleave(encodedData, decodedData, (totalEncodedSize + cOffset - 1) / cOffset, cOffset);
      final byte[] result = new byte[(int)rawSize];
      // Only the first dataSize de-interleaved bytes reach the decoder; the rounding padding is
      // ignored.
      decoder.decode(decodedData, 0, (int) dataSize, result);
      return result;
   }

   private Map<Long, PageLocation> readPageMap(final SystemHeaderFields fields) throws EOFException
   {
      final byte[] pageMapBlock = readEncodedBlock(fields.pageMapOffset, fields.pageMapDataSize, fields.pageMapRawSize, fields.pageMapFactor, 239);
      final LongBuffer b = ByteBuffer.wrap(pageMapBlock).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
      // The decoded block is a run of 16-byte (size, id) pairs of little-endian longs; a trailing
      // partial pair is ignored.
      final int len = pageMapBlock.length / (2 * Long.SIZE/Byte.SIZE); // bytes -> pairs of longs
      // Offsets are running sums of sizes in map order: sizes 0x400 and 0x800 put the first page
      // at 0 and the second at 0x400.
      long nextOffset = 0;
      final Map<Long, PageLocation> result = new HashMap<Long, PageLocation>(len);
      for (int i = 0; i < len; i++)
      {
         long size = b.get();
         long id = b.get();
         PageLocation pageLoc = new PageLocation(id, size, nextOffset);
         // Because keys are absolute ids, entries with ids -n and n share one key, and the later
         // one wins.
         result.put(Math.abs(id), pageLoc);
         nextOffset += size;
      }
      if (reader.isTracing())
      {
         reader.trace("// Pages Map");
         for (final PageLocation l : result.values())
         {
            reader.trace("// " + l);
         }
      }
      return result;
   }

   private Map<String, SectionEntry> readSectionMap(final SystemHeaderFields fields) throws IOException
   {
      // sectionMapPageId comes from the system header and must be in the page map, hence the
      // constructor's ordering.
      final PageLocation location = pageMap.get(fields.sectionMapPageId);
      if (location == null)
      {
         throw new UnexpectedGroupException("No location for id " + fields.sectionMapPageId);
      }
      final byte[] sectionMapBlock = readEncodedBlock(location.offset, fields.sectionMapDataSize, fields.sectionMapRawSize, fields.sectionMapFactor, 239);
      final Map<String, SectionEntry> result = new HashMap<String, SectionEntry>();
      final DwgDataReader blockReader = new ArrayDataReader(new ByteArrayStream(sectionMapBlock), 0);
      // Entries are read back to back until the read position reaches the last 64 bytes of the
      // block.
      while (blockReader.readPosition().getByteOffset() < sectionMapBlock.length-64)
      {
         final SectionEntry sectionEntry = new SectionEntry(blockReader);
         if (sectionEntry.name.isEmpty())
         {
            Debug.warn("Empty section name!");
         }
         else
         {
            // A later entry with the same name replaces an earlier one.
            result.put(sectionEntry.name, sectionEntry);
         }
      }
      if (reader.isTracing())
      {
         reader.trace("// Section Page Map");
         for (final SectionEntry e : result.values())
         {
            reader.trace("// " + e);
         }
      }
      return result;
   }

   /**
    * The system header sits at byte 128: 1024 file bytes holding 3 interleaved chunks of 239
    * bytes. After de-interleaving, 32 bytes of header words come before the field block.
    */
   private static class SystemHeader
   {
      final long crc;
      final long encodedOffset;
      final int decodedLength;
      final long encodedSize;
      final int pageBlockSize;
      final SystemHeaderFields fields;

      SystemHeader(final DwgReader reader) throws IOException
      {
         final int headerOffset = 128;
         reader.seek(BitPosition.fromByteOffset(headerOffset));
         final byte[] encodedData = new byte[1024];
         final byte[] decodedData = new byte[717];
         reader.readFully(encodedData);
         deinterleave(encodedData, decodedData, 3, 239);
         final DwgDataReader d = new ArrayDataReader(new ByteArrayStream(decodedData), 0);
         crc = d.readRawLong();
         encodedSize = d.readRawLong();
         encodedOffset = d.readRawLong();
         decodedLength = d.readInt();
         pageBlockSize = d.readInt();

         // the field block follows the 32 bytes read above and decodes to 0x110 bytes
         byte[] encodedFieldData = new byte[0x110];
         // decodedLength may be at most 717 - 32 = 685, the space left after the 32 header bytes.
         if (decodedLength > decodedData.length - 32)
         {
            throw new UnexpectedGroupException("Invalid system header length!");
         }
         if (decodedLength <= 0)
         {
            // stored without compression
            System.arraycopy(decodedData, 32, encodedFieldData, 0, encodedFieldData.length);
         }
         else
         {
            // Otherwise, decodedLength compressed bytes starting at offset 32 expand into the
            // 272-byte field buffer.
            new Lz77BlockDecoder().decode(decodedData, 32, decodedLength, encodedFieldData);
         }

         fields = new SystemHeaderFields(encodedFieldData);
      }
   }

   /**
    * Holds 34 little-endian longs read in order from the 0x110-byte field block. Of these, only
    * the page-map and section-map fields are used in this file.
    */
   private static class SystemHeaderFields
   {
      final long headerWord0;
      final long headerWord1;
      final long headerWord2;
      final long pageMapFactor;
      final long headerWord4;
      final long headerWord5;
      final long headerWord6;
      final long pageMapOffset;
      final long headerWord8;
      final long headerWord9;
      final long pageMapDataSize;
      final long pageMapRawSize;
      final long headerWord12;
      final long headerWord13;
      final long headerWord14;
      final long headerWord15;
      final long headerWord16;
      final long headerWord17;
      final long headerWord18;

      final long headerWord19;
      final long headerWord20;
      final long headerWord21;
      final long sectionMapDataSize;
      final long headerWord23;
      final long sectionMapPageId;
      final long sectionMapRawSize;
      final long headerWord26;
      final long sectionMapFactor;
      final long headerWord28;
      final long headerWord29;
      final long headerWord30;
      final long headerWord31;
      final long headerWord32;
      final long headerWord33;

      SystemHeaderFields(final byte[] data)
      {
         // Positions follow the order of the reads; for example, pageMapOffset is the eighth long,
         // at byte 56.
         LongBuffer i = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
         headerWord0 = i.get();
         headerWord1 = i.get();
         headerWord2 = i.get();
         pageMapFactor = i.get();
         headerWord4 = i.get();
         headerWord5 = i.get();
         headerWord6 = i.get();
         pageMapOffset = i.get();
         headerWord8 = i.get();
         headerWord9 = i.get();
         pageMapDataSize = i.get();
         pageMapRawSize = i.get();
         headerWord12 = i.get();
         headerWord13 = i.get();
         headerWord14 = i.get();
         headerWord15 = i.get();
         headerWord16 = i.get();
         headerWord17 = i.get();
         headerWord18 = i.get();
         headerWord19 = i.get();
         headerWord20 = i.get();
         headerWord21 = i.get();
         sectionMapDataSize = i.get();
         headerWord23 = i.get();
         sectionMapPageId = i.get();
         sectionMapRawSize = i.get();
         headerWord26 = i.get();
         sectionMapFactor = i.get();
         headerWord28 = i.get();
         headerWord29 = i.get();
         headerWord30 = i.get();
         headerWord31 = i.get();
         headerWord32 = i.get();
         headerWord33 = i.get();
      }
   }

   /**
    * One page-map entry: the signed id, the stored size, and the offset from the start of the data
    * area.
    */
   private static class PageLocation
   {
      final long id;
      final long size;
      final long offset;

      public PageLocation(long id, long size, long offset)
      {
         this.id = id;
         this.size = size;
         this.offset = offset;
      }

      @Override
      public String toString()
      {
         return "PageLocation{" +
               "id=" + id +
               ", size=" + size +
               ", offset=" + offset +
               '}';
      }
   }

   private static class PageRecord
   {
      final long offset;
      final long size;
      final long id;
      final long uncompressedSize;
      final long compressedSize;
      final long checkSum;
      final long crc;

      /**
       * Each record is seven raw longs, 56 bytes.
       */
      PageRecord(final DwgDataReader reader)
      {
         offset = reader.readRawLong();
         size = reader.readRawLong();
         id = reader.readRawLong();
         uncompressedSize = reader.readRawLong();
         compressedSize = reader.readRawLong();
         checkSum = reader.readRawLong();
         crc = reader.readRawLong();
      }

      /**
       * A gap record has compressedSize 0, which marks it sparse, so readSection zero-fills
       * gapSize bytes for it.
       */
      PageRecord(final long id, final long position, final long gapSize)
      {
         this.offset = position;
         this.uncompressedSize = gapSize;
         this.size = gapSize;
         this.id = id;
         this.compressedSize = 0;
         this.checkSum = 0;
         this.crc = 0;
      }

      public boolean isSparse()
      {
         return compressedSize == 0;
      }

      @Override
      public String toString()
      {
         return "Page{" +
               "dataOffset=" + offset +
               ", size=" + size +
               ", id=" + id +
               ", uncompressedSize=" + uncompressedSize +
               ", compressedSize=" + compressedSize +
               ", checkSum=" + checkSum +
               ", crc=" + crc +
               '}';
      }
   }

   private static class SectionEntry
   {
      final long dataSize, maxSize, encryption, hashCode, unknown, encoding, uncompressedSize;
      final String name;
      final List<PageRecord> pages;

      SectionEntry(final DwgDataReader blockReader) throws UnsupportedEncodingException
      {
         dataSize = blockReader.readRawLong();
         maxSize = blockReader.readRawLong();
         encryption = blockReader.readRawLong();
         hashCode = blockReader.readRawLong();
         // Eight header longs come first, two of them giving the name length in bytes and the page
         // record count.
         int nameLength = (int) blockReader.readRawLong();
         unknown = blockReader.readRawLong();
         encoding = blockReader.readRawLong();
         int pageCount = (int) blockReader.readRawLong();

         if (nameLength > 0)
         {
            final byte[] nameBytes = new byte[nameLength];
            blockReader.readBytes(nameBytes, 0, nameBytes.length);
            // nameLength counts bytes of UTF-16LE text including a 2-byte terminator, so 26 bytes
            // yield 12 characters.
            name = new String(nameBytes, 0, nameBytes.length-2, "UTF-16LE"); // skip zero-termination
         }
         else
         {
            name = "";
         }
         // uSize is the end of the data covered so far. A record starting beyond it gets a gap
         // record in front, with a negative id (-1, -2, …), so that readSection fills the hole
         // with zeros. For example, a 0x7400-byte record at 0 followed by one at 0xE800 inserts a
         // 0x7400-byte gap at 0x7400.
         long uSize = 0;
         long nextHashCode = -1;
         pages = new ArrayList<PageRecord>(pageCount);
         for (int pageId = 0; pageId < pageCount; pageId++)
         {
            final PageRecord recordEntry = new PageRecord(blockReader);
            if (recordEntry.offset > uSize)
            {
               // add a "dummy" record for the gap
               pages.add(new PageRecord(nextHashCode--, uSize, recordEntry.offset - uSize));
               uSize = recordEntry.offset;
            }
            pages.add(recordEntry);
            uSize += recordEntry.uncompressedSize;
         }
         // The sum of all record sizes, gaps included; readSection sizes the section array from
         // it.
         uncompressedSize = uSize;
      }

      @Override
      public String toString()
      {
         return "DataSection{" +
               "name='" + name + '\'' +
               ", dataSize=" + dataSize +
               ", maxSize=" + maxSize +
               ", encryption=" + encryption +
               ", hashCode=" + hashCode +
               ", unknown=" + unknown +
               ", encoding=" + encoding +
               ", # pages=" + pages.size() +
               ", uncompressedSize=" + uncompressedSize +
               '}';
      }
   }

}
