/*
 * Defines spline curves built from a knot vector and a control polygon, and derives everything
 * else from those two parts. Implementors supply knots(), controlPoints(), derivativesAt() and the
 * transforms. The default methods route evaluation, sampling, bounds and closedness through those
 * parts, so the results stay consistent with the stored control data. restrict() returns a view
 * that shares this curve's knots and control points and narrows only the parameter domain.
 * elevateDegree() rebuilds the control points and knots segment by segment, and the static
 * factories build arcs, lines and polylines as Trajectory instances.
 */
package unnamed;

import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Point is the stored control point type and Mutable its mutable homogeneous form, which degree
 * elevation uses for arithmetic. PointElem and VecElem are the element types the basis converts
 * to, as in sampleSegment.
 */
public interface CurveBase<Point extends Coord, Mutable extends HomogeneousPoint, Vec extends Coord, PointElem extends Coord, VecElem extends Coord> extends Curve3D<Point, Mutable, Vec, PointElem, VecElem> {
    KnotVector knots();

    ControlPolygon<Point, Mutable, Vec, PointElem, VecElem> controlPoints();

    /**
     * Returns the point at u together with derivatives up to order k. Record index i holds the
     * derivative of order i + 1, which is why tangentAt reads record 0 and secondDerivativeAt
     * reads record 1.
     */
    ControlPolygon.BasisResult<Point, Vec> derivativesAt(double u, int k);

    CurveBase<Point, Mutable, Vec, PointElem, VecElem> transform(Affine2D t);

    @Override
    CurveBase<Point, Mutable, Vec, PointElem, VecElem> transform(Transform t);

    CurveBase<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> derivative();

    default BasisFactory<Point, Mutable, Vec, PointElem, VecElem> basis() {
        // getBasis() delegates here, so a view that overrides basis() changes both accessors at
        // once.
        return controlPoints().getBasis();
    }

    @Override
    default BasisFactory<Point, Mutable, Vec, PointElem, VecElem> getBasis() {
        return basis();
    }

    @Override
    default Derivative<Vec> tangentAt(double u) {
        return derivativesAt(u, 1).getDerivativeRecord(0);
    }

    @Override
    default Derivative<Vec> secondDerivativeAt(double u) {
        return derivativesAt(u, 2).getDerivativeRecord(1);
    }

    @Override
    default Triple<Point, Derivative<Vec>, Derivative<Vec>> pointAndDerivatives(double u) {
        // A single evaluation of order 2 supplies the point and both derivatives, instead of three
        // separate evaluations.
        ControlPolygon.BasisResult<Point, Vec> result = derivativesAt(u, 2);
        return Tuples.of(result.getPoint(), result.getDerivativeRecord(0), result.getDerivativeRecord(1));
    }

    @Override
    default DoubleIndexed knotSpan() {
        // Only knots inside the current domain are returned, so a restricted view reports just the
        // knots within its narrower range.
        RealInterval u = getDomain();
        return DoubleIndexed.copyOf(knots().knotsBetween(u.getLowerBound(), u.getUpperBound()));
    }

    @Override
    default int getDegree() {
        return degree();
    }

    default Bounds3D getBounds() {
        // These bounds cover the control points rather than sampled curve points, so they can be
        // larger than the curve itself.
        return controlPolygon();
    }

    default Bounds3D controlPolygon() {
        return controlPoints().collectPoints();
    }

    @Override
    default boolean isClosed() {
        // A curve counts as closed exactly when its knot vector is fully periodic; the control
        // point positions are not compared.
        return knots().isFullPeriodic();
    }

    default boolean isMonotonic() {
        ControlPolygon cp = controlPoints();
        BasisFactory bz = cp.getBasis();
        Coord first = (Coord)cp.get(0);
        // The search starts at index 1 and looks for any control point at positive distance from
        // the first one.
        int r = cp.findIndex((Predicate<Coord>) pt -> bz.distanceBetween(first, pt) > 0, 1);
        // The result is true only when no such point exists, so every control point coincides with
        // the first.
        return r < 0;
    }

    default int degree() {
        return knots().getDegree();
    }

    @Override
    default ListLike<Point> sample(SampleSettings settings) {
        // Point-based settings give the number of points per span.
        if (settings.isPointBased()) {
            return pointsOfSpan(settings.getPointsPerSegment());
        }
        // Accuracy-based settings need a non-null accuracy; a null accuracy fails here with
        // NullPointerException before any sampling starts.
        return sample(Objects.requireNonNull(settings.getAccuracy()), settings.getAbsoluteAccuracy());
    }

