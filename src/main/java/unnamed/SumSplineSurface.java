/*
 * Stores a sub-surface built from two curves and a position, which are read ahead of the shared
 * approximation data. For streams before VERSION_1_2 it reads the ranges, and from VERSION_3_0 the
 * knot profiles, itself instead of calling readApproximation. writeBody mirrors that split so a
 * stream reads back as written.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class SumSplineSurface extends SubSurface {

  /* <members> */
  protected AbstractCurve uCurve;
  protected AbstractCurve vCurve;
  protected Point3 position;
  /* </members> */

  /* <constructors> */
  /* </constructors> */

  /* <methods> */
  @Override
  public int getVersion(AcisTokenInput input) {
    // Fixed version used when the stream carries none.
    return CURRENT_VERSION;
  }

  @Override
  public String getTypeName(int version) {
    return "sum_spl_sur";
  }

  @Override
  protected boolean hasExtraFlag() {
    // The extra flag is therefore read and written through readApproximation at VERSION_6_0 and
    // later.
    return true;
  }

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException {
    this.uCurve = AbstractCurve.readCurve(input);
    this.vCurve = AbstractCurve.readCurve(input);
    // The curves and the position come first in every version.
    this.position = input.readPoint();

    // Old streams skip readApproximation, so the save level keeps its None default and no
    // approximation or extra flag is read.
    if (input.getVersion() < VERSION_1_2) {
      this.uInterval = new de.torrino.acis.Interval(input);
      this.vInterval = new de.torrino.acis.Interval(input);

      if (input.getVersion() >= VERSION_3_0) {
        this.uKnotProfile = new KnotProfile(input);
        this.vKnotProfile = new KnotProfile(input);
      }
    } else {
      super.readApproximation(input);
    }
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException {
    AbstractCurve.writeCurve(output, this.uCurve);
    AbstractCurve.writeCurve(output, this.vCurve);
    output.write(this.position);

    // Same split as readBody, and both branches must match it token for token.
    if (output.version() < VERSION_1_2) {
      output.write(this.uInterval);
      output.write(this.vInterval);

      if (output.version() >= VERSION_3_0) {
        this.uKnotProfile.write(output);
        this.vKnotProfile.write(output);
      }
    } else {
      super.writeApproximation(output);
    }
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    Collection<Described<CurveBearing>> c = new LinkedList<>();
    // Both curves are listed even when null.
    c.add(Described.of("U Curve", this.uCurve));
    c.add(Described.of("V Curve", this.vCurve));
    return c;
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList superAttributes = super.describe(version);

    // The position is appended after the shared attributes; for versions before VERSION_1_2 the
    // directly read ranges and profiles follow.
    superAttributes.addAttribute("Position", this.position);

    if (version < VERSION_1_2) {
      superAttributes.addAttribute("U Crossing", this.uInterval);
      superAttributes.addAttribute("V Crossing", this.vInterval);

      if (version >= VERSION_3_0) {
        this.uKnotProfile.addProperties(superAttributes, "U ");
        this.vKnotProfile.addProperties(superAttributes, "V ");
      }
    }
    return superAttributes;
  }
  /* </methods> */

  /* <add-methods> */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SumSplineSurface)) return false;
    // The base comparison covers the shared approximation state before the curves and the position
    // are checked.
    if (!super.equals(o)) return false;
    SumSplineSurface other = (SumSplineSurface) o;
    //noinspection RedundantIfStatement
    if (!(Objects.equals(this.uCurve, other.uCurve)
        && Objects.equals(this.vCurve, other.vCurve)
        && Objects.equals(this.position, other.position)
    )) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(),
        this.uCurve, this.vCurve,
        this.position
    );
  }
  /* </add-methods> */
}
