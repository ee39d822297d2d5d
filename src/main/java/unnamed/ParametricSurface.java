package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A parametric surface: a point and its partial derivatives for each (u, v) of its parameter
 * domain, given by a control mesh and two knot vectors.
 *
 * @param <P>  the type of the points
 * @param <MP> the type of the mutable homogeneous points
 * @param <D>  the type of the derivatives
 */
public interface ParametricSurface<P extends Coord, MP extends HomogeneousPoint, D extends Coord> {
    /** Number of sample points on each iso line when the settings give no count. */
    int DEFAULT_LINE_SAMPLES = 16;

    /** Returns the surface point at the parameters. */
    P evaluate(double u, double v);

    /** Returns the point and the partial derivatives up to the order at the parameters. */
    Derivatives<P, D> derivatives(double u, double v, int order);

    /** Returns the parameter domain along u. */
    RealInterval getUDomain();

    /** Returns the parameter domain along v. */
    RealInterval getVDomain();

    /** Tells whether the parameters lie in the domain. */
    boolean isInDomain(double u, double v);

    /** Returns the knot vector along u. */
    KnotVector getUParams();

    /** Returns the knot vector along v. */
    KnotVector getVParams();

    /** Returns the control mesh. */
    ControlMesh<P, MP, D> getSurface();

    /** Tells whether the surface is restricted by a tailoring. */
    boolean isTrimmed();

    /** Returns the untrimmed surface this one is based on. */
    ParametricSurface<P, MP, D> asBase();

    /** Returns this surface transformed. */
    ParametricSurface<P, MP, D> transform3D(Transform transform);

    /** Writes the surface as XML. */
    void writeXml(XmlWriter writer);

    /** Returns the basis that computes with the control points. */
    default BasisFactory<P, MP, D, Point3, Vector3D> getAccess() {
        return getSurface().getAccess();
    }

    /** Returns the order (degree plus one) along u. */
    default int getOrderU() {
        // For example, a cubic knot vector of degree 3 gives order 4.
        return getUParams().getDegree() + 1;
    }

    /** Returns the order (degree plus one) along v. */
    default int getOrderV() {
        return getVParams().getDegree() + 1;
    }

    /** Returns the surface as the base of its evaluations. */
    default ParametricSurface asSurfaceBase() {
        return asBase();
    }

    /** Returns the curve that runs on this surface where the parameter curve runs in (u, v). */
    default Curve3D<P, MP, D, Point3, Vector3D> curveOnSurface(Curve3D<?, ?, ?, PlanePoint, Vector2> curve) {
        return new CurveOnSurface<>(this, curve);
    }

    /**
     * Returns the iso lines of the surface: uSteps lines of constant u and vSteps lines of
     * constant v, evenly spread over the domain and each sampled with the settings' point count.
     */
    default SubSurface sectionOf(int uSteps, int vSteps, SampleSettings settings) {
        final BasisFactory<P, MP, D, Point3, Vector3D> basis = getAccess();
        final RealInterval uDomain = getUDomain();
        final RealInterval vDomain = getVDomain();
        // At least 2 samples are taken, so each line includes both ends of the domain. The default
        // count applies when the settings are null or not point based.
        final int samples = settings != null && settings.isPointBased()
                ? Math.max(2, settings.getPointsPerSegment()) : DEFAULT_LINE_SAMPLES;
        final SubSurface result = new SubSurface(Collections.emptyList());
        // A step count of zero or less gives no lines in that direction.
        for (int i = 0; i < uSteps; i++) {
            final double u = step(uDomain, i, uSteps);
            final List<Point3> line = new ArrayList<>(samples);
            for (int j = 0; j < samples; j++) {
                // A line of constant u runs along v, with samples spread from the lower to the
                // upper bound of the v domain.
                line.add(basis.toEuclideanPoint(evaluate(u, step(vDomain, j, samples))));
            }
            // Lines with the same parameter go into one list. This happens when the domain has
            // zero width, because every step then falls on the lower bound.
            result.add(u, line);
        }
        for (int i = 0; i < vSteps; i++) {
            final double v = step(vDomain, i, vSteps);
            final List<Point3> line = new ArrayList<>(samples);
            for (int j = 0; j < samples; j++) {
                line.add(basis.toEuclideanPoint(evaluate(step(uDomain, j, samples), v)));
            }
            result.addRow(v, line);
        }
        return result;
    }

