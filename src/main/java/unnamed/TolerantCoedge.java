/*
 * Coedge variant that adds a start and an end tolerance parameter. From format 208 on it adds a
 * list of extra curve primitives, and newer formats put a linked curve reference and an integer
 * before that list. readFields and writeFields gate the same fields on the same versions in the
 * same order, so a record written at a given version reads back at that version.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TolerantCoedge extends Coedge {
  public static final String NAME = hyphenate("tcoedge", "coedge");

  /**
   * Encoded versions that gate the primitives (208.0) and the integer after the linked curve
   * (218.0).
   */
  private static final int primitivesVersion = AcisUtil.encodeVersion(208, 0);
  private static final int linkVersion = AcisUtil.encodeVersion(218, 0);

  private double tolStart, tolEnd;
  private CurveEntity<?> linkedCurve;
  private final List<AbstractCurve> primitives = new ArrayList<>();
  private int unknownInt;

  public TolerantCoedge(AcisDocument document) {
    super(document);
  }

  @Override
  public String tagFor(int version) {
    return NAME;
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);

    tolStart = in.readDouble();
    tolEnd = in.readDouble();
    // Gate order is 208 for primitives, 212 for the linked curve and 218 for the integer; for
    // example, a 215 record has both tolerances, the curve reference and primitives, but no
    // integer.
    if (in.getVersion() >= primitivesVersion) {
      if (in.getVersion() >= VERSION_212_0) {
        in.forEachOfType(CurveEntity.class, s -> linkedCurve = s);
        if (in.getVersion() >= linkVersion) {
          unknownInt = in.readInt();
        }
      }
      // Primitives carry no count; everything left in the record is read as curves, so they must
      // stay the last fields.
      while (!in.atEnd()) {
        primitives.add(AbstractCurve.readCurve(in));
      }
    }
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    out.writeDouble(tolStart);
    out.writeDouble(tolEnd);
    if (out.getVersion() >= primitivesVersion) {
      if (out.getVersion() >= VERSION_212_0) {
        out.write(linkedCurve);
        if (out.getVersion() >= linkVersion) {
          out.writeInt(unknownInt);
        }
      }
      for (AbstractCurve c : primitives) AbstractCurve.writeCurve(out, c);
    }
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AttributeList describe(int version) {
    final AttributeList list = super.describe(version);
    list.addAttribute("Tol. Start Parameter", tolStart);
    list.addAttribute("Tol. End Parameter", tolEnd);
    if (version >= linkVersion) {
      list.addReference("Linked Curve Containing Primitive", linkedCurve, AttributeEntry.Direction.Down);
      list.addAttribute("Unknown int", unknownInt);
    }
    if (version >= primitivesVersion) {
      int num = 1;
      // Primitives are numbered from 1 in the listing.
      for (AbstractCurve c : primitives) list.addAttribute("Other Curve Primitive " + num++, c);
    }
    return list;
  }

  @Override
  public Collection<Entity> getChildren() {
    final Collection<Entity> children = super.getChildren();
    // Only the linked curve is a child entity; the primitives are not added.
    if (linkedCurve != null) children.add(linkedCurve);
    return children;
  }

}
