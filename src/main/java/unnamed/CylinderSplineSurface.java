package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * A sum spline surface whose V sub curve is defined by a vector.
 *
 * <p><strong>ACIS Type Information</strong></p>
 * <table>
 * <thead><tr><th>Version constant</th><th>Version number</th><th>ACIS Type</th><th>Notes</th></thead>
 * <tr><td>{@code VERSION_212_0} and above</td><td></td><td>{@code cyl_spl_sur}</td><td></td></tr>
 * <tr><td>{@code CYLSUR_VERSION} and above</td><td>208.0</td><td>{@code cylsur}</td><td></td></tr>
 * <tr><td>Below {@code CYLSUR_VERSION}</td><td></td><td>inherited</td><td></td></tr>
 * </table>
 */
public class CylinderSplineSurface extends SumSplineSurface {
  public static final int CYLSUR_VERSION = AcisUtil.encodeVersion(208, 0);

  @Override
  public String getTypeName(int version) {
    if (version >= VERSION_212_0) {
      return "cyl_spl_sur";
    }
    if (version >= CYLSUR_VERSION) {
      return "cylsur";
    }
    return super.getTypeName(version);
  }

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException {
    // The V curve is not stored as a curve. It is rebuilt from a vector and the position enum, and
    // write relies on vCurve being that rebuilt type.
    uCurve = AbstractCurve.readCurve(input);
    StraightLine v;
    v = new StraightLine();
    v.setDirection(input.readVector());
    position = input.readPoint();
    v.setPosition(position);
    vCurve = v;
    super.readApproximation(input);
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException {
    AbstractCurve.writeCurve(output, uCurve);
    // The cast holds only when vCurve was built by readBody or set to the same type.
    output.write(((StraightLine)vCurve).getDirection());
    output.write(position);
    super.writeApproximation(output);
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }
}
