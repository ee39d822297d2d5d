/*
 * Reads, writes and compares the para_silh_int_cur sub-type, which appends a view direction vector
 * and the sine of a taper angle to the superclass intcurve data. Both values are stored
 * unconditionally after the superclass fields, and read and write handle them in the same order.
 * Curve creation is left to the superclass.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * <p>Parametric Silhouette Curve class.</p>
 * <p>Holds the silhouette of a parametric object.
 * Sub-type id: <code>para_silh_int_cur</code></p>
 * 
 */
public class ParametricSilhouetteCurve extends AbstractIntCurve
{
  // Data members
  private Vector3D viewDirection = Vector3D.AXIS_Z;
  /**
   * Until read runs, the view direction is the z axis, so equals, which calls it directly, has a
   * receiver. The taper field holds the sine as read, not an angle.
   */
  private double taperAngleSine;

  @Override
  public String getTypeName(int version)
  {
    return "para_silh_int_cur";
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException
  {
    super.read(input);
    // The vector comes before the double, and write must repeat this order.
    viewDirection = input.readVector();
    taperAngleSine = input.readDouble();
  }

  @Override
  public void write(AcisWriter output) throws AcisException
  {
    super.write(output);
    output.write(viewDirection);
    output.write(taperAngleSine);
  }

  @Override
  public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(RealInterval range, boolean reversed)
  {
    return super.createCurve(range, reversed);
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes()
  {
    return DescribableNode.NO_REFERENCES;
  }

  @Override
  public AttributeList describe(int version)
  {
    return super.describe(version)
        .addAttribute("View Direction", viewDirection)
        .addAttribute("Taper Angle Sine", taperAngleSine);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof ParametricSilhouetteCurve)) return false;
    if (!super.equals(obj)) return false;
    final ParametricSilhouetteCurve that = (ParametricSilhouetteCurve) obj;
    // The taper sine is compared within a tolerance, while the view direction uses its own equals.
    return DoubleUtil.nearlyEqual(that.taperAngleSine, this.taperAngleSine) &&
           this.viewDirection.equals(that.viewDirection);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), viewDirection, DoubleUtil.hashOf(taperAngleSine));
  }
}
