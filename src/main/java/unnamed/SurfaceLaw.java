/*
 * Law component that holds a surface and its u and v parameter ranges. read and write handle the
 * surface with its type header first and then the two ranges, in the same order. getAttributes
 * exposes the surface for traversal, and equals and hashCode use all three fields.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.Interval;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * Surface law.
 */
public class SurfaceLaw extends LawComponent {
  private Surface surface;
  private Interval uRange;
  private Interval vRange;

  @Override
  public String getTypeName(final int version) {
    return "SURF";
  }

  @Override
  public void read(AcisTokenInput tokenInput) throws AcisException {
    // The surface comes first, with its type header consumed by readSurface; the ranges follow it.
    this.surface = Surface.readSurface(tokenInput);
    this.uRange = new Interval(tokenInput);
    this.vRange = new Interval(tokenInput);
  }

  @Override
  public void write(AcisWriter tokenOutput) throws AcisException {
    Surface.writeSurface(tokenOutput, this.surface);
    tokenOutput.write(this.uRange);
    tokenOutput.write(this.vRange);
  }

  @Override
  public Collection<Described<CurveBearing>> getAttributes() {
    return Collections.singleton(Described.of("Surface", this.surface));
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    return DescribableNode.NO_REFERENCES;
  }

  @Override
  public AttributeList describe(final int version) {
    // The surface itself is not listed here; it is reached through getAttributes.
    return new AttributeList(this.getClass(), "<surface-law-data>")
        .addAttribute("U Range", this.uRange)
        .addAttribute("V Range", this.vRange);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SurfaceLaw)) return false;
    SurfaceLaw that = (SurfaceLaw) o;
    return Objects.equals(surface, that.surface) &&
        Objects.equals(uRange, that.uRange) &&
        Objects.equals(vRange, that.vRange);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares.
    return Objects.hash(surface, uRange, vRange);
  }
}
