/*
 * Reads and writes the cross-section variation of an edge calculation as a type keyword,
 * optionally followed by data for that type, and describes it for display. readEdgeCalculation
 * reads the keyword and maps it to a CrossSectionType. It then picks a factory from a lazily
 * filled map and lets the resulting object read its own data; writeEdgeCalculation writes the type
 * and then calls write. Circular, RotEllipse, G2Continuous and Chamfer carry no data and share one
 * constant instance each, while Thumbweights and RoundedChamfer get a fresh subclass object on
 * each read. The base read and write consume and emit nothing, so the subclasses call super first
 * and then append their own fields.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Edge Calculation.
 */
public abstract class EdgeCalculation implements AcisVersion, DescribableNode {
  /**
   * Cross section types for calculating edges.
   */
  public enum CrossSectionType implements IndexNameResolver {
    Circular("circular"),
    Thumbweights("thumbweights"),
    RotEllipse("rot_ellipse"),
    RoundedChamfer("rounded_chamfer", "rnd_chamfer"),
    G2Continuous("g2_continuous"),
    Chamfer("chamfer");

    private static final CrossSectionType VALUES[] = values();
    private static final Map<String, CrossSectionType> BY_NAME = new HashMap<>();

    private final String[] aliases;

    CrossSectionType(final String... aliases) {
      this.aliases = aliases;
    }

    static {
      // Registers every alias of every constant, so RoundedChamfer is found under both
      // "rounded_chamfer" and "rnd_chamfer"; an alias listed by two constants would map to
      // whichever comes later.
      for (CrossSectionType c : VALUES) {
        for (String s : c.aliases) {
          BY_NAME.put(s, c);
        }
      }
    }

    /**
     * Returns null for any name that no constant lists as an alias.
     */
    public static CrossSectionType fromName(String name) {
      return BY_NAME.get(name);
    }

    /**
     * Get name.
     *
     * @param version current version
     * @return always the first alias
     */
    @Override
    public String nameOf(int version) {
      // Writing always uses the first alias, so a RoundedChamfer read from "rnd_chamfer" is
      // written back as "rounded_chamfer".
      return this.aliases[0];
    }
  }

  /**
   * Filled on the first readEdgeCalculation call rather than at class load, and guarded by
   * synchronizing on the map itself.
   */
  private static final Map<CrossSectionType, SafeSupplier<EdgeCalculation>> factories = new EnumMap<>(CrossSectionType.class);
  /**
   * Shared instances for the types without data; readEdgeCalculation hands out these same objects
   * each time, and their read and write do nothing, so they hold no per-file state.
   */
  public static final EdgeCalculation
      CIRCULAR = new EdgeCalculation() {
    @Override
    public CrossSectionType getType() {
      return CrossSectionType.Circular;
    }
  },
      ROT_ELLIPSE = new EdgeCalculation() {
        @Override
        public CrossSectionType getType() {
          return CrossSectionType.RotEllipse;
        }
      },
      G2_CONTINUOUS = new EdgeCalculation() {
        @Override
        public CrossSectionType getType() {
          return CrossSectionType.G2Continuous;
        }
      },
      CHAMFER = new EdgeCalculation() {
        @Override
        public CrossSectionType getType() {
          return CrossSectionType.Chamfer;
        }
      };

  public abstract CrossSectionType getType();

  /**
   * Do nothing
   */
  @Override
  public void read(AcisTokenInput tokenInput) throws AcisException {
  }

  /**
   * Do nothing
   */
  @Override
  public void write(AcisWriter tokenOutput) throws AcisException {
  }

  /**
   * Helper to read an edge cross-section variation.
   */
  public static EdgeCalculation readEdgeCalculation(AcisTokenInput tokenInput) throws AcisException {
    // The keyword is resolved through fromName, so either alias of a type is accepted.
    CrossSectionType t = tokenInput.readEnum(CrossSectionType.class, CrossSectionType::fromName);
    final SafeSupplier<EdgeCalculation> factory;
    // The lock covers both the one-time fill and the lookup, so a concurrent caller never looks up
    // in a partly filled map.
    synchronized (factories) {
      if (factories.isEmpty()) {
        factories.put(CrossSectionType.Circular, () -> CIRCULAR);
        factories.put(CrossSectionType.Thumbweights, ThumbweightsCalculation::new);
        factories.put(CrossSectionType.RotEllipse, () -> ROT_ELLIPSE);
        factories.put(CrossSectionType.RoundedChamfer, RoundedChamferCalculation::new);
        factories.put(CrossSectionType.G2Continuous, () -> G2_CONTINUOUS);
        factories.put(CrossSectionType.Chamfer, () -> CHAMFER);
      }

      factory = factories.get(t);
    }

    // With all six constants registered, this branch is reached only if t is null.
    if (factory == null) {
      throw new AcisException("Unknown cross section variation: " + t);
    }

    // For the shared constants fetch returns the same instance every time; for Thumbweights and
    // RoundedChamfer it builds a new object, whose read then consumes that type's data.
    EdgeCalculation result = factory.fetch();
    result.read(tokenInput);
    return result;
  }

