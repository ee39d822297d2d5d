/*
 * Holds one blend support record: a blend type, a surface, a curve, a parametric curve, a position
 * and, from version 212.0 on, two more curves with an integer between them. read() and write()
 * walk these fields in the same order. The type is looked up by either of its names but always
 * written by its long name. The version gate decides whether the tail fields are present.
 * getAttributes() and describe() expose the same fields for display, the curves as curve-bearing
 * attributes and the rest as plain values.
 */
package de.torrino.acis;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import unnamed.AbstractCurve;
import unnamed.AttributeList;
import unnamed.CurveBearing;
import unnamed.Described;
import unnamed.DescribableNode;
import unnamed.Lists;
import unnamed.NullCurve;
import unnamed.NullSurface;
import unnamed.NurbsData;
import unnamed.Point3;
import unnamed.Surface;

public class BlendSupport implements AcisEntity, DescribableNode
{
  /**
   * Stays as the value when read() meets a name missing from the BlendType table, because fromName
   * falls back to the current value.
   */
  private BlendType blendType = BlendType.ZeroCurve;
  private Surface surface = NullSurface.INSTANCE;
  private AbstractCurve curve = NullCurve.INSTANCE;
  private NurbsData parametricCurve = new NurbsData();
  private Point3 position = Point3.UNDEFINED;
  /**
   * Set only by read() for version 212.0 or later, and shown by describe() under the same version
   * gate.
   */
  private int unknownValue;
  /**
   * Both stay null until read() sees version 212.0 or later; getAttributes() lists each only when
   * it is non-null.
   */
  private NurbsData additionalCurve1, additionalCurve2;

  @Override
  public String getTypeName(int version)
  {
    return blendType.getLongName(version);
  }

  @Override
  public void read(AcisTokenInput in) throws AcisException
  {
    blendType = BlendType.fromName(in.readString(), blendType);
    surface = Surface.readSurface(in);

    curve = AbstractCurve.readCurve(in);
    parametricCurve.readFields(in);
    position = in.readPoint();
    // getVersion() yields the file version on SabReader. The fields after position exist only from
    // 212.0 on, and the order curve, int, curve must match write().
    if (in.getVersion() >= VERSION_212_0)
    {
      additionalCurve1 = new NurbsData();
      additionalCurve2 = new NurbsData();
      additionalCurve1.readFields(in);
      unknownValue = in.readInt();
      additionalCurve2.readFields(in);
    }
  }

  @Override
  public void write(AcisWriter out) throws AcisException
  {
    // Always the long name, whatever was read: a record read as bldsupsur is written back as
    // blend_support_surface.
    out.writeSizedString(getTypeName(out.getVersion()));
    Surface.writeSurface(out, surface);
    AbstractCurve.writeCurve(out, curve);
    parametricCurve.writeFields(out);
    out.writePosition(position);
    if (out.getVersion() >= VERSION_212_0)
    {
      additionalCurve1.writeFields(out);
      out.writeIndex(unknownValue);
      additionalCurve2.writeFields(out);
    }
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes()
  {
    Collection<Described<CurveBearing>> result = new LinkedList<>();
    result.add(Described.of("Surface", surface));
    result.add(Described.of("Curve", curve));
    result.add(Described.of("Parametric Curve", parametricCurve));
    if (additionalCurve1 != null)
      result.add(Described.of("Additional Curve 1", additionalCurve1));
    if (additionalCurve2 != null)
      result.add(Described.of("Additional Curve 2", additionalCurve2));

    return result;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes()
  {
    return DescribableNode.NO_REFERENCES;
  }

  @Override
  public AttributeList describe(int version)
  {
    AttributeList result = new AttributeList(getClass(), "<blendsupport>");
    result.addAttribute("Blend Type", blendType);
    result.addAttribute("Position", position);
    if (version >= VERSION_212_0)
    {
      result.addAttribute("Unknown", unknownValue);
    }
    return result;
  }

  public Surface getSurface()
  {
    return surface;
  }

  public enum BlendType
  {
    Curve("bldsupcur", "blend_support_curve"),
    Surface("bldsupsur", "blend_support_surface"),
    ZeroCurve("bldsupzro", "blend_support_zero_curve"),
    Point("bldsuppnt", "blend_support_point_curve"),
    CurveOnSurface("bldsupcos", "blend_support_cos_curve");

    private final String shortName, longName;
    static private final BlendType[] VALUES;
    static private final Map<String, BlendType> BY_NAME;

    /**
     * Both spellings of every constant go into one map, so fromName accepts either; all ten names
     * are distinct, so no entry overwrites another.
     */
    static
    {
      VALUES = values();
      BY_NAME = new HashMap<>();
      for (BlendType t : VALUES)
      {
        BY_NAME.put(t.longName, t);
        BY_NAME.put(t.shortName, t);
      }
    }

    BlendType(String shortName, String longName)
    {
      this.shortName = shortName;
      this.longName = longName;
    }

    /**
     * The version argument is ignored; every version gets the long name.
     */
    public String getLongName(int version)
    {
      return longName;
    }

    /**
     * An unknown name gets null from the map, which nonNullOr replaces with the fallback.
     */
    public static BlendType fromName(String name, BlendType fallback)
    {
      return Lists.nonNullOr(BY_NAME.get(name), fallback);
    }
  }
}
