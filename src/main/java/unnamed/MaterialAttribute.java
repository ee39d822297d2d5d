/*
 * Holds a material index and, from version 212.0 on, a second integer, both read and written right
 * after the base attribute fields.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * An Autodesk ACIS material spec attribute.
 */
public class MaterialAttribute extends AdeskAttribBase {
  public static final String TYPE_NAME = hyphenate("material", ADESK_ATTRIB_NAME);
  /**
   * 212.0 is the first version whose records carry the second integer.
   */
  private static final int sinceVersion = AcisUtil.encodeVersion(212, 0);

  private int materialIndex;
  private int unknownValue;

  public MaterialAttribute(AcisDocument document) {
    super(document);
  }

  @Override
  public String tagFor(int version) {
    return TYPE_NAME;
  }

  @Override
  protected void readFields(AcisTokenInput input) throws AcisException {
    super.readFields(input);
    this.materialIndex = input.readInt();
    // Older inputs leave unknownValue untouched, which is 0 on a freshly built attribute.
    if (input.getVersion() >= sinceVersion) {
      this.unknownValue = input.readInt();
    }
  }

  @Override
  protected void writeFields(AcisWriter output) throws AcisException {
    super.writeFields(output);
    output.writeInt(materialIndex);
    // Older outputs drop the second integer, so it does not survive a round trip through such a
    // version.
    if (output.getVersion() >= sinceVersion) {
      output.writeInt(unknownValue);
    }
  }

  @Override
  public void acceptVisitor(AcisAttribVisitor visitor) {
    visitor.visitMaterialAttribute(this);
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = super.describe(version);
    attributes.addAttribute("Material", materialIndex);
    // Both values are listed whatever the version, even when the second one was never read.
    attributes.addAttribute("Unknown", unknownValue);
    return attributes;
  }
}