    default ListLike<Point> sample(DoubleIndexed params, SampleSettings settings) {
        RealInterval u = getDomain();
        // With null settings, each given parameter is evaluated directly through pointAt. No
        // refinement happens, so the result has exactly params.size() points.
        if (settings == null) {
            return ListLike.generate(params.size(), i -> pointAt(params.get(i)));
        }
        // With settings present, the control polygon sampler covers the whole domain and also
        // includes the given parameters.
        return ListLike.copyOf(controlPoints().sample(knots(), u.getLowerBound(), u.getUpperBound(), DoubleList.copyOf(params), settings));
    }

    /**
     * Sample the curve so that in each span between
     * the knots the given number of sample points is created.
     *
     * @param numSpanPoints the number of points to take from each span
     * @return the list of points
     */
    default ListLike<Point> pointsOfSpan(int numSpanPoints) {
        return ListLike.copyOf(controlPoints().samplePerSegment(knots(), numSpanPoints));
    }

    default ListLike<Point> sample(Tolerance lengthTol, Tolerance angleTol) {
        // Tolerance-only sampling always uses the Direct difference method.
        return sample(DifferenceMethod.Direct, new SampleSettings(lengthTol, angleTol));
    }

    default ListLike<Point> sample(DifferenceMethod method, SampleSettings settings) {
        RealInterval u = getDomain();
        return sample(method, u.getLowerBound(), u.getUpperBound(), settings);
    }

    default ListLike<Point> sample(double startParam, double endParam, DoubleIndexed params, SampleSettings settings) {
        return ListLike.copyOf(controlPoints().sample(knots(), startParam, endParam, DoubleList.copyOf(params), settings));
    }

    default ListLike<Point> sample(DifferenceMethod method, double startParam, double endParam, SampleSettings settings) {
        // Every range-based adaptive sampling overload ends in sampleBy on the control polygon,
        // which receives this curve's knots.
        return ListLike.copyOf(controlPoints().sampleBy(method, knots(), startParam, endParam, settings));
    }
    
    /** Returns the standard points of the curve sampled from startParam to endParam, also at the given parameters. */
    default ListLike<PointElem> sampleSegment(double startParam, double endParam, DoubleIndexed params, SampleSettings settings) {
        // The sampled points are converted to PointElem values through the basis.
        return sample(startParam, endParam, params, settings).map(basis()::toPointElement);
    }

    default Iterable<KnotNode<PlanePoint>> polylines(DifferenceMethod method, double startParam, double endParam, SampleSettings settings) {
        Function<Point, PlanePoint> map = pointMapper();
        // Each sampled polyline's points are converted to plane points through pointMapper().
        return Lists.mapped(controlPoints().sampleIterable(method, knots(), startParam, endParam, settings), polyline -> polyline.map(map));
    }

    default Iterable<KnotNode<PlanePoint>> polylines(DifferenceMethod method, SampleSettings settings) {
        RealInterval u = getDomain();
        return polylines(method, u.getLowerBound(), u.getUpperBound(), settings);
    }

    default ListLike<Point3> samplePoints3D(SampleSettings settings) {
        return sample(settings).map(basis()::toEuclideanPoint);
    }

    default ListLike<Point3> samplePoints3DFlat(SampleSettings settings) {
        // The Flat variants call toList() on the mapped result.
        return samplePoints3D(settings).toList();
    }

    default ListLike<Point3> samplePoints3D(DoubleIndexed params, SampleSettings settings) {
        BasisFactory<Point, Mutable, Vec, PointElem, VecElem> bz = basis();
        return sample(params, settings).map(bz::toEuclideanPoint);
    }

    default ListLike<Point3> samplePoints3DFlat(DoubleIndexed params, SampleSettings settings) {
        return samplePoints3D(params, settings).toList();
    }
    
    default ListLike<PlanePoint> samplePoints2D(SampleSettings settings) {
        return sample(settings).map(basis()::toCartesianPoint);
    }

    default ListLike<PlanePoint> samplePoints2DFlat(SampleSettings settings) {
        return samplePoints2D(settings).toList();
    }
    
    default ListLike<Point3> samplePoints3D(Tolerance lengthTol, Tolerance angleTol) {
        // Tolerance-only 3D sampling uses the Direct method, like sample(Tolerance, Tolerance).
        return samplePoints3DFlat(DifferenceMethod.Direct, new SampleSettings(lengthTol, angleTol));
    }

    default ListLike<Point3> samplePoints3D(DifferenceMethod method, SampleSettings settings) {
        return sample(method, settings).map(basis()::toEuclideanPoint);
    }

    default ListLike<Point3> samplePoints3DFlat(DifferenceMethod method, SampleSettings settings) {
        return samplePoints3D(method, settings).toList();
    }