    /**
     * Returns a live view of this surface with u and v swapped: the view's point at (u, v) is this
     * surface's point at (v, u). Transposing the view again gives this surface.
     */
    default ParametricSurface<P, MP, D> transpose() {
        final ParametricSurface<P, MP, D> surface = this;
        return new ParametricSurface<P, MP, D>() {
            @Override
            public P evaluate(double u, double v) {
                return surface.evaluate(v, u);
            }

            @Override
            public Derivatives<P, D> derivatives(double u, double v, int order) {
                final Derivatives<P, D> original = surface.derivatives(v, u, order);
                // Order 0 gives an empty table; otherwise the table is square with order + 1 rows.
                // The original table must be at least this large.
                final int size = order == 0 ? 0 : order + 1;
                // The point needs no swap; only the derivative orders change places, with the u
                // count becoming the v count.
                final Derivatives<P, D> swapped = new Derivatives<>(u, v, original.point, getAccess().newZeroVector(), size, size);
                for (int k = 0; k < size; k++) {
                    for (int l = 0; l < size; l++) {
                        // A derivative taken k times along the view's u is taken k times along the
                        // surface's v, so entry (k, l) comes from (l, k).
                        swapped.values.set(k, l, original.values.get(l, k));
                    }
                }
                return swapped;
            }

            @Override
            public RealInterval getUDomain() {
                return surface.getVDomain();
            }

            @Override
            public RealInterval getVDomain() {
                return surface.getUDomain();
            }

            @Override
            public boolean isInDomain(double u, double v) {
                return surface.isInDomain(v, u);
            }

            @Override
            public KnotVector getUParams() {
                return surface.getVParams();
            }

            @Override
            public KnotVector getVParams() {
                return surface.getUParams();
            }

            @Override
            public ControlMesh<P, MP, D> getSurface() {
                // The mesh is transposed so that it matches the swapped knot vectors.
                return surface.getSurface().transpose();
            }

            @Override
            public boolean isTrimmed() {
                return surface.isTrimmed();
            }

            @Override
            public ParametricSurface<P, MP, D> asBase() {
                return surface.asBase().transpose();
            }

            @Override
            public ParametricSurface<P, MP, D> transform3D(Transform transform) {
                return surface.transform3D(transform).transpose();
            }

            @Override
            public ParametricSurface<P, MP, D> transpose() {
                // Returning the wrapped surface itself means a double transpose builds no second
                // wrapper.
                return surface;
            }

            /** Writes the surface it shows inside a transposed_surface element. */
            @Override
            public void writeXml(XmlWriter writer) {
                // The wrapper element lets the transposition be written together with the surface.
                writer.element("transposed_surface");
                surface.writeXml(writer);
                writer.endElement("transposed_surface");
            }
        };
    }

    /** Returns this surface transformed. */
    default ParametricSurface<P, MP, D> transform(Transform transform) {
        return transform3D(transform);
    }

    /** Returns the untrimmed surface this one is based on. */
    default ParametricSurface<P, MP, D> getBaseSurface() {
        return asBase();
    }

    /** Returns the control mesh. */
    default ControlMesh<P, MP, D> getControlMesh() {
        return getSurface();
    }

    /** Returns the degree along u. */
    default int getUDegree() {
        return getUParams().getDegree();
    }

    /** Returns the degree along v. */
    default int getVDegree() {
        return getVParams().getDegree();
    }

    /** Returns the knot vector along u. */
    default KnotVector getUKnotVector() {
        return getUParams();
    }

    /** Returns the knot vector along v. */
    default KnotVector getVKnotVector() {
        return getVParams();
    }

    /** Returns the knot vector along u. */
    default KnotVector getUKnots() {
        return getUParams();
    }

    /** Returns the knot vector along v. */
    default KnotVector getVKnots() {
        return getVParams();
    }

    /** Returns the surface point, in space, at the parameters (x = u, y = v). */
    default Point3 toPoint3(PlanePoint parameters) {
        // The x coordinate is taken as u and y as v.
        return getAccess().toEuclideanPoint(evaluate(parameters.getX(), parameters.getY()));
    }