  /**
   * Helper to write an edge cross-section variation. Writes both the type
   * and the data.
   */
  public static void writeEdgeCalculation(AcisWriter tokenOutput, EdgeCalculation cs) throws AcisException {
    // Type first and data second, the order in which readEdgeCalculation consumes them.
    tokenOutput.write(cs.getType());
    cs.write(tokenOutput);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    return CurveBearing.EMPTY_CURVES;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    return DescribableNode.NO_REFERENCES;
  }

  @Override
  public AttributeList describe(int version) {
    return new AttributeList(this.getClass(), "<edge-calculation>")
        .addAttribute("Type", this.getType());
  }

  /**
   * The ACIS Thumbweights Calculation.
   * <p>
   * A thumbweights cross section with a left and a right weight.
   */
  public static class ThumbweightsCalculation extends EdgeCalculation {
    public static final CrossSectionType TYPE = CrossSectionType.Thumbweights;

    /**
     * Left weight before right weight; read and write keep this order.
     */
    private double leftWeight;
    private double rightWeight;

    @Override
    public CrossSectionType getType() {
      return TYPE;
    }

    /** {@inheritDoc} */
    @Override
    public void read(AcisTokenInput tokenInput) throws AcisException {
      super.read(tokenInput);
      this.leftWeight = tokenInput.readDouble();
      this.rightWeight = tokenInput.readDouble();
    }

    /** {@inheritDoc} */
    @Override
    public void write(AcisWriter tokenOutput) throws AcisException {
      super.write(tokenOutput);
      tokenOutput.write(this.leftWeight);
      tokenOutput.write(this.rightWeight);
    }

    @Override
    public AttributeList describe(int version) {
      return super.describe(version)
          .addAttribute("Left Weight", this.leftWeight)
          .addAttribute("Right Weight", this.rightWeight);
    }
  }

  /**
   * The ACIS Rounded Chamfer Calculation.
   * <p>
   * A rounded chamfer cross section with an optional radius variation.
   */
  public static class RoundedChamferCalculation extends EdgeCalculation {
    public static final CrossSectionType TYPE = CrossSectionType.RoundedChamfer;

    /**
     * Tag format for the boolean that says whether a radius variation follows the type.
     */
    private static BooleanFormat RADIUS_FLAG = new BooleanTag("no_radius", "radius");
    private RadiusVariation radiusVariation;


    @Override
    public CrossSectionType getType() {
      return TYPE;
    }

    /** {@inheritDoc} */
    @Override
    public void read(AcisTokenInput tokenInput) throws AcisException {
      super.read(tokenInput);
      // When the flag is false the field keeps its value, which is null for an instance fresh from
      // the factory; write turns that null back into a false flag.
      if (tokenInput.readBoolean(RADIUS_FLAG)) {
        this.radiusVariation = RadiusVariation.readRadiusVariation(tokenInput);
      }
    }

    /** {@inheritDoc} */
    @Override
    public void write(AcisWriter tokenOutput) throws AcisException {
      super.write(tokenOutput);
      // A null variation is encoded as a false flag with no further data, so both cases read back
      // as written.
      if (this.radiusVariation != null) {
        tokenOutput.write(RADIUS_FLAG, true);
        RadiusVariation.writeRadiusVariation(tokenOutput, this.radiusVariation);
      } else {
        tokenOutput.write(RADIUS_FLAG, false);
      }
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
      // The radius variation is exposed as a child node only when one is present.
      if (this.radiusVariation == null) {
        return super.getSubIndexes();
      } else {
        return Collections.singleton(Described.of("Radius Variation", this.radiusVariation));
      }
    }
  }
}
