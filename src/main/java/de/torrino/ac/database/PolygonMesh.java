package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.PolylineVertex.VertexType;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import unnamed.NurbsCurve;
import unnamed.NurbsSurface;
import unnamed.TrimmedSurface;
import unnamed.ControlMesh;
import unnamed.ControlPolygon;
import unnamed.Vec3List;
import unnamed.BasisFactory;
import unnamed.KnotVector;
import unnamed.Vector3D;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.Point3D;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.ListLike;
import unnamed.DoubleUtil;
import unnamed.Lists;
import unnamed.ChainablePredicate;
import unnamed.Grid;
import unnamed.Readable2DArray;
import unnamed.Sink3D;

/**
 * Polygon mesh.
 *
 */
public class PolygonMesh extends SplineEntity<PolygonMesh, PolygonMesh.PolygonMeshVertex, Point3> {
  /**
   * Spline control vertices, selected by the SplineControl flag.
   */
  public static final ChainablePredicate<PolygonMeshVertex> controlPointFilter = PolygonMeshVertex::isControlVertex;
  public static final ChainablePredicate<PolygonMeshVertex> fitPointFilter = PolygonMeshVertex::isFitVertex;

  private static final Iterables<VertexType> controlFlags = Iterables.fromArray(new VertexType[]{VertexType.SplineControl, VertexType.SplineFit});
  /**
   * Plain mesh vertices: those whose type does not contain controlFlags.
   */
  public static final ChainablePredicate<PolygonMeshVertex> meshVertexFilter = vertex -> !vertex.getVertexType().intersects(controlFlags);

  private static final EntityResolver vertexFactory = new EntityResolver() {
    @Override
    public Entity<?> findEntity(Drawing drawing, String type) {
      switch (type) {
        case "VERTEX":
          return new PolygonMeshVertex(drawing);
        case "SEQEND":
          return new SeqEnd(drawing);
        default:
          throw new InvalidVersionException("err!UnexpectedEntity4Polyline", type);
      }
    }

    @Override
    public boolean isKnown(String type) {
      switch (type) {
        case "VERTEX":
        case "SEQEND":
          return true;
        default:
          return false;
      }
    }
  };

  /**
   * The vertex grid is mSize rows of nSize columns. A zero or negative approx size means the
   * header's surface segment counts are used instead.
   */
  private int mSize;
  private int nSize;
  private int approxMSize;
  private int approxNSize;

  /**
   * Creates a new polygon mesh.
   *
   * @param drawing the drawing
   */
  public PolygonMesh(Drawing drawing) {
    super(drawing, TypeFlags.MESH, vertexFactory);
  }

  PolygonMesh(PolylineReader reader, ParseContext pc) {
    this(reader.getDrawing());
    reader.copyRecordsTo(this, pc);
  }

  @Override
  protected void copyFrom(CopyTarget object, DatabaseSession session) {
    super.copyFrom(object, session);
    PolygonMesh other = (PolygonMesh) object;
    this.mSize = other.mSize;
    this.nSize = other.nSize;
    this.approxMSize = other.approxMSize;
    this.approxNSize = other.approxNSize;
  }

  @Override
  protected PolygonMesh createEmpty(Drawing drawing) {
    return new PolygonMesh(drawing);
  }

  /**
   * Sets the number of vertices in the M direction.
   *
   * @param m the number of vertices in the M direction
   * @see #nSize
   */
  public void setMSize(int m) {
    this.mSize = m;
  }

  /**
   * Sets the number of vertices in the N direction.
   *
   * @param n the number of vertices in the N direction
   * @see #mSize
   */
  public void setNSize(int n) {
    this.nSize = n;
  }

  /**
   * Gets the number of M-faces to use approx this polymesh (even when
   * {@link #getTypeFlags() type flag} {@link TypeFlags#Closed} isn't set).
   *
   * @return the number of faces in M direction
   */
  public int getApproxMSize() {
    if (approxMSize <= 0) {
      // Unset: a closed Bezier mesh uses the header's U segment count, anything else uses one
      // more. With 6 segments that gives 6 or 7 points. The looped direction needs no end point
      // because the first point repeats.
      return (isClosed() && getSplineType() == SplineType.Bezier ? 1 : 0) != 0 ? (int) getDrawing().getOrCreateHeader().getSurfaceU() : getDrawing().getOrCreateHeader().getSurfaceU() + 1;
    } else {
      return approxMSize;
    }
  }