    /** Returns the curve on this surface of the parameter curve. */
    default Curve3D<P, MP, D, Point3, Vector3D> createCurve(Curve3D<?, ?, ?, PlanePoint, Vector2> parameterCurve) {
        return curveOnSurface(parameterCurve);
    }

    /** Returns the surface point at the lower bounds of the parameter domain. */
    default Point3 getOrigin() {
        return new SampleGridPoint<>(this, getUDomain().getLowerBound(), getVDomain().getLowerBound()).getPoint();
    }

    /** Returns the tangent along u at the lower bounds of the parameter domain. */
    default Vector3D getUVector() {
        final double[] du = new SampleGridPoint<>(this, getUDomain().getLowerBound(), getVDomain().getLowerBound()).du;
        // These components are already divided by the weight, so the vector is in model space.
        return Vector3D.of(du[0], du[1], du[2]);
    }

    /** Returns the normal, the cross product of the u and v tangents, at the lower bounds of the domain. */
    default Vector3D getNormal() {
        final SampleGridPoint<P, MP, D> s = new SampleGridPoint<>(this, getUDomain().getLowerBound(), getVDomain().getLowerBound());
        // The normal is not normalised. It is zero where the tangents are parallel or one of them
        // is zero.
        return Vector3D.of(s.du[0], s.du[1], s.du[2]).cross(Vector3D.of(s.dv[0], s.dv[1], s.dv[2]));
    }

    /** Returns the parameter of step i of count evenly spread steps, both bounds included. */
    private static double step(RealInterval domain, int i, int count) {
        // For count < 2 this gives the lower bound. Otherwise the steps include both bounds: a
        // domain [0, 2] with count 5 gives 0, 0.5, 1, 1.5, 2. The product is a double, so the
        // division is not integer division.
        return count < 2 ? domain.getLowerBound()
                : domain.getLowerBound() + (domain.getUpperBound() - domain.getLowerBound()) * i / (count - 1);
    }

    /** Returns the coordinates x, y, z and weight of a point (derivative: false) or a vector. */
    private static double[] homogeneous(Coord p, boolean rational, boolean derivative) {
        // Without weights, a point gets w = 1 and a vector w = 0, so the quotient rule reduces to
        // S = A and S' = A'.
        return new double[] {p.get(Axis.X), p.get(Axis.Y), p.get(Axis.Z),
                rational ? p.get(Axis.W) : derivative ? 0.0 : 1.0};
    }

    /**
     * The point and partial derivatives of a surface at (u, v). Entry (k, l) is the derivative k
     * times along u and l times along v; entry (0, 0) is the point.
     */
    final class Derivatives<P extends Coord, D extends Coord> {
        /** The u parameter. */
        public final double u;
        /** The v parameter. */
        public final double v;
        /** The surface point. */
        public final P point;
        /** The derivatives; all start as the zero vector. */
        public final Values<D> values;

        /** Creates the table with the point and rows x columns zero derivatives. */
        public Derivatives(double u, double v, P point, D zero, int rows, int columns) {
            this.u = u;
            this.v = v;
            this.point = point;
            this.values = new Values<>(zero, rows, columns);
        }

        /** Returns entry (k, l): the point for (0, 0), else the derivative. */
        public Coord get(int k, int l) {
            // Cell (0, 0) of the table stays the zero vector; this method returns the point in its
            // place.
            return k == 0 && l == 0 ? point : values.get(k, l);
        }
    }

    /** A table of derivatives by their orders along u and v. */
    final class Values<D> {
        private final Object[][] cells;

        Values(D zero, int rows, int columns) {
            // Every cell holds the same zero object, so cells must be replaced with set, never
            // changed in place.
            cells = new Object[rows][columns];
            for (Object[] row : cells) {
                java.util.Arrays.fill(row, zero);
            }
        }

        /** Sets the derivative of the orders. */
        public void set(int k, int l, D value) {
            cells[k][l] = value;
        }

        /** Returns the derivative of the orders. */
        @SuppressWarnings("unchecked")
        public D get(int k, int l) {
            return (D) cells[k][l];
        }
    }

    /**
     * A surface evaluated at (u, v) in model space: the point and the two tangent vectors.
     */
    final class SampleGridPoint<P extends Coord, MP extends HomogeneousPoint, D extends Coord> {
        /** The surface. */
        public final ParametricSurface<P, MP, D> surface;
        /** The u parameter. */
        public final double u;
        /** The v parameter. */
        public final double v;
        final double[] point;
        final double[] du;
        final double[] dv;

