/*
 * Reads, writes and compares the varblendsplsur blend surface record. After the superclass data
 * come a slicing-plane curve and a concave or convex flag. A snapshot or envelope flag follows
 * from SNAPSHOT_VERSION on, and from BLEND_RANGE_VERSION on a blend range with start and end NURBS
 * blend data. read and write share this order and these gates, and the two static tag formats fix
 * the words each boolean is stored as.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * <p>Varying Blend Spline Surface class.</p>
 * 
 */
public class VaryingBlendSplineSurface extends BlendSurface
{
  /**
   * Each tag pairs the two words a flag is stored as, and read and write use the same constant so
   * the word round-trips.
   */
  static private final BooleanFormat CONCAVE_FLAG = new BooleanTag("concave", "convex");
  static private final BooleanFormat SNAPSHOT_FLAG = new BooleanTag("rb_snapshot", "rb_envelope");

  // data
  private AbstractCurve slicingPlaneCurve;
  private boolean concave;
  private boolean snapshot;

  // data since BLEND_RANGE_VERSION
  private de.torrino.acis.Interval blendRange;
  private NurbsData startBlend;
  private NurbsData endBlend;

  @Override
  public String getTypeName(int version)
  {
    return "varblendsplsur";
  }

  @Override
  public int getVersion(AcisTokenInput input)
  {
    // Reports CURRENT_VERSION whatever the input says.
    return CURRENT_VERSION;
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException
  {
    super.read(input);
    slicingPlaneCurve = AbstractCurve.readCurve(input);
    concave = input.readBoolean(CONCAVE_FLAG);
    if (input.getVersion() >= SNAPSHOT_VERSION)
    {
      // Older files leave snapshot at false.
      snapshot = input.readBoolean(SNAPSHOT_FLAG);
    }
    if (input.getVersion() >= BLEND_RANGE_VERSION)
    {
      blendRange = new de.torrino.acis.Interval(input);
      // Each NurbsData starts empty and is then filled by readFields.
      startBlend = new NurbsData();
      startBlend.readFields(input);
      endBlend = new NurbsData();
      endBlend.readFields(input);
    }
  }

  @Override
  public void write(AcisWriter output) throws AcisException
  {
    super.write(output);
    AbstractCurve.writeCurve(output, slicingPlaneCurve);
    output.write(CONCAVE_FLAG, concave);
    if (output.getVersion() >= SNAPSHOT_VERSION)
    {
      output.write(SNAPSHOT_FLAG, snapshot);
    }
    if (output.getVersion() >= BLEND_RANGE_VERSION)
    {
      // From BLEND_RANGE_VERSION on, startBlend and endBlend must be non-null, and read sets them
      // only for such versions.
      output.write(blendRange);
      startBlend.writeFields(output);
      endBlend.writeFields(output);
    }

  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes()
  {
    // The slicing plane curve is added to the collection the superclass returns, so that
    // collection must be modifiable.
    final Collection<Described<CurveBearing>> collection = super.getAttributes();
    collection.add(Described.of("Slicing Plane Curve", slicingPlaneCurve));
    return collection;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;
    if (!(obj instanceof VaryingBlendSplineSurface)) return false;
    if (!super.equals(obj)) return false;
    final VaryingBlendSplineSurface that = (VaryingBlendSplineSurface) obj;
    // Every field here is a boolean or an object, so no tolerance is involved, and Objects.equals
    // lets the blend fields be null for older files.
    return this.concave == that.concave &&
           this.snapshot == that.snapshot &&
           Objects.equals(this.slicingPlaneCurve, that.slicingPlaneCurve) &&
           Objects.equals(this.blendRange, that.blendRange) &&
           Objects.equals(this.startBlend, that.startBlend) &&
           Objects.equals(this.endBlend, that.endBlend);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(),
        slicingPlaneCurve, concave, snapshot, blendRange, startBlend, endBlend);
  }
}
