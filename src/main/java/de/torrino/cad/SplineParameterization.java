package de.torrino.cad;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import unnamed.Bounds3DBuilder;
import unnamed.BasisFactory;
import unnamed.CurveBase;
import unnamed.ControlPolygon;
import unnamed.KnotVector;
import unnamed.Vector3D;
import unnamed.Point3Impl;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.MutableVector3D;
import unnamed.Point3D;
import unnamed.Lists;
import unnamed.Sink3D;
import unnamed.Trajectory;
import unnamed.SubPolygon;

/**
 * This class is used with splines or approximation. The constants
 * denote several spline parameterization strategies.
 *
 */
public enum SplineParameterization
{
  /**
   * Use the length of the chord as distance between two control points to
   * approximate their corresponding parameter values.
   */
  Chord
  {
    @Override
    protected double[] computeKnotValues(final Collection<? extends Point3> fixPoints)
    {
      double val[] = new double[fixPoints.size()];
      double t = 0;
      int index = 0;
      Point3 prev = null;
      // Each value is the running sum of chord lengths, starting at 0. Points (0,0), (3,4) and
      // (3,10) give 0, 5 and 11.
      for (Point3 cur : fixPoints) {
        if (prev != null) {
          t += cur.vectorFrom(prev).length();
        }
        val[index++] = t;
        prev = cur;
      }
      return val;
    }
  },

  /**
   * Use the square root of the length of the chord as distance between two
   * control points to approximate their corresponding parameter values.
   */
  SquareRoot
  {
    @Override
    protected double[] computeKnotValues(final Collection<? extends Point3> fixPoints)
    {
      double val[] = new double[fixPoints.size()];
      double t = 0;
      int index = 0;
      Point3 prev = null;
      // The sum uses the square roots of the chord lengths, which gives 0, 2.236 and 4.685 for the
      // same points.
      for (Point3 cur : fixPoints) {
        if (prev != null) {
          t += Math.sqrt(cur.vectorFrom(prev).length());
        }
        val[index++] = t;
        prev = cur;
      }
      return val;
    }
  },

  /**
   * Assume uniform distance between control points, and simply assume
   * parameter values 0, 1, 2, ..., n-1.
   */
  Uniform
  {
    @Override
    protected double[] computeKnotValues(final Collection<? extends Point3> fixPoints)
    {
      // Only the point count is used. Four points give 0, 1, 2 and 3.
      int degree = fixPoints.size();
      double val[] = new double[degree];
      for (int i = 0; i < degree; ++i)
        val[i] = i;
      return val;
    }
  };

  /**
   * Compute knot values for each of the fix points according to the chosen
   * strategy.
   *
   * @param fixPoints the fix points
   * @return the parameter values for each point
   */
  public double[] computeParameters(final Collection<? extends Point3> fixPoints)
  {
    // At least two points are needed, despite what the message says; fewer would leave no knot
    // span.
    if (fixPoints.size() < 2)
      throw new IllegalArgumentException("Not enough fix points, need at least 4!");
    return computeKnotValues(fixPoints);
  }

  /**
   * Use this spline parameterization strategy to compute an interpolating
   * spline curve of degree 3 from a list of fix points, given the specified
   * tangents at start and end point.
   *
   * @param fixPoints the fix points of the curve
   * @param tan0 the tangent at the start point
   * @param tan1 the tangent at the end point
   *
   * @return the spline curve of degree 3 interpolating the fix points,
   *         with the specified tangents at start and end
   */
  public CurveBase<Point3, Point3D, Vector3D, Point3, Vector3D> interpolate(final List<? extends Point3> fixPoints,
                                                                            final Vector3D tan0,
                                                                            final Vector3D tan1)
  {
    double[] params = computeParameters(fixPoints);
    return buildCurve(params, fixPoints, tan0, tan1);
  }