    default ListLike<Point3> samplePoints3D(double startParam, double endParam, DoubleIndexed params, SampleSettings settings) {
        return sample(startParam, endParam, params, settings).map(basis()::toEuclideanPoint);
    }

    default NurbsCurve<Point, Mutable, Vec, PointElem, VecElem> asCurveOps() {
        // Wraps this curve in a Trajectory; toNurbs and the XML and reversal methods all go
        // through this wrapper.
        return new Trajectory<>(this);
    }

    @Override
    default NurbsCurve<Point, Mutable, Vec, PointElem, VecElem> toNurbs(Tolerance tol) {
        // The tolerance is not used, because the wrapper represents the curve exactly.
        return asCurveOps();
    }

    @Override
    default Shape toShape(Tolerance tol) {
        // The closed flag comes from the knot vector, so only fully periodic curves produce a
        // closed shape.
        return toShape(this, tol, knots().isFullPeriodic());
    }

    default CurveBase<Point, Mutable, Vec, PointElem, VecElem> restrict(double uMin, double uMax) {
        // Empty and inverted ranges are both rejected; for example, restrict(0.5, 0.5) throws.
        if (uMin >= uMax) {
            throw new IllegalArgumentException(String.format("uMax has to be greater than uMin, but %s <= %s!", uMax, uMin));
        }
        final KnotVector knots = knots();
        final RealInterval u = knots.getDomain();
        // When both bounds normalize to the knot vector's own domain bounds, no view is needed and
        // the same instance is returned. For example, restrict(0, 1) on the domain [0, 1] returns
        // this.
        if (knots.normalize(uMin) == u.getLowerBound() && knots.normalize(uMax) == u.getUpperBound()) {
            return this;
        }
        // The requested range is clipped to the knot domain, so bounds that lie outside the domain
        // shrink to the domain's ends.
        final RealInterval restricted = knots.intersect(RealInterval.of(uMin, uMax));
        // The view shares the knots, control points and basis with this curve; only the domain,
        // pointAt and derivativesAt behave differently.
        return new CurveBase<>() {
            @Override
            public BasisFactory<Point, Mutable, Vec, PointElem, VecElem> basis() {
                return CurveBase.this.basis();
            }

            @Override
            public KnotVector knots() {
                return knots;
            }

            @Override
            public ControlPolygon<Point, Mutable, Vec, PointElem, VecElem> controlPoints() {
                return CurveBase.this.controlPoints();
            }

            @Override
            public RealInterval getDomain() {
                return restricted;
            }

            @Override
            public Point pointAt(double u) {
                // pointAt clamps an out-of-range parameter into the restricted range, taking
                // degree and period into account, while derivativesAt throws for the same input.
                return CurveBase.this.pointAt(KnotVector.clampParameter(knots.getDegree(), u, restricted.getLowerBound(), restricted.getUpperBound(), knots.getPeriod()));
            }

            @Override
            public ControlPolygon.BasisResult<Point, Vec> derivativesAt(double u, int p) {
                if (!restricted.contains(u)) {
                    throw new IllegalArgumentException("Parameter is out of range!");
                }
                return CurveBase.this.derivativesAt(u, p);
            }

            @Override
            public CurveBase<Point, Mutable, Vec, PointElem, VecElem> transform(Affine2D t) {
                // The full curve is transformed first and the result is restricted again, so the
                // view keeps the same parameter range after the transform.
                return CurveBase.this.transform(t).restrictTo(restricted);
            }

            @Override
            public CurveBase<Point, Mutable, Vec, PointElem, VecElem> transform(Transform t) {
                return CurveBase.this.transform(t).restrictTo(restricted);
            }

            @Override
            public CurveBase<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> derivative() {
                // The derivative of the full curve is restricted to the same range, so its
                // parameters line up with this view.
                return CurveBase.this.derivative().restrictTo(restricted);
            }

            @Override
            public Curve3D<Point, Mutable, Vec, PointElem, VecElem> subCurve(double uMin, double uMax) {
                // Restricts the underlying full curve, so the bounds are clipped against the full
                // knot domain rather than against this view's range.
                return CurveBase.this.restrict(uMin, uMax);
            }
        };
    }

    @Override
    default Curve3D<Point, Mutable, Vec, PointElem, VecElem> subCurve(double uMin, double uMax) {
        return restrict(uMin, uMax);
    }

    default CurveBase<Point, Mutable, Vec, PointElem, VecElem> restrictTo(RealInterval i) {
        // Infinite ends of i are replaced by this curve's domain bounds. For example, i = (-inf,
        // 0.5] on the domain [0, 1] becomes restrict(0, 0.5).
        RealInterval u = getDomain();
        return restrict(
                i.isLowerInfinite() ? u.getLowerBound() : i.getLowerBound(),
                i.isUpperInfinite() ? u.getUpperBound() : i.getUpperBound()
        );
    }

