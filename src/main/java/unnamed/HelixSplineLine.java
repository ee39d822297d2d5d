/*
 * Stores a helix spline line: its parameter intervals, a local frame given by a position and three
 * orientation vectors, a diameter, an axis vector, two surfaces, two parametric curves and a
 * trailing vector. readBody and writeBody handle every field themselves in one fixed order and
 * never call the parent's body methods, so the two sequences must stay in step. The type exists
 * only from VERSION on: reading asserts this and writing to an older version throws. getAttributes
 * exposes the surfaces and curves for traversal, and equals and hashCode combine the fields
 * declared here with the parent's.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.Interval;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * ACIS helix spline line.
 */
public class HelixSplineLine extends SubSurface {

  /**
   * First version supporting helix spline lines.
   */
  public static final int VERSION = AcisUtil.encodeVersion(212, 0);

  /**
   * An interval of its own, read after the inherited uInterval and vInterval.
   */
  private Interval interval;

  private Point3 position;

  /**
   * Orientation of the x axis.
   */
  private Vector3D xOrientation;
  /**
   * Orientation of the y axis.
   */
  private Vector3D yOrientation;
  /**
   * Orientation of the z axis.
   */
  private Vector3D zOrientation;

  /**
   * The diameter of the helix line
   */
  private double diameter;

  /**
   * The vector pointing along the local axis direction of the helix.
   */
  private Vector3D axis;

  private Surface surface1;

  private Surface surface2;

  /**
   * Created up front and filled in place by read, so these fields are never null.
   */
  private NurbsData curve1 = new NurbsData();

  private NurbsData curve2 = new NurbsData();

  private Vector3D unknownVector;

  @Override
  public int getVersion(AcisTokenInput tokenInput) {
    return VERSION;
  }

  @Override
  protected boolean hasExtraFlag() {
    return false;
  }

  @Override
  public String getTypeName(final int version) {
    return "helix_spl_line";
  }

  @Override
  protected void readBody(AcisTokenInput tokenInput) throws AcisException {
    // Checked only when assertions are enabled; otherwise older input is parsed with the same
    // layout.
    assert tokenInput.getVersion() >= VERSION;

    // The inherited u/v intervals are read directly here rather than through the parent's
    // readBody.
    this.uInterval = new Interval(tokenInput);
    this.vInterval = new Interval(tokenInput);
    this.interval = new Interval(tokenInput);
    this.position = tokenInput.readPoint();
    this.xOrientation = tokenInput.readVector();
    this.yOrientation = tokenInput.readVector();
    this.zOrientation = tokenInput.readVector();
    this.diameter = tokenInput.readDouble();
    this.axis = tokenInput.readVector();
    // Each surface carries its own type header, consumed by Surface.readSurface and produced by
    // Surface.writeSurface on output.
    this.surface1 = Surface.readSurface(tokenInput);
    this.surface2 = Surface.readSurface(tokenInput);
    this.curve1.read(tokenInput);
    this.curve2.read(tokenInput);
    this.unknownVector = tokenInput.readVector();
  }

  @Override
  protected void writeBody(AcisWriter tokenOutput) throws AcisException {
    // Older targets are rejected because this layout has no older form to fall back to.
    if (tokenOutput.version() < VERSION)
      throw new AcisException("Version does not support helix_spl_line!");

    tokenOutput.write(this.uInterval);
    tokenOutput.write(this.vInterval);
    tokenOutput.write(this.interval);
    tokenOutput.write(this.position);
    tokenOutput.write(this.xOrientation);
    tokenOutput.write(this.yOrientation);
    tokenOutput.write(this.zOrientation);
    tokenOutput.write(this.diameter);
    tokenOutput.write(this.axis);
    Surface.writeSurface(tokenOutput, this.surface1);
    Surface.writeSurface(tokenOutput, this.surface2);
    this.curve1.write(tokenOutput);
    this.curve2.write(tokenOutput);
    tokenOutput.write(this.unknownVector);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    // Built anew on each call, in the order surface 1, surface 2, curve 1, curve 2.
    final Collection<Described<CurveBearing>> result = new LinkedList<>();
    result.add(Described.of("Surface 1", this.surface1));
    result.add(Described.of("Surface 2", this.surface2));
    result.add(Described.of("Parametric Curve 1", this.curve1));
    result.add(Described.of("Parametric Curve 2", this.curve2));
    return result;
  }

  @Override
  public AttributeList describe(final int version) {
    return super.describe(version)
        .addAttribute("U Interval", this.uInterval)
        .addAttribute("V Interval", this.vInterval)
        .addAttribute("Interval", this.interval)
        .addAttribute("Position", this.position)
        .addAttribute("X Orientation", this.xOrientation)
        .addAttribute("Y Orientation", this.yOrientation)
        .addAttribute("Z Orientation", this.zOrientation)
        .addAttribute("Diameter", this.diameter)
        .addAttribute("Axis", this.axis)
        .addAttribute("Unknown Vector", this.unknownVector);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof HelixSplineLine)) return false;
    if (!super.equals(o)) return false;
    HelixSplineLine that = (HelixSplineLine) o;
    // The diameter is compared through DoubleUtil.equals, and hashCode hashes the same field
    // through DoubleUtil.hash so the two methods treat it alike.
    return DoubleUtil.equals(that.diameter, this.diameter) &&
        Objects.equals(interval, that.interval) &&
        Objects.equals(position, that.position) &&
        Objects.equals(xOrientation, that.xOrientation) &&
        Objects.equals(yOrientation, that.yOrientation) &&
        Objects.equals(zOrientation, that.zOrientation) &&
        Objects.equals(axis, that.axis) &&
        Objects.equals(surface1, that.surface1) &&
        Objects.equals(surface2, that.surface2) &&
        Objects.equals(curve1, that.curve1) &&
        Objects.equals(curve2, that.curve2) &&
        Objects.equals(unknownVector, that.unknownVector);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), interval, position, xOrientation, yOrientation,
        zOrientation, DoubleUtil.hash(diameter), axis, surface1, surface2, curve1, curve2, unknownVector);
  }
}
