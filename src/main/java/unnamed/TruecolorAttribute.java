/*
 * Holds one integer colour value, read and written right after the base attribute fields. getColor
 * first tries to read it as a shortcut and otherwise treats it as packed RGB.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.ac.database.AciColor;

/**
 * An Autodesk ACIS truecolor attribute.
 */
public class TruecolorAttribute extends AdeskAttribBase {
  public static final String TYPE_NAME = hyphenate("truecolor", ADESK_ATTRIB_NAME);

  private int colorValue;

  public TruecolorAttribute(AcisDocument document) {
    super(document);
  }

  public AciColor getColor() {
    // fromShortcut returns null when the value is not a shortcut.
    AciColor shortcut = AciColor.fromShortcut(colorValue);
    return shortcut != null
           ? shortcut
           : AciColor.ofRgb(0xFF000000 | colorValue)
        ;
  }

  @Override
  public String tagFor(int version) {
    return TYPE_NAME;
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    this.colorValue = in.readInt();
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    out.writeInt(this.colorValue);
  }

  @Override
  public void acceptVisitor(AcisAttribVisitor visitor) {
    visitor.visitTruecolorAttribute(this);
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = super.describe(version);
    // The raw integer is shown under this label whether or not it is a shortcut.
    attributes.addAttribute("Color Shortcut", colorValue);
    return attributes;
  }
}