    /** Shortcut for {@code restrictTo(i).asCurveOps()}. */
    default NurbsCurve<Point, Mutable, Vec, PointElem, VecElem> restrictedOps(RealInterval i) {
        return restrictTo(i).asCurveOps();
    }

    /**
     * Degree-elevates the curve to the given target degree.
     *
     * @param target the target degree
     * @return the curve in the higher degree
     */
    default CurveBase<Point, Mutable, Vec, PointElem, VecElem> elevateDegree(int target) {
        final int deg = degree();
        // Lowering the degree is rejected; asking for the current degree returns this unchanged.
        if (target < deg) {
            throw new IllegalArgumentException("Cannot elevate to lower degree!");
        }
        if (target == deg) {
            return this;
        }
        final BasisFactory<Point, Mutable, Vec, PointElem, VecElem> basis = basis();
        // The homogeneous coordinate keys tell blend and addScaled which components to combine.
        ListLike<Axis> axes = basis.getHomogeneousKeys();

        ControlPolygon controls = controlPoints();
        // The control points are copied into mutable homogeneous form so that they can be blended.
        Mutable[] controlMesh = basis.newMutablePointArray(controls.size());
        for (int i = controlMesh.length-1; i >= 0; --i) {
            controlMesh[i] = basis.toMutableFromPoint((Point)controls.get(i));
        }

        KnotVector knotObj = knots();
        double[] knotVals = knotObj.knots;

        final int ncontrols = controlMesh.length;
        final int deltaDegree = target - deg;
        // The loop reads knotVals[k + 1] while k < knotCount, so the knot array must hold at least
        // ncontrols + deg + 1 values.
        final int knotCount = ncontrols + deg;
        final int ph = target;
        final int ph_2 = ph / 2;

        // binomial coefficients used for the Bezier degree elevation
        final double[][] binomh = new double[ph + 1][deg + 1];
        double[] binomh_0 = binomh[0];
        // binomh[i][j] = C(deg, j) * C(deltaDegree, i - j) / C(ph, i). The corner entries are 1,
        // and the other entries in rows 0 and ph stay 0.
        binomh[ph][deg] = 1.0;
        binomh_0[0] = 1.0;
        // Only the first half of the rows is computed directly. For example, deg 2 elevated to 3
        // gives binomh[1][0] = 1/3 and binomh[1][1] = 2/3.
        for (int i = 1; i <= ph_2; i++) {
            final double inv = 1.0 / KnotVector.BINOMIALS[ph][i];
            final int mi = Math.min(deg, i);
            for (int j = Math.max(0, i - deltaDegree); j <= mi; j++) {
                binomh[i][j] = inv * KnotVector.BINOMIALS[deg][j] * KnotVector.BINOMIALS[deltaDegree][i - j];
            }
        }
        // The table is symmetric, binomh[i][j] = binomh[ph - i][deg - j]. In the deg 2 to 3 case
        // this gives binomh[2][1] = 2/3 and binomh[2][2] = 1/3.
        for (int i = ph_2 + 1; i < ph; i++) {
            final int mi = Math.min(deg, i);
            for (int j = Math.max(0, i - deltaDegree); j <= mi; j++) {
                binomh[i][j] = binomh[ph - i][deg - j];
            }
        }

        int s = ph;
        // ind is the next write position in knotsOut, and r is the insertion count of the previous
        // knot (-1 before the first knot). prevK is the index of the previous knot, outCount is
        // the number of output points written, and fpj is the left knot of the current segment.
        int ind = ph + 1;
        int r = -1;
        int prevK = deg;
        int k = deg + 1;
        int outCount = 1;
        double fpj = knotVals[0];

        // buXk holds the current Bezier segment at the old degree, and buSh holds the same segment
        // after elevation. buQw keeps the points that carry over into the next segment; it needs
        // at most deg - 1 slots because r = deg - mult with mult >= 1.
        HomogeneousPoint[] buXk = basis.newMutablePointArray(deg + 1);
        HomogeneousPoint[] buSh = basis.newMutablePointArray(ph + 1);
        HomogeneousPoint[] buQw = basis.newMutablePointArray(deg - 1);
        // Output capacity is fixed here and never grows. Example: 4 control points at degree 2
        // elevated to 3 give 4 + 1 * (4 - 2) = 6 slots.
        HomogeneousPoint[] buPw = basis.newMutablePointArray(controlMesh.length + deltaDegree * (controlMesh.length - deg));
        // An output curve of degree ph with buPw.length control points needs buPw.length + ph + 1
        // knots.
        double[] knotsOut = new double[buPw.length + ph + 1];
        double[] alfa = new double[deg + 1];

        // The first output point equals the first input point, and the first ph + 1 output knots
        // repeat the start knot.
        buPw[0] = basis.toMutableFromPoint((Point)controls.get(0));
        for (int i = 0; i <= ph; i++) {
            knotsOut[i] = fpj;
        }

        // The first segment is formed by the first deg + 1 control points.
        System.arraycopy(controlMesh, 0, buXk, 0, deg + 1);

        // Each pass handles one distinct knot value together with all of its copies.
        while (k < knotCount) {
            final int wi = k;
            // After this loop, k points at the last copy of the current knot value.
            while (k < knotCount && knotVals[k] == knotVals[k + 1]) {
                k++;
            }
            final int mult = k - wi + 1;
            s = s + mult + deltaDegree;
            final double knot = knotVals[k];
            final int oldR = r;
            // r is the number of insertions that raise the knot's multiplicity to deg, which makes
            // the segment a Bezier piece. For example, deg 3 with a single knot gives r = 2.
            r = deg - mult;
            // lowBez skips elevated points at the start that the removal of the previous knot's
            // insertions replaces. highBez drops trailing points that belong to the next segment
            // when this knot was inserted.
            final int lowBez = oldR > 0 ? (oldR + 2) / 2 : 1;
            final int highBez = r > 0 ? ph - (r + 1) / 2 : ph;
            if (r > 0) {
                // insert the knot r times
                final double numer = knot - fpj;
                for (int j = deg; j > mult; j--) {
                    // Each alfa is the relative position of the knot between fpj and the right end
                    // of one control point's support.
                    alfa[j - mult - 1] = numer / (knotVals[prevK + j] - fpj);
                }
                for (int j = 1; j <= r; j++) {
                    // save counts down, so the first pass fills buQw[r - 1] and the last pass
                    // fills buQw[0]. This puts the carried points in order for the copy at the end
                    // of the iteration.
                    final int save = r - j;
                    final int start = mult + j;
                    for (int l = deg; l >= start; l--) {
                        final double lah = alfa[l - start];
                        final double loh = 1.0 - lah;
                        // Blend buXk[l] = lah * buXk[l] + loh * buXk[l - 1] into a new point. Descending l
                        // keeps buXk[l - 1] unmodified when it is read.
                        final HomogeneousPoint blended = basis.newMutablePoint();
                        HomogeneousPoint.blend((a, b) -> lah * a + loh * b, axes, blended, buXk[l], buXk[l - 1]);
                        buXk[l] = blended;
                    }
                    buQw[save] = buXk[deg];
                }
            }

            // degree-elevate the Bezier segment
            for (int i = lowBez; i <= ph; i++) {
                // A new point is needed for each slot because earlier buSh entries were stored
                // into buPw by reference.
                buSh[i] = basis.newMutablePoint();
                final int mi = Math.min(deg, i);
                for (int j = Math.max(0, i - deltaDegree); j <= mi; j++) {
                    // Each elevated point is the binomh-weighted sum of the old segment points in
                    // row i.
                    HomogeneousPoint.addScaled(axes, buSh[i], binomh[i][j], buXk[j]);
                }
            }

            if (oldR > 1) {
                // remove the previously inserted knot
                int first = ind - 2;
                int last = ind;
                final double den = knot - fpj;
                final double bet = (knot - knotsOut[ind - 1]) / den;
                for (int tr = 1; tr < oldR; tr++) {
                    int i = first;
                    int j = last;
                    int kj = j - ind + 1;
                    while (j - i > tr) {
                        // Points already emitted into buPw are updated on the left side, and new
                        // points in buSh are updated on the right side.
                        if (i < outCount) {
                            final double alf = (knot - knotsOut[i]) / (fpj - knotsOut[i]);
                            final double oneMinus = 1.0 - alf;
                            HomogeneousPoint.blend((a, b) -> alf * a + oneMinus * b, axes, buPw[i], buPw[i], buPw[i - 1]);
                        }
                        if (j >= lowBez) {
                            // gam applies while the right index stays within the removal span;
                            // outside it the constant ratio bet is used.
                            if (j - tr <= ind - ph + oldR) {
                                final double gam = (knot - knotsOut[j - tr]) / den;
                                final double oneMinus = 1.0 - gam;
                                HomogeneousPoint.blend((a, b) -> gam * a + oneMinus * b, axes, buSh[kj], buSh[kj], buSh[kj + 1]);
                            } else {
                                final double oneMinus = 1.0 - bet;
                                HomogeneousPoint.blend((a, b) -> bet * a + oneMinus * b, axes, buSh[kj], buSh[kj], buSh[kj + 1]);
                            }
                        }
                        i++;
                        j--;
                        kj--;
                    }
                    first--;
                    last++;
                }
            }

            if (prevK != deg) {
                // The previous knot is written ph - oldR times, which equals its old multiplicity
                // plus deltaDegree. For example, elevating deg 2 to 3 writes a single knot twice.
                for (int i = 0; i < ph - oldR; i++) {
                    knotsOut[ind++] = fpj;
                }
            }
            // Only the elevated points from lowBez to highBez become output points.
            for (int j = lowBez; j <= highBez; j++) {
                buPw[outCount++] = buSh[j];
            }
            if (k < knotCount) {
                // The next segment starts with the r carried points, followed by the input control
                // points that come after them.
                System.arraycopy(buQw, 0, buXk, 0, r);
                System.arraycopy(controlMesh, k - deg + r, buXk, r, deg + 1 - r);
                prevK = k;
                k++;
                fpj = knot;
                continue;
            }
            // At the end, the last knot is written ph + 1 times so that the end is clamped like
            // the start.
            for (int i = 0; i <= ph; i++) {
                knotsOut[ind + i] = knot;
            }
        }

        int count = outCount;
        // Only the first outCount slots of buPw are used; they are converted back to Point values.
        SubPolygon<Point, Mutable, Vec, PointElem, VecElem> newControls = new SubPolygon<>(basis, count, Lists.mapped(Lists.asList((Mutable[]) buPw).subList(0, count), basis::toPointFromMutable));
        // The output keeps the input knot vector's period and is trimmed to outCount + target + 1
        // knots.
        KnotVector newKnots = new KnotVector(target, knotObj.getPeriod(), Arrays.copyOf(knotsOut, count + target + 1));
        return new Trajectory<>(newKnots, newControls, false);
    }

