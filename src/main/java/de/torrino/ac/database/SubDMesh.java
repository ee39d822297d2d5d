package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.IntValue;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.PreparationListener;
import unnamed.RecordListener;
import unnamed.Sink3D;
import unnamed.Tag;
import unnamed.TagListReader;
import unnamed.Transform;
import unnamed.TrackingWriter;

/**
 * Class AcDbSubDMesh
 */
public class SubDMesh extends Entity<SubDMesh> {
  /**
   * Subdivision level, written as group 71. New meshes start at 2.
   */
  private short level = 2;
  private boolean smooth;
  private int maxLevel;

  /**
   * The lists start as LinkedList. The reserve methods switch them to ArrayList, so that Edge and
   * Face can look vertices up by index cheaply.
   */
  private List<Point3> vertices = new LinkedList<>();
  private List<Face> faces = new LinkedList<>();
  private List<Edge> edges = new LinkedList<>();
  private List<Tag> extensions = new LinkedList<>(); // additional tags, written after the crease data

  public SubDMesh(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
    super.copyFrom(src, session);
    // Faces and edges are inner instances, so they are rebuilt here to bind them to this mesh's
    // vertex list rather than to the source mesh.
    SubDMesh from = (SubDMesh) src;
    level = from.level;
    smooth = from.smooth;
    maxLevel = from.maxLevel;
    // Each point is copied, so later changes to the source's vertices do not reach this copy.
    vertices = Lists.fillFromCollection(new ArrayList<>(from.vertices.size()), from.vertices, Point3.COPIER);
    faces = new ArrayList<>(from.faces.size());
    for (Face f : from.faces) faces.add(new Face(f.getVertexIndices()));
    edges = new ArrayList<>(from.edges.size());
    for (Edge e : from.edges) edges.add(new Edge(e.getStart(), e.getEnd(), e.getCrease()));
    // The list is new, but it holds the same tag objects as the source.
    extensions = new ArrayList<>(from.extensions);
  }

  @Override
  protected void collectHandles(CopyVisitor visitor) {
    super.collectHandles(visitor);
    // Extension tags may carry references that have to be followed during copying.
    visitor.addAllReferences(extensions, getDrawing());
  }

  @Override
  protected SubDMesh createEmpty(Drawing drawing) {
    return new SubDMesh(drawing);
  }

  /**
   * Sets the mesh subdivision level (71).
   * @param level mesh subdivision level
   */
  public void setLevel(short level) {
    this.level = level;
  }

  /**
   * Sets the 'smooth mesh' flag (72).
   * @param smooth 'smooth mesh' flag
   */
  public void setSmooth(boolean smooth) {
    this.smooth = smooth;
  }

  /**
   * Sets the max level.
   *
   * @param maxLevel the max level
   */
  public void setMaxLevel(int maxLevel) {
    this.maxLevel = maxLevel;
  }

  /**
   * Suggests a size for the vertex list.
   *
   * @param sizeHint expected size
   */
  public void reserveVertices(int sizeHint) {
    // An empty list is simply replaced by a presized ArrayList. A list that is already an
    // ArrayList is left as it is, even if the hint is larger.
    if (vertices.isEmpty()) {
      vertices = new ArrayList<>(sizeHint);
    } else if (!(vertices instanceof ArrayList)) {
      // When the hint is no larger than the current size, a plain copy is enough. Otherwise the
      // list is presized first and then filled.
      if (vertices.size() >= sizeHint) {
        vertices = new ArrayList<>(vertices);
      } else {
        List<Point3> old = vertices;
        vertices = new ArrayList<>(sizeHint);
        vertices.addAll(old);
      }
    }
  }

  /**
   * Adds a vertex.
   *
   * @param vertex the vertex
   * @return the vertex index
   */
  public int addVertex(Point3 vertex) {
    // The point is copied because callers may reuse their instance; VertexReader feeds the same
    // Point3D for every vertex.
    vertices.add(vertex.mutableCopy());
    // The index is the position in the list: after three vertices have been added, this returns 2.
    return vertices.size() - 1;
  }

  /**
   * Adds a face.
   *
   * @param i vertex indices
   * @return the face
   */
  public Face addFace(int... i) {
    // Face clones the array, so the caller may reuse or change it afterwards.
    Face face = new Face(i);
    faces.add(face);
    return face;
  }

