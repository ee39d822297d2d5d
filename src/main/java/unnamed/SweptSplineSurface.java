/*
 * Holds a sub-surface built from a profile curve and a path curve, with normals, a start position,
 * three direction vectors, parameter limits and, in newer streams, three laws. readBody and
 * writeBody handle these fields in one fixed order, with version checks for the path curve normal,
 * the old u limits and the laws, and both end with the shared approximation block. getAttributes
 * exposes the two curves and getSubIndexes adds the laws after the approximation.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class SweptSplineSurface extends SubSurface {

  /* <members> */
  private boolean pathNormal;
  private AbstractCurve profileCurve;
  private AbstractCurve pathCurve;
  private boolean sweepNormal;
  private Vector3D profileNormal;
  /**
   * Present only at VERSION_212_0 and later; stays null otherwise.
   */
  private Vector3D pathCurveNormal;
  private Point3 startPosition;
  private Vector3D xDirection;
  private Vector3D yDirection;
  private Vector3D zDirection;
  /**
   * The u limits are stored only in streams before VERSION_1_2 and stay 0.0 otherwise.
   */
  private double uLow;
  private double uHigh;
  private double pathStart;
  private double pathEnd;
  private double profileStart;
  private double profileEnd;
  /**
   * The three laws exist only from SWEEP_LAW_VERSION on and stay null otherwise, which
   * getSubIndexes allows for.
   */
  private Law railLaw;
  private Law draftLaw;
  private Law scaleLaw;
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
  protected boolean hasExtraFlag() {
    // The extra flag is therefore handled by readApproximation and writeApproximation at
    // VERSION_6_0 and later.
    return true;
  }

  @Override
  public String getTypeName(int version) {
    return "sweep_spl_sur";
  }

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException {
    // The order of these reads is the stream layout and must match writeBody exactly.
    this.pathNormal = input.readBoolean(BooleanFormat.FALSE_TRUE);
    this.profileCurve = AbstractCurve.readCurve(input);
    this.pathCurve = AbstractCurve.readCurve(input);

    this.sweepNormal = input.readBoolean(BooleanFormat.FALSE_TRUE);
    this.profileNormal = input.readVector();

    if (input.getVersion() >= VERSION_212_0) {
      this.pathCurveNormal = input.readVector();
    }

    this.startPosition = input.readPoint();
    this.xDirection = input.readVector();
    this.yDirection = input.readVector();
    this.zDirection = input.readVector();

    // Only old streams hold the u limits here, between the direction vectors and the path range.
    if (input.getVersion() < VERSION_1_2) {
      this.uLow = input.readDouble();
      this.uHigh = input.readDouble();
    }

    this.pathStart = input.readDouble();
    this.pathEnd = input.readDouble();
    this.profileStart = input.readDouble();
    this.profileEnd = input.readDouble();

    // All three laws are read together or not at all.
    if (input.getVersion() >= SWEEP_LAW_VERSION) {
      this.railLaw = new Law(input);
      this.draftLaw = new Law(input);
      this.scaleLaw = new Law(input);
    }

    // The shared approximation block comes last, after all sweep fields.
    super.readApproximation(input);
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException {
    // Same order as readBody, with the same version checks at the same places.
    output.write(BooleanFormat.FALSE_TRUE, this.pathNormal);
    AbstractCurve.writeCurve(output, this.profileCurve);
    AbstractCurve.writeCurve(output, this.pathCurve);

    output.write(BooleanFormat.FALSE_TRUE, this.sweepNormal);
    output.write(this.profileNormal);
    if (output.version() >= VERSION_212_0) {
      output.write(this.pathCurveNormal);
    }

    output.write(this.startPosition);
    output.write(this.xDirection);
    output.write(this.yDirection);
    output.write(this.zDirection);

    if (output.version() < VERSION_1_2) {
      output.write(this.uLow);
      output.write(this.uHigh);
    }

    output.write(this.pathStart);
    output.write(this.pathEnd);
    output.write(this.profileStart);
    output.write(this.profileEnd);

    // Writing at SWEEP_LAW_VERSION or later needs all three laws set, or this throws.
    if (output.version() >= SWEEP_LAW_VERSION) {
      this.railLaw.write(output);
      this.draftLaw.write(output);
      this.scaleLaw.write(output);
    }

    super.writeApproximation(output);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    Collection<Described<CurveBearing>> c = new LinkedList<>();
    // Both curves are listed even when null.
    c.add(Described.of("Profile Curve", this.profileCurve));
    c.add(Described.of("Path Curve", this.pathCurve));
    return c;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    // Starts from the base list, which holds the approximation if one was read, then appends each
    // law that is present.
    Collection<Described<DescribableNode>> c = super.getSubIndexes();
    if (this.railLaw != null) c.add(Described.of("Rail Law", this.railLaw));
    if (this.draftLaw != null) c.add(Described.of("Draft Law", this.draftLaw));
    if (this.scaleLaw != null) c.add(Described.of("Scale Law", this.scaleLaw));
    return c;
  }

  @Override
  public AttributeList describe(int version) {
    // The path curve normal is added only from VERSION_212_0 and the u limits only below
    // VERSION_1_2, matching the stream layout, while the laws appear as children through
    // getSubIndexes.
    return super.describe(version)
        .addAttribute("Path Normal", this.pathNormal)
        .addAttribute("Sweep Normal", this.sweepNormal)
        .addAttribute("Profile Normal", this.profileNormal)
        .addAttributeIf(version >= VERSION_212_0,
            "Path Curve Normal", this.pathCurveNormal)
        .addAttribute("Start Position", this.startPosition)
        .addAttribute("X Direction", this.xDirection)
        .addAttribute("Y Direction", this.yDirection)
        .addAttribute("Z Direction", this.zDirection)
        .addAttributeIf(version < VERSION_1_2,
            "U Low", this.uLow,
            "U High", this.uHigh
        );
  }
  /* </methods> */

  /* <add-methods> */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SweptSplineSurface)) return false;
    // The base comparison covers the shared approximation state before the sweep fields are
    // checked.
    if (!super.equals(o)) return false;
    SweptSplineSurface other = (SweptSplineSurface) o;
    //noinspection RedundantIfStatement
    if (!(this.pathNormal == other.pathNormal
        && this.sweepNormal == other.sweepNormal
        && DoubleUtil.equal(other.uLow, this.uLow)
        && DoubleUtil.equal(other.uHigh, this.uHigh)
        && DoubleUtil.equal(other.pathStart, this.pathStart)
        && DoubleUtil.equal(other.pathEnd, this.pathEnd)
        && DoubleUtil.equal(other.profileStart, this.profileStart)
        && DoubleUtil.equal(other.profileEnd, this.profileEnd)
        && Objects.equals(this.profileCurve, other.profileCurve)
        && Objects.equals(this.pathCurve, other.pathCurve)
        && Objects.equals(this.profileNormal, other.profileNormal)
        && Objects.equals(this.pathCurveNormal, other.pathCurveNormal)
        && Objects.equals(this.startPosition, other.startPosition)
        && Objects.equals(this.xDirection, other.xDirection)
        && Objects.equals(this.yDirection, other.yDirection)
        && Objects.equals(this.zDirection, other.zDirection)
        && Objects.equals(this.railLaw, other.railLaw)
        && Objects.equals(this.draftLaw, other.draftLaw)
        && Objects.equals(this.scaleLaw, other.scaleLaw)
    )) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, with DoubleUtil.hash for each double, as
    // DoubleUtil.equal is used for them there.
    return Objects.hash(super.hashCode(),
        this.pathNormal, this.profileCurve, this.pathCurve,
        this.sweepNormal, this.profileNormal, this.pathCurveNormal,
        this.startPosition, this.xDirection, this.yDirection, this.zDirection,
        DoubleUtil.hash(this.uLow), DoubleUtil.hash(this.uHigh),
        DoubleUtil.hash(this.pathStart), DoubleUtil.hash(this.pathEnd),
        DoubleUtil.hash(this.profileStart), DoubleUtil.hash(this.profileEnd),
        this.railLaw, this.draftLaw, this.scaleLaw
    );
  }
  /* </add-methods> */
}
