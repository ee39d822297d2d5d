/*
 * Reads, writes and describes a blend surface record made of two blend supports, a spine curve,
 * left and right offsets, an optional radius specification, and interval and fit data that depend
 * on the version. readBody and writeBody visit the fields in the same order under the same version
 * tests, so a field added to one must be added to the other at the same place. read and write then
 * handle a trailing list of knot triples after the superclass has run. The length of that list
 * comes from knotCount, which readBody loads only for fit-data versions. equals and hashCode cover
 * the blend fields on top of the superclass's.
 */
package unnamed;

import de.torrino.acis.BlendSupport;

import de.torrino.acis.IndexNameResolver;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class BlendSurface extends SubSurface {
  /**
   * Maps the radius count between an integer code and one or more text names; fromCode and
   * fromName return null for input they do not know. OneRadius accepts two names, but primaryName
   * always returns the first, so a record read as "single_radius" is written back as "one_radius".
   */
  public enum RadiusType
      implements IndexNameResolver {
    NoRadius(-1, "no_radius"), OneRadius(0, "one_radius", "single_radius"), TwoRadii(1, "two_radii");

    RadiusType(int code, String... names) {
      this.code = code;
      this.names = names;
    }

    public String primaryName(int version) {
      return names[0];
    }

    public static RadiusType fromCode(int code) {
      switch (code) {
        case -1:
          return NoRadius;
        case 0:
          return OneRadius;
        case 1:
          return TwoRadii;
      }
      return null;
    }

    public static RadiusType fromName(String name) {
      return BY_NAME.get(name);
    }

    private final int code;
    private final String[] names;

    private static final RadiusType[] VALUES = values();
    private static final Map<String, RadiusType> BY_NAME = new HashMap<>();

    static {
      // Fills the lookup table once at class initialisation with every accepted name of every
      // constant, so both "one_radius" and "single_radius" resolve to OneRadius.
      for (RadiusType type : VALUES) {
        for (String name : type.names) {
          BY_NAME.put(name, type);
        }
      }
    }

    @Override
    public String nameOf(int version) {
      return primaryName(version);
    }
  }

  /**
   * Both supports are final and start empty; readBody fills them in place instead of replacing
   * them.
   */
  private final BlendSupport leftSupport = new BlendSupport();
  private final BlendSupport rightSupport = new BlendSupport();
  /**
   * Starts as a shared placeholder instance rather than null until readBody reads the real curve.
   */
  private AbstractCurve curve = NullCurve.INSTANCE;
  private double leftOffset;
  private double rightOffset;
  private RadiusType radiusType = RadiusType.NoRadius;
  /**
   * Both stay null for NoRadius; the right one is set only for TwoRadii.
   */
  private RadiusVariation leftRadiusVariation, rightRadiusVariation;
  private EdgeCalculation radiusRange;
  /**
   * Stored in every version; old-format records also carry the inherited U and V intervals and the
   * closed flags around it.
   */
  private de.torrino.acis.Interval uParamRange;
  private int closedU;
  private int closedV;
  private de.torrino.acis.Interval validInterval;
  private int approximation2;
  private double fitTolerance2;
  private double initialFitTolerance;
  /**
   * Only its absolute value counts the trailing knot triples, so -3 and 3 both mean three triples;
   * zero means none.
   */
  private int knotCount;
  private List<KnotTriple> knots;

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @Override
  public int getVersion(AcisTokenInput input) {
    return CURRENT_VERSION;
  }

  @Override
  protected void readBody(AcisTokenInput input) throws AcisException {
    leftSupport.read(input);
    rightSupport.read(input);
    curve = AbstractCurve.readCurve(input);
    leftOffset = input.readDouble();
    rightOffset = input.readDouble();
    // Accepts the radius type either as a name or as a numeric code, resolved through fromName and
    // fromCode.
    radiusType = input.readEnum(RadiusType.class, RadiusType::fromName, RadiusType::fromCode);
    // Radius data exists only when a radius is present: first the left variation, then the right
    // one for TwoRadii only, then the radius range.
    if (radiusType != RadiusType.NoRadius) {
      leftRadiusVariation = RadiusVariation.readRadiusVariation(input);
      if (radiusType == RadiusType.TwoRadii) {
        rightRadiusVariation = RadiusVariation.readRadiusVariation(input);
      }
      radiusRange = EdgeCalculation.readEdgeCalculation(input);
    }
    // Newer versions only store the U parameter range here
    if (input.getVersion() >= VERSION_INTERVALS) {
      uParamRange = new de.torrino.acis.Interval(input);
    } else {
      // Old format
      uInterval = new de.torrino.acis.Interval(input);
      // Old-format field order is uInterval, uParamRange, vInterval, closedU, closedV, and
      // writeBody must keep that exact order.
      uParamRange = new de.torrino.acis.Interval(input);
      vInterval = new de.torrino.acis.Interval(input);
      closedU = input.readInt();
      closedV = input.readInt();
    }
    // Before this version these fields keep their defaults (zero, or null for validInterval).
    if (input.getVersion() >= VERSION_FIT_DATA) {
      validInterval = new de.torrino.acis.Interval(input);
      approximation2 = input.readInt();
      initialFitTolerance = input.readDouble();
      fitTolerance2 = input.readDouble();
      knotCount = input.readInt();
    }
    // The approximation data comes last in the body and only in versions that use the short
    // interval layout.
    if (input.getVersion() >= VERSION_INTERVALS) {
      readApproximation(input);
    }
  }

  @Override
  public void read(AcisTokenInput input) throws AcisException {
    // The superclass consumes its part of the record first; the knot triples follow after it.
    super.read(input);
    if (input.getVersion() >= VERSION_212_0) {
      // Example: knotCount -2 reads two triples, six ints in total, and a new list replaces any
      // earlier one.
      if (knotCount != 0) {
        int n = Math.abs(knotCount);
        knots = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
          // Java evaluates the arguments left to right, so the three reads fill first, second and
          // third in stream order.
          knots.add(new KnotTriple(input.readInt(), input.readInt(), input.readInt()));
        }
      }
    }
  }

  @Override
  public void write(AcisWriter output) throws AcisException {
    super.write(output);
    // Mirrors read, and writes triples only when a knot list exists; that list must then hold at
    // least |knotCount| entries, or get throws.
    if (output.getVersion() >= VERSION_212_0) {
      if (knotCount != 0) {
        int n = Math.abs(knotCount);
        if (knots != null) {
          for (int i = 0; i < n; ++i) {
            KnotTriple knot = knots.get(i);
            output.writeInt(knot.first());
            output.writeInt(knot.second());
            output.writeInt(knot.third());
          }
        }
      }
    }
  }

  @Override
  protected void writeBody(AcisWriter output) throws AcisException {
    leftSupport.write(output);
    rightSupport.write(output);
    AbstractCurve.writeCurve(output, curve);
    output.write(leftOffset);
    output.write(rightOffset);
    output.write(radiusType);
    // This branch structure must match readBody, or a reader would take the next field for radius
    // data.
    if (radiusType != RadiusType.NoRadius) {
      RadiusVariation.writeRadiusVariation(output, leftRadiusVariation);
      if (radiusType == RadiusType.TwoRadii) {
        RadiusVariation.writeRadiusVariation(output, rightRadiusVariation);
      }
      EdgeCalculation.writeEdgeCalculation(output, radiusRange);
    }
    if (output.getVersion() >= VERSION_INTERVALS) {
      output.write(uParamRange);
    } else { // Old format
      output.write(uInterval);
      output.write(uParamRange);
      output.write(vInterval);
      output.writeInt(closedU);
      output.writeInt(closedV);
    }
    if (output.getVersion() >= VERSION_FIT_DATA) {
      output.write(validInterval);
      output.writeInt(approximation2);
      output.write(initialFitTolerance);
      output.write(fitTolerance2);
      // Only the count is written in the body; the triples themselves are written by write after
      // super.write.
      output.writeInt(knotCount);
    }
    if (output.getVersion() >= VERSION_INTERVALS) {
      writeApproximation(output);
    }
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    // Exposes the spine curve only; the supports and radius variations appear under getSubIndexes.
    Collection<Described<CurveBearing>> items = new LinkedList<>();
    items.add(Described.of("Curve", curve));
    return items;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    // Appends to the collection returned by the superclass, so that collection must accept
    // additions.
    @SuppressWarnings({"unchecked", "rawtypes"}) Collection<Described<DescribableNode>> items =
        (Collection)super.getSubIndexes();
    items.add(Described.of("Left Support", leftSupport));
    items.add(Described.of("Right Support", rightSupport));
    // Radius variations are listed only when readBody set them, so a NoRadius surface shows
    // neither.
    if (leftRadiusVariation != null) {
      items.add(Described.of("Left Radius Variation", leftRadiusVariation));
    }
    if (rightRadiusVariation != null) {
      items.add(Described.of("Right Radius Variation", rightRadiusVariation));
    }
    return items;
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = super.describe(version);
    attributes.addAttribute("Left Offset", leftOffset);
    attributes.addAttribute("Right Offset", rightOffset);
    attributes.addAttribute("Radius Count", radiusType);
    attributes.addAttribute("U Parameter Range", uParamRange);
    // The version argument only picks which fields are listed; it does not need to match the
    // version the data was read from.
    if (version < VERSION_INTERVALS) { // Old format fields
      attributes.addAttribute("U Crossing", uInterval);
      attributes.addAttribute("V Crossing", vInterval);
      attributes.addAttribute("Closed in U", closedU);
      attributes.addAttribute("Closed in V", closedV);
    }
    if (version >= VERSION_FIT_DATA) {
      attributes.addAttribute("Valid Crossing", validInterval);
      attributes.addAttribute("Approximation", approximation2);
      attributes.addAttribute("Initial Fit Tolerance", initialFitTolerance);
      attributes.addAttribute("Fit Tolerance", fitTolerance2);
      // knotCount is shown under the label "Left".
      attributes.addAttribute("Left", knotCount);
    }
    return attributes;
  }

  @Override
  public ParametricSurface<?, ?, ?> evaluate(RealInterval intervalU, RealInterval intervalV) {
    // No blend-specific evaluation happens here; the superclass result, including null, is
    // returned unchanged.
    ParametricSurface superDomain = super.evaluate(intervalU, intervalV);
    if (superDomain != null) {
      return superDomain;
    }
    return null;
  }

  public BlendSupport getLeftSupport() {
    return leftSupport;
  }

  public BlendSupport getRightSupport() {
    return rightSupport;
  }

  public AbstractCurve getCurve() {
    return curve;
  }

  public double getLeftOffset() {
    return leftOffset;
  }

  public double getRightOffset() {
    return rightOffset;
  }

  public int getKnotCount() {
    return knotCount;
  }

  @SuppressWarnings("CompareToUsesNonFinal")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BlendSurface)) return false;
    if (!super.equals(o)) return false;
    BlendSurface that = (BlendSurface)o;
    // Doubles are compared with DoubleUtil.equal rather than ==, and nullable members use
    // Objects.equals.
    return DoubleUtil.equal(that.leftOffset, leftOffset) &&
        DoubleUtil.equal(that.rightOffset, rightOffset) &&
        closedU == that.closedU &&
        closedV == that.closedV &&
        approximation2 == that.approximation2 &&
        DoubleUtil.equal(that.fitTolerance2, fitTolerance2) &&
        DoubleUtil.equal(that.initialFitTolerance, initialFitTolerance) &&
        knotCount == that.knotCount &&
        Objects.equals(knots, that.knots) &&
        leftSupport.equals(that.leftSupport) &&
        rightSupport.equals(that.rightSupport) &&
        Objects.equals(curve, that.curve) &&
        radiusType == that.radiusType &&
        Objects.equals(leftRadiusVariation, that.leftRadiusVariation) &&
        Objects.equals(rightRadiusVariation, that.rightRadiusVariation) &&
        Objects.equals(radiusRange, that.radiusRange) &&
        Objects.equals(uParamRange, that.uParamRange) &&
        Objects.equals(validInterval, that.validInterval);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, and hashes the doubles through DoubleUtil.hash.
    return Objects.hash(super.hashCode(), leftSupport, rightSupport, curve, DoubleUtil.hash(leftOffset),
        DoubleUtil.hash(rightOffset), radiusType, leftRadiusVariation, rightRadiusVariation, radiusRange,
        uParamRange, closedU, closedV, validInterval, approximation2, DoubleUtil.hash(fitTolerance2),
        DoubleUtil.hash(initialFitTolerance), knotCount, knots);
  }

  /**
   * Holds three integers that cannot change after construction, with equality by value so knot
   * lists compare element by element in equals.
   */
  public static class KnotTriple {
    private final int first;
    private final int second;
    private final int third;

    public KnotTriple(int first, int second, int third) {
      this.first = first;
      this.second = second;
      this.third = third;
    }

    public int first() {
      return first;
    }

    public int second() {
      return second;
    }

    public int third() {
      return third;
    }

    @SuppressWarnings("CompareToUsesNonFinal")
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof KnotTriple)) return false;
      KnotTriple triple = (KnotTriple)o;
      return first == triple.first &&
          second == triple.second &&
          third == triple.third;
    }

    @Override
    public int hashCode() {
      return Objects.hash(first, second, third);
    }
  }
}
