package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A lightweight polyline (LWPOLYLINE): a chain of 2D vertices in the plane of the entity, whose
 * segments are straight or, with a bulge, circular arcs.
 */
public class LwPolyline extends Entity<LwPolyline> {
  /**
   * Flags of the polyline (group 70).
   */
  public enum Flag {
    /** The last vertex is joined to the first. */
    Closed(1),
    /** The line type pattern runs on over the vertices instead of starting anew at each. */
    ContinuousLineType(128);

    /** No flags set. */
    public static final Iterables<Flag> NONE = Iterables.ofSome();

    private final int bit;

    Flag(final int bit) {
      this.bit = bit;
    }
  }

  /**
   * One vertex: its position, the widths of the following segment and the bulge of that segment
   * (the tangent of a quarter of its arc angle, 0 for a straight segment).
   */
  public static final class Vertex implements VertexData {
    private final double x;
    private final double y;
    private final double startWidth;
    private final double endWidth;
    private final double bulge;
    private int id;

    public Vertex(final double x, final double y) {
      this(x, y, 0.0, 0.0, 0.0);
    }

    public Vertex(final double x, final double y, final double startWidth, final double endWidth, final double bulge) {
      this(x, y, startWidth, endWidth, bulge, 0);
    }

    public Vertex(final double x, final double y, final double startWidth, final double endWidth, final double bulge, final int id) {
      this.x = x;
      this.y = y;
      this.startWidth = startWidth;
      this.endWidth = endWidth;
      this.bulge = bulge;
      this.id = id;
    }

    /** Returns the x coordinate in the plane of the polyline. */
    public double getX() {
      return x;
    }

    /** Returns the y coordinate in the plane of the polyline. */
    public double getY() {
      return y;
    }

    /** Returns the plane's z coordinate, 0. */
    public double getZ() {
      return 0.0;
    }

    /** Returns the width at the start of the segment that starts here, 0 for the constant one. */
    public double getStartWidth() {
      return startWidth;
    }

    /** Returns the width at the end of the segment that starts here, 0 for the constant one. */
    public double getEndWidth() {
      return endWidth;
    }

    /** Returns the bulge of the segment that starts here. */
    public double getBulge() {
      return bulge;
    }

    /** Returns the identifier of the vertex. */
    public int getId() {
      return id;
    }

    /** Sets the identifier of the vertex. */
    public void setId(final int id) {
      this.id = id;
    }
  }

  private Iterables<Flag> flags = Flag.NONE;
  private double constantWidth;
  private Vertex[] vertices = new Vertex[0];

  public LwPolyline(final Drawing drawing) {
    super(drawing);
  }

  /** Sets the flags. */
  public void setFlags(final Iterables<Flag> flags) {
    this.flags = flags;
  }

  /** Tells whether the last vertex is joined to the first. */
  public boolean isClosed() {
    return flags.contains(Flag.Closed);
  }

  /** Sets the width of all segments. */
  public void setConstantWidth(final double constantWidth) {
    this.constantWidth = constantWidth;
  }

  /** Sets the normal of the plane of the polyline. */
  public void setNormal(final Vector3D normal) {
    setUpwardDir(normal);
  }

  /** Returns the vertices. */
  public Vertex[] getVertices() {
    // The array is copied, but the Vertex objects are shared; only their id can be changed.
    return vertices.clone();
  }

  /** Sets the vertices. */
  public void setVertices(final Vertex[] vertices) {
    final Vertex[] old = this.vertices;
    // The copy keeps later changes to the caller's array out of this polyline.
    this.vertices = vertices.clone();
    fireChange("LWPOLYLINE.vertices", old, this.vertices);
  }

  /**
   * Appends a vertex with a straight segment after it.
   */
  public void addVertex(final double x, final double y) {
    // Going through setVertices fires the change event.
    final Vertex[] extended = Arrays.copyOf(vertices, vertices.length + 1);
    extended[vertices.length] = new Vertex(x, y);
    setVertices(extended);
  }

