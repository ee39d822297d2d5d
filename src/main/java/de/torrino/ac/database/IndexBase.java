package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Base of the index objects of a drawing (layer and spatial indexes): it keeps the time the index
 * was last brought up to date, as a Julian date (group 40).
 */
@SuppressWarnings("rawtypes")
public abstract class IndexBase extends DxfObject {
  /**
   * Starts at 0 until group 40 is read or copied.
   */
  private double timestamp;

  protected IndexBase(final Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(final CopyTarget source, final DatabaseSession session) {
    super.copyFrom(source, session);
    // The cast relies on the source being of the same index kind.
    timestamp = ((IndexBase) source).timestamp;
  }

  @Override
  public boolean readDouble(final short code, final double value, final ParseContext context) {
    if (code == 40) {
      timestamp = value;
      return true;
    }
    return super.readDouble(code, value, context);
  }

  /**
   * Writes the header of the object, its subclass marker and the time stamp; subclasses append
   * their entries.
   */
  @Override
  public void writeTo(final TrackingWriter writer) {
    // This overrides writeTo, not writeDxf: header, then the single marker from getClassName, then
    // group 40. Subclasses append after this.
    writeHeader(writer);
    writeOptionalString(writer, getClassName());
    writer.writeDouble(40, timestamp);
  }
}
