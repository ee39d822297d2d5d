/*
 * Represents a light source entity whose settings live in plain fields: the constructor seeds them
 * with defaults, the four read methods fill them from parsed group codes, writeDxf writes them
 * back in a fixed order and collectProperties exposes them as coded properties. Group code 90 has
 * two meanings: readInt takes the first one as the format version and any later one as a packed
 * color, using a marker key in the ParseContext to tell them apart, and writeDxf keeps that order.
 * The color is written differently before and from V2004. Drawing contributes only the transformed
 * position.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.CompletionMode;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;

/**
 * A light source
 *
 */
public class Light extends Entity<Light> {
  /**
   * Defaults used by the constructor, 45 degrees for the hot spot and 50 for the falloff.
   */
  public static final Angle DEFAULT_HOT_SPOT_ANGLE = Angle.ofDegrees(45);
  public static final Angle DEFAULT_FALLOFF_ANGLE = Angle.ofDegrees(50);

  /**
   * Written as the first group code 90; only 1 is expected, and setFormatVersion warns on other
   * values but still keeps them.
   */
  private int formatVersion = 1;
  private String name;
  private LightType lightType;
  private boolean switchedOn;
  /**
   * The index and the true color are held separately; a second code 90 on read sets both, while
   * codes 63 and 421 each set only one.
   */
  private short lightColorIndex;
  private int lightTrueColor;
  private boolean plottingGlyph;
  private double intensity;
  private Point3 position;
  private Point3 targetLocation;
  private AttenuationType attenuationType;
  private boolean usingAttenuationLimits;
  private double attenuationStartLimit;
  private double attenuationEndLimit;
  private Angle hotSpotAngle;
  private Angle falloffAngle;
  private boolean castingShadows;
  private ShadowAlgorithm shadowType;
  /**
   * setShadowMapSize limits this to 0..0xffff, and setShadowMapSoftness limits the softness to
   * 0..0xff, the unsigned widths named in their messages.
   */
  private int shadowMapSize;
  private short shadowMapSoftness;

  public Light(Drawing drawing) {

    // An unnamed distant light; every other default comes from the package-private constructor.
    this(drawing, "", LightType.Distant);
  }

  /**
   * Sets every field except the attenuation limits, which stay 0.0, and formatVersion, which keeps
   * its initializer value of 1.
   */
  Light(Drawing drawing, String name, LightType lightType) {
    super(drawing);
    this.name = name;
    this.lightType = lightType;
    this.switchedOn = true;
    this.lightColorIndex = 7;
    this.lightTrueColor = 0xffffff;
    this.plottingGlyph = false;
    this.intensity = 1.0d;
    // Both points start as the same ORIGIN reference; setPosition and setTargetLocation replace
    // the reference with the result of mutableCopy, and readDouble reassigns it from
    // AxisScaling.withCoordinate.
    this.position = this.targetLocation = Point3.ORIGIN;
    this.attenuationType = AttenuationType.InverseLinear;
    this.usingAttenuationLimits = false;
    this.hotSpotAngle = DEFAULT_HOT_SPOT_ANGLE;
    this.falloffAngle = DEFAULT_FALLOFF_ANGLE;
    this.castingShadows = true;
    this.shadowType = ShadowAlgorithm.RayTracedShadows;
    this.shadowMapSize = 128;
    this.shadowMapSoftness = 3;
  }