  /**
   * Returns the polyline in its plane with the widths of its segments, the constant width where a
   * vertex has none, an arc split into pieces around its centre; {@code null} without any width.
   */
  public PolylinePath toWidePath() {
    final PolylinePath path = toPath(Arrays.asList(vertices), isClosed(), constantWidth);
    return path.isSelectable() ? path : null;
  }

  /**
   * Returns the path through the vertices as {@link #toWidePath()} does, with the given width where
   * a vertex has none, also without any width.
   */
  static PolylinePath toPath(final List<? extends VertexData> vertices, final boolean closed,
      final double constantWidth) {
    final PolylinePath path = new PolylinePath();
    // An open polyline with n vertices has n - 1 segments, so the bulge of its last vertex is
    // never used; an empty list gives -1 and the loop does not run.
    final int segments = closed ? vertices.size() : vertices.size() - 1;
    for (int i = 0; i < vertices.size(); i++) {
      final VertexData v = vertices.get(i);
      // A vertex with either width nonzero keeps both of its own widths; only both being zero
      // falls back to the constant width.
      final boolean own = v.getStartWidth() != 0.0 || v.getEndWidth() != 0.0;
      final double start = own ? v.getStartWidth() : constantWidth;
      final double end = own ? v.getEndWidth() : constantWidth;
      // Straight segments and the last vertex of an open polyline add just the vertex itself.
      if (i >= segments || v.getBulge() == 0.0) {
        path.addVertex(v.getX(), v.getY(), 0.0, start, end, null);
        continue;
      }
      // The modulo makes the closing segment of a closed polyline end at the first vertex.
      final VertexData to = vertices.get((i + 1) % vertices.size());
      // Distance of the centre from the chord's midpoint along the chord's normal, in chord
      // lengths: (1 - b²) / 4b; e.g. b = 1 gives 0, so a semicircle's centre is the midpoint.
      final double offset = (1 - v.getBulge() * v.getBulge()) / (4 * v.getBulge());
      final double cx = (v.getX() + to.getX()) / 2 - (to.getY() - v.getY()) * offset;
      final double cy = (v.getY() + to.getY()) / 2 + (to.getX() - v.getX()) * offset;
      final double radius = Math.hypot(v.getX() - cx, v.getY() - cy);
      final double first = Math.atan2(v.getY() - cy, v.getX() - cx);
      // Four times the arc tangent of the bulge; e.g. b = 1 gives pi, a half circle, and a
      // negative bulge sweeps clockwise.
      final double sweep = 4 * Math.atan(v.getBulge());
      // The pieces are the arc's share of CIRCLE_SEGMENTS, rounded up, so any nonzero bulge gives
      // at least one; a half circle gets half of them.
      final int n = (int) Math.ceil(Math.abs(sweep) * ProtoLine.CIRCLE_SEGMENTS / (2 * Math.PI));
      // Points run from k = 0 to n - 1; the arc's end point is the next vertex, added by the next
      // pass or by close(). The width changes linearly from piece to piece.
      for (int k = 0; k < n; k++) {
        final double a = first + sweep * k / n;
        path.addVertex(cx + radius * Math.cos(a), cy + radius * Math.sin(a), 0.0,
            start + (end - start) * k / n, start + (end - start) * (k + 1) / n, PlanePoint.of(cx, cy));
      }
    }
    if (closed) {
      path.close();
    }
    return path;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    final LwPolyline other = (LwPolyline) source;
    flags = other.flags;
    constantWidth = other.constantWidth;
    // Vertices are copied one by one, so setting an id on the copy leaves the source alone.
    vertices = new Vertex[other.vertices.length];
    for (int i = 0; i < vertices.length; i++) {
      final Vertex v = other.vertices[i];
      vertices[i] = new Vertex(v.x, v.y, v.startWidth, v.endWidth, v.bulge, v.id);
    }
  }

  @Override
  protected LwPolyline createEmpty(final Drawing drawing) {
    return new LwPolyline(drawing);
  }

  @Override
  public boolean readShort(final short code, final short value, final ParseContext context) {
    if (code == 70) {
      // Only bits 1 and 128 are kept; other bits of group 70 are dropped and never written back.
      flags = Flag.NONE.with(Flag.Closed, (value & Flag.Closed.bit) != 0)
          .with(Flag.ContinuousLineType, (value & Flag.ContinuousLineType.bit) != 0);
      return true;
    }
    return super.readShort(code, value, context);
  }

