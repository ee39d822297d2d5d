package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * The wipeout variables (WIPEOUTVARIABLES): whether wipeout frames are shown (group 70) and whether they are
 * plotted.
 */
public class WipeoutVariables extends DxfObject<WipeoutVariables> {
  /**
   * Starts at 0, so frames stay hidden until group 70 is read or the setter is called.
   */
  private int displayFrame;
  private PlotVisibility plotVisibility = PlotVisibility.DisplayAndPlot;

  public WipeoutVariables(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Returns the frame display setting: 0 hides the frames of wipeouts, 1 shows them.
   */
  public int getDisplayFrame() {
    return displayFrame;
  }

  /**
   * Sets the frame display setting.
   */
  public void setDisplayFrame(final int displayFrame) {
    this.displayFrame = displayFrame;
  }

  /**
   * Returns whether wipeout frames are displayed and plotted.
   */
  public PlotVisibility getPlotVisibility() {
    return plotVisibility;
  }

  /**
   * Sets whether wipeout frames are displayed and plotted.
   */
  public void setPlotVisibility(final PlotVisibility plotVisibility) {
    this.plotVisibility = plotVisibility;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    final WipeoutVariables other = (WipeoutVariables) source;
    // Both fields are an int and an enum constant, so plain assignment copies them fully.
    displayFrame = other.displayFrame;
    plotVisibility = other.plotVisibility;
  }

  @Override
  public boolean readShort(final short code, final short value, final ParseContext context) {
    // Group 70 counts as the frame setting only inside the AcDbWipeoutVariables section; group 70
    // in any other section goes to the superclass.
    if (code == 70 && context.isSubclass("AcDbWipeoutVariables")) {
      // The short is widened and kept as read, with no check, so values other than 0 and 1 are
      // stored too.
      displayFrame = value;
      return true;
    }
    return super.readShort(code, value, context);
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    super.writeDxf(writer);
    // Only group 70 is written here; the plot visibility is kept in memory and copied, but not
    // written.
    writer.writeShort(70, displayFrame);
  }

  @Override
  public String getClassName() {
    return "AcDbWipeoutVariables";
  }

  @Override
  public String getTypeName() {
    return "WIPEOUTVARIABLES";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected WipeoutVariables createEmpty(final Drawing drawing) {
    return new WipeoutVariables(drawing);
  }

  /**
   * The variables have no counterpart in another drawing; copies are always made.
   */
  @Override
  public WipeoutVariables createFromDocument(final Drawing drawing) {
    return null;
  }
}
