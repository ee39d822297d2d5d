/*
 * Persists how a radius varies as a type identifier, a shared header and data for that type.
 * readRadiusVariation reads the identifier, picks a subclass from a lazily filled factory map and
 * lets the new object read itself. writeRadiusVariation writes getTypeName and then the data, so
 * each subclass's name must equal its factory key. The base read and write handle the shared
 * header: a value kind from CALIBRATION_VERSION on, then a calibration tag and the start and end
 * radii. Each subclass calls super first and then appends its own fields in the same order on both
 * sides.
 */
package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Radius variation.
 */
public abstract class RadiusVariation implements AcisEntity, DescribableNode {
  /**
   * Keys are the identifiers that the subclasses return from getTypeName; filled on the first
   * read, under a lock on the map.
   */
  private static final Map<String, SafeSupplier<RadiusVariation>> factories = new HashMap<>();
  /**
   * Tag pair used to encode the calibrated flag.
   */
  private static final BooleanFormat CALIBRATION_KEY = new BooleanTag("uncalibrated", "calibrated");

  /**
   * Version from which on the value kind is stored.
   */
  private static final int CALIBRATION_VERSION = AcisUtil.encodeVersion(223, 0);

  /**
   * Stays null when read from input older than CALIBRATION_VERSION.
   */
  private ValueKind attributes;
  private boolean calibrated;
  private double radiusStart;
  private double radiusEnd;

  @Override
  public void read(AcisTokenInput input) throws AcisException {
    // The version check on read uses getVersion(), while write() checks version(); the two must agree
    // for a round trip to hold.
    if (input.getVersion() >= CALIBRATION_VERSION) {
      // The stored label is resolved through ValueKind.fromLabel.
      this.attributes = input.readEnum(ValueKind.class, ValueKind::fromLabel);
    }
    this.calibrated = input.readBoolean(CALIBRATION_KEY);
    this.radiusStart = input.readDouble();
    // Start radius before end radius, mirrored by write.
    this.radiusEnd = input.readDouble();
  }

  @Override
  public void write(AcisWriter output) throws AcisException {
    // Omitted for older targets, matching the gate in read.
    if (output.version() >= CALIBRATION_VERSION) {
      output.write(this.attributes);
    }
    output.write(CALIBRATION_KEY, this.calibrated);
    output.write(this.radiusStart);
    output.write(this.radiusEnd);
  }

  @Override
  public AttributeList describe(final int version) {
    return new AttributeList(this.getClass(), this.getTypeName(version))
        .addAttribute("Calibration", this.calibrated)
        .addAttribute("Radius Start", this.radiusStart)
        .addAttribute("Radius End", this.radiusEnd);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    return CurveBearing.EMPTY_CURVES;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    return DescribableNode.NO_REFERENCES;
  }


  /**
   * Read a radius variation from a token input.
   *
   * @param tokenInput the input
   * @return the radius variation
   * @throws AcisException if an ACIS error occurs
   */
  public static RadiusVariation readRadiusVariation(AcisTokenInput tokenInput) throws AcisException {
    // This identifier is the one getTypeName() produces, and it selects the subclass.
    final String type = tokenInput.readIdentifier();
    final SafeSupplier<RadiusVariation> rv;

    // The lock spans the fill and the lookup, so no thread looks up in a partly filled map.
    synchronized (factories) {
      if (factories.isEmpty()) {
        factories.put("elliptical", Elliptical::new);
        factories.put("fixed_width", FixedWidthRadius::new);
        factories.put("functional", FunctionalRadius::new);
        factories.put("two_ends", TwoEndsRadius::new);
      }

      rv = factories.get(type);
    }

    // Any identifier other than "elliptical", "fixed_width", "functional" and "two_ends" ends up
    // here.
    if (rv == null) {
      throw new AcisException("Unsupported type of radius variation: " + type);
    }

    // Each call builds a new instance, whose read then consumes the shared header followed by the
    // subclass data.
    RadiusVariation result = rv.fetch();
    result.read(tokenInput);
    return result;
  }

  /**
   * Write a radius variation to a token output.
   *
   * @param tokenOutput the output
   * @param rv          the radius variation to write
   * @throws AcisException if an ACIS error occurs
   */
  public static void writeRadiusVariation(AcisWriter tokenOutput, RadiusVariation rv) throws AcisException {
    // The name is requested for the target version, though every subclass here returns a fixed
    // name.
    tokenOutput.writeIdentifier(rv.getTypeName(tokenOutput.version()));
    rv.write(tokenOutput);
  }

  public static class FixedWidthRadius extends RadiusVariation {
    private double width;

    @Override
    public String getTypeName(final int version) {
      return "fixed_width";
    }

    /** {@inheritDoc} */
    @Override
    public void read(AcisTokenInput tokenInput) throws AcisException {
      super.read(tokenInput);
      // The width follows the shared header.
      this.width = tokenInput.readDouble();
    }