  @Override
  public boolean readInt(final short code, final int value, final ParseContext context) {
    switch (code) {
      case 90:
        // the count is only a hint; the vertices come with their own groups
        return true;
      case 91:
        // A group 91 before the first vertex is ignored but still consumed.
        if (vertices.length > 0) {
          vertices[vertices.length - 1].setId(value);
        }
        return true;
      default:
        return super.readInt(code, value, context);
    }
  }

  @Override
  public boolean readDouble(final short code, final double value, final ParseContext context) {
    switch (code) {
      case 10:
        // group 10 starts a new vertex
        vertices = Arrays.copyOf(vertices, vertices.length + 1);
        // y stays 0 until group 20 arrives.
        vertices[vertices.length - 1] = new Vertex(value, 0.0);
        return true;
      case 20:
      case 40:
      case 41:
      case 42:
        // Groups before the first group 10 are not consumed.
        if (vertices.length == 0) {
          return false;
        }
        final Vertex v = vertices[vertices.length - 1];
        // Vertex fields are final, so the last vertex is replaced with the one value changed and
        // its id kept.
        vertices[vertices.length - 1] = new Vertex(v.x,
            code == 20 ? value : v.y,
            code == 40 ? value : v.startWidth,
            code == 41 ? value : v.endWidth,
            code == 42 ? value : v.bulge,
            v.id);
        return true;
      case 43:
        constantWidth = value;
        return true;
      default:
        return super.readDouble(code, value, context);
    }
  }

  @Override
  public void writeTo(final TrackingWriter writer) {
    writeEntity(writer, "AcDbPolyline");
    writer.writeInt(90, vertices.length);
    writer.writeShort(70, (isClosed() ? Flag.Closed.bit : 0)
        | (flags.contains(Flag.ContinuousLineType) ? Flag.ContinuousLineType.bit : 0));
    writer.writeDouble(43, constantWidth);
    for (final Vertex v : vertices) {
      writer.writeDouble(10, v.x);
      writer.writeDouble(20, v.y);
      // The widths are written only when one is nonzero; reading back without them gives 0 for
      // both, the same values.
      if (v.startWidth != 0.0 || v.endWidth != 0.0) {
        writer.writeDouble(40, v.startWidth);
        writer.writeDouble(41, v.endWidth);
      }
      // A missing group 42 reads back as bulge 0, so a straight segment needs none.
      if (v.bulge != 0.0) {
        writer.writeDouble(42, v.bulge);
      }
    }
    writeUpwardDir(writer);
    writeData(writer);
  }

  /**
   * Adds the points of the polyline to the sink in order along its path, arc segments by their
   * points along the arc; a closed one ends back at its first point.
   */
  @Override
  public void drawWith(final Sink3D sink, final Transform transform, final CompletionMode mode, final boolean clip) {
    final List<Point3> points = toPath(Arrays.asList(vertices), isClosed(), constantWidth)
        .tessellate(combineTransform(transform));
    sink.addPoints(points);
    // Adds the first point again so the sink gets an outline that ends where it began.
    if (isClosed() && !points.isEmpty()) {
      sink.add(points.get(0));
    }
  }

  @Override
  public void collectProperties(final Consumer<Property> collector) {
    super.collectProperties(collector);
    collector.accept(PropertyFactory.createCoded("infLWPOLYLINEvertexCount", vertices.length, 90));
    collector.accept(PropertyFactory.createBooleanCoded("infLWPOLYLINEclosed", isClosed(), 70));
    collector.accept(PropertyFactory.createCoded("infLWPOLYLINEconstantWidth", constantWidth, 43));
  }

  @Override
  public void accept(final EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.LWPOLYLINE;
  }

  @Override
  public String getDxfName() {
    return "LWPOLYLINE";
  }

  @Override
  public String getClassName() {
    return "AcDbPolyline";
  }

  @Override
  public Category getCategory() {
    return Category.Substantial;
  }
}