  /**
   * Sets the number of M-faces to use approx this polymesh (even when
   * {@link #getTypeFlags() type flag} {@link TypeFlags#Closed} isn't set).
   *
   * @param approxMSize the number of faces in M direction
   */
  public void setApproxMSize(int approxMSize) {
    this.approxMSize = approxMSize;
  }

  /**
   * Gets the number of N-faces to use approx this polymesh (even when
   * {@link #getTypeFlags() type flag} {@link TypeFlags#MeshClosed} isn't set).
   *
   * @return the number of faces in N direction
   */
  public int getApproxNSize() {
    if (approxNSize <= 0) {
      // The same rule as getApproxMSize(), using the V segment count and the N-direction closed
      // flag.
      return (isMeshClosed() && getSplineType() == SplineType.Bezier ? 1 : 0) != 0 ? (int) getDrawing().getOrCreateHeader().getSurfaceV() : getDrawing().getOrCreateHeader().getSurfaceV() + 1;
    } else {
      return approxNSize;
    }
  }

  /**
   * Sets the number of N-faces to use approx this polymesh (even when
   * {@link #getTypeFlags() type flag} {@link TypeFlags#MeshClosed} isn't set).
   *
   * @param approxNSize the number of faces in N direction
   */
  public void setApproxNSize(int approxNSize) {
    this.approxNSize = approxNSize;
  }

  /**
   * Returns {@code true} if this mesh is planar closed in M direction.
   *
   * @return closed in M direction
   */
  public boolean isClosed() {
    return getTypeFlags().contains(TypeFlags.Closed);
  }

  /**
   * Returns {@code true} if this mesh is planar closed in N direction.
   *
   * @return closed in N direction
   */
  public boolean isMeshClosed() {
    return getTypeFlags().contains(TypeFlags.MeshClosed);
  }

  @Override
  public boolean readShort(short groupId, short value, ParseContext pc) {
    switch (groupId) {
      case 71:
        // Raw values are stored as read. Defaults are only applied when
        // getApproxMSize()/getApproxNSize() are queried.
        mSize = DoubleUtil.asInt(value);
        return true;
      case 72:
        nSize = DoubleUtil.asInt(value);
        return true;
      case 73:
        approxMSize = DoubleUtil.asInt(value);
        return true;
      case 74:
        approxNSize = DoubleUtil.asInt(value);
        return true;
      default:
        return super.readShort(groupId, value, pc);
    }
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    writeDxf(writer);
    writer.writeFlags(70, getTypeFlags());
    writer.writeInt(71, mSize);
    writer.writeInt(72, nSize);
    // The raw approx fields are written, not the header-derived defaults, so an unset 0 stays 0.
    writer.writeInt(73, approxMSize);
    writer.writeInt(74, approxNSize);

    writeSplineType(writer);
    writeOptionalString(writer, getClassName());
    writeVertices(writer);
    writeSeqEnd(writer);
  }

  // some helpers

  /**
   * Returns all mesh vertices as 2D vertex array.
   *
   * @return the mesh vertices
   * @throws UnexpectedGroupException if {@link #mSize} or {@link #nSize} are not in sync with the actual number
   *                                  of mesh vertices
   */
  public ControlPointGrid getMeshVertices() {
    // The vertices must fill the mSize × nSize grid exactly, in row order. Any other count throws,
    // so callers such as drawWith() fail on an inconsistent mesh.
    List<PolygonMeshVertex> controlPoints = new ArrayList<>(mSize * nSize);
    collectVertices(controlPoints, meshVertexFilter);
    if (controlPoints.size() != mSize * nSize) {
      throw new UnexpectedGroupException(String.format("Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
        this, controlPoints.size(), mSize, nSize));
    }
    return new ControlPointGrid(mSize, nSize, controlPoints);
  }

  /**
   * Returns all control vertices as 2D vertex array.
   *
   * @return the control vertices
   * @throws UnexpectedGroupException if {@link #mSize} or {@link #nSize} are not in sync with the actual number
   *                                  of control vertices
   */
  public ControlPointGrid getControlPoints() {
    List<PolygonMeshVertex> controlPoints = new ArrayList<>(mSize * nSize);
    collectVertices(controlPoints, controlPointFilter);
    if (controlPoints.size() != mSize * nSize) {
      throw new UnexpectedGroupException(String.format("Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
        this, controlPoints.size(), mSize, nSize));
    }
    return new ControlPointGrid(mSize, nSize, controlPoints);
  }

