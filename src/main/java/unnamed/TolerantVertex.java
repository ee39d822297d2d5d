/*
 * Vertex variant with a per-axis tolerance vector, which stays zero until it is read.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class TolerantVertex extends Vertex {
  public static final String NAME = hyphenate("tvertex", "vertex");

  private Vector3D tolerance = Vector3D.ZERO;

  public TolerantVertex(AcisDocument document) {
    super(document);
  }

  @Override
  public String tagFor(int version) {
    return NAME;
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    if (in.getVersion() >= VERSION_215_0) {
      // Java evaluates the arguments left to right, so the three doubles fill x, y and z in file
      // order.
      tolerance = new Vector3(in.readDouble(), in.readDouble(), in.readDouble());
    } else {
      // Older formats hold one scalar that is spread to all axes; for example, 0.01 becomes (0.01,
      // 0.01, 0.01).
      final double tol = in.readDouble();
      tolerance = new Vector3(tol, tol, tol);
    }
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    out.writeDouble(tolerance.getX());
    // Older formats keep only x, so y and z are dropped on write, and describe likewise shows only
    // x for those versions.
    if (out.getVersion() >= VERSION_215_0) {
      out.writeDouble(tolerance.getY());
      out.writeDouble(tolerance.getZ());
    }
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AttributeList describe(int version) {
    return super.describe(version).addAttribute("Tolerance", version >= VERSION_215_0 ? tolerance : tolerance.getX());
  }

}
