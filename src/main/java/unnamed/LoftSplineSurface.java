/*
 * Reads and writes a loft spline surface record. After the superclass body it holds an optional
 * flag, a parameter curve, a counted list of knot and curve entries, two flags, and a
 * version-gated integer and two flags. Then comes a "more data" tag that selects either a vector
 * (0) or a 3D spline (1), and last an interval. writeBody repeats the exact field order and
 * conditions of readBody, and both reject a tag other than 0 or 1.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class LoftSplineSurface extends SubSurface {
  private boolean flag1;
  private ParamCurve curveData;
  private List<LoftSurface.KnotCurveEntry> knotList;
  private boolean flag2;
  private boolean flag3;
  private int unknown2;
  private boolean flag4;
  private boolean flag5;
  private int moreDataType;
  private Vector3D vector;
  private NurbsCurve3d spline;
  private de.torrino.acis.Interval interval;

  @Override
  public String getTypeName(int version) {
    return "cl_loft_spl_sur";
  }

  @Override
  public int getVersion(AcisTokenInput input) {
    return LoftSurface.typeId;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException {
    super.readBody(input);
    // This test uses the inherited version field, while the later version-gated fields test
    // input.getVersion().
    if (version >= VERSION_215_0) {
      flag1 = input.readBoolean(BooleanFormat.FT);
    }
    curveData = new ParamCurve();
    curveData.read(input);
    int knotCount = input.readInt();
    // A negative count aborts the read; zero leaves an empty list.
    if (knotCount < 0) {
      throw new AcisException("Invalid knot count: " + knotCount);
    }
    knotList = new ArrayList<>();
    for (int i = 0; i < knotCount; ++i) {
      knotList.add(new LoftSurface.KnotCurveEntry(input));
    }
    flag2 = input.readBoolean(BooleanFormat.FT);
    flag3 = input.readBoolean(BooleanFormat.FT);
    if (input.getVersion() >= VERSION_215_0) {
      unknown2 = input.readInt();
      flag4 = input.readBoolean(BooleanFormat.FT);
      flag5 = input.readBoolean(BooleanFormat.FT);
    }
    moreDataType = input.readInt();
    // Only one of vector and spline is set, according to the tag; the other stays null.
    switch (moreDataType) {
      case 0:
        vector = input.readVector();
        break;
      case 1:
        spline = new NurbsCurve3d();
        spline.readFields(input);
        break;
      default:
        // Any other tag stops the read, because the length of what follows is unknown.
        throw new AcisException("Unknown 'more data' type: " + moreDataType);
    }
    interval = new de.torrino.acis.Interval(input);
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException {
    super.writeBody(output);
    if (version >= VERSION_215_0) {
      output.write(BooleanFormat.FT, flag1);
    }
    curveData.write(output);
    // The count written comes from the list size, so entries added after reading are counted
    // correctly.
    output.writeInt(knotList.size());
    for (LoftSurface.KnotCurveEntry section : knotList) {
      section.write(output);
    }
    output.write(BooleanFormat.FT, flag2);
    output.write(BooleanFormat.FT, flag3);
    if (output.getVersion() >= VERSION_215_0) {
      output.writeInt(unknown2);
      output.write(BooleanFormat.FT, flag4);
      output.write(BooleanFormat.FT, flag5);
    }
    output.writeInt(moreDataType);
    // Tag 0 needs a non-null vector and tag 1 a non-null spline for the write to succeed.
    switch (moreDataType) {
      case 0:
        output.write(vector);
        break;
      case 1:
        spline.writeFields(output);
        break;
      default:
        throw new AcisException("Unknown 'more data' type: " + moreDataType);
    }
    output.write(interval);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    Collection<Described<CurveBearing>> items = new LinkedList<>();
    // Only a tag-1 surface has a spline to expose here.
    if (spline != null) {
      items.add(Described.of("Spline", spline));
    }
    return items;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    @SuppressWarnings({"unchecked", "rawtypes"}) Collection<Described<DescribableNode>> items =
        (Collection)super.getSubIndexes();
    items.add(Described.of("Curve", curveData));
    int i = 0;
    // Entries are numbered from 1, giving labels such as "Curve with Knot 1".
    for (LoftSurface.KnotCurveEntry section : knotList) {
      items.add(Described.of(String.format("Curve with Knot %d", ++i), section));
    }
    return items;
  }

  @Override
  public AttributeList describe(int version) {
    // Flag 1 and the version-gated fields are listed only above VERSION_215_0; the vector is
    // listed only for tag 0.
    return super.describe(version)
                .addAttributeIf(version > VERSION_215_0, "Flag 1", flag1)
                .addAttribute("Flag 2", flag2)
                .addAttribute("Flag 3", flag3)
                .addAttributeIf(version > VERSION_215_0, "Unknown 2", unknown2, "Flag 4", flag4, "Flag 5",
                    flag5)
                .addAttributeIf(moreDataType == 0, "Vector", vector)
                .addAttribute("Crossing", interval)
        ;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LoftSplineSurface)) return false;
    if (!super.equals(o)) return false;
    LoftSplineSurface that = (LoftSplineSurface)o;
    // Compares every field read by readBody, with nullable members through Objects.equals.
    return flag1 == that.flag1 && flag2 == that.flag2 && flag3 == that.flag3 && unknown2 == that.unknown2 &&
        flag4 == that.flag4 && flag5 == that.flag5 && moreDataType == that.moreDataType &&
        Objects.equals(curveData, that.curveData) && Objects.equals(knotList, that.knotList) &&
        Objects.equals(vector, that.vector) && Objects.equals(spline, that.spline) &&
        Objects.equals(interval, that.interval);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), flag1, curveData, knotList, flag2, flag3, unknown2, flag4, flag5, moreDataType,
        vector, spline, interval);
  }
}