        /** Evaluates the surface and its first derivatives at the parameters. */
        public SampleGridPoint(ParametricSurface<P, MP, D> surface, double u, double v) {
            this.surface = surface;
            this.u = u;
            this.v = v;
            final boolean rational = surface.getAccess().isRational();
            // Order 1 gives a 2 x 2 table; only the entries (1, 0) and (0, 1) are read.
            final Derivatives<P, D> d = surface.derivatives(u, v, 1);
            final double[] a = homogeneous(d.point, rational, false);
            final double[] au = homogeneous(d.get(1, 0), rational, true);
            final double[] av = homogeneous(d.get(0, 1), rational, true);
            // Quotient rule: S = A / w and S' = (A' - w' S) / w.
            point = new double[3];
            du = new double[3];
            dv = new double[3];
            for (int i = 0; i < 3; i++) {
                // For example, A = (2, 4, 6) with w = 2 gives the point (1, 2, 3). A zero weight
                // gives infinite or NaN coordinates.
                point[i] = a[i] / a[3];
                du[i] = (au[i] - au[3] * point[i]) / a[3];
                dv[i] = (av[i] - av[3] * point[i]) / a[3];
            }
        }

        /** Returns the surface point in model space. */
        public Point3 getPoint() {
            return Point3.of(point[0], point[1], point[2]);
        }
    }

    /**
     * A step of projecting a point onto a surface: the surface sample it starts from, the
     * distance there, how far the residual leans towards each tangent, and the next parameters
     * a Newton step proposes (u, v).
     */
    final class Projection implements Comparable<Projection> {
        /** The sample the step starts from. */
        public final SampleGridPoint<?, ?, ?> sample;
        /** The point being projected. */
        public final Point3 point;
        /** The distance measure. */
        public final DistanceFunction metric;
        /** The distance from the point to the sample. */
        public final double distance;
        /** The proposed u parameter. */
        public final double u;
        /** The proposed v parameter. */
        public final double v;
        /** The cosine between the residual and the u tangent. */
        public final double uError;
        /** The cosine between the residual and the v tangent. */
        public final double vError;
        /** The length of the u tangent: model space length per unit of u. */
        public final double uScale;
        /** The length of the v tangent: model space length per unit of v. */
        public final double vScale;

        /** Starts a projection of the point from the sample. */
        public Projection(SampleGridPoint<?, ?, ?> sample, DistanceFunction metric, Point3 point) {
            this.sample = sample;
            this.point = point;
            this.metric = metric;
            final double[] s = sample.point;
            final double[] su = sample.du;
            final double[] sv = sample.dv;
            final double[] r = {point.getX() - s[0], point.getY() - s[1], point.getZ() - s[2]};
            // This holds the metric's squared distance, and compareTo orders by it.
            this.distance = metric.distSquared(point, sample.getPoint());
            this.uScale = Math.sqrt(dot(su, su));
            this.vScale = Math.sqrt(dot(sv, sv));
            final double rLength = Math.sqrt(dot(r, r));
            // This is 0 when the tangent has zero length or the point lies on the sample. Near 0,
            // the residual is at right angles to the tangent.
            this.uError = uScale == 0 || rLength == 0 ? 0 : Math.abs(dot(su, r)) / (uScale * rLength);
            this.vError = vScale == 0 || rLength == 0 ? 0 : Math.abs(dot(sv, r)) / (vScale * rLength);
            // Newton step: solve the normal equations of the tangent plane for (du, dv).
            final double a = dot(su, su);
            final double b = dot(su, sv);
            final double c = dot(sv, sv);
            final double det = a * c - b * b;
            // The determinant is zero when the tangents are parallel or one is zero; the proposal
            // then stays at the sample.
            if (det == 0) {
                this.u = sample.u;
                this.v = sample.v;
            } else {
                final double ru = dot(su, r);
                final double rv = dot(sv, r);
                // The proposed parameters are not clamped, so they can lie outside the domain.
                this.u = sample.u + (c * ru - b * rv) / det;
                this.v = sample.v + (a * rv - b * ru) / det;
            }
        }

