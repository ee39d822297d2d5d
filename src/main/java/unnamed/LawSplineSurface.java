/*
 * Stores a law-defined spline surface as one basic law, followed by a counted list of additional
 * laws and then the parent's approximation data. For versions before INTERVAL_OBJECT_VERSION the u
 * and v ranges come before the laws as four plain doubles. From that version on, this class
 * neither reads nor writes them itself. getSubIndexes exposes the laws as numbered child nodes
 * after the parent's.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.Interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * ACIS Law Spline Surface, defined by a basic law and additional laws.
 */
public class LawSplineSurface extends SubSurface {
  private Law basicLaw = new Law();
  private List<Law> additionalLaws;

  @Override
  public int getVersion(AcisTokenInput tokenInput) {
    return CURRENT_VERSION;
  }

  @Override
  protected boolean hasExtraFlag() {
    return true;
  }

  @Override
  public String getTypeName(final int version) {
    return "law_spl_sur";
  }

  @Override
  protected void readBody(AcisTokenInput tokenInput) throws AcisException {
    // older versions store the intervals as plain numbers
    if (tokenInput.getVersion() < INTERVAL_OBJECT_VERSION) {
      // Java evaluates the arguments left to right, so the first double is the start and the
      // second the end; writeBody emits getStart then getEnd in the same order.
      this.uInterval = new Interval(tokenInput.readDouble(), tokenInput.readDouble());
      this.vInterval = new Interval(tokenInput.readDouble(), tokenInput.readDouble());
    }

    this.basicLaw = new Law(tokenInput);

    int additionalLawsCount = tokenInput.readInt();
    // A negative count is rejected before any law is read; zero gives an empty list.
    if (additionalLawsCount < 0) {
      throw new AcisException("Invalid number of additional laws: " + additionalLawsCount);
    }
    this.additionalLaws = new ArrayList<>();
    for (int i = 0; i < additionalLawsCount; i++) {
      this.additionalLaws.add(new Law(tokenInput));
    }

    // Approximation data comes last, after all laws, on both read and write.
    super.readApproximation(tokenInput);
  }

  @Override
  protected void writeBody(AcisWriter tokenOutput) throws AcisException {
    if (tokenOutput.version() < INTERVAL_OBJECT_VERSION) {
      tokenOutput.write(this.uInterval.getStart());
      tokenOutput.write(this.uInterval.getEnd());
      tokenOutput.write(this.vInterval.getStart());
      tokenOutput.write(this.vInterval.getEnd());
    }

    this.basicLaw.write(tokenOutput);

    tokenOutput.writeInt(this.additionalLaws.size());
    for (Law p : this.additionalLaws) {
      p.write(tokenOutput);
    }

    super.writeApproximation(tokenOutput);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    return CurveBearing.EMPTY_CURVES;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    Collection<Described<DescribableNode>> result = super.getSubIndexes();
    result.add(Described.of("Basic Law", this.basicLaw));
    int i = 0;
    for (Law p : this.additionalLaws) {
      // Numbering starts at 1 because of the pre-increment: two additional laws appear as
      // "Additional Law 1" and "Additional Law 2".
      result.add(Described.of(String.format("Additional Law %d", ++i), p));
    }
    return result;
  }

  @Override
  public AttributeList describe(final int version) {
    final AttributeList w = super.describe(version);
    // The intervals are listed only for the older layout, which stores them in this class's body.
    if (version < INTERVAL_OBJECT_VERSION) {
      w.addAttribute("U Interval", this.uInterval);
      w.addAttribute("V Interval", this.vInterval);
    }
    return w;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LawSplineSurface)) return false;
    if (!super.equals(o)) return false;
    LawSplineSurface that = (LawSplineSurface) o;
    return Objects.equals(basicLaw, that.basicLaw) &&
        Objects.equals(additionalLaws, that.additionalLaws);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), basicLaw, additionalLaws);
  }
}
