/*
 * Law component that wraps transform data and delegates reading and writing to
 * TransformEntity.TransformData; it has no curves or child nodes, and equals and hashCode depend
 * on the wrapped data alone.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisParseException;

import de.torrino.acis.AcisException;

import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * Transform law.
 */
public class TransformLaw extends LawComponent {
  /**
   * Built fresh by read(), so write(), describe() and getLaws() depend on read() having run first.
   */
  private TransformEntity.TransformData transform;

  @Override
  public String getTypeName(final int version) {
    return "TRANS";
  }

  @Override
  public void read(AcisTokenInput tokenInput) throws AcisParseException, AcisException {
    // A new object on each read, so reading again replaces the earlier data rather than updating
    // it.
    this.transform = new TransformEntity.TransformData();
    this.transform.read(tokenInput);
  }

  @Override
  public void write(AcisWriter tokenOutput) {
    this.transform.write(tokenOutput);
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
  public AttributeList describe(final int version) {
    return new AttributeList(this.getClass(), "<transform-law-data>")
        .addAttribute("Transform", this.transform.getTransform());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TransformLaw)) return false;
    TransformLaw that = (TransformLaw) o;
    // Two instances that were never read both hold null and compare equal.
    return Objects.equals(transform, that.transform);
  }

  @Override
  public int hashCode() {
    return Objects.hash(transform);
  }
}