        /** Starts a projection of the point from the surface at (u, v). */
        public <P extends Coord, MP extends HomogeneousPoint, D extends Coord> Projection(
                ParametricSurface<P, MP, D> surface, DistanceFunction metric, Point3 point, double u, double v) {
            this(new SampleGridPoint<>(surface, u, v), metric, point);
        }

        private static double dot(double[] x, double[] y) {
            return x[0] * y[0] + x[1] * y[1] + x[2] * y[2];
        }

        /** Returns the u parameter of the sample. */
        public double getU() {
            // Returns the sample's parameter, not the proposed u field.
            return sample.u;
        }

        /** Returns the v parameter of the sample. */
        public double getV() {
            return sample.v;
        }

        /** Returns the projection of another point that starts from the same sample. */
        public Projection refineTo(Point3 other) {
            // The sample is reused without evaluating the surface again; only the residual and the
            // proposal are computed anew.
            return new Projection(sample, metric, other);
        }

        @Override
        public int compareTo(Projection other) {
            // A smaller distance sorts first; by Double.compare, NaN sorts after every number.
            return Double.compare(distance, other.distance);
        }
    }

    /**
     * Lines sampled on a surface: the iso lines of constant u and of constant v, and the outlines
     * that a tailoring gives.
     */
    final class SubSurface {
        private final List<List<Point3>> outlines;
        /**
         * TreeMap keeps the iso lines sorted by their parameter.
         */
        private final Map<Double, List<PolylineCurve<Point3>>> isoU = new TreeMap<>();
        private final Map<Double, List<PolylineCurve<Point3>>> isoV = new TreeMap<>();

        /** Creates the lines with the given outlines and no iso lines yet. */
        public SubSurface(List<? extends List<? extends Point3>> outlines) {
            // The outlines are copied, so later changes to the given lists are not seen here.
            this.outlines = new ArrayList<>();
            for (List<? extends Point3> outline : outlines) {
                this.outlines.add(new ArrayList<>(outline));
            }
        }

        /** Adds a piece of the iso line of constant u. */
        public void add(double u, Iterable<? extends Point3> points) {
            // Iso lines are open polylines; only the outlines are closed.
            isoU.computeIfAbsent(u, k -> new ArrayList<>()).add(PolylineCurve.of(points, false));
        }

        /** Adds a piece of the iso line of constant v. */
        public void addRow(double v, Iterable<? extends Point3> points) {
            isoV.computeIfAbsent(v, k -> new ArrayList<>()).add(PolylineCurve.of(points, false));
        }

        /** Returns the pieces of the iso lines of constant u, by u. */
        public Map<Double, ListLike<PolylineCurve<Point3>>> getIsoUCurves() {
            return lines(isoU);
        }

        /** Returns the pieces of the iso lines of constant v, by v. */
        public Map<Double, ListLike<PolylineCurve<Point3>>> getIsoVCurves() {
            return lines(isoV);
        }

        private static Map<Double, ListLike<PolylineCurve<Point3>>> lines(Map<Double, List<PolylineCurve<Point3>>> source) {
            // A new map is built on each call, so changes to it do not reach the stored lines.
            final Map<Double, ListLike<PolylineCurve<Point3>>> result = new TreeMap<>();
            source.forEach((key, paths) -> result.put(key, ListLike.of(paths)));
            return result;
        }

        /** Returns the outlines as closed polylines. */
        public List<PolylineCurve<Point3>> getBoundaryCurves() {
            final List<PolylineCurve<Point3>> result = new ArrayList<>(outlines.size());
            for (List<Point3> outline : outlines) {
                result.add(PolylineCurve.of(outline, true));
            }
            return result;
        }

        /** Returns the bounds of all points of the outlines and of the iso lines. */
        public Bounds3D getBounds() {
            final Bounds3DBuilder bounds = new Bounds3DBuilder();
            outlines.forEach(outline -> outline.forEach(bounds::add));
            isoU.values().forEach(paths -> paths.forEach(path -> path.forEach(bounds::add)));
            isoV.values().forEach(paths -> paths.forEach(path -> path.forEach(bounds::add)));
            return bounds;
        }

        /** Returns the points of each outline. */
        public List<ListLike<Point3>> getFlatOutlines() {
            final List<ListLike<Point3>> result = new ArrayList<>(outlines.size());
            for (List<Point3> outline : outlines) {
                result.add(ListLike.of(outline));
            }
            return result;
        }
    }
}
