/*
 * Topology entity for a vertex: it links up to an edge and down to a point, and carries a location
 * value of First, Second or Unknown. The edge reference, the location and the point reference are
 * read and written in that order. The location is present only from VERTEX_LOCATION_VERSION on.
 * For graph mapping it registers its point with a self-edge, and it adds itself to sinks that
 * accept points.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.AcisParseException;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;

import java.util.Collection;

public class Vertex extends PatternableEntity {
  private Edge edge;
  private PointEntity point;
  private VertexLocation location = VertexLocation.Unknown;

  public Vertex(AcisDocument document) {
    super(document);
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);

    in.forEachOfType(Edge.class, s -> edge = s);
    location = VertexLocation.read(in);
    in.forEachOfType(PointEntity.class, s -> point = s);
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);

    out.write(edge);
    location.write(out);
    // The cast makes the compiler choose the write overload that takes an Entity.
    out.write((Entity) point);
  }

  public Edge getEdge() {
    return edge;
  }

  public PointEntity getPoint() {
    return point;
  }

  @Override
  public void mapEdge(EntityGraphBuilder mapper, AciColor currentColor, AciColor defaultColor) {
    // The edge starts and ends at the point's index, giving the vertex a degenerate edge from its
    // point to itself.
    final int index = mapper.addEntityElement(point);
    mapper.addEdge(index, index, mapAttribute(currentColor, defaultColor));
  }

  @Override
  public void mapSurface(Sink sink, AciColor currentColor, AciColor defaultColor) {
    if (!sink.hasPoints()) return;
    sink.addPoint(this, mapAttribute(currentColor, defaultColor));
  }

  @Override
  public String tagFor(int version) {
    return "vertex";
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AttributeList describe(int version) {
    final AttributeList list = super.describe(version);
    list.addReference("Edge", edge, AttributeEntry.Direction.Up);
    list.addAttribute("Location", location);
    list.addReference("Point", point, AttributeEntry.Direction.Down);
    return list;
  }

  @Override
  public Collection<Entity> getChildren() {
    final Collection<Entity> children = super.getChildren();
    // Only the point is a child; the edge is an up reference and appears only in describe.
    if (point != null) children.add(point);
    return children;
  }

  public enum VertexLocation {
    First,
    Second,
    Unknown;
    /**
     * values() returns a new array on each call, so the array is cached. The ordinals First 0,
     * Second 1 and Unknown 2 are the values in the file, so the constants must not be reordered.
     */
    private static final VertexLocation[] VALUES = values();

    public static VertexLocation fromOrdinal(int ordinal, VertexLocation ordDefault) {
      // Out-of-range ordinals give the default; for example, 3 or -1 become Unknown when read.
      return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : ordDefault;
    }

    public static VertexLocation read(AcisTokenInput in) throws AcisException, AcisParseException {
      if (in.getVersion() >= AcisVersion.VERTEX_LOCATION_VERSION) {
        return fromOrdinal(in.readInt(), Unknown);
      }
      return Unknown;
    }

    public void write(AcisWriter out) {
      if (out.getVersion() >= AcisVersion.VERTEX_LOCATION_VERSION) {
        out.writeInt(ordinal());
      }
    }
  }

}
