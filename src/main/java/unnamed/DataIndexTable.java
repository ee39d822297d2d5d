/*
 * Parses a segment holding a count, an unnamed int and that many index records of three ints each,
 * read in that order. groupBySegment buckets the records by segment index, each bucket sorted by
 * local offset. The dump prints every field.
 */
package unnamed;

import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Table of data indexes which can be grouped by their segment index.
 */
class DataIndexTable extends AbstractSegment
{

  private static final Comparator<DataIndex> BY_LOCAL_OFFSET =
      Comparator.comparingInt(o -> o.localOffset);

  final int unknownField;
  private final List<DataIndex> indices;

  DataIndexTable(DwgReader reader, SegmentHeader header)
  {
    super(header);

    int numberOfIndices = reader.readInt();
    unknownField = reader.readInt(); // unknown
    indices = new ArrayList<>(numberOfIndices);
    for (int i = 0; i < numberOfIndices; ++i)
    {
      indices.add(new DataIndex(reader));
    }
  }

  Map<Integer, Collection<DataIndex>> groupBySegment()
  {
    Map<Integer, Collection<DataIndex>> map = new HashMap<>();
    for (DataIndex index : indices)
    {
      // Only nonzero segment indices become keys: records (0,0), (3,16) and (3,8) yield {3:
      // [offset 8, offset 16]}.
      if (index.segmentIndex == 0)
      {
        continue;
      }
      Collection<DataIndex> indexList = map.get(index.segmentIndex);
      if (indexList == null)
      {
        // The TreeSet compares only localOffset, so two records with the same segment and offset
        // collapse into one and the later one is dropped.
        indexList = new TreeSet<>(BY_LOCAL_OFFSET);
        map.put(index.segmentIndex, indexList);
      }
      indexList.add(index);
    }
    return map;
  }

  @Override
  protected void dumpDetails(Dumper d)
  {
    d.printf("%s: %s", "# data indes", indices.size());
    d.printf("%s: %s", "unknown", unknownField);
    for (DataIndex index : indices)
    {
      index.dumpEntry(d);
    }
  }

  static class DataIndex
  {
    final int segmentIndex;
    final int localOffset;
    final int schemaIndex;

    public DataIndex(DwgReader reader)
    {
      segmentIndex = reader.readInt();
      localOffset = reader.readInt();
      schemaIndex = reader.readInt();
    }

    void dumpEntry(Dumper d)
    {
      d.group("Data Index", i -> {
        i.printf("%s: %s", "segmentIndex", segmentIndex);
        i.printf("%s: %s", "localOffset", localOffset);
        i.printf("%s: %s", "schemaIndex", schemaIndex);
      });
    }
  }
}
