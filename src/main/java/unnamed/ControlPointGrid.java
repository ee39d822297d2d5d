/*
 * Holds a surface's control points in a rectangular grid whose V length is fixed at construction,
 * and serves them by (u, v) index, as row or column polygons, or written to a Sink3D. Every
 * constructor passes each incoming point through the basis factory's copyPoint before it is
 * stored. getAccess returns that factory to callers. The static evaluateSurface reads any
 * ControlMesh only through getPoint.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ControlPointGrid<P extends Coord, MP extends HomogeneousPoint, D extends Coord>
    implements ControlMesh<P, MP, D> {
  final Grid<P> points;
  private final BasisFactory<P, MP, D, Point3, Vector3D> basis;

  /**
   * size is the V length, and the U length is count / size, so 12 points with size 4 give 3 by 4.
   * A count that size does not divide is rejected, and size 0 passes the sign check but makes the
   * modulo throw ArithmeticException.
   */
  ControlPointGrid(BasisFactory<P, MP, D, Point3, Vector3D> basis, int size, List<P> controlPoints) {
    if (size < 0) {
      throw new IllegalArgumentException("Negative size is not allowed!");
    } else if (controlPoints.size() % size != 0) {
      throw new IllegalArgumentException(String.format("Need full set of rows, but %d cannot be mapped to %d rows!",
          controlPoints.size(),
          size));
    }
    this.basis = basis;

    this.points = new Grid<>(controlPoints.size() / size, size, controlPoints);
  }

  protected ControlPointGrid(BasisFactory<P, MP, D, Point3, Vector3D> basis, int size, Collection<? extends P> controlPoints) {
    this(basis,
        size,
        Lists.mapInto(new ArrayList<>(controlPoints.size()), controlPoints, basis::copyPoint));
  }

  public ControlPointGrid(BasisFactory<P, MP, D, Point3, Vector3D> basis, int size, Countable<? extends P> controlPoints) {
    this(basis,
        size,
        Lists.mapInto(new ArrayList<>(controlPoints.size()), controlPoints, basis::copyPoint));
  }

  @SafeVarargs
  protected ControlPointGrid(BasisFactory<P, MP, D, Point3, Vector3D> basis, int size, P... controlPoints) {
    // The cast sends the array to the Collection constructor so that each point goes through
    // copyPoint; without it, the List<P> from Arrays.asList would bind to the List constructor,
    // which skips copyPoint.
    this(basis, size, (Collection<? extends P>) java.util.Arrays.asList(controlPoints));
  }

  protected ControlPointGrid(BasisFactory<P, MP, D, Point3, Vector3D> basis, int uSize, int vSize) {
    // vSize is passed as the row length, so the grid becomes uSize by vSize and is filled with
    // zero points.
    this(basis,
        vSize,
        basis.newZeroPoints(uSize * vSize));
  }

  /**
   * Reads the basis and dimensions from any ControlMesh and copies it point by point at the same
   * (u, v) positions.
   */
  protected ControlPointGrid(ControlMesh<P, MP, D> mesh) {
    this.basis = mesh.getAccess();
    int uSize = mesh.getPointsU();
    int vSize = mesh.getPointsV();
    this.points = new Grid<>(uSize, vSize);

    for (int u = 0; u < uSize; ++u) {
      for (int v = 0; v < vSize; ++v) {
        points.set(basis.copyPoint(mesh.getPoint(u, v)), u, v);
      }
    }
  }

  @Override
  public BasisFactory<P, MP, D, Point3, Vector3D> getAccess() {
    return basis;
  }

  @Override
  public int getPointsU() {
    return points.size(0);
  }

  @Override
  public int getPointsV() {
    return points.size(1);
  }

  @Override
  public P getPoint(int u, int v) {
    return points.get(u, v);
  }

  /** Sets a copy of the point at the grid position, so the grid never shares it with the caller. */
  public void set(int u, int v, P point) {
    points.set(basis.copyPoint(point), u, v);
  }

  /** Returns the control polygon of the points, in this grid's basis. */
  private ControlPolygon<P, MP, D, Point3, Vector3D> createPolygon(List<P> polygon) {
    return new SubPolygon<>(basis, polygon);
  }

  @Override
  public ControlPolygon<P, MP, D, Point3, Vector3D> getRow(int u) {
    return createPolygon(points.getRow(u));
  }

  @Override
  public ControlPolygon<P, MP, D, Point3, Vector3D> getColumn(int v) {
    return createPolygon(points.getColumn(v));
  }

  /**
   * Evaluates a tensor-product surface in homogeneous coordinates. For each of the degreeV+1
   * columns, temp collects the U-weighted sum over degreeU+1 rows, and that column sum, weighted
   * by its V basis value, is added into tmp.
   */
  static <TP extends Coord, TMP extends HomogeneousPoint, TD extends Coord> TP evaluateSurface(ControlMesh<TP, TMP, TD> controlPoints,
      double u, KnotVector uKnots, double v, KnotVector vKnots) {
    BasisFactory basis = controlPoints.getAccess();

    u = uKnots.normalize(u);
    v = vKnots.normalize(v);

    final ListLike pointAccess = basis.getHomogeneousKeys();

    int degreeU = uKnots.getDegree();
    int degreeV = vKnots.getDegree();


    int uPos = uKnots.findSpan(u);
    int vPos = vKnots.findSpan(v);
    double[] basisU = uKnots.basisValues(uPos, u);
    double[] basisV = vKnots.basisValues(vPos, v);

    // This is the first row the span touches: with degree 3 and span 5, rows 2 to 5 are used.
    int baseU = uPos - degreeU;

    HomogeneousPoint tmp = basis.newMutablePoint();
    HomogeneousPoint temp = basis.newMutablePoint();

    for (int beta = 0; beta <= degreeV; ++beta) {
      // temp is cleared for each column; otherwise the previous column's sum would be weighted
      // again by the next V value.
      basis.resetMutablePoint(temp);
      int vIndex = vPos - degreeV + beta;
      for (int alpha = 0; alpha <= degreeU; ++alpha) {
        double falpha = basisU[alpha];
        TP P = controlPoints.getPoint(baseU + alpha, vIndex);
        HomogeneousPoint.accumulate(pointAccess, temp, falpha, P);
      }
      double falpha = basisV[beta];
      HomogeneousPoint.accumulate(pointAccess, tmp, falpha, temp);
    }
    return (TP) basis.toPointFromMutable(tmp);
  }

  @Override
  public ControlPointGrid<P, MP, D> asGrid() {
    return this;

  }

  @Override
  public void addTo(Sink3D sink) {
    BasisFactory factory = getAccess();
    points.forEach(point -> factory.writeElement(sink, point));

  }

  @Override
  public void addTo(Sink3D sink, Transform transform) {
    BasisFactory factory = getAccess();
    points.forEach(point -> factory.writeElement(sink, factory.transformPoint(transform, point)));
  }
}
