/*
 * Edge variant that stores a tolerance after the inherited edge fields and, from VERSION_215_0 on,
 * an integer in the field named version. Read and write gate that integer the same way, so the two
 * stay symmetric.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class TolerantEdge extends Edge {
  public static final String NAME = hyphenate("tedge", "edge");

  private double tolerance;
  private int version;

  public TolerantEdge(AcisDocument document) {
    super(document);
  }

  @Override
  public String tagFor(int version) {
    return NAME;
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    tolerance = in.readDouble();
    // Older records lack the integer, so the field keeps its previous value, which is 0 for a new
    // entity.
    if (in.getVersion() >= VERSION_215_0) {
      version = in.readInt();
    }
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    out.writeDouble(tolerance);
    if (out.getVersion() >= VERSION_215_0) {
      out.writeInt(version);
    }
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AttributeList describe(int version) {
    final AttributeList list = super.describe(version);
    list.addAttribute("Tolerance", tolerance);
    if (version >= VERSION_215_0) list.addAttribute("Version", 0);
    return list;
  }

}
