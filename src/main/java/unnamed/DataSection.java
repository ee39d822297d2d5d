/*
 * Parses a data segment in two passes. First, each index entry the loader returns for this section
 * size locates a record entry relative to the segment start. If the header has object data, each
 * entry's record is then read from the object data area. Its size limit is the gap to the next
 * entry's offset. A record is either plain bytes or a blob made of several DataPage chunks fetched
 * through the loader.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.DwgUtils;
import de.torrino.util.debug.Debug;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DataSection extends AbstractSegment
{
  private final List<RecordEntry> records;

  public DataSection(DwgReader reader, DwgSectionLoader helper, SegmentHeader header) throws EOFException
  {
    super(header);
    // The position before the index lookup is the base to which every index localOffset of the
    // first pass is added.
    BitPosition base = reader.getPosition();
    Collection<DataIndexTable.DataIndex> indices =
        helper.getDataIndexes(header.sectionSize);
    records = new ArrayList<>(indices.size());
    if (indices.isEmpty())
    {
      return;
    }
    for (DataIndexTable.DataIndex index : indices)
    {
      reader.seek(base.addBytes(index.localOffset));
      records.add(new RecordEntry(reader));
    }

    // Each record is limited by the difference to the following entry's offset, e.g. offsets 0, 40
    // and 96 allow 40 and 56 bytes for the first two records.
    if (header.hasObjectData())
    {
      base = header.objectData();
      RecordEntry previous = null;
      for (RecordEntry re : records)
      {
        if (previous != null)
        {
          long size = re.localOffset - previous.localOffset;
          reader.seek(base.addBytes(previous.localOffset));
          readRecord(reader, helper, previous, size);
        }
        previous = re;
      }
      assert previous != null;
      // The last entry has no successor, so its limit runs to the segment end: segmentSize minus
      // the object data alignment offset minus its own offset.
      final long size = header.segmentSize - header.objectDataAlignmentOffset - previous.localOffset;
      reader.seek(base.addBytes(previous.localOffset));
      readRecord(reader, helper, previous, size);
    }
  }

  private void readRecord(DwgReader reader, DwgSectionLoader helper,
                          RecordEntry entry, long maxSize) throws EOFException
  {
    int recordSize = reader.readInt();
    // A size equal to this marker means a blob reference follows instead of inline bytes.
    if (recordSize == 0xBB_10_6B_B1)
    {
      entry.record = new BlobRecord();
    }
    else if (recordSize + 4 > maxSize || recordSize <= 0)
    {
      // Reached when the size is zero, negative or, counting its own 4-byte size field, larger
      // than maxSize.
      throw new UnexpectedGroupException("Unknown data record size " + recordSize);
    }
    else
    {
      entry.record = new SimpleRecord(recordSize);
    }
    entry.record.readFrom(reader, helper);
  }

  Iterable<RecordEntry> getRecords()
  {
    return records;
  }

  @Override
  protected void dumpDetails(Dumper d)
  {
    d.group("Data Records", i -> {
      for (RecordEntry entry : records)
      {
        entry.dump(i);
      }
    });
  }

  interface DataRecord extends Dumpable
  {
    void readFrom(DwgReader reader, DwgSectionLoader helper) throws EOFException;

    byte[] getData();
  }

  static class RecordEntry implements Dumpable
  {
    long handle;
    long localOffset;
    DataRecord record;

    RecordEntry(DwgReader reader)
    {
      // Entry layout: a size field that must equal 20, an unnamed int, the 64-bit handle and a
      // 32-bit offset.
      int lSize = reader.readInt();
      if (lSize != 20)
      {
        throw new UnexpectedGroupException("Unexpected data record entry size: " + lSize);
      }
      reader.readInt();
      handle = reader.readLong();
      localOffset = DoubleUtil.toUnsigned(reader.readInt());
    }

    @Override
    public void dump(Dumper d)
    {
      d.group("Data Record Header", i -> {
        i.printf("%s: %s", "handle", Handle.toHexString(handle));
        i.printf("%s: %s", "localOffset", localOffset);
        if (record != null)
        {
          record.dump(i);
        }
      });
    }
  }

  private static class SimpleRecord implements DataRecord
  {
    private final byte[] data;

    SimpleRecord(int recordSize)
    {
      data = new byte[recordSize];
    }

    @Override
    public void readFrom(DwgReader reader, DwgSectionLoader helper)
    {
      reader.readBytes(data);
    }

    @Override
    public byte[] getData()
    {
      return data;
    }

    @Override
    public void dump(Dumper d)
    {
      d.group("Simple Data Record", i -> {
        i.print(DwgUtils.toHexDump(data));
      });
    }
  }

  private static class BlobRecord implements DataRecord
  {
    static final Comparator<DataPage> PAGE_ORDER =
        Comparator.comparingInt(o -> o.pageIndex);

    private long totalSize;
    private int pageCount;
    private int pageSize;
    private int lastPageSize;
    private List<PageInfo> pageInfos;
    private List<DataPage> pages;

    @Override
    public void readFrom(DwgReader reader, DwgSectionLoader helper) throws EOFException
    {
      // Header: total size, page count, declared header size, page size, last page size and two
      // further ints, then one segment index and size per page.
      final BitPosition start = reader.getPosition();
      totalSize = reader.readLong();
      pageCount = reader.readInt();
      int recordSize = reader.readInt();
      pageSize = reader.readInt();
      lastPageSize = reader.readInt();
      int align = reader.readInt();
      int unknown = reader.readInt();

      pageInfos = new ArrayList<>(pageCount);
      for (int i = 0; i < pageCount; i++)
      {
        pageInfos.add(new PageInfo(reader));
      }
      final BitPosition end = reader.getPosition();

      // The declared size is compared with the bytes actually consumed; a mismatch is only logged
      // and parsing continues.
      if (end.getByteOffset() - start.getByteOffset() != recordSize)
      {
        Debug.error("No match between assumed size and read size!");
      }
      pages = new ArrayList<>(pageInfos.size());
      for (PageInfo pi : pageInfos)
      {
        pages.add(helper.readBlob(reader, pi.segmentIndex));
      }
      // Sorted by pageIndex, the pages must tile the blob without gaps: sizes 100 and 60 need
      // start offsets 0 and 100 and a total of 160.
      Collections.sort(pages, PAGE_ORDER);
      long offset = 0;
      for (DataPage page : pages)
      {
        if (offset != page.pageStartOffset)
        {
          throw new UnexpectedGroupException("Blob page ordering problem!");
        }
        offset += page.pageDataSize;
      }
      if (offset != totalSize)
      {
        throw new UnexpectedGroupException("Blob pages total data count error!");
      }
    }

    @Override
    public byte[] getData()
    {
      // safety check
      if (totalSize > Integer.MAX_VALUE)
      {
        throw new UnexpectedGroupException("Data too large: " + totalSize);
      }
      // Pages are copied back to back in pageIndex order, which readFrom has checked to be
      // contiguous.
      byte[] data = new byte[(int) totalSize];
      int n = 0;
      for (DataPage page : pages)
      {
        final byte[] pd = page.pageData;
        System.arraycopy(pd, 0, data, n, pd.length);
        n += pd.length;
      }
      return data;
    }

    @Override
    public void dump(Dumper d)
    {
      d.group("Blob Reference Data Record", i -> {
        i.printf("%s: %s", "totalDataSize", totalSize);
        i.printf("%s: %s", "pageCount", pageCount);
        i.printf("%s: %s", "pageSize", pageSize);
        i.printf("%s: %s", "lastPageSize", lastPageSize);
        for (PageInfo pi : pageInfos)
        {
          pi.dump(i);
        }
      });
    }
  }

  private static class PageInfo implements Dumpable
  {
    final int segmentIndex;
    final int segmentSize;

    PageInfo(DwgReader reader)
    {
      segmentIndex = reader.readInt();
      segmentSize = reader.readInt();
    }

    @Override
    public void dump(Dumper d)
    {
      d.group("Page Info", i -> {
        i.printf("%s: %s", "segmentIndex", segmentIndex);
        i.printf("%s: %s", "segmentSize", segmentSize);
      });
    }
  }
}
