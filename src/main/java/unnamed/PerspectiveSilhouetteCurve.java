/*
 * Reads, writes and compares the persp_silh_int_cur sub-type, which appends a single view point
 * after the superclass intcurve data. read and write handle that point at the same position, and
 * equality and hashing fold it in alongside the superclass state.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * <p>Perspective Silhouette Curve class.</p>
 * <p>Holds the silhouette of a parametric object.
 * Sub-type id: <code>persp_silh_int_cur</code></p>
 * 
 */
public class PerspectiveSilhouetteCurve extends AbstractIntCurve
{
  // Data members
  private Point3 viewPoint;

  @Override
  public String getTypeName(int version)
  {
    return "persp_silh_int_cur";
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException
  {
    super.read(input);
    // The point follows all the superclass tokens, so it is read last.
    viewPoint = input.readPoint();
  }

  @Override
  public void write(AcisWriter output) throws AcisException
  {
    super.write(output);
    output.write(viewPoint);
  }

  @Override
  public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(RealInterval range, boolean reversed)
  {
    // No curve is built here; the superclass decides the geometry.
    return super.createCurve(range, reversed);
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes()
  {
    return DescribableNode.NO_REFERENCES;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof PerspectiveSilhouetteCurve)) return false;
    if (!super.equals(obj)) return false;
    final PerspectiveSilhouetteCurve that = (PerspectiveSilhouetteCurve) obj;
    // Objects.equals still works when the view point was never read and is therefore null.
    return Objects.equals(this.viewPoint, that.viewPoint);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), viewPoint);
  }
}
