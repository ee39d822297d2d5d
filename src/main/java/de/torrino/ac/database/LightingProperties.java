/*
 * Holds lighting and shadow settings that are read from and written to a stream of numbered group
 * codes, on top of the three handles kept by ReferenceProperties. The read methods take one code
 * and value at a time, store the codes they recognise in fields and return true, and return false
 * for the rest. writeTo writes the superclass handles first and then these fields in a fixed code
 * order. The owning drawing is reached through a back reference that can come back empty, which
 * getDrawing, attachShadowStyle and detachShadowStyle all rely on. The shadow style object is set
 * through callbacks, both when reading a handle and when copying.
 */
package de.torrino.ac.database;

import de.torrino.cad.BackReferenceLostError;
import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.ElementAccess;
import unnamed.ParseContext;
import unnamed.ListLike;
import unnamed.Ref;
import unnamed.TrackingWriter;

/**
 * Wrapper for properties with lighting and shadow settings.
 */
public class LightingProperties extends ReferenceProperties {

  /**
   * Settings of a shadow color.
   */
  public static final class ColorSetting {
    /**
     * The code is the short written under group 63 and the color type is the value written under
     * 421; the one-argument constructor derives the code from the color's short index.
     */
    private final short code;
    private final AciColor colorType;

    public ColorSetting(short code, AciColor colorType) {
      this.code = code;
      this.colorType = colorType;
    }

    public ColorSetting(AciColor colorType) {
      this(colorType.getShortIndex(), colorType);
    }

    public short getCode() {
      return code;
    }

    public AciColor getColorType() {
      return colorType;
    }

    /**
     * Returns this when the type is equal, so a repeated 421 group with the same color allocates
     * nothing; otherwise it keeps the old code and swaps only the type, so after a 421 group the
     * code and the type can describe different colors.
     */
    public ColorSetting withColorType(AciColor type) {
      if (type.equals(colorType)) {
        return this;
      } else {
        return new ColorSetting(code, type);
      }
    }

    @Override
    public boolean equals(Object o) {
      // self check
      if (this == o) return true;
      // null check
      if (o == null) return false;
      // type check and cast
      if (getClass() != o.getClass()) return false;
      ColorSetting that = (ColorSetting) o;
      if (code != that.code) return false;
      return colorType.equals(that.colorType);
    }

    @Override
    public int hashCode() {
      // Uses the same two fields as equals, so equal settings always hash alike.
      return 31 * code + colorType.hashCode();
    }
  }

  /**
   * The default shadow color.
   */
  public static final ColorSetting defaultColor = new ColorSetting(AciColor.DEFAULT_COLOR);

  /**
   * The number of light sources.
   */
  public enum LightCount {
    OneDistantLight,
    TwoDistantLights;

    /**
     * LOOKUP is in ordinal order, so fromIndex maps 0 and 1 to the constants, with OneDistantLight
     * as the default that getOrDefault falls back to; writeTo stores the ordinal under 282 and
     * readShort reads 282 back through fromIndex.
     */
    public static final ListLike<LightCount> LOOKUP = ListLike.of(values()).freeze();

    public static LightCount fromIndex(int index) {
      return ElementAccess.getOrDefault(LOOKUP, index, OneDistantLight);
    }
  }

  private Ref<Drawing> drawingRef;

  private short shadowMapSize;
  private boolean castsShadows;
  private LightCount lightCount;
  private double lightIntensity;
  private double secondaryIntensity;
  /**
   * Starts at the shared default instance; ColorSetting has only final fields, so the instance can
   * be shared between objects and copies.
   */
  private ColorSetting shadowColor = defaultColor;
  /**
   * Stays null until a 361 handle resolves while reading or a copied reference resolves through
   * the session.
   */
  private SunObject shadowStyle;

  /**
   * A new object starts with one distant light, zero sizes and intensities, no shadow casting and
   * no shadow style.
   */
  public LightingProperties(Drawing dwg) {
    drawingRef = dwg.getListeners();
    lightCount = LightCount.OneDistantLight;
  }

  /**
   * The superclass copies the three handles first; plain values and the immutable color setting
   * are copied directly, while the shadow style is set only when the session hands back the copied
   * target.
   */
  public LightingProperties(LightingProperties other, DatabaseSession session) {
    super(other, session);
    drawingRef = session.getDrawing().getListeners();
    shadowMapSize = other.shadowMapSize;
    castsShadows = other.castsShadows;
    lightCount = other.lightCount;
    lightIntensity = other.lightIntensity;
    secondaryIntensity = other.secondaryIntensity;
    shadowColor = other.shadowColor;
    if (other.shadowStyle != null) {
      session.copyReference(other.shadowStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate, (handle, target) ->
              shadowStyle = target.getObject(SunObject.class));
    }
  }