    @Override
    default String getXmlKey() {
        // The XML key depends only on whether the basis is two-dimensional.
        return !basis().is2D() ? "de.torrino.geom.nurbs.BasicNurbsCurve#fromXmlElement3D" : "de.torrino.geom.nurbs.BasicNurbsCurve#fromXmlElement2D";
    }

    @Override
    default void writeXml(XmlWriter writer) {
        asCurveOps().writeXml(writer);
    }

    default CurveBase<Point, Mutable, Vec, PointElem, VecElem> reversedIf(boolean should) {
        return should ? reversed() : this;
    }

    default CurveBase<Point, Mutable, Vec, PointElem, VecElem> reversed() {
        // Reversal goes through the Trajectory wrapper, so the result comes from that wrapper
        // rather than from this instance.
        return asCurveOps().reversed();
    }

    default Function<Point, PlanePoint> pointMapper() {
        return basis()::toCartesianPoint;
    }

    static Trajectory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> createArc(Angle sweep0) {
        // Builds a rational quadratic arc around the origin that starts at (1, 0). Each segment
        // spans at most 90 degrees, and a sweep that is a multiple of 360 degrees is treated as a
        // full circle with 4 segments.
        final Angle sweep = sweep0.normalized(true);
        final double dswept = Math.abs(sweep.getDegrees()) % 360;
        final double dsweep = dswept == 0 ? 360.0 : dswept;
        final int segments;
        if (dsweep <= 90) {
            segments = 1;
        } else if (dsweep <= 180) {
            segments = 2;
        } else if (dsweep <= 270) {
            segments = 3;
        } else {
            segments = 4;
        }
        // Example: a 200 degree sweep uses 3 segments of about 66.7 degrees each and produces 7
        // control points.
        final double phi = sweep.getRadians() / segments;
        final int nSegPoints = 2 * segments;
        // The middle control point of each segment gets the weight cos(phi / 2); the end points of
        // each segment get weight 1.
        final double wi = Math.cos(0.5 * phi);

        Point3DWithW p0 = new Point3DWithW(1, 0, 1);
        PointPolygon poly = new PointPolygon(nSegPoints+1);
        poly.add(p0);
        for (int i = 1; i<= segments; ++i) {
            {
                final double angle = (i - 0.5) * phi;
                poly.add(new Point3DWithW(Math.cos(angle), Math.sin(angle), wi));
            }
            {
                final double angle = i * phi;
                poly.add(new Point3DWithW(Math.cos(angle), Math.sin(angle), 1.0));
            }
        }
        // The knot array has three leading zeros, each interior knot doubled, and three trailing
        // ones. With 2 segments, the integer division gives [0, 0, 0, .5, .5, 1, 1, 1].
        final double[] ki = new double[nSegPoints+1+3];
        final double vki = 1.0 / segments;
        Arrays.fill(ki, nSegPoints+1, ki.length, 1.0);
        for (int i = 3; i<nSegPoints+1; ++i) {
            ki[i] = vki * ((i-3)/2+1);
        }
        return new Trajectory<>(new KnotVector(2, new Range(0, sweep.getRadians()), ki), poly);
    }

