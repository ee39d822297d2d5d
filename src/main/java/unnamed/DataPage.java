/*
 * Reads one page of a larger data block: the block's total size, where this page starts within it,
 * the page index and page count, then the page's own bytes.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgUtils;

class DataPage extends AbstractSegment
{
  final long totalDataSize;
  final long pageStartOffset;
  final int pageIndex;
  final int pageCount;
  final long pageDataSize;
  final byte[] pageData;

  DataPage(DwgReader reader, SegmentHeader header)
  {
    super(header);

    this.totalDataSize = reader.readLong();
    this.pageStartOffset = reader.readLong();
    this.pageIndex = reader.readInt();
    this.pageCount = reader.readInt();
    this.pageDataSize = reader.readLong();
    // Checked before allocation because a Java array length must fit in an int; a negative or
    // larger size stops the parse.
    if (pageDataSize < 0 || pageDataSize > Integer.MAX_VALUE)
    {
      throw new UnexpectedGroupException("Page too large: " + pageDataSize);
    }
    this.pageData = new byte[(int) pageDataSize];

    reader.readBytes(pageData);
  }

  @Override
  protected void dumpDetails(Dumper d)
  {
    d.printf("%s: %s", "totalDataSize", totalDataSize);
    d.printf("%s: %s", "pageStartOffset", pageStartOffset);
    d.printf("%s: %s", "pageIndex", pageIndex);
    d.printf("%s: %s", "pageCount", pageCount);
    d.printf("%s: %s", "pageDataSize", pageDataSize);
    d.print(DwgUtils.toHexDump(pageData));
  }
}