  /**
   * Build the interpolating spline curve of degree 3 for the given knot values,
   * fix points and tangents at start and end point.
   *
   * @param knots the knot values of the fix points
   * @param fixPoints the fix points of the curve
   * @param tan0 the tangent at the start point
   * @param tan1 the tangent at the end point
   *
   * @return the spline curve of degree 3 interpolating the fix points
   */
  private static CurveBase<Point3, Point3D, Vector3D, Point3, Vector3D> buildCurve(final double[] knots,
                                                                                   final List<? extends Point3> fixPoints,
                                                                                   final Vector3D tan0,
                                                                                   final Vector3D tan1)
  {
    // The knot vector is clamped: the first and last knots are each repeated three more times, so
    // L+1 knot values become L+7 knots for L+3 control points.
    final int splineDegree = 3;
    final int lastIndex = knots.length - 1;
    final double[] allKnots = new double[knots.length + 6];
    Arrays.fill(allKnots, 0, 3, knots[0]);
    System.arraycopy(knots, 0, allKnots, 3, knots.length);
    Arrays.fill(allKnots, lastIndex + 4, lastIndex + 7, knots[lastIndex]);

    final Point3[] cp = new Point3[lastIndex + splineDegree];
    Arrays.fill(cp, Point3.ORIGIN);
    cp[0] = fixPoints.get(0);
    // The inner end control points are set from the end tangents, each scaled by its knot span
    // divided by the degree 3.
    cp[1] = fixPoints.get(0).add(tan0.scale(allKnots[4] / splineDegree));
    cp[lastIndex + 2] = fixPoints.get(lastIndex);
    cp[lastIndex + 1] = fixPoints.get(lastIndex).subtract(tan1.scale(
    /* t(L+3) - t(L+2) */(allKnots[lastIndex + 3] - allKnots[lastIndex + 2]) / splineDegree));
    final BasisFactory basisFactory = BasisFactory.NONRATIONAL_3D;
    // With only two fix points (L = 1) just the four end control points are used and no system is
    // solved.
    if (lastIndex > 1) {

      double[] basisfn = new double[splineDegree + 1];
      double[] beta = new double[lastIndex + 1];
      // Solve the banded system for the inner control points by forward
      // elimination followed by back substitution.
      KnotVector.computeBasis(4, allKnots[4], splineDegree, allKnots, basisfn);
      double pivot = basisfn[1];
      Point3D first = new Point3D(fixPoints.get(1));
      basisFactory.addScaledPoint(first, cp[1], -basisfn[0]);
      // The point is divided by the pivot, and the same holds in the loop below.
      basisFactory.scaleMutablePoint(first, 1 / pivot);
      cp[2] = first;

      for (int i = 3; i < lastIndex; ++i) {
        beta[i] = basisfn[2] / pivot;
        KnotVector.computeBasis(i + 2, allKnots[i + 2], splineDegree, allKnots, basisfn);
        pivot = basisfn[1] - basisfn[0] * beta[i];
        Point3D inner = new Point3D(fixPoints.get(i - 1));
        basisFactory.addScaledPoint(inner, cp[i - 1], -basisfn[0]);
        basisFactory.scaleMutablePoint(inner, 1 / pivot);
        cp[i] = inner;
      }

      beta[lastIndex] = basisfn[2] / pivot;
      KnotVector.computeBasis(lastIndex + 2, allKnots[lastIndex + 2], splineDegree, allKnots, basisfn);
      double lastPivot = basisfn[1] - basisfn[0] * beta[lastIndex];
      Point3D last = new Point3D(fixPoints.get(lastIndex - 1));
      basisFactory.addScaledPoint(last, cp[lastIndex + 1], -basisfn[2]);
      basisFactory.addScaledPoint(last, cp[lastIndex - 1], -basisfn[0]);
      basisFactory.scaleMutablePoint(last, 1 / lastPivot);
      cp[lastIndex] = last;

      // Back substitution runs from L-1 down to index 2 and subtracts beta times the next point.
      if (lastIndex > 2) {
        for (int i = lastIndex - 1; i >= 2; --i) {
          basisFactory.addScaledPoint((Point3D)cp[i], cp[i + 1], -beta[i + 1]);
        }
      } else {
        // With exactly three fix points (L = 2) no back substitution takes place, and the last
        // point is scaled by 0.75 instead.
        basisFactory.scaleMutablePoint(last, 0.75);
      }
    }

    return new Trajectory<>(new KnotVector(splineDegree, allKnots), new SubPolygon<>(basisFactory, cp));
  }

