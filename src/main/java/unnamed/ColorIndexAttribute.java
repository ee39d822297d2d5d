/*
 * Keeps an ACIS colour index as one integer, read and written right after the base attribute
 * fields, and turns it into an AciColor through AciColor.ofIndex.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;
import de.torrino.ac.database.AciColor;

/**
 * An Autodesk ACIS colour index attribute.
 */
public class ColorIndexAttribute extends AdeskAttribBase {
  public static final String TYPE_NAME = hyphenate("color", ADESK_ATTRIB_NAME);

  private int colorIndex;

  public ColorIndexAttribute(AcisDocument document) {
    // A document-only construction starts with index 0.
    this(document, 0);
  }

  public ColorIndexAttribute(AcisDocument document, int colorIndex) {
    super(document);
    // Out-of-range values such as 300 are only logged and are still stored unchanged.
    if (colorIndex < 0 || colorIndex > 257) {
      Debug.debug("Invalid color index: %0", colorIndex);
    }
    this.colorIndex = colorIndex;
  }

  public AciColor getColor() {
    // The index is narrowed to short; every value from 0 to 257 survives that cast unchanged.
    return AciColor.ofIndex((short)colorIndex);
  }

  @Override
  public String tagFor(int version) {
    return TYPE_NAME;
  }

  @Override
  protected void readFields(AcisTokenInput input) throws AcisException {
    super.readFields(input);
    this.colorIndex = input.readInt();
  }

  @Override
  protected void writeFields(AcisWriter output) throws AcisException {
    super.writeFields(output);
    output.writeInt(this.colorIndex);
  }

  @Override
  public void acceptVisitor(AcisAttribVisitor visitor) {
    visitor.visitColorIndexAttribute(this);
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = super.describe(version);
    attributes.addAttribute("Color Index", colorIndex);
    return attributes;
  }
}