    /** {@inheritDoc} */
    @Override
    public void write(AcisWriter tokenOutput) throws AcisException {
      super.write(tokenOutput);
      tokenOutput.write(this.width);
    }

    @Override
    public AttributeList describe(final int version) {
      return super.describe(version)
          .addAttribute("Width", this.width);
    }
  }

  public static class TwoEndsRadius extends RadiusVariation {
    private double end1;
    private double end2;

    @Override
    public String getTypeName(final int version) {
      return "two_ends";
    }

    /** {@inheritDoc} */
    @Override
    public void read(AcisTokenInput tokenInput) throws AcisException {
      super.read(tokenInput);
      // Two end values follow the shared header, in the same order that write emits them.
      this.end1 = tokenInput.readDouble();
      this.end2 = tokenInput.readDouble();
    }

    /** {@inheritDoc} */
    @Override
    public void write(AcisWriter tokenOutput) throws AcisException {
      super.write(tokenOutput);
      tokenOutput.write(this.end1);
      tokenOutput.write(this.end2);
    }

    @Override
    public AttributeList describe(final int version) {
      return super.describe(version)
          .addAttribute("End 1", this.end1)
          .addAttribute("End 2", this.end2);
    }
  }

  /**
   * A functional radius, described by a spline curve.
   */
  public static class FunctionalRadius extends RadiusVariation {
    /**
     * the parameterized spline which describes the varying radius
     */
    private final NurbsData spline = new NurbsData();

    @Override
    public String getTypeName(final int version) {
      return "functional";
    }

    /** {@inheritDoc} */
    @Override
    public void read(AcisTokenInput tokenInput) throws AcisException {
      super.read(tokenInput);
      // The spline is a final field filled in place, so it is never null.
      this.spline.read(tokenInput);
    }

    /** {@inheritDoc} */
    @Override
    public void write(AcisWriter tokenOutput) throws AcisException {
      super.write(tokenOutput);
      this.spline.write(tokenOutput);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
      // Exposes the spline as a curve so traversal reaches it.
      return Collections.singleton(Described.of("Spline Curve", this.spline));
    }
  }

  /**
   * An elliptical variation defining major and minor radii at start and end and two rotation angles.
   */
  public static class Elliptical extends RadiusVariation {
    private double startMajorRadius;
    private double endMajorRadius;
    private double startMinorRadius;
    private double endMinorRadius;

    /**
     * Zero until read replaces them.
     */
    private Angle startRotation = Angle.ZERO;
    private Angle endRotation = Angle.ZERO;
    private boolean leftTurn;

    @Override
    public String getTypeName(final int version) {
      return "elliptical";
    }

    /** {@inheritDoc} */
    @Override
    public void read(AcisTokenInput tokenInput) throws AcisException {
      super.read(tokenInput);
      this.startMajorRadius = tokenInput.readDouble();
      this.endMajorRadius = tokenInput.readDouble();
      this.startMinorRadius = tokenInput.readDouble();
      this.endMinorRadius = tokenInput.readDouble();
      // Angles are stored as raw doubles and wrapped on load; write() writes getRadians(), so the
      // stored doubles are radians.
      this.startRotation = Angle.of(tokenInput.readDouble());
      this.endRotation = Angle.of(tokenInput.readDouble());
      // Read with the RIGHT_LEFT boolean format; write uses the same format, so the flag reads
      // back as written.
      this.leftTurn = tokenInput.readBoolean(BooleanFormat.RIGHT_LEFT);
    }

    /** {@inheritDoc} */
    @Override
    public void write(AcisWriter tokenOutput) throws AcisException {
      super.write(tokenOutput);
      tokenOutput.write(this.startMajorRadius);
      tokenOutput.write(this.endMajorRadius);
      tokenOutput.write(this.startMinorRadius);
      tokenOutput.write(this.endMinorRadius);
      // Written in radians, matching the Angle.of wrapping in read.
      tokenOutput.write(this.startRotation.getRadians());
      tokenOutput.write(this.endRotation.getRadians());
      tokenOutput.write(BooleanFormat.RIGHT_LEFT, this.leftTurn);
    }

    @Override
    public AttributeList describe(final int version) {
      // The rotations are listed as Angle objects rather than as the raw radian doubles stored in
      // the file.
      return super.describe(version)
          .addAttribute("Start Major Radius", this.startMajorRadius)
          .addAttribute("End Major Radius", this.endMajorRadius)
          .addAttribute("Start Minor Radius", this.startMinorRadius)
          .addAttribute("End Minor Radius", this.endMinorRadius)
          .addAttribute("Start Rotation Angle", this.startRotation)
          .addAttribute("End Rotation Angle", this.endRotation)
          .addAttribute("Left Turn", this.leftTurn);
    }
  }

}
