/*
 * Reads a shell from a proxy data stream as a list of vertices plus faces that refer to those
 * vertices by index, and derives edges and normals from the faces on demand. The constructor reads
 * the vertices first, then the face index lists, then hands the derived edges, the faces and the
 * vertices to the reader so it can attach attributes and normals. Vertex, Edge and Face are inner
 * classes, so each looks up positions and normals through the enclosing shell's vertex list and
 * face list.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A shell made of vertices and faces; the edges are derived from the faces.
 */
public class ShellCommand extends AbstractPrintable
{
  /**
   * The reading order matters: vertex count and points, then the face stream, then attributes. The
   * faces must exist before getEdges is called for the edge attributes.
   */
  public ShellCommand(final ProxyDataReader reader)
  {
    int n_vertices = reader.readInt();
    vertices = new ArrayList<>(n_vertices);
    for (int i = 0; i < n_vertices; i++)
    {
      vertices.add(new Vertex(i, reader.readPoint3()));
    }

    faces = new LinkedList<>();
    // This count covers the whole face stream: each face takes one value for its corner count plus
    // one per corner index. For example, 9 with faces of 3 and 4 corners runs 9, 8, 5, 4, 0.
    int n_loopVertices = reader.readInt();
    while (n_loopVertices > 0)
    {
      // Uses up the corner-count value itself before checking that enough values remain for the
      // indices.
      n_loopVertices--;
      // The sign of the corner count is dropped; only its size decides how many indices follow.
      int n_vertexIndices = Math.abs(reader.readInt());
      // If fewer values remain than this face claims, reading stops with UnexpectedGroupException
      // rather than reading indices that belong past the face stream.
      if (n_loopVertices < n_vertexIndices)
        throw new UnexpectedGroupException(String.format("Not enough corner indices: %d vs %d", n_vertexIndices, n_loopVertices));
      int[] vertexIndices = new int[n_vertexIndices];
      for (int i = 0; i < n_vertexIndices; i++)
      {
        vertexIndices[i] = reader.readInt();
      }
      addFace(vertexIndices);
      n_loopVertices -= n_vertexIndices;
    }

    reader.applyAttributesTo(getEdges());
    reader.applyNormalAttributesTo(faces);
    // The value returned for the vertices becomes the orientation override; null leaves none, and
    // printDetails then skips it.
    setOrientationOverride(reader.applyNormalsAndOrientation(vertices));
  }

  @Override
  public int getTypeCode()
  {
    return 9;
  }

  @Override
  public String getTypeName()
  {
    return "Shell";
  }

  @Override
  public void writeTo(final ProxyRenderer renderer)
  {
    renderer.drawShell(this);
  }

  @Override
  protected void printDetails(final PrintStream out, final String indent)
  {
    out.printf("%s%20s: %s\n", indent, "# vertices", vertices.size());
    for (Vertex vertex : vertices)
    {
      vertex.dump(out, indent);
    }

    // getEdges builds a new list on every call by walking all faces.
    List<Edge> edges = getEdges();
    out.printf("%s%20s: %s\n", indent, "# edges", edges.size());
    for (Edge edge : edges)
    {
      edge.dump(out, indent);
    }

    out.printf("%s%20s: %s\n", indent, "# faces", faces.size());
    for (Face face : faces)
    {
      face.dump(out, indent);
    }

    if (orientationOverride != null)
      out.printf("%s%20s: %s\n", indent, "vertex orientation override", orientationOverride);
  }

  public void setOrientationOverride(final Double orientationOverride)
  {
    this.orientationOverride = orientationOverride;
  }

  public int getVertexCount()
  {
    return vertices.size();
  }

  public Vertex getVertex(final int index)
  {
    return vertices.get(index);
  }

  /** points (edges are determined from faces) */
  private final List<Vertex> vertices;

  /**
   * Edges are collected face by face in face order, so an edge that several faces share appears
   * once for each face that contains it.
   */
  public List<Edge> getEdges()
  {
    // TODO: Ensure uniqueness
    List<Edge> result = new LinkedList<>();
    for (Face face : faces)
    {
      result.addAll(face.getEdges());
    }
    return result;
  }

  /** faces */
  private final List<Face> faces;

  public void addFace(final int... vertexIndices)
  {
    faces.add(new Face(vertexIndices));
  }

  private Double orientationOverride;

