package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Objects;

/**
 * Base with an additional vector which is stored from {@code EXTENSION_VERSION} on.
 */
public abstract class ExtendedLaw extends SurfaceCurveBase {
  /**
   * Stays null when read from data older than EXTENSION_VERSION.
   */
  private Vector3D extension;

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected void readBody(AcisTokenInput tokenInput) throws AcisException {
    super.readBody(tokenInput);
    // Reading checks getVersion() and writing checks version() against the same threshold, so the
    // vector is present in both directions or in neither.
    if (tokenInput.getVersion() >= EXTENSION_VERSION) {
      this.extension = tokenInput.readVector();
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void writeBody(AcisWriter tokenOutput) throws AcisException {
    super.writeBody(tokenOutput);
    if (tokenOutput.version() >= EXTENSION_VERSION) {
      tokenOutput.write(this.extension);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ExtendedLaw)) return false;
    if (!super.equals(o)) return false;
    ExtendedLaw that = (ExtendedLaw) o;
    return Objects.equals(extension, that.extension);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), extension);
  }
}
