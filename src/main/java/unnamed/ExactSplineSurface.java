/*
 * Extends SubSurface persistence with two version-gated fields: a second pair of u/v intervals and
 * an extension type keyword. readBody and writeBody first delegate to the parent and then handle
 * these fields under the same version thresholds, so a given version is read in the same token
 * order it is written. Input older than EXTENSION_TYPE_VERSION yields Unextended on read, and
 * writing to such a version omits the value. describe, equals and hashCode add these fields to the
 * parent's.
 */
package unnamed;

import de.torrino.acis.IndexNameResolver;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.Interval;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * ACIS Exact Spline Surface.
 * <p>
 * For persistence information read the {@link unnamed.SubSurface}.
 */
public class ExactSplineSurface extends SubSurface {
  private Interval uInterval2;

  private Interval vInterval2;

  private ExtensionType extensionType;

  /**
   * Extension type of the surface.
   */
  public enum ExtensionType implements IndexNameResolver {
    Unextended("UNEXTENDED"),
    ExtendedG1("EXTENDED_G1"),
    Version212G2("VERSION_212_G2")
    ;

    private static final ExtensionType VALUES[] = values();
    /**
     * Maps each file keyword to its constant; fromKeyword returns null for any other string.
     */
    private static final Map<String, ExtensionType> BY_KEYWORD = new HashMap<>();

    private final String keyword;

    ExtensionType(final String keyword) {
      this.keyword = keyword;
    }

    static {
      for (ExtensionType t : VALUES) {
        BY_KEYWORD.put(t.keyword, t);
      }
    }

    public static ExtensionType fromKeyword(String keyword) {
      return BY_KEYWORD.get(keyword);
    }

    @Override
    public String nameOf(int version) {
      return this.keyword;
    }
  }

  /** {@inheritDoc} */
  @Override
  public String getTypeName(final int version) {
    return "exact_spl_sur";
  }

  /** {@inheritDoc} */
  @Override
  protected void readBody(AcisTokenInput tokenInput) throws AcisException {
    super.readBody(tokenInput);

    // Both intervals appear together or not at all; below the threshold they stay null.
    if (tokenInput.getVersion() >= INTERVAL2_VERSION) {
      this.uInterval2 = new Interval(tokenInput);
      this.vInterval2 = new Interval(tokenInput);
    }

    if (tokenInput.getVersion() >= EXTENSION_TYPE_VERSION) {
      // Input below this version carries no keyword, so Unextended is assumed instead.
      this.extensionType = tokenInput.readEnum(ExtensionType.class, ExtensionType::fromKeyword);
    } else {
      this.extensionType = ExtensionType.Unextended;
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void writeBody(AcisWriter tokenOutput) throws AcisException {
    super.writeBody(tokenOutput);

    // Same thresholds as readBody, so the written tokens match what a reader of that version
    // expects.
    if (tokenOutput.version() >= INTERVAL2_VERSION) {
      tokenOutput.write(this.uInterval2);
      tokenOutput.write(this.vInterval2);
    }

    if (tokenOutput.version() >= EXTENSION_TYPE_VERSION) {
      tokenOutput.write(this.extensionType);
    }
  }

  /** {@inheritDoc} */
  @Override
  public int getVersion(AcisTokenInput tokenInput) {
    // Returns a fixed value whatever the input.
    return 21900;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean hasExtraFlag() {
    return true;
  }


  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    return CurveBearing.EMPTY_CURVES;
  }

  @Override
  public AttributeList describe(final int version) {
    // Attributes are listed only for versions that store them, mirroring the read and write gates.
    return super.describe(version)
        .addAttributeIf(version >= INTERVAL2_VERSION,
            "U Interval", this.uInterval2,
            "V Interval", this.vInterval2)
        .addAttributeIf(version >= EXTENSION_TYPE_VERSION, "Extension Type", this.extensionType);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ExactSplineSurface)) return false;
    if (!super.equals(o)) return false;
    ExactSplineSurface that = (ExactSplineSurface) o;
    // Extension types are enum constants, so identity comparison suffices.
    return Objects.equals(uInterval2, that.uInterval2) &&
        Objects.equals(vInterval2, that.vInterval2) &&
        extensionType == that.extensionType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), uInterval2, vInterval2, extensionType);
  }
}