  @Override
  protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
    super.copyFrom(target, session);
    // The cast throws ClassCastException when the source is not a Light; object values such as
    // points and angles are assigned, so both lights then hold the same references.
    final Light other = (Light) target;
    this.formatVersion = other.formatVersion;
    this.name = other.name;
    this.lightType = other.lightType;
    this.switchedOn = other.switchedOn;
    this.lightColorIndex = other.lightColorIndex;
    this.lightTrueColor = other.lightTrueColor;
    this.intensity = other.intensity;
    this.position = other.position;
    this.targetLocation = other.targetLocation;
    this.attenuationType = other.attenuationType;
    this.usingAttenuationLimits = other.usingAttenuationLimits;
    this.attenuationStartLimit = other.attenuationStartLimit;
    this.attenuationEndLimit = other.attenuationEndLimit;
    this.hotSpotAngle = other.hotSpotAngle;
    this.falloffAngle = other.falloffAngle;
    this.plottingGlyph = other.plottingGlyph;
    this.castingShadows = other.castingShadows;
    this.shadowType = other.shadowType;
    this.shadowMapSize = other.shadowMapSize;
    this.shadowMapSoftness = other.shadowMapSoftness;
  }

  /**
   * A value other than 1 is stored anyway, so writeDxf still writes it back as code 90.
   */
  public void setFormatVersion(int formatVersion) {
    this.formatVersion = formatVersion;
    if (formatVersion != 1) {
      Debug.warn("Unsupported format version for light %0: %1", this, formatVersion);
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public LightType getLightType() {
    return lightType;
  }

  public void setLightType(LightType lightType) {
    this.lightType = lightType;
  }

  public void setSwitchedOn(boolean switchedOn) {
    this.switchedOn = switchedOn;
  }

  public void setColorIndex(short colorIndex) {
    this.lightColorIndex = colorIndex;
  }

  public void setTrueColor(int trueColor) {
    this.lightTrueColor = trueColor;
  }

  public void setPlottingGlyph(boolean plottingGlyph) {
    this.plottingGlyph = plottingGlyph;
  }

  public void setIntensity(double intensity) {
    this.intensity = intensity;
  }

  public void setPosition(Point3 point) {
    this.position = point.mutableCopy();
  }

  public void setTargetLocation(Point3 point) {
    this.targetLocation = point.mutableCopy();
  }

  public AttenuationType getAttenuationType() {
    return attenuationType;
  }

  public void setAttenuationType(AttenuationType attenuationType) {
    this.attenuationType = attenuationType;
  }

  public void setUsingAttenuationLimits(boolean usingAttenuationLimits) {
    this.usingAttenuationLimits = usingAttenuationLimits;
  }

  public void setAttenuationStartLimit(double attenuationStartLimit) {
    this.attenuationStartLimit = attenuationStartLimit;
  }

  public void setAttenuationEndLimit(double attenuationEndLimit) {
    this.attenuationEndLimit = attenuationEndLimit;
  }

  public void setHotSpotAngle(Angle hotSpotAngle) {
    this.hotSpotAngle = hotSpotAngle;
  }

  public void setFalloffAngle(Angle falloffAngle) {
    this.falloffAngle = falloffAngle;
  }

  public void setCastingShadows(boolean castingShadows) {
    this.castingShadows = castingShadows;
  }

  public ShadowAlgorithm getShadowType() {
    return shadowType;
  }

  public void setShadowType(ShadowAlgorithm shadowType) {
    this.shadowType = shadowType;
  }

  /**
   * Accepts 0 through 65535: 65535 is stored, while 65536 or -1 throw IllegalArgumentException and
   * leave the old value in place.
   */
  public void setShadowMapSize(int shadowMapSize) {
    if (shadowMapSize < 0 || 0xffff < shadowMapSize) {
      throw new IllegalArgumentException("shadowMapsize is unsigned and has to fit into 2 bytes: " + shadowMapSize);
    }
    this.shadowMapSize = shadowMapSize;
  }

  /**
   * The range is 0 through 255; the parameter is a short, so values such as 256 can arrive, and
   * they are rejected.
   */
  public void setShadowMapSoftness(short shadowMapSoftness) {
    if (shadowMapSoftness < 0 || 0xff < shadowMapSoftness) {
      throw new IllegalArgumentException("shadowMapSoftness has to fit into an unsigned byte: " + shadowMapSoftness);
    }
    this.shadowMapSoftness = shadowMapSoftness;
  }

  /*

   * Entity implementation

   */
  @Override
  protected Light createEmpty(Drawing drawing) {
    return new Light(drawing);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion version) {
    // Lights need a class entry in every document version.
    return true;
  }

  @Override
  public String getAppName(DocumentVersion version) {
    return "SCENEOE";
  }

  @Override
  public Iterables<ObjectCapability> getCapabilities() {
    return ObjectCapability.ERASE_PROXY;
  }

  @Override
  public Category getCategory() {
    return Category.Venial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    return EntityType.nameOnly;
  }

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String getDxfName() {
    return "LIGHT";
  }

  /**
   * Only the position is emitted, as a single transformed point; the target, angles and glyph flag
   * play no part in drawing here.
   */
  @Override
  public void drawWith(Sink3D sink, Transform transform, CompletionMode plane, boolean concurrent) {
    sink.add(transform.transform(this.position));
  }

  @Override
  public String getClassName() {
    return "AcDbLight";
  }

  /**
   * Code 1 carries the name; all other strings go to the base class.
   */
  @Override
  public boolean readString(short code, String value, ParseContext context) {
    if (code == 1) {
      this.name = value;
      return true;
    }
    return super.readString(code, value, context);
  }

  /**
   * Codes 10/20/30 and 11/21/31 each set one coordinate through AxisScaling.withCoordinate, so a
   * full point arrives over three calls and coordinates not yet read keep their earlier values.
   * Codes 50 and 51 are in degrees, as writeDxf writes them.
   */
  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    switch (code) {
      case 10:
      case 20:
      case 30:
        position = AxisScaling.withCoordinate(position, code, value);
        return true;
      case 11:
      case 21:
      case 31:
        targetLocation = AxisScaling.withCoordinate(targetLocation, code, value);
        return true;
      case 40:
        this.intensity = value;
        return true;
      case 41:
        this.attenuationStartLimit = value;
        return true;
      case 42:
        this.attenuationEndLimit = value;
        return true;
      case 50:
        this.hotSpotAngle = Angle.ofDegrees(value);
        return true;
      case 51:
        this.falloffAngle = Angle.ofDegrees(value);
        return true;
    }
    return super.readDouble(code, value, context);
  }

  /**
   * Codes 70, 72 and 73 pass the current value as the second argument to the enum lookups; codes
   * 290 to 293 treat any nonzero value as true, so 0 gives false and 1 or -1 give true.
   */
  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    switch (code) {
      case 63:
        this.lightColorIndex = value;
        return true;
      case 70:
        lightType = LightType.fromCodeOrDefault(value, lightType);
        return true;
      case 72:
        this.attenuationType = AttenuationType.fromIndex(value, this.attenuationType);
        return true;
      case 73:
        this.shadowType = ShadowAlgorithm.fromIndex(value, this.shadowType);
        return true;
      case 280:
        this.shadowMapSoftness = value;
        return true;
      case 290:
        this.switchedOn = (value != 0);
        return true;
      case 291:
        this.plottingGlyph = (value != 0);
        return true;
      case 292:
        this.usingAttenuationLimits = (value != 0);
        return true;
      case 293:
        this.castingShadows = (value != 0);
        return true;
    }
    return super.readShort(code, value, context);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    switch (code) {
      // The marker key in the ParseContext decides the meaning: the first code 90 read with this
      // context is the format version, and each one after the key is set is read as a color.
      case 90:
        if (context.get("LIGHT#90") != null) {
          // Group code 90 was read already, so this one holds the color
          AciColor color = AciColor.fromShortcut(value);
          // When fromShortcut yields null, the value is taken as a plain RGB color with full
          // opacity; either way, both the true color (resolved against the default palette) and
          // the color index are overwritten.
          if (color == null) {
            color = AciColor.ofRgbOpaque(value);
          }
          this.lightTrueColor = color.toArgbDefault(ColorPalette.getDefault());
          this.lightColorIndex = color.getShortIndex();
        } else {
          formatVersion = value;
          context.put("LIGHT#90", Boolean.TRUE);
        }
        return true;
      case 91:
        this.shadowMapSize = value;
        return true;
      case 421:
        // Sets only the true color and leaves the index as read from code 63.
        this.lightTrueColor = value;
        return true;
    }
    return super.readInt(code, value, context);
  }

  /**
   * Writes the entity header, then the light codes in a fixed order; the code 90 holding the
   * format version comes before any color code 90, so readInt sees the version first when the file
   * is read back.
   */
  @Override
  public void writeDxf(TrackingWriter writer) {
    writeEntity(writer, false);
    writer.writeInt(90, formatVersion);
    writer.writeString(1, name);
    writer.writeShort(70, lightType.getCode());
    writer.writeBoolean(290, switchedOn);
    if (writer.getDocumentVersion().isAtLeast(DocumentVersion.V2004)) {
      writer.writeShort(63, lightColorIndex);
      writer.writeInt(421, lightTrueColor);
    } else {
      // Keeps the low 24 bits and ORs in the true-color type flag; for example 0xff123456 becomes
      // 0x123456 combined with that flag, so any alpha bits are dropped.
      final int trueColor = (0xffffff & lightTrueColor) | AciColor.ColorType.TrueColor.code;
      writer.writeInt(90, trueColor);
    }
    writer.writeBoolean(291, plottingGlyph);
    writer.writeDouble(40, intensity);
    writer.writePoint(10, position);
    writer.writePoint(11, targetLocation);
    writer.writeShort(72, attenuationType.ordinal());
    writer.writeBoolean(292, usingAttenuationLimits);
    writer.writeDouble(41, attenuationStartLimit);
    writer.writeDouble(42, attenuationEndLimit);
    // Written in degrees, as readDouble reads them.
    writer.writeDouble(50, hotSpotAngle.getDegrees());
    writer.writeDouble(51, falloffAngle.getDegrees());
    writer.writeBoolean(293, castingShadows);
    writer.writeShort(73, shadowType.ordinal());
    writer.writeInt(91, shadowMapSize);
    writer.writeShort(280, shadowMapSoftness);
    writeData(writer);
  }

  /**
   * Adds the base properties, then one property per light setting, each tagged with the group
   * codes that writeDxf and the read methods use for it.
   */
  @Override
  public void collectProperties(Consumer<Property> propertyHandler) {
    super.collectProperties(propertyHandler);

    propertyHandler.accept(PropertyFactory.createCoded("AcLight:formatVersion", formatVersion, 90));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:name", name, 1));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:lightType", lightType.getCode(),
        70));
    propertyHandler.accept(PropertyFactory.createBooleanCoded("AcLight:switchedOn", switchedOn, 290));
    // The color property is built from the true color alone, as an opaque RGB, yet it is tagged
    // with both codes 63 and 421.
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:filterColor", AciColor.ofRgbOpaque(lightTrueColor),
        63, 421));
    propertyHandler.accept(PropertyFactory.createBooleanCoded("AcLight:plottingGlyph", plottingGlyph, 291));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:intensity", intensity, 40));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:position", position, 10, 20, 30));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:targetLocation", targetLocation,
        11, 21, 31));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:attenuationType", attenuationType.ordinal(),
        72));
    propertyHandler.accept(PropertyFactory.createBooleanCoded("AcLight:usingAttenuationLimits", usingAttenuationLimits,
        292));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:attenuationStartLimit", attenuationStartLimit,
        41));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:attenuationEndLimit", attenuationEndLimit, 42));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:hotSpotAngle", hotSpotAngle, 50));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:falloffAngle", falloffAngle, 51));
    propertyHandler.accept(PropertyFactory.createBooleanCoded("AcLight:castingShadows", castingShadows, 293));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:shadowType", shadowType.ordinal(), 73));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:shadowMapSize", shadowMapSize, 91));
    propertyHandler.accept(PropertyFactory.createCoded("AcLight:shadowMpaSoftness", shadowMapSoftness, 280));
  }
}
