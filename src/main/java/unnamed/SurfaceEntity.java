/*
 * Base for entities that carry one Surface object, supplied by the subclass constructor and kept
 * for the entity's whole life. The surface data is read and written right after the inherited
 * fields. It also feeds surface mapping, the extra description, and equality.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Objects;

public abstract class SurfaceEntity<T extends Surface> extends PatternableEntity {
  private final T surfaceData;

  protected SurfaceEntity(AcisDocument document, T surfaceData) {
    super(document);
    this.surfaceData = surfaceData;
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    surfaceData.read(in);
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    surfaceData.write(out);
  }

  public T getSurfaceData() {
    return surfaceData;
  }

  @Override
  public String tagFor(int version) {
    return "surface";
  }

  @Override
  public void mapEdge(EntityGraphBuilder mapper, AciColor currentColor, AciColor defaultColor) {
    // nop
  }

  @Override
  public void mapSurface(Sink sink, AciColor currentColor, AciColor defaultColor) {
    // Skipped when the sink takes no raw surfaces, so no evaluation is done for it.
    if (!sink.hasRawSurfaces()) return;
    try {
      // Evaluated over unbounded intervals in both parameters; a null result adds nothing to the
      // sink.
      final ParametricSurface domain = surfaceData.evaluate(RealInterval.UNBOUNDED, RealInterval.UNBOUNDED);
      if (domain != null) sink.addRawSurface(this, domain, mapAttribute(currentColor, defaultColor));
    } catch (Throwable th) {
      sink.addError(this, th);
    }
  }

  @Override
  public Described<CurveBearing> getExtra() {
    return Described.of(surfaceData.text(), surfaceData);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SurfaceEntity)) return false;
    final SurfaceEntity<?> that = (SurfaceEntity<?>) o;
    // Equality rests only on surfaceData: inherited fields and the concrete subclass are not
    // compared.
    return Objects.equals(surfaceData, that.surfaceData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(surfaceData);
  }

}
