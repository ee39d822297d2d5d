/*
 * Adds a table format and a list of cell ranges to the linked table data. They are parsed from the
 * formatted-table subclass section, copied into another session, and written after the linked
 * table data. String and int groups are taken here only while the object name is that subclass
 * marker and no nested reader is active. The TABLEFORMAT_BEGIN value pushes the table format as
 * the current reader. Groups 90 to 94 build cell ranges using an index kept as a ParseContext
 * attribute; anything else goes on to LinkedTableData.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class FormattedTableObject extends LinkedTableData {
  // AcFormattedTableData
  // ====================
  private final TableFormat tableFormat;
  /**
   * Starts as an empty LinkedList and becomes an ArrayList once a positive group 90 count arrives
   * or a non-empty list is copied.
   */
  private List<CellRange> cellRanges = new LinkedList<>();
  /**
   * Count announced by group 90; group 91 never adds a range beyond it.
   */
  private int expectedCellRanges;

  protected FormattedTableObject(CopyTarget<?> table) {
    super(table);
    tableFormat = new TableFormat(TableDataKind.FormattedTableData, "TABLEFORMAT");
  }

  protected FormattedTableObject(CopyTarget<?> table, FormattedTableObject other, DatabaseSession session) {
    super(table, other, session);
    this.tableFormat = other.tableFormat.copy(session);
    if (other.cellRanges.isEmpty()) {
      this.cellRanges = new LinkedList<>();
    } else {
      this.cellRanges = new ArrayList<>(other.cellRanges.size());
      for (CellRange cellRange : other.cellRanges) {
        this.cellRanges.add(cellRange.copy());
      }
    }
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    if ("AcDbFormattedTableData".equals(context.getObjectName())) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader == null) {
        switch (code) {
          case 1:
            if ("TABLEFORMAT_BEGIN".equals(value)) {
              ReaderStacks.pushReader(context, tableFormat);
              return true;
            }
            break;
          case 300:
            return value.equals(tableFormat.getStyleName());
        }
      }
    }
    return super.readString(code, value, context);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    if ("AcDbFormattedTableData".equals(context.getObjectName())) {
      ReaderHandler reader = ReaderStacks.currentReader(context);
      if (reader == null) {
        switch (code) {
          // A count of zero or less sets no index attribute, so later 91 to 94 groups find it null
          // and fall through to super.
          case 90:                      // number of cell ranges
            if (value > 0) {
              this.cellRanges = new ArrayList<>();
              this.expectedCellRanges = value;
              // Set to -1 so the first group 91 advances the index to 0.
              context.setAttribute("AcFormattedTableData.CurrentCellRangeIndex", -1);
            }
            return true;
          case 91:                      // starts the next cell range
          case 92:
          case 93:
          case 94: {
            Integer index = (Integer) context.getAttribute("AcFormattedTableData.CurrentCellRangeIndex");
            if (index != null) {
              int idx = index;
              // Only group 91 moves to a new range; 92 to 94 go to the range at the current index.
              // Example: with a count of 2, the first 91 moves -1 to 0 and adds range 0, the
              // second moves to 1 and adds range 1, and a third moves to 2 but adds nothing, so
              // that group falls through to super.
              if (code == 91) {
                ++idx;
                context.setAttribute("AcFormattedTableData.CurrentCellRangeIndex", idx);
                if (idx >= 0 && idx == cellRanges.size() && idx < expectedCellRanges) {
                  cellRanges.add(new CellRange());
                }
              }
              assert(idx >= 0);
              if (idx < cellRanges.size()) {
                return cellRanges.get(idx).readInt(code, value, context);
              }
            }
            break;
          }
        }
      }
    }
    return super.readInt(code, value, context);
  }

  @Override
  public boolean readObject(ParseContext context) {
    boolean ret = super.readObject(context);
    ret &= tableFormat.readObject(context);
    // & does not short-circuit, so every cell range's readObject runs even after an earlier part
    // returns false.
    ret &= Lists.fold(cellRanges, Boolean.TRUE, (b, k) -> b & k.readObject(context));
    return ret;
  }

  @Override
  public void collectChildren(PreparationListener listener) {
    super.collectChildren(listener);
    tableFormat.collectChildren(listener);
    for (CellRange cellRange : cellRanges) {
      cellRange.collectChildren(listener);
    }
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    super.writeTo(writer);

    writer.writeString(100, "AcDbFormattedTableData");

    tableFormat.writeTo(writer);

    writer.writeInt(90, cellRanges.size());
    for (CellRange cellRange : cellRanges) {
      cellRange.writeTo(writer);
    }
  }

  public TableFormat getFormat() {
    return tableFormat;
  }

  public List<CellRange> getCellRanges() {
    return cellRanges;
  }
}