  /**
   * Suggests a size for the edge list.
   *
   * @param sizeHint expected size
   */
  public void reserveEdges(int sizeHint) {
    if (edges.isEmpty()) {
      edges = new ArrayList<>(sizeHint);
    } else if (!(edges instanceof ArrayList)) {
      if (edges.size() >= sizeHint) {
        edges = new ArrayList<>(edges);
      } else {
        List<Edge> old = edges;
        edges = new ArrayList<>(sizeHint);
        edges.addAll(old);
      }
    }
  }

  /**
   * Adds an edge.
   *
   * @param start vertex index of the first node
   * @param end vertex index of the second node
   */
  public void addEdge(int start, int end) {
    // The crease starts at 0 and is only set later by CreaseReader.
    edges.add(new Edge(start, end, 0));
  }

  /**
   * The "faces" of this mesh.
   *
   * @return the "faces" of this mesh.
   */
  public List<Face> getFaces() {
    // Returns the live list; changes made to it change the mesh and what gets written.
    return faces;
  }

  /**
   * The "edges" of this mesh.
   *
   * @return the "edges" of this mesh.
   */
  public List<Edge> getEdges() {
    return edges;
  }


  /**
   * Counts every group 90 value of the face block: one count per face plus its indices. A triangle
   * and a quad give 4 + 5 = 9. FaceReader expects exactly this total.
   */
  private int faceDataSize() {
    int size = 0;
    for (Face f : faces) {
      size += f.vertexIndices.length + 1;
    }
    return size;
  }

