/*
 * Reads and writes a sub-surface whose body is a radius followed by a nested curve record, stored
 * under the type name cone. The curve is exposed through getAttributes and the radius through
 * describe.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Cone class.
 *
 * <p>Holds a radius and a curve.
 * Type name: <code>cone</code></p>
 * 
 */
public class TubeSurface extends SubSurface
{
  private double radius;
  private AbstractCurve curve;

  @Override
  public int getVersion(AcisTokenInput input)
  {
    // Reports version 0 regardless of the input.
    return 0;
  }

  @Override
  protected boolean hasExtraFlag()
  {
    return false;
  }

  @Override
  public String getTypeName(int version)
  {
    return "cone";
  }

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException
  {
    // The radius comes first and then the curve, and writeBody repeats this order.
    radius = input.readDouble();
    curve = AbstractCurve.readCurve(input);
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException
  {
    output.write(radius);
    AbstractCurve.writeCurve(output, curve);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes()
  {
    // Builds a new list holding only the curve, without any superclass attributes.
    final Collection<Described<CurveBearing>> result = new LinkedList<>();
    result.add(Described.of("Curve", this.curve));
    return result;
  }

  @Override
  public AttributeList describe(int version)
  {
    return super.describe(version)
        .addAttribute("Radius", radius);
  }
}