  /**
   * Returns all approximation vertices as 2D vertex array.
   *
   * @return the vertices
   * @throws UnexpectedGroupException if {@link #approxMSize} or {@link #approxNSize} are not in sync with the actual number
   *                                  of control vertices
   */
  public ControlPointGrid getApproxPoints() {
    // Uses the raw approx fields, not the getters' defaults. An unset size therefore expects zero
    // fit points.
    List<PolygonMeshVertex> approxPoints = new ArrayList<>(approxMSize * approxNSize);
    collectVertices(approxPoints, fitPointFilter);
    if (approxPoints.size() != approxMSize * approxNSize) {
      throw new UnexpectedGroupException(String.format("Insane POLY MESH %s! Mismatch between approx. vertex size and actual points: %d != %dx%d",
        this, approxPoints.size(), approxMSize, approxNSize));
    }
    return new ControlPointGrid(approxMSize, approxNSize, approxPoints);
  }

  public Readable2DArray<Point3> getPointGrid() {
    // Splines prefer stored fit points. On a size mismatch the grid is evaluated from the surface
    // instead, with an empty 0×0 grid as the alternative.
    if (isSpline()) {
      try {
        return getApproxPoints().map(v -> v);
      } catch (UnexpectedGroupException e) {
        Debug.warn(e);
        return Lists.firstOrElse(getDefaultGrid(), new Readable2DArray<Point3>() {
              @Override
              public int rowCount() {
                return 0;
              }

              @Override
              public int columnCount() {
                return 0;
              }

              @Override
              public Point3 get(int row, int column) {
                throw new IndexOutOfBoundsException();
              }
            }
        );
      }
    }
    // Non-spline meshes use the plain vertices; a size mismatch throws here.
    return getMeshVertices().map(v -> v);
  }

  public Readable2DArray<Point3> getDefaultGrid() {
    return getGrid(isClosed(), isMeshClosed());
  }

  /**
   * Creates a matrix with approx points.
   *
   * @param mLoop    {@code true} to generate a loop in M direction ("cylinder"), i.e. do interpolate between last
   *                 and first column
   * @param nLoop    {@code true} to generate a loop in N direction ("cylinder"), i.e. do interpolate between last
   *                 and first row
   * @return a new matrix if this mesh is a valid surface NURBS
   */
  public Readable2DArray<Point3> getGrid(boolean mLoop, boolean nLoop) {
    return getGrid(getApproxMSize(), getApproxNSize(), mLoop, nLoop);
  }

  /**
   * Creates a matrix with approx points.
   *
   * @param newMSize the new count of points in M direction
   * @param newNSize the new count of points in N direction
   * @param mLoop    {@code true} to generate a loop in M direction ("cylinder"), i.e. do interpolate between last
   *                 and first column
   * @param nLoop    {@code true} to generate a loop in N direction ("cylinder"), i.e. do interpolate between last
   *                 and first row
   * @return a new matrix if this mesh is a valid surface NURBS
   */
  public Readable2DArray<Point3> getGrid(int newMSize, int newNSize, boolean mLoop, boolean nLoop) {
    // Returns null for non-spline meshes or when no surface can be built.
    if (!isSpline()) {
      return null;
    }
    NurbsSurface<Point3, Point3D, Vector3D> surface = getSurface();
    if (surface == null) {
      Debug.warn("Not a valid NURBS surface: %0", this);
      return null;
    }

    double uParamRange = surface.getUParams().getSpan();
    double vParamRange = surface.getVParams().getSpan();
    // An open direction spreads n points over n-1 steps so the last one reaches the span end. A
    // looped direction uses n steps and stops one step short. With span 1 and 5 points that gives
    // 0..1 in steps of 0.25, or 0..0.8 in steps of 0.2.
    int uSegLimits = mLoop ? 0 : 1;
    int vSegLimits = nLoop ? 0 : 1;
    double uStep = uParamRange / (newMSize - uSegLimits);
    double vStep = vParamRange / (newNSize - vSegLimits);

    Grid<Point3> result = new Grid<>(newMSize, newNSize);
    for (int u = 0; u < newMSize; ++u) {
      double uParam = u * uStep;
      for (int v = 0; v < newNSize; ++v) {
        result.set(surface.evaluate(uParam, v * vStep), u, v);
      }
    }
    return result;
  }