  /**
   * Use this spline parameterization strategy to compute a spline curve
   * of degree 3 interpolating a list of fix points. The tangents at start
   * and end point are refined iteratively.
   *
   * @param fixPoints the fix points
   * @return the spline curve of degree 3 interpolating the fix points
   */
  public CurveBase<Point3, Point3D, Vector3D, Point3, Vector3D> fitSpline(final List<? extends Point3> fixPoints)
  {
    if (fixPoints.size() < 2)
      throw new IllegalArgumentException("Not enough fix points (need at least 2): " + fixPoints.size());

    // Compute knots first
    double[] knots = computeParameters(fixPoints);

    // Two or three points use the closed forms below; the iterative refinement needs at least
    // four.
    if (fixPoints.size() == 2) {
      return buildTwoPoint(knots, fixPoints);
    }

    if (fixPoints.size() == 3) {
      return buildThreePoint(knots, fixPoints);
    }

    // First try to scale the fix point as to reduce errors in
    // spline computation.
    Sink3D sink = new Bounds3DBuilder();
    sink.addPoints(fixPoints);
    if (!sink.hasBounds()) {
      throw new InternalError("Cannot determine spline interpolation: fix points have no bounds!");
    }
    Vector3D bounds = sink.getBounds();
    // The scale factor for each axis is one sixteenth of the bounds extent, or 1 for a flat axis.
    // For example, a width of 320 gives 20.
    MutableVector3D scale = new MutableVector3D(bounds.getX() > 0 ? bounds.getX() / 16 : 1,
                               bounds.getY() > 0 ? bounds.getY() / 16 : 1,
                               bounds.getZ() > 0 ? bounds.getZ() / 16 : 1);
    Point3 center = sink.getCenter();
    Transform scaleBack = Transform.scaleAround(center, new MutableVector3D(1 / scale.x, 1 / scale.y, 1 / scale.z));
    Transform scaleTo = Transform.scalingAt(scale, center);

    // The points are mapped through scaleBack before the fit, and the finished curve is mapped
    // back with scaleTo.
    List<Point3> scaledFixPoints = Lists.transform(new ArrayList<>(fixPoints.size()), fixPoints, scaleBack::apply);

    // Now determine the good tangents fulfilling boundary conditions
    int lastIndex = knots.length - 1;
    // The start and end tangents are first estimated from three-point finite differences, weighted
    // by 3 divided by the end knot span.
    double c0 = 3 / (knots[1] - knots[0]);
    Vector3D e0 = scaledFixPoints.get(1).vectorFrom(scaledFixPoints.get(0)).scale(1).subtract(scaledFixPoints.get(2).vectorFrom(scaledFixPoints.get(1)).scale(1d / 2)).scale(c0);
    double cn = 3 / (knots[lastIndex] - knots[lastIndex - 1]);
    Vector3D en = scaledFixPoints.get(lastIndex).vectorFrom(scaledFixPoints.get(lastIndex - 1)).scale(1).subtract(scaledFixPoints.get(lastIndex - 1).vectorFrom(scaledFixPoints.get(lastIndex - 2)).scale(1d / 2)).scale(cn);
    // normalization of the tangent changes relative to the initial tangents
    double norm0 = 1 / e0.magnitude();
    double normn = 1 / en.magnitude();
    // initial estimate of magnitude of d0, dn
    double d0 = (knots[1] + knots[2] - 2 * (knots[0])) / (knots[1] - knots[0]);
    double dn = (2 * (knots[lastIndex]) - knots[lastIndex - 1] - knots[lastIndex - 2]) / (knots[lastIndex] - knots[lastIndex - 1]);

    // Get first interpolating spline curve with these tangents
    CurveBase<Point3, Point3D, Vector3D, Point3, Vector3D> trajectory = null;

    // After 4096 rounds without meeting the tolerance, the method falls back to the polyline
    // through the unscaled points, raised to degree 3.
    int loops = 4096;
    // Refine the tangents in a loop
    double fac0 = 8.988465674311579E307, facn = 8.988465674311579E307;
    // Each round rebuilds the curve with the current tangents and derives new ones from its first
    // three and last three control points. The loop stops once the summed relative change falls to
    // 1e-10 or below.
    while (fac0 + facn > 1e-10) {
      Vector3D ft0 = e0;
      Vector3D ftn = en;
      trajectory = buildCurve(knots, scaledFixPoints, e0, en);
      // Retrieve adjusted pivot points
      final ControlPolygon po = trajectory.controlPoints();
      Point3 cptn0 = (Point3)po.get(0),
             cptn1 = (Point3)po.get(1),
             cptn2 = (Point3)po.get(2);
      e0 = cptn1.vectorFrom(cptn0).add(cptn2.vectorFrom(cptn0).scale(1 / d0)).scale(1d / 2).scale(c0);
      fac0 = norm0 * e0.subtract(ft0).magnitude();
      cptn0 = (Point3)po.getCircular(-1);
      cptn1 = (Point3)po.getCircular(-2);
      cptn2 = (Point3)po.getCircular(-3);
      en = cptn0.vectorFrom(cptn1).add(cptn0.vectorFrom(cptn2).scale(1 / dn)).scale(1d / 2).scale(cn);
      facn = normn * en.subtract(ftn).magnitude();

      if (--loops <= 0) {
        Debug.debug("Cannot determine spline interpolation!");
        return CurveBase.createPolyline3D(fixPoints).elevateDegree(3);
      }
    }
    assert trajectory != null;
    return trajectory.transform(scaleTo);
  }

