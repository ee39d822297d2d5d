/*
 * Maps a curve drawn in a surface's parameter plane onto that surface: the plane curve turns a
 * parameter into a (u, v) point, and the surface turns that into a surface point. Derivatives
 * combine the plane curve's derivatives with the surface's partial derivatives by the chain rule.
 * Domain, knots, rationality and polynomial status come from the plane curve alone, while the
 * basis factory comes from the surface. Transforming, reversing and cutting build new instances
 * over the same plane curve or over a transformed surface.
 */
package unnamed;

import java.awt.Shape;
import java.util.function.Function;

public class CurveOnSurface<P extends Coord,MP extends HomogeneousPoint,D extends Coord>
  implements Curve3D<P,MP,D,Point3,Vector3D> {

  protected final ParametricSurface<P,MP,D> surface;
  /**
   * Lives in the surface's parameter plane, so its x and y are read as the surface's u and v.
   */
  protected final Curve3D<?,?,?,PlanePoint,Vector2> curve;

  public CurveOnSurface(ParametricSurface<P,MP,D> domain, Curve3D<?,?,?,PlanePoint,Vector2> curve) {
    this.surface = domain;
    this.curve = curve;
  }

  @Override
  public RealInterval getDomain() {
    return curve.getDomain();
  }

  @Override
  public P pointAt(double val) {
    PlanePoint pt = curve.getStandardPoint(val);
    return this.surface.evaluate(pt.getX(), pt.getY());
  }

  @Override
  public Curve3D.Derivative<D> tangentAt(double val) {
    Triple<PlanePoint,Curve3D.Derivative<Vector2>,Curve3D.Derivative<Vector2>> ptd = curve.standardPointAndDerivatives(val);
    PlanePoint pt23 = ptd.first();
    Curve3D.Derivative<Vector2> curveS1 = ptd.second();

    // Partials up to order 1 are requested at the curve's (u, v); entry (1,0) is S_u and entry
    // (0,1) is S_v.
    ParametricSurface.Derivatives sDiffs = surface.derivatives(pt23.getX(), pt23.getY(), 1);

    BasisFactory<P, MP, D, Point3, Vector3D> f = getBasis();
    Coord surfaceS1 = sDiffs.get(1, 0);
    Coord surfaceS2 = sDiffs.get(0, 1);

    // Chain rule: C'(t) = S_u·u'(t) + S_v·v'(t); for example u' = 2 and v' = 0 gives 2·S_u.
    D curveUVd1 = f.addVectors(f.scaleVector((D) surfaceS1, curveS1.getFirst().getX()), f.scaleVector((D) surfaceS2, curveS1.getFirst().getY()));
    // When the plane derivative holds a second value, the same formula is applied to it and both
    // results are returned together.
    if (curveS1.hasSecond()) {
      D curveUVd2 = f.addVectors(f.scaleVector((D) surfaceS1, curveS1.getSecond().getX()), f.scaleVector((D) surfaceS2, curveS1.getSecond().getY()));
      return Curve3D.Derivative.of(curveUVd1, curveUVd2);
    } else {
      return Curve3D.Derivative.of(curveUVd1);
    }
  }

  @Override
  public Curve3D.Derivative<D> secondDerivativeAt(double val) {
    Triple<PlanePoint,Curve3D.Derivative<Vector2>,Curve3D.Derivative<Vector2>> ptd = curve.standardPointAndDerivatives(val);
    PlanePoint pt23 = ptd.first();
    Curve3D.Derivative<Vector2> curveS1 = ptd.second();
    Curve3D.Derivative<Vector2> curveS2 = ptd.third();

    // Order 2 is requested so that entries (2,0), (0,2) and (1,1) are available.
    ParametricSurface.Derivatives sDiffs = surface.derivatives(pt23.getX(), pt23.getY(), 2);

    BasisFactory<P, MP, D, Point3, Vector3D> f = getBasis();
    Coord surfaceS1 = sDiffs.get(1, 0);
    Coord surfaceS2 = sDiffs.get(0, 1);
    Coord surfaceS1S1 = sDiffs.get(2, 0);
    Coord surfaceS2S2 = sDiffs.get(0, 2);
    Coord surfaceS1S2 = sDiffs.get(1, 1);

    // Uses the pure second partials (2,0) and (0,2); the mixed (1,1) term is added afterwards.
    D curveUVd3 = f.addVectors(
      f.addVectors(
        f.scaleVector((D) surfaceS1S1, NumberUtil.square(curveS1.getFirst().getX())),
        f.scaleVector((D) surfaceS1, curveS2.getFirst().getX())),
      f.addVectors(
        f.scaleVector((D) surfaceS2S2, NumberUtil.square(curveS1.getFirst().getY())),
        f.scaleVector((D) surfaceS2, curveS2.getFirst().getY())));
    // Completes C''(t) = S_uu·u'² + 2·S_uv·u'·v' + S_vv·v'² + S_u·u'' + S_v·v''; for example u' =
    // 1 and v' = 2 give the mixed term a weight of 4.
    curveUVd3 = f.addVectors(curveUVd3, f.scaleVector((D) surfaceS1S2, 2 * curveS1.getFirst().getX() * curveS1.getFirst().getY()));

    // The second values of both plane derivatives feed a second result, built by the same formula.
    if (curveS1.hasSecond() || curveS2.hasSecond()) {
      D curveUVd4 = f.addVectors(
        f.addVectors(
          f.scaleVector((D) surfaceS1S1, NumberUtil.square(curveS1.getSecond().getX())),
          f.scaleVector((D) surfaceS1, curveS2.getSecond().getX())),
        f.addVectors(
          f.scaleVector((D) surfaceS2S2, NumberUtil.square(curveS1.getSecond().getY())),
          f.scaleVector((D) surfaceS2, curveS2.getSecond().getY())));
      curveUVd4 = f.addVectors(curveUVd4, f.scaleVector((D) surfaceS1S2, 2 * curveS1.getSecond().getX() * curveS1.getSecond().getY()));
      return Curve3D.Derivative.of(curveUVd3, curveUVd4);
    } else {
      return Curve3D.Derivative.of(curveUVd3);
    }
  }

  @Override
  public BasisFactory<P,MP,D,Point3,Vector3D> getBasis() {
    // Point and vector arithmetic follows the surface's access, so results are in the surface's
    // point type.
    return surface.getAccess();
  }

  @Override
  public DoubleIndexed knotSpan() {
      return curve.knotSpan();
  }

  @Override
  public int getMaxOrder() {
    // Used by getGridPoints as the number of steps per knot interval.
    return Math.max(curve.getMaxOrder(), Math.max(surface.getOrderU(), surface.getOrderV()));
  }

  public Bounds3D getGridBounds() {
    return getGridPoints();
  }

  /** Returns the point of the surface at the parameter of the curve, in Euclidean coordinates. */
  private Point3 gridPointAt(double u) {
    return getBasis().toEuclideanPoint(pointAt(u));
  }

  public Bounds3D getGridPoints() {
    final Bounds3DBuilder gp = new Bounds3DBuilder();
    final int maxOrder = getMaxOrder();
    final DoubleIndexed knots = knotSpan();
    final DoubleIndexed distances = knots.deltas();

    double k0;

    // The first point added is at the knot of wrapped index -1; each interval then adds its own
    // start knot and maxOrder - 1 interior points.
    k0 = knots.getWrapped(-1);

    gp.add(gridPointAt(k0));

    // each knot interval is subdivided into maxOrder equal steps
    for (int i = distances.size() - 1; i >= 0; i--) {
      // Example: interval length 1 with maxOrder 4 gives samples at k, k+0.25, k+0.5 and k+0.75;
      // with two intervals the builder receives 1 + 2·4 = 9 points.
      final double dst = distances.get(i) / (double)maxOrder;
      k0 = knots.get(i);
      gp.add(gridPointAt(k0));
      for (int j = 1; j < maxOrder; j++) {
        k0 += dst;
        gp.add(gridPointAt(k0));
      }
    }
    // The builder itself is returned as the bounds.
    return gp;
  }

  @Override
  public int getDegree() {
    // A curve of degree n on a surface of degrees (p, q) has degree n * (p + q).
    return curve.getDegree() * (surface.getOrderU() - 1 + surface.getOrderV() - 1);
  }

  @Override
  public boolean isPolynomial() {
    return curve.isPolynomial();
  }

  @Override
  public Curve3D<P,MP,D,Point3,Vector3D> transform(Transform trafo) {
    // Only the surface is transformed; the plane curve stays in parameter space and is laid onto
    // the new surface.
    return surface.transform3D(trafo).curveOnSurface(curve);
  }

  @Override
  public Curve3D<P,MP,D,Point3,Vector3D> reversed() {
    // Reversing the plane curve is enough, because the surface mapping itself does not change.
    return surface.curveOnSurface(curve.reversed());
  }

  @Override
  public ListLike<P> sample(SampleSettings settings) {
    ListLike<PlanePoint> points = curve.sampleStandardPoints(settings);
    // Sampling happens in the plane, so sample density follows the plane curve and not how the
    // surface stretches it.
    return points.map((Function<PlanePoint, P>) pt -> surface.evaluate(pt.getX(), pt.getY()));
  }

  @Override
  public void writeXml(XmlWriter writer) {
    final int v = 1;
    // Children are written surface first, then curve, inside an element with version 1.
    writer.openElement("curve_on_surface", "version", v);
    surface.writeXml(writer);
    curve.writeXml(writer);
    writer.endElement("curve_on_surface");
  }

  @Override
  public String getXmlKey() {
    return "de.torrino.geom.nurbs.CurveOnSurface#fromXmlElement";
  }

  @Override
  public boolean isRational() {
    return curve.isRational();
  }

  @Override
  public Curve3D<P,MP,D,Point3,Vector3D> subCurve(double s1, double s2) {
      // The parameter cut is applied to the plane curve, and the surface is shared with this
      // instance.
      return new CurveOnSurface<>(surface, curve.subCurve(s1, s2));
  }

  @Override
  public NurbsCurve<?,?,?,Point3,Vector3D> toNurbs(Tolerance tolerance) {
    // The result is a polyline through points sampled at the given tolerance with the default
    // absolute accuracy.
    return CurveBase.createPolyline3D(sampleStandardPoints(new SampleSettings(tolerance, SampleSettings.defaultAccuracy)).asUnmodifiableList());
  }

  @Override
  public Shape toShape(Tolerance tolerance) {
    // The tolerance is scaled by the diagonal of the grid-point bounds, which is supplied through
    // a lambda.
    final Tolerance chainingTolerance = tolerance.scaledBy(() -> getGridBounds().getDiagonal());
    return Shapes.polylineOf(sampleStandardPoints(new SampleSettings(chainingTolerance, SampleSettings.defaultAccuracy)));
  }
}