  public void collectVertices(Collection<PolygonMeshVertex> result, Predicate<PolygonMeshVertex> filter) {
    for (PolygonMeshVertex v : vertices) {
      if (filter.test(v)) {
        result.add(v);
      }
    }
  }

  /**
   * Returns the vertex as {@link PolygonMeshVertex} value.
   *
   * @param e the entity to cast
   * @return the given entity as mesh vertex
   */
  protected PolygonMeshVertex asMeshVertex(Entity<?> e) {
    return e.resolveAs(PolygonMeshVertex.class, LookupOption.DEFAULT);
  }

  @Override
  public void accept(EntityVisitor v) {
    v.visit(this);
  }

  @Override
  public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean compoundsAllowed) {
    // Splines draw their control points, other meshes their plain vertices. Both throw if the
    // counts do not fit the grid.
    for (PolygonMeshVertex v : (isSpline() ? getControlPoints() : getMeshVertices())) {
      sink.addPoint(transform.transformPoint(v));
    }
  }

  @Override
  public String getClassName() {
    return "AcDbPolygonMesh";
  }

  @Override
  public void accept(EntityContextVisitor visitor, Object parameter) {
    visitor.visit(this, parameter);
  }

  @Override
  public Iterables<TypeFlags> getAllowedFlags() {
    return TypeFlags.MESH_CLOSED_SET;
  }

  /**
   * Gets the surface defined by the spline type and the control points of this mesh.
   *
   * @return a surface, or {@code null} if this mesh is no spline or no surface can be created
   */
  public NurbsSurface<Point3, Point3D, Vector3D> getSurface() {
    return createSurface(isClosed(), isMeshClosed());
  }

  /**
   * Creates a NURBS surface out of the spline type and the control points.
   *
   * @param mLoop {@code true} to interpret the last row and the first as loop
   * @param nLoop {@code true} to interpret the last column and the first as loop
   * @return a NURBS surface if everything is consistent
   */
  public NurbsSurface<Point3, Point3D, Vector3D> createSurface(boolean mLoop, boolean nLoop) {
    if (!isSpline()) {
      return null;
    }

    SplineType spline = getSplineType();
    // Only checked when assertions are enabled.
    assert spline != SplineType.Undefined;

    // Each row of control points becomes a curve in the N direction. The knot vector of the first
    // row is used for the whole surface.
    final ControlPointGrid controlPoints = getControlPoints();
    final int rowCount = controlPoints.rowCount();
    final List<ControlPolygon<Point3, Point3D, Vector3D, Point3, Vector3D>> polygonList = new ArrayList<>(rowCount);

    KnotVector nKnots = null;
    for (int r = 0; r < rowCount; ++r) {
      NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> rowCurve = createBezier(spline, nLoop, controlPoints.getRow(r), Vec3List::new);
      if (rowCurve == null) {
        Debug.warn("Cannot create NURBS curve for row of polymesh %0", this);
        return null;
      }
      if (nKnots == null) {
        nKnots = rowCurve.getKnotVector();
      }
      polygonList.add(rowCurve.getControlPolygon());
    }

    // Only reached when the control grid has no rows.
    if (nKnots == null) {
      Debug.warn("No control point rows for polymesh %0", this);
      return null;
    }

    KnotVector mKnots = null;
    ListLike<ControlPolygon<Point3, Point3D, Vector3D, Point3, Vector3D>> ctrlPoints = null;
    int mDegree;

    // Open Bezier in M: one Bezier knot vector over all row polygons, at least 2 columns required.
    // Looped Bezier uses degree 3 with the wrap-around below. Other spline types take their degree
    // from kind().
    if (spline == SplineType.Bezier) {
      if (mLoop) {
        mDegree = 3;
      } else {
        if (controlPoints.columnCount() < 2) {
          Debug.warn("Not enough columns in polymesh %0", this);
          return null;
        }
        mKnots = KnotVector.createSingleBezier(polygonList.size());
        ctrlPoints = ListLike.of(polygonList);
        mDegree = mKnots.getDegree();
      }
    } else {
      mDegree = spline.kind();
    }

    if (mKnots == null) {
      // The first mDegree polygons are repeated at the end by wrapping the index. With 5 rows and
      // degree 3 there are 8 polygons, and indices 5..7 map to rows 0..2. The knot vector is sized
      // for all 8.
      if (mLoop) {
        final int basicPolygonCount = polygonList.size();
        final int totalPolygonCount = basicPolygonCount + mDegree;
        ctrlPoints = new ListLike.Base<ControlPolygon<Point3, Point3D, Vector3D, Point3, Vector3D>>() {
          public ControlPolygon<Point3, Point3D, Vector3D, Point3, Vector3D> getPolygon(int idx) {
            return polygonList.get(idx % basicPolygonCount);
          }

          @Override
          public int size() {
            return totalPolygonCount;
          }

          @Override
          public ControlPolygon<Point3, Point3D, Vector3D, Point3, Vector3D> get(int i) {
            return getPolygon(i);
          }
        };
        mKnots = KnotVector.createPolynomial(mDegree, totalPolygonCount);
      } else {
        ctrlPoints = ListLike.of(polygonList);
        // An open direction uses a uniform knot vector over exactly the row polygons.
        mKnots = KnotVector.createUniform(mDegree, polygonList.size());
      }
    }

    ControlMesh<Point3, Point3D, Vector3D> controlMesh = ControlMesh.fromPolygonList(BasisFactory.NONRATIONAL_3D, ctrlPoints);
    return new TrimmedSurface<>(controlMesh, mKnots, nKnots);
  }

  @Override
  protected PolygonMeshVertex createVertex(final Entity<?> e) {
    return asMeshVertex(e);
  }

  /**
   * A read-only grid of control points.
   */
  public static class ControlPointGrid implements Iterable<PolygonMeshVertex>, Readable2DArray<PolygonMeshVertex> {
    private final int rows;
    private final int cols;
    private final List<PolygonMeshVertex> vertices;

    /**
     * The given list is kept as is, and getRow() returns views into it.
     */
    public ControlPointGrid(int mSize, int nSize, List<PolygonMeshVertex> vertices) {
      if (vertices.size() != mSize * nSize) {
        throw new IllegalArgumentException(String.format("Incorrect size of vertex list: expected %dx%d=%d, but got %d",
          mSize, nSize, mSize * nSize, vertices.size()));
      }
      this.rows = mSize;
      this.cols = nSize;
      this.vertices = vertices;
    }

    @Override
    public int rowCount() {
      return rows;
    }

    @Override
    public int columnCount() {
      return cols;
    }

    @Override
    public PolygonMeshVertex get(int row, int column) {
      return getVertex(row, column);
    }

    public PolygonMeshVertex getVertex(int row, int column) {
      // Row-major lookup: with 4 columns, (2, 1) is element 9.
      return vertices.get(row * cols + column);
    }

    public List<PolygonMeshVertex> getRow(int row) {
      final int i = row * cols;
      return vertices.subList(i, i + cols);
    }

    @Override
    public Iterator<PolygonMeshVertex> iterator() {
      return vertices.iterator();
    }
  }

  public static class PolygonMeshVertex extends PointVertex<PolygonMeshVertex> {
    private static final Iterables<VertexType> meshFlagsType = Iterables.fromArray(new VertexType[]{VertexType.PolyMesh});

    public PolygonMeshVertex(Drawing drawing) {
      super(drawing, meshFlagsType);
    }

    @Override
    protected PolygonMeshVertex createEmpty(Drawing drawing) {
      return new PolygonMeshVertex(drawing);
    }

    public boolean isControlVertex() {
      return vertexType.contains(VertexType.SplineControl);
    }

    public boolean isFitVertex() {
      return vertexType.containsAny(new VertexType[]{VertexType.SplineFit});
    }

    @Override
    public String getSubclassName() {
      return "AcDbPolygonMeshVertex";
    }

    @Override
    public void accept(EntityVisitor v) {
      v.visit(this);
    }

    @Override
    public Iterables<VertexType> getAllowedFlags() {
      return VertexType.meshSplineTypes;
    }
  }
}