  /**
   * Specifies the size of the shadow map.
   *
   * @param shadowMapSize the new shadow map size.
   */
  public void setShadowMapSize(short shadowMapSize) {
    this.shadowMapSize = shadowMapSize;
  }

  /**
   * Specifies whether objects cast shadows.
   *
   * @param castsShadows <code>true</code> if objects cast shadows,
   *                     <code>false</code> if not.
   */
  public void setCastsShadows(boolean castsShadows) {
    this.castsShadows = castsShadows;
  }

  /**
   * Specifies the number of light objects.
   *
   * @param lightCount the number of light objects.
   */
  public void setLightCount(LightCount lightCount) {
    this.lightCount = lightCount;
  }

  /**
   * Specifies the light intensity.
   *
   * @param lightIntensity the new light intensity.
   */
  public void setLightIntensity(double lightIntensity) {
    this.lightIntensity = lightIntensity;
  }

  /**
   * Specifies the secondary light intensity.
   *
   * @param secondaryIntensity the secondary light intensity.
   */
  public void setSecondaryIntensity(double secondaryIntensity) {
    this.secondaryIntensity = secondaryIntensity;
  }

  /**
   * Specifies the shadow color.
   *
   * @param shadowColor the new shadow color.
   */
  public void setShadowColor(ColorSetting shadowColor) {
    this.shadowColor = shadowColor;
  }

  ///////////////////////////////////////////////////////////////////////////
  // DXF reader overrides
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    // Only the two intensities arrive as doubles; any other code returns false so the caller can
    // handle it elsewhere.
    switch (code) {
      case 141:
        lightIntensity = value;
        return true;
      case 142:
        secondaryIntensity = value;
        return true;
    }
    return false;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    switch (code) {
      case 61:
        shadowMapSize = value;
        return true;
      case 63:
        // Replaces the whole setting, taking the code from the color built by AciColor.ofIndexAlt,
        // so a 421 group read before 63 is lost, while one read after 63 keeps this code and
        // changes only the type.
        shadowColor = new ColorSetting(AciColor.ofIndexAlt(value));
        return true;
      case 282:
        lightCount = LightCount.fromIndex(value);
        return true;
      case 292:
        // Any non-zero short counts as true, so 1 and -1 both turn shadow casting on.
        castsShadows = value != 0;
        return true;
    }
    return false;
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    switch (code) {
      case 421:
        // The current color type is passed as the fallback, so a value fromShortcutOr cannot map
        // keeps the color as it was.
        shadowColor = shadowColor.withColorType(AciColor.fromShortcutOr(value, shadowColor.getColorType()));
        return true;
      case 431:
        // Group 431 is only logged and reported as not handled.
        Debug.debug("Really happens: shading colors with 431 group!");
        return false;
    }
    return false;
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    switch (code) {
      case 361:
        // The style is assigned in the callback when the handle resolves; the code then still goes
        // to the superclass, which recognises only 332, 333 and 348, so for 361 the method returns
        // false.
        context.resolveHandle(Handle.parseHandle(value), reference ->
                shadowStyle = reference.getObject(SunObject.class));
        break;
    }
    return super.readString(code, value, context);
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext context) {
    return false;
  }

  @Override
  public boolean readObject(ParseContext context) {
    return true;
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    super.writeTo(writer);

    // Shadow map size and color code are passed with 0 as the comparison value, while the other
    // fields are written on every call; the light count goes out as its ordinal, 0 or 1.
    writer.writeShortIfChanged(61, shadowMapSize, 0);
    writer.writeBoolean(292, castsShadows);
    writer.writeInt(282, lightCount.ordinal());
    writer.writeDouble(141, lightIntensity);
    writer.writeDouble(142, secondaryIntensity);
    writer.writeShortIfChanged(63, shadowColor.getCode(), 0);
    writer.writeInt32(421, shadowColor.getColorType().getEncodedValue());
    writer.writeReference(361, shadowStyle, false);
  }

  @Override
  public void collectProperties(Consumer<Property> collector) {
    super.collectProperties(collector);
  }

  /**
   * Throws BackReferenceLostError when the back reference no longer yields a drawing, so every
   * caller below fails the same way in that case.
   */
  public Drawing getDrawing() {
    Drawing dwg = drawingRef.get();
    if (dwg == null) {
      throw new BackReferenceLostError();
    }
    return dwg;
  }

  /**
   * Adds the shadow style to the drawing's objects section; nothing happens when there is no
   * section or no style.
   */
  void attachShadowStyle() {
    ObjectsSection objects = getDrawing().getObjects();
    if (objects != null && shadowStyle != null) {
      objects.addObject(shadowStyle);
    }
  }

  /**
   * The counterpart of attachShadowStyle, with the same no-op cases.
   */
  void detachShadowStyle() {
    ObjectsSection objects = getDrawing().getObjects();
    if (objects != null && shadowStyle != null) {
      objects.removeObject(shadowStyle);
    }
  }


}