  /**
   * Averages, over every face that contains the vertex, the cross product of the edge into the
   * vertex and the edge out of it. A vertex in no face gets Vector3D.ZERO. The sum is divided by
   * the number of faces but is not scaled to unit length.
   */
  public Vector3D vertexNormal(final int vertexIndex)
  {
    List<OrderedPair<Face, Integer>> adjacentFaces = facesAroundVertex(vertexIndex);
    if (adjacentFaces.isEmpty())
      return Vector3D.ZERO;
    MutableVector3D normal = new MutableVector3D();
    for (OrderedPair<Face, Integer> p : adjacentFaces)
    {
      List<Point3> v = p.first.getVertices();
      int index = p.second;
      // Adding v.size() before subtracting one keeps the modulus non-negative. For a triangle at
      // index 0, prev is (0 + 3 - 1) % 3 = 2 and next is 1.
      int index_prev = (index + v.size() - 1) % v.size();
      int index_next = (index + 1) % v.size();
      normal.add(v.get(index).vectorFrom(v.get(index_prev))
                             .cross(v.get(index_next).vectorFrom(v.get(index))));
    }
    return normal.scale(1d / adjacentFaces.size());
  }

  /**
   * Find the faces around a given vertex and the index of that vertex within those faces.
   */
  private List<OrderedPair<Face, Integer>> facesAroundVertex(final int vertexIndex)
  {
    final List<OrderedPair<Face, Integer>> result = new LinkedList<>();
    for (Face face : faces)
    {
      // indexOfVertex returns -1 for faces without the vertex. A face that lists the vertex twice
      // contributes only its last position.
      int index = face.indexOfVertex(vertexIndex);
      if (index >= 0)
      {
        result.add(OrderedPair.of(face, index));
      }
    }
    return result;
  }

  /**
   * A 3D vertex.
   */
  public class Vertex extends PointBase
  {
    /** the index within the list */
    private final int index;

    /**
     * The PointBase constructor copies the point. The index must match the vertex's position in
     * the list, because computeNormal looks up the normal by it.
     */
    public Vertex(final int index, final Point3 element)
    {
      super(element);
      this.index = index;
    }

    @Override
    protected Vector3D computeNormal()
    {
      return vertexNormal(index);
    }

    @Override
    protected String describe()
    {
      return String.format("Vertex(%d)", index);
    }
  }

  /**
   * A connection between two vertices.
   */
  public class Edge extends AttributedEdge
  {
    /** start point */
    private final int startIndex;
    /** end point */
    private final int endIndex;

    Edge(final int from, final int to)
    {
      startIndex = from;
      endIndex = to;
    }

    /**
     * Resolves through the enclosing shell's vertex list. An index outside that list makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    @Override
    public Vertex getStart()
    {
      return getVertex(startIndex);
    }

    @Override
    public Vertex getEnd()
    {
      return getVertex(endIndex);
    }

    @Override
    protected String describe()
    {
      return String.format("Edge(%d -> %d)", startIndex, endIndex);
    }
  }

  /**
   * A flat face
   */
  public class Face extends FaceBase
  {
    /** the index into the vertices */
    private final int[] vertexIndices;
    /** the edges; the last edge connects to the first vertex */
    private final Edge[] edges;

    /**
     * The index array is kept as given, not copied. Indices {4, 7, 2} give the edges 4->7, 7->2
     * and 2->4. A face with one index gets a single edge from that vertex back to itself.
     */
    Face(final int... indices)
    {
      vertexIndices = indices;
      edges = new Edge[indices.length];
      for (int i = 0; i < indices.length; i++)
      {
        edges[i] = new Edge(indices[i], indices[(i + 1) % indices.length]);
      }
    }

    int indexOfVertex(final int vertexIndex)
    {
      // Searches from the end, so the last matching position wins.
      for (int i = vertexIndices.length - 1; i >= 0; i--)
      {
        if (vertexIndices[i] == vertexIndex)
          return i;
      }
      return -1;
    }

    public List<Point3> getVertices()
    {
      List<Point3> result = new ArrayList<>(vertexIndices.length);
      for (int index : vertexIndices)
      {
        result.add(getVertex(index));
      }
      return result;
    }

    public List<Edge> getEdges()
    {
      return Lists.asList(edges);
    }

    /**
     * Sums cross products over consecutive corner triples (i-2, i-1, i), each taken with the
     * middle corner as origin, which gives n - 2 terms. The division runs only above three
     * corners, since a triangle has a single term. With fewer than three corners, the fresh
     * MutableVector3D is returned untouched.
     */
    @Override
    protected Vector3D computeNormal()
    {
      // compute normal from list of points
      MutableVector3D result = new MutableVector3D();
      List<Point3> polygon = getVertices();
      int n = polygon.size();
      for (int i = 2; i < n; i++)
      {
        Point3 c = polygon.get(i - 1);
        result.add(polygon.get(i)
                          .vectorFrom(c)
                          .cross(polygon.get(i - 2).vectorFrom(c)));
      }
      if (n > 3)
        return result.scale(1d / (n - 2));
      return result;
    }

    @Override
    protected String describe()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("Face(");
      for (int i = 0; i < vertexIndices.length; i++)
      {
        if (i > 0)
          sb.append(',');
        sb.append(vertexIndices[i]);
      }
      sb.append(')');
      return sb.toString();
    }
  }
}
