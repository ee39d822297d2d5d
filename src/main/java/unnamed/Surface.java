/*
 * Base for the primary surface records, holding u and v parameter ranges that streams from
 * DIRECTION_FLAG_VERSION on carry ahead of each surface's own data. readSurface reads a type
 * identifier, picks a factory from a lazily filled table and calls read on the new surface.
 * writeSurface writes the identifier for the target version and then calls write, so the two stay
 * paired. describe, equals and hashCode cover only the two ranges, which subclasses extend.
 */
package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.LocalizedAcisException;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class Surface implements AcisEntity, CurveBearing {

  /* <add-members> */
  protected static final BooleanFormat DIRECTION_FLAG = new BooleanTag("forward_v", "reverse_v");
  /* </add-members> */

  /* <members> */
  private static final Map<String, SafeSupplier<Surface>> factories = new HashMap<>();
  private static final Shape[] emptyShapes = {};
  /**
   * Both ranges hold RealInterval.DEFAULT until read sets them.
   */
  private RealInterval uInterval = RealInterval.DEFAULT;
  private RealInterval vInterval = RealInterval.DEFAULT;
  /* </members> */

  /* <constructors> */
  /* </constructors> */

  /* <methods> */
  @Override
  public void read(AcisTokenInput input) throws AcisException {
    // Older streams have no ranges, so both default to RealInterval.DEFAULT. Resetting them also
    // clears any values left from an earlier read.
    if (input.getVersion() >= DIRECTION_FLAG_VERSION) {
      this.uInterval = new de.torrino.acis.Interval(input);
      this.vInterval = new de.torrino.acis.Interval(input);
    } else {
      this.uInterval = RealInterval.DEFAULT;
      this.vInterval = RealInterval.DEFAULT;
    }
  }

  @Override
  public void write(AcisWriter output) throws AcisException {
    // Mirrors read: older outputs carry no ranges, and a reader then falls back to the defaults.
    if (output.version() >= DIRECTION_FLAG_VERSION) {
      de.torrino.acis.Interval.writeInterval(output, this.uInterval);
      de.torrino.acis.Interval.writeInterval(output, this.vInterval);
    }
  }

  public RealInterval getUInterval() {
    return this.uInterval;
  }

  public RealInterval getVInterval() {
    return this.vInterval;
  }

  public abstract ParametricSurface<?, ?, ?> evaluate(RealInterval uParam, RealInterval vParam);

  public static Surface readSurface(AcisTokenInput input) throws AcisException {
    // Unlike readSubSurface, the identifier comes from the same stream, with no sub-stream and no
    // ref handling.
    String type = input.readIdentifier();

    SafeSupplier<Surface> factory;

    // Filled once by the first call that finds the table empty, and looked up under the same lock.
    synchronized (factories) {
      if (factories.isEmpty()) {
        // null_surface always returns the one shared NullSurface instance, while every other
        // identifier creates a new object.
        factories.put("null_surface", () -> NullSurface.INSTANCE);
        factories.put("cone", Cone::new);
        factories.put("plane", Plane::new);
        factories.put("torus", Torus::new);
        factories.put("sphere", Sphere::new);
        factories.put("spline", WrappedSplineSurface::new);
      }

      factory = factories.get(type);
    }

    // An unknown identifier raises a localized exception that carries the type name.
    if (factory == null) {
      throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnsupportedSurfacePrimitive, type);
    }

    Surface surface = factory.fetch();
    surface.read(input);
    return surface;
  }

  public static void writeSurface(AcisWriter output, Surface surface) throws AcisException {
    // The identifier comes from getTypeName for the output version, and readSurface expects it
    // before the body.
    output.writeString(surface.getTypeName(output.version()));
    surface.write(output);
  }

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = new AttributeList(getClass(), "Primitive");
    attributes.addAttribute("Tag", getTypeName(version));

    // The ranges are described only for versions that store them.
    if (version >= DIRECTION_FLAG_VERSION) {
      attributes.addAttribute("U Crossing", this.uInterval);
      attributes.addAttribute("V Crossing", this.vInterval);
    }

    return attributes;
  }
  /* </methods> */

  /* <add-methods> */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares only the two ranges, so subclasses add their own fields on top.
    if (!(o instanceof Surface)) return false;
    Surface other = (Surface) o;
    //noinspection RedundantIfStatement
    if (!(Objects.equals(this.uInterval, other.uInterval)
        && Objects.equals(this.vInterval, other.vInterval)
    )) return false;
    return true;
  }

  /**
   * Same range comparison as equals but typed to Surface; other must not be null.
   */
  public boolean hasSameDomain(Surface other) {
    return Objects.equals(this.uInterval, other.uInterval)
        && Objects.equals(this.vInterval, other.vInterval);
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.uInterval, this.vInterval);
  }
  /* </add-methods> */
}