    static Trajectory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> createArc2D(PlanePoint center, Vector2 x, Vector2 y, Angle arcStart, Angle arcSweep) {
        Trajectory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> arc =
                createArc(arcSweep);
        // The matrix uses x and y as columns and center as the translation, and it is combined
        // with a rotation by arcStart.
        final AffineTransform2 transform = new AffineTransform2(x.getX(), y.getX(), center.getX(), x.getY(), y.getY(), center.getY());
        return arc.transform2D(transform.concatenate(Geometries.rotation2D(arcStart)));
    }

    static Trajectory<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> createArc3D(Point3 center, Vector3D x, Vector3D y, double radius, Angle arcStart, Angle arcSweep) {
        // A scaled arc is built in the plane at the origin and then placed into 3D.
        Trajectory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> arc =
                createArc2D(PlanePoint.ORIGIN, new Vector2Impl(radius, 0), new Vector2Impl(0, radius), Angle.ZERO, arcSweep);

        final Vector3D xDir = x.normalize();
        final Vector3D yDir = y.normalize();
        final double dot = xDir.dot(yDir);
        // Non-perpendicular directions only trigger a warning, and the arc is still built.
        if (Math.abs(dot) > 1e-8) {
            Debug.warn("createCircularArcs3D() called with non-perpendicular x and y!");
        }
        final Vector3D zDir = xDir.cross(yDir).normalize();

        final Transform transform = Transform.translation(center)
                .concatenate((Transform) Matrix3x3.fromColumns(xDir, yDir, zDir))
                .concatenate(Transform.rotation(arcStart));
        ControlPolygon controls = arc.curve;
        // Each 2D homogeneous point is lifted into the plane z = 0 with its weight kept, then
        // transformed. The knots of the 2D arc are reused unchanged.
        VectorPolygon points = new VectorPolygon(Lists.mapCollection(new ArrayList<>(controls.size()), controls, (Function<HomogeneousPoint2, HomogeneousPoint3>) p -> transform.transform((HomogeneousPoint3) new HomogeneousPoint3DImpl(p.getX(), p.getY(), 0, p.getW()))));
        return new Trajectory<>(arc.knots, points);
    }

