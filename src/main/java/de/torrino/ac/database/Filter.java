package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import unnamed.TrackingWriter;

/**
 * Base of the filters that block references keep in their extension dictionary (like the spatial
 * filter that clips a reference); written with the marker AcDbFilter before the marker of the
 * concrete filter.
 */
@SuppressWarnings("rawtypes")
public abstract class Filter extends DxfObject {
  protected Filter(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Returns the subclass marker of the concrete filter.
   */
  public abstract String getFilterSpec();

  @Override
  public String getClassName() {
    return "AcDbFilter";
  }

  /**
   * Writes the groups before the data of the concrete filter: the object header and both
   * subclass markers.
   */
  public void writeOwnGroups(final TrackingWriter writer) {
    // This must call the inherited writeDxf: this class's own writeDxf calls writeOwnGroups, so
    // calling it here would recurse without end.
    super.writeDxf(writer);
    // The concrete marker follows the AcDbFilter marker that the class name supplies.
    writeOptionalString(writer, getFilterSpec());
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    writeOwnGroups(writer);
    writeData(writer);
  }
}