  //<editor-fold desc="reading and writing">

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    switch (code) {
      case 71:
        level = value;
        return true;
      case 72:
        smooth = value != 0;
        return true;
      default:
        return super.readShort(code, value, context);
    }
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    // While a sub-reader is registered, every int tag goes to it, and its result is returned even
    // when it did not accept the tag.
    RecordListener helper = (RecordListener) context.getHelper("MESH:readHelper");
    if (helper != null) return helper.readInt(code, value, context);
    switch (code) {
      case 90:
        // The extension count is kept as a tag, so it is written back unchanged. A positive count
        // makes the following tags get collected into extensions.
        extensions.add(new IntValue(code, value)); // TODO or should we parse this too?
        if (value > 0) {
          Debug.warn("UNTESTED FEATURE!");
          context.setHelper("MESH:readHelper", new TagListReader(extensions));
        }
        return true;
      case 91:
        maxLevel = value;
        return true;
      case 92:
        if (value > 0) {
          // The list is reset so that VertexReader's indices start at 0. A count of 0 leaves the
          // existing vertices in place.
          vertices = new ArrayList<>();
          context.setHelper("MESH:readHelper", new VertexReader(value));
        }
        return true;
      case 93:
        if (value > 0) {
          faces = new ArrayList<>();
          context.setHelper("MESH:readHelper", new FaceReader(value));
        }
        return true;
      case 94:
        if (value > 0) {
          // EdgeReader compares edges.size() with its count, so the list has to start out empty.
          edges = new ArrayList<>();
          context.setHelper("MESH:readHelper", new EdgeReader(value));
        }
        return true;
      case 95:
        if (value > 0) {
          // crease values are assigned to the edges already read
          context.setHelper("MESH:readHelper", new CreaseReader(value));
        }
        return true;
      default:
      {
        return super.readInt(code, value, context);
      }
    }
  }

  /**
   * Reads a double value from the input.
   *
   * @param code the group code
   * @param value the value to read
   * @param context the read context
   * @return {@code true} if the value could be read
   */
  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    switch (code) {
      case 10:
      case 20:
      case 30:
      {
        RecordListener helper = (RecordListener) context.getHelper("MESH:readHelper");
        // Coordinates that no sub-reader accepts fall through to the superclass, for instance the
        // entity's own points.
        if (helper != null && helper.readDouble(code, value, context)) return true;
        break;
      }
      case 140:
      {
        RecordListener helper = (RecordListener) context.getHelper("MESH:readHelper");
        if (helper != null) {
          if (helper.readDouble(code, value, context)) return true;
        }
        break;
      }
    }
    return super.readDouble(code, value, context);
  }

  /**
   * Writes this object.
   *
   * @param writer the writer for this object
   */
  @Override
  public void writeTo(TrackingWriter writer) {
    // The mesh data has to keep the order 71, 72, 91, 92, 93, 94, 95. Crease values are matched to
    // edges by position, so group 95 must come after the edges.
    writeEntity(writer, false);

    // Level and smooth flag
    writer.writeShort(71, level);
    writer.writeBoolean(72, smooth);

    // Vertices

    // Max Level
    writer.writeInt(91, maxLevel);
    // Vertex Count
    writer.writeInt(92, vertices.size());
    for (Point3 vtx : vertices) {
      writer.writePoint3(10, vtx);
    }

    // Faces
    writer.writeInt(93, faceDataSize());
    for (Face f : faces) {
      int[] vtxs = f.getVertexIndices();
      writer.writeInt(90, vtxs.length);
      for (int vtx : vtxs) {
        writer.writeInt(90, vtx);
      }
    }

    // Edges
    writer.writeInt(94, edges.size());
    for (Edge e : edges) {
      writer.writeInt(90, e.getStart());
      writer.writeInt(90, e.getEnd());
    }

    // Crease
    writer.writeInt(95, edges.size());
    for (Edge e : edges) {
      writer.writeDouble(140, e.getCrease());
    }

    // Extensions go last. collectChildren ensures that at least one group 90 tag is present.
    for (Tag tag : extensions) {
      tag.write(writer);
    }

  }

  //</editor-fold>

  //<editor-fold desc="visitors">

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public <S> void accept(EntityContextVisitor<S> visitor, S s) {
    visitor.visit(this, s);
  }

  @Override
  public String getDxfName() {
    return "MESH";
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.MESH;
  }

  //</editor-fold>

  //<editor-fold desc="helpers">

  private class VertexReader implements RecordListener {
    private final int vertexCount;
    /**
     * This single point is refilled for every vertex. It is safe to reuse only because addVertex
     * stores a copy.
     */
    private final Point3D point = new Point3D();

    VertexReader(int vertexCount) {
      this.vertexCount = vertexCount;
    }

    /**
     * Adds a component.
     * @param code the code (10, 20 or 30)
     * @param value the value
     * @return {@code true} if this was the last coordinate, {@code false} otherwise
     */
    boolean addCoordinate(short code, double value) {
      writeDouble(point, code, value);
      switch (code) {
        case 30:
        {
          // always call!
          int index = addVertex(point);
          // Reading ends when the last expected index has been filled. With a count of 3, that
          // happens on the Z value of index 2.
          if (index == vertexCount - 1) return true;
          break;
        }
      }
      return false;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      switch (code) {
        case 10:
        case 20:
        case 30: {
          if (addCoordinate(code, value)) {
            context.removeHelper("MESH:readHelper");
          }
          return true;
        }
      }
      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
      return false;
    }

    @Override
    public boolean validate(ParseContext context) {
      return false;
    }
  }

  /**
   * faceCount is the total number of group 90 values, counts included, as produced by
   * faceDataSize.
   */
  private class FaceReader implements RecordListener {
    private final int faceCount;
    private int[] currentFace;
    private int faceIndex;
    private int facesRead;

    FaceReader(int faceCount) {
      this.faceCount = faceCount;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90:
          // Every group 90 value is counted, whether it is a face's vertex count or one of its
          // indices.
          ++facesRead;
          if (currentFace == null) {
            // the vertex count must fit into the remaining face data
            if (value < 0 || value > faceCount - facesRead) {
              // A negative count, or one larger than the remaining values, ends face reading
              // early. The offending value is still consumed.
              context.removeHelper("MESH:readHelper");
              return true;
            }
            faceIndex = 0;
            currentFace = new int[value];
          } else {
            currentFace[faceIndex++] = value;
          }
          // A face with 0 vertices is completed at once, as an empty face.
          if (faceIndex == currentFace.length) {
            addFace(currentFace);
            if (facesRead == faceCount) {
              context.removeHelper("MESH:readHelper");
            } else {
              faceIndex = 0;
              currentFace = null;
            }
          }
          return true;
      }
      return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
      return false;
    }

    @Override
    public boolean validate(ParseContext context) {
      return false;
    }
  }

  private class EdgeReader implements RecordListener {
    private final int edgeCount;
    private final int[] pair;
    private int pairIndex;

    /**
     * The count is the number of edges, so twice as many group 90 values follow. A count of 2
     * means four values.
     */
    EdgeReader(int pairCount) {
      this.edgeCount = pairCount;
      this.pair = new int[2];
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90:
          pair[pairIndex++] = value;
          if (pairIndex == 2) {
            SubDMesh.this.addEdge(pair[0], pair[1]);
            pairIndex = 0;
            // This relies on edges having been emptied when group 94 was read.
            if (edges.size() == edgeCount) {
              context.removeHelper("MESH:readHelper");
            }
          }
          return true;
      }
      return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
      return false;
    }

    @Override
    public boolean validate(ParseContext context) {
      return false;
    }
  }

  private class CreaseReader implements RecordListener {
    private final Iterator<Edge> edgeIterator;
    private final int expectedCount;
    private int readCount;

    public CreaseReader(int count) {
      if (count != edges.size()) Debug.debug("Different sizes for edges (%0) and crease /%1)", edges.size(), count);
      this.expectedCount = count;
      // The iterator covers the edges present at this moment, so edges must be read before
      // creases.
      this.edgeIterator = edges.iterator();
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      switch (code) {
        case 140:
          // Surplus crease values are consumed without effect. If there are fewer values than
          // edges, the remaining edges keep a crease of 0.
          if (edgeIterator.hasNext()) {
            edgeIterator.next().setCrease(value);
          }
          ++readCount;
          if (readCount == expectedCount) {
            context.removeHelper("MESH:readHelper");
          }
          break;
      }
      // Returns false even after using a value, so the 140 value is still passed on to the
      // superclass reader.
      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
      return false;
    }

    @Override
    public boolean validate(ParseContext context) {
      return false;
    }
  }

  //</editor-fold>

  /**
   * A 2-sided "edge" between two vertices.
   */
  public class Edge {
    private final int start;
    private final int end;
    private double crease;

    public Edge(int start, int end, double crease) {
      this.start = start;
      this.end = end;
      this.crease = crease;
    }

    /**
     * The index of the vertex at the edge start.
     *
     * @return the index
     */
    public int getStart() {
      return start;
    }

    /**
     * The index of the vertex at the edge end.
     *
     * @return the index
     */
    public int getEnd() {
      return end;
    }

    /**
     * The actual vertex at the edge start.
     *
     * @return the vertex
     */
    public Point3 getStartVertex() {
      // The index is not checked against the mesh. An index out of range makes List.get throw
      // IndexOutOfBoundsException.
      return vertices.get(start);
    }

    /**
     * The actual vertex at the edge end.
     *
     * @return the vertex
     */
    public Point3 getEndVertex() {
      return vertices.get(end);
    }

    /**
     * @return the 'crease' of this edge
     */
    public double getCrease() {
      return crease;
    }

    /**
     * Sets the 'crease' of this edge.
     *
     * @param crease the crease
     */
    public void setCrease(double crease) {
      this.crease = crease;
    }
  }

  /**
   * A face, consisting of vertices.
   */
  public class Face {
    private final int[] vertexIndices;

    public Face(int... vertexIndices) {
      // The array is cloned here and again in the getter, so a face's indices cannot be changed
      // from outside.
      this.vertexIndices = vertexIndices.clone();
    }

    /**
     * The indices of the vertices of this face.
     *
     * @return a copy of the indices
     */
    public int[] getVertexIndices() {
      return vertexIndices.clone();
    }

    public Point3[] getVertices() {
      Point3[] vtxs = new Point3[vertexIndices.length];
      for (int i = 0; i < vertexIndices.length; ++i) {
        // Reads from the enclosing mesh's current vertex list, which means indices must be valid
        // at call time.
        vtxs[i] = vertices.get(vertexIndices[i]);
      }
      return vtxs;
    }
  }

  //<editor-fold desc="abstract methods">

  @Override
  public Category getCategory() {
    return Category.Substantial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    return getDependencies().with(EntityType.ComplexShape);
  }

  @Override
  public String getClassName() {
    return "AcDbSubDMesh";
  }

  @Override
  public void collectChildren(PreparationListener writer) {
    super.collectChildren(writer);

    // We must generate our own group 90 tags here
    if (extensions.isEmpty())
      extensions.add(new IntValue((short) 90, 0));
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion version) {
    // MESH needs a class entry in every document version.
    return true;
  }

  @Override
  public void drawWith(Sink3D sink, Transform model2world, CompletionMode preferences, boolean preserveOrigin) {
    // todo implement something!
    for (Point3 vtx : vertices) {
      sink.addPoint(vtx);
    }
  }
  //</editor-fold>
}
