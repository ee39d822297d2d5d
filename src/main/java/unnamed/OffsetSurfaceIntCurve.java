/*
 * Reads, writes and compares the off_surf_int_cur sub-type record. After the superclass data it
 * carries two parameter ranges of a base surface, a nested base curve with its own range, an
 * offset distance, and a shift and scale of the parametrization. read and write walk these fields
 * in one fixed order, so a field added to one must go into the other at the same place. Geometry
 * comes from the superclass through createCurve, the nested curve is exposed through
 * getAttributes, and the ranges and numbers are shown through describe.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * <p>Offset Surface Int Curve class.</p>
 *
 * <p>Holds a base curve on an offset surface.
 * Sub-type id: <code>off_surf_int_cur</code></p>
 * 
 */
public class OffsetSurfaceIntCurve extends SubPrimitive
{
  // Data members
  private de.torrino.acis.Interval baseSurfaceURange;
  private de.torrino.acis.Interval baseSurfaceVRange;
  private AbstractCurve baseCurve;
  private de.torrino.acis.Interval baseCurveRange;
  private double offsetDistance;
  private double parametrizationShift;
  private double parametrizationScale;

  @Override
  public String getTypeName(int version)
  {
    return "off_surf_int_cur";
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException
  {
    // The superclass fields come first in the stream, so this call must run before the reads
    // below.
    super.read(input);
    baseSurfaceURange = new de.torrino.acis.Interval(input);
    baseSurfaceVRange = new de.torrino.acis.Interval(input);
    // The base curve is a nested curve record parsed by the shared curve reader, so its own type
    // decides how many tokens it consumes.
    baseCurve = AbstractCurve.readCurve(input);
    baseCurveRange = new de.torrino.acis.Interval(input);
    offsetDistance = input.readDouble();
    parametrizationShift = input.readDouble();
    parametrizationScale = input.readDouble();
  }

  @Override
  public void write(AcisWriter output) throws AcisException
  {
    super.write(output);
    output.write(baseSurfaceURange);
    output.write(baseSurfaceVRange);
    // Uses the shared curve writer so the output matches the nested record that read parses at
    // this position.
    AbstractCurve.writeCurve(output, baseCurve);
    output.write(baseCurveRange);
    output.write(offsetDistance);
    output.write(parametrizationShift);
    output.write(parametrizationScale);
  }

  @Override
  public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(RealInterval range, boolean reversed)
  {
    // No curve of its own is built here; the result is whatever the superclass produces for this
    // range and direction.
    return super.createCurve(range, reversed);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes()
  {
    // The base curve is added to the collection the superclass returns, so that collection must be
    // modifiable.
    final Collection<Described<CurveBearing>> collection = super.getAttributes();
    collection.add(Described.of("Base Curve", baseCurve));
    return collection;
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
        .addAttribute("Base Surface U Range", baseSurfaceURange)
        .addAttribute("Base Surface V Range", baseSurfaceVRange)
        .addAttribute("Base Curve Range", baseCurveRange)
        .addAttribute("Offset Distance", offsetDistance)
        .addAttribute("Parametrization Shift", parametrizationShift)
        .addAttribute("Parametrization Scale", parametrizationScale);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof OffsetSurfaceIntCurve)) return false;
    if (!super.equals(obj)) return false;
    final OffsetSurfaceIntCurve that = (OffsetSurfaceIntCurve) obj;
    // The three doubles are compared within a tolerance rather than exactly, while the ranges and
    // the base curve use their own equals through Objects.equals, which also accepts null.
    return DoubleUtil.nearlyEqual(that.offsetDistance, this.offsetDistance) &&
           DoubleUtil.nearlyEqual(that.parametrizationShift, this.parametrizationShift) &&
           DoubleUtil.nearlyEqual(that.parametrizationScale, this.parametrizationScale) &&
           Objects.equals(this.baseSurfaceURange, that.baseSurfaceURange) &&
           Objects.equals(this.baseSurfaceVRange, that.baseSurfaceVRange) &&
           Objects.equals(this.baseCurve, that.baseCurve) &&
           Objects.equals(this.baseCurveRange, that.baseCurveRange);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(),
        baseSurfaceURange, baseSurfaceVRange, baseCurve, baseCurveRange,
        DoubleUtil.hashOf(offsetDistance),
        DoubleUtil.hashOf(parametrizationShift),
        DoubleUtil.hashOf(parametrizationScale));
  }
}