    /**
     * Creates a circular arc in the plane spanned by x and y around the given center.
     * @param center the center of the arc
     * @param x the x direction of the arc's plane
     * @param y the y direction of the arc's plane
     * @param arcStart the rotation of the arc's start
     * @param arcSweep the sweep of the arc
     * @return the transformed arc segment
     */
    static Trajectory<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> createArc3DFrame(Point3 center, Vector3D x, Vector3D y, Angle arcStart, Angle arcSweep) {
        // Builds a unit arc that is already rotated by arcStart. Unlike createArc3D, this method
        // puts the raw x and y into the matrix, so their lengths scale the arc; the normalized
        // copies serve only for the warning check.
        Trajectory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> arc =
                createArc2D(PlanePoint.ORIGIN, new Vector2Impl(1, 0), new Vector2Impl(0, 1), arcStart, arcSweep);

        final Vector3D xDir = x.normalize();
        final Vector3D yDir = y.normalize();
        final double dot = xDir.dot(yDir);
        if (Math.abs(dot) > 1e-8) {
            Debug.warn("createCircularArcs3D() called with non-perpendicular x and y!");
        }
        final Vector3D zDir = x.cross(y).normalize();

        final Transform transform = Geometries.toTransform(center)
                .concatenate((Transform) new Matrix3x3(
                        x.getX(), y.getX(), zDir.getX(),
                        x.getY(), y.getY(), zDir.getY(),
                        x.getZ(), y.getZ(), zDir.getZ()));
        ControlPolygon controls = arc.curve;
        VectorPolygon points = new VectorPolygon(Lists.mapCollection(new ArrayList<>(controls.size()), controls, (Function<HomogeneousPoint2, HomogeneousPoint3>) p -> transform.transform((HomogeneousPoint3) new HomogeneousPoint3DImpl(p.getX(), p.getY(), 0, p.getW()))));
        return new Trajectory<>(arc.knots, points);
    }

    static Trajectory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> createLine(PlanePoint p0, PlanePoint p1) {
        // Two control points with the identity knot vector.
        return new Trajectory<>(KnotVector.IDENTITY, new Vec2List(p0, p1));
    }