  /**
   * Special code for the trivial case of only two points to be interpolated
   * by a spline.
   * @param knots the knot vector
   * @param fixPoints the fix points
   * @return a trajectory.
   */
  private static CurveBase<Point3, Point3D, Vector3D, Point3, Vector3D> buildTwoPoint(final double[] knots,
                                                                                      final List<? extends Point3> fixPoints)
  {
    assert knots.length == 2;
    assert fixPoints.size() == 2;
    final int splineDegree = 3;
    // Eight knots are built for four control points, and the first four end up equal to knots[0].
    // The arraycopy result is overwritten by the following fill.
    final double[] allKnots = new double[knots.length + 2 * splineDegree];
    Arrays.fill(allKnots, 0, splineDegree + 1, knots[0]);
    System.arraycopy(knots, 0, allKnots, splineDegree, knots.length);
    Arrays.fill(allKnots, splineDegree + 1, 2 * splineDegree + 2, knots[1]);


    // The inner control points lie one third of the way along the chord, giving a straight cubic
    // segment.
    Vector3D edge = fixPoints.get(1).vectorFrom(fixPoints.get(0)).scale(1d / 3);
    return new Trajectory<>(
      new KnotVector(splineDegree, allKnots),
      new SubPolygon<>(BasisFactory.NONRATIONAL_3D, new Point3[] {
        fixPoints.get(0),
        fixPoints.get(0).add(edge),
        fixPoints.get(1).subtract(edge),
        fixPoints.get(1),
      })
    );
  }

  /**
   * Special code for the trivial case of only three points to be interpolated
   * by a spline.
   * @param knots the knot vector
   * @param fixPoints the fix points
   * @return a trajectory.
   */
  private static CurveBase<Point3, Point3D, Vector3D, Point3, Vector3D> buildThreePoint(final double[] knots,
                                                                                        final List<? extends Point3> fixPoints)
  {
    assert knots.length == 3;
    assert fixPoints.size() == 3;
    // k1 and k2 are the two knot spans. The middle control point is solved so that the curve
    // passes through the middle fix point at knots[1].
    final double k1 = knots[1] - knots[0], k2 = knots[2] - knots[1];
    final int splineDegree = 3;
    final int lastIndex = knots.length - 1;
    final double[] allKnots = new double[knots.length + 6];
    Arrays.fill(allKnots, 0, 3, knots[0]);
    System.arraycopy(knots, 0, allKnots, 3, knots.length);
    Arrays.fill(allKnots, lastIndex + 4, lastIndex + 7, knots[lastIndex]);
    double[] sqr = new double[splineDegree+1];
    KnotVector.computeBasis(4, knots[1], splineDegree, allKnots, sqr);


    MutableVector3D a1 = new MutableVector3D(fixPoints.get(0));
    MutableVector3D a2 = new MutableVector3D(fixPoints.get(1));
    MutableVector3D a3 = new MutableVector3D(fixPoints.get(2));

    MutableVector3D sqr3 = a2
        .plus(a1.scale(
            -sqr[0] * (k1 + k2) / (2 * k1 + k2)
         )
    );
    sqr3.addInPlace(a3.scale(
        -sqr[2] * (k1 + k2) / (k1 + 2 * k2)
    ));
    sqr3.scaleInPlace(1d / (
        sqr[0] * k1 / (2 * k1 + k2)
        + sqr[1] + sqr[2] * k2 / (k1 + 2 * k2)
    ));

    // The end control points are the end fix points, and the inner ones lie on the lines from the
    // middle control point, in the ratio of the spans.
    final Point3[] poly = new Point3[5];
    poly[0] = fixPoints.get(0);
    poly[2] = new Point3Impl(sqr3);
    poly[4] = fixPoints.get(2);

    Vector3D a = poly[2].vectorFrom(poly[0]);
    Vector3D b = poly[2].vectorFrom(poly[4]);

    poly[1] = poly[0].add( a.scale(
        k1 / (2 * k1 + k2)
    ));
    poly[3] = poly[4].add( b.scale(
        k2 / (k1 + 2 * k2)
    ));


    return new Trajectory<>(
      new KnotVector(splineDegree, allKnots),
      new SubPolygon<>(BasisFactory.NONRATIONAL_3D, poly)
    );
  }

  /**
   * Compute the parameter values of the knot vector for a given spline
   * approximation strategy.
   *
   * @param fixPoints the fix points
   * @return the parameter values, one for each fix point; the i-th parameter
   * value corresponds to the i-th fix point.
   */
  protected abstract double[] computeKnotValues(final Collection<? extends Point3> fixPoints);
}