    static Trajectory<Point3, Point3D, Vector3D, Point3, Vector3D> createLine3D(Point3 start, Point3 end) {
        return new Trajectory<>(KnotVector.IDENTITY, new Vec3List(start, end));
    }

    static Trajectory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> createPolyline(Collection<? extends PlanePoint> collection) {
        // Fewer than two points are rejected, because a polyline needs at least one segment.
        if (collection.size() < 2) {
            throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", collection.size()));
        }
        return new Trajectory<>(KnotVector.createLinear(collection.size()), new Vec2List(collection));
    }

    /**
     * Creates a polyline from a list of points.
     *
     * @param list the list
     * @param closed whether the polyline is closed
     * @return the polyline
     */
    static <P extends PlanePoint> Trajectory<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> createPolylineFromList(ListLike<P> list, boolean closed) {
        if (list.size() < 2) {
            throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", list.size()));
        }
        if (closed) {
            // For a closed polyline the first point is appended again, and the knot vector is
            // built for size + 1 points.
            KnotVector knots = KnotVector.createLinear(list.size()+1).withDomain();
            return new Trajectory<>(knots, new Vec2List(list.withAppended(list.get(0))));
        }
        return new Trajectory<>(KnotVector.createLinear(list.size()), new Vec2List(list));
    }

    static Trajectory<Point3, Point3D, Vector3D, Point3, Vector3D> createPolyline3D(Collection<? extends Point3> collection) {
        if (collection.size() < 2) {
            throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", collection.size()));
        }
        return new Trajectory<>(KnotVector.createLinear(collection.size()), new Vec3List(collection));
    }

    /**
     * Creates a 3D polyline from a list of 3D points.
     *
     * @param list the list
     * @return the polyline
     */
    static Trajectory<Point3, Point3D, Vector3D, Point3, Vector3D> createPolyline3DFromList(Countable<? extends Point3> list) {
        if (list.size() < 2) {
            throw new IllegalArgumentException(String.format("Not enough points for a polyline: %d!", list.size()));
        }
        return new Trajectory<>(KnotVector.createLinear(list.size()), new Vec3List(list));
    }
    
    static <TP extends Coord> Shape toShape(CurveBase<TP, ?, ?, ?, ?> curve, Tolerance tol) {
        return toShape(curve, tol, false);
    }

    static <TP extends Coord> Shape toShape(CurveBase<TP, ?, ?, ?, ?> curve, Tolerance tol, boolean closed) {
        return toShape(curve, new SampleSettings(tol), closed);
    }

    static <TP extends Coord> Shape toShape(CurveBase<TP, ?, ?, ?, ?> curve, SampleSettings settings, boolean closed) {
        final int deg = curve.degree();
        final BasisFactory basis = curve.basis();
        // Rational, linear and higher-degree curves are drawn as a sampled polygon. Only
        // non-rational quadratic and cubic curves become exact path segments.
        if (basis.isRational() || deg == 1 || deg > 3) {
            SubPath polygon = Shapes.polygonOf(WindingRule.NonZero, curve.samplePoints2DFlat(settings));
            polygon.setClosed(closed);
            return polygon;
        }
        List list = curve.asCurveOps().decomposeToBezier();
        // An empty Bezier decomposition yields the shared empty shape.
        if (list.isEmpty()) {
            return Shapes.emptyNonZeroShape;
        }

        PathBuilder path = Shapes.newPath(WindingRule.NonZero);
        // The path starts at the first point of the first segment. Each segment then adds only its
        // remaining points, relying on consecutive segments sharing their end points.
        path.moveTo(basis.toCartesianPoint(((SampledPoints) list.get(0)).getPoint(0)));
        for (SampledPoints segment : (List<SampledPoints>) list) {
            // deg can only be 2 or 3 here, so no other case is needed.
            switch (deg) {
                case 2:
                    path.quadTo(basis.toCartesianPoint(segment.getPoint(1)),
                            basis.toCartesianPoint(segment.getPoint(2)));
                    break;
                case 3:
                    path.curveTo(basis.toCartesianPoint(segment.getPoint(1)),
                            basis.toCartesianPoint(segment.getPoint(2)),
                            basis.toCartesianPoint(segment.getPoint(3)));
                    break;
            }
        }
        if (closed) {
            path.closePath();
        }
        return path;
    }

    @Override
    default Curve3D restrict(RealInterval u) {
        // Unlike restrictTo, this method returns the Trajectory wrapper of the restricted view.
        return restrictedOps(u);
    }

    default Curve3D reversedAsGeometry() {
        return reversed();
    }
}
