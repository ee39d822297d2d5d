package unnamed;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleUnaryOperator;

/**
 * A parametric curve: a point and its derivatives for each parameter of its domain. P is the
 * curve's point type, MP its mutable point, D its derivative type; PE and DE are the plain
 * (Euclidean or Cartesian) point and vector types that the basis maps them to.
 */
public interface Curve3D<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord> {
    /** The derivative of a curve that does not move in 3D. */
    Derivative<Vector3D> ZERO_DERIVATIVE = Derivative.of(Vector3D.ZERO);

    /** Number of points sampled per knot span when the settings give no count. */
    int DEFAULT_SPAN_SAMPLES = 16;

    /** Returns the parameter domain. */
    RealInterval getDomain();

    /** Returns the point at the parameter. */
    P pointAt(double t);

    /** Returns the first derivative at the parameter; at a kink it holds both sides. */
    Derivative<D> tangentAt(double t);

    /** Returns the second derivative at the parameter. */
    Derivative<D> secondDerivativeAt(double t);

    /** Returns the basis that computes with this curve's points. */
    BasisFactory<P, MP, D, PE, DE> getBasis();

    /** Returns the degree of the curve. */
    int getDegree();

    /** Returns this curve transformed. */
    Curve3D<P, MP, D, PE, DE> transform(Transform transform);

    /** Returns this curve running the other way. */
    Curve3D<P, MP, D, PE, DE> reversed();

    /** Returns the part of this curve between the two parameters. */
    Curve3D<P, MP, D, PE, DE> subCurve(double start, double end);

    /** Writes this curve as XML. */
    void writeXml(XmlWriter writer);

    /** Returns the key under which the XML reader of this curve is found. */
    String getXmlKey();

    /** Returns a shape following this curve within the tolerance. */
    Shape toShape(Tolerance tolerance);

    /** Returns a NURBS curve that follows this curve within the tolerance. */
    NurbsCurve<?, ?, ?, PE, DE> toNurbs(Tolerance tolerance);

    /** Returns the point and the first two derivatives at the parameter. */
    default Triple<P, Derivative<D>, Derivative<D>> pointAndDerivatives(double t) {
        return Tuples.of(pointAt(t), tangentAt(t), secondDerivativeAt(t));
    }

    /** Returns the point and the first two derivatives at the parameter as plain point and vectors. */
    default Triple<PE, Derivative<DE>, Derivative<DE>> standardPointAndDerivatives(double t) {
        final BasisFactory<P, MP, D, PE, DE> basis = getBasis();
        final Triple<P, Derivative<D>, Derivative<D>> result = pointAndDerivatives(t);
        return Tuples.of(basis.toPointElement(result.first()), result.second().map(basis::toDerivativeElement),
                result.third().map(basis::toDerivativeElement));
    }

    /** Returns the point at the parameter as a plain point. */
    default PE getStandardPoint(double t) {
        return getBasis().toPointElement(pointAt(t));
    }

    /** Returns the parameters where the curve's pieces meet, the domain bounds included. */
    default DoubleIndexed knotSpan() {
        final RealInterval domain = getDomain();
        // By default the curve is one piece, so only the two domain bounds are given.
        return DoubleIndexed.of(domain.getLowerBound(), domain.getUpperBound());
    }

    /** Returns the order (degree plus one). */
    default int getMaxOrder() {
        return getDegree() + 1;
    }

    /** Tells whether the points carry weights. */
    default boolean isRational() {
        return getBasis().isRational();
    }

    /** Tells whether the curve is a plain polynomial one. */
    default boolean isPolynomial() {
        return !isRational();
    }

    /** Tells whether the curve ends where it starts. */
    default boolean isClosed() {
        final RealInterval domain = getDomain();
        // Closed only when the distance is exactly zero; there is no tolerance.
        return getBasis().distanceBetween(pointAt(domain.getLowerBound()), pointAt(domain.getUpperBound())) == 0;
    }

    /** Tells whether the curve repeats itself over its domain. */
    default boolean isPeriodic() {
        // Every closed curve counts as periodic here.
        return isClosed();
    }

    /** Tells whether the domain is empty. */
    default boolean isEmptyCurve() {
        return getDomain().isEmpty();
    }

    /** Tells whether every knot point of the curve is the same point. */
    default boolean isDegenerate() {
        final BasisFactory<P, MP, D, PE, DE> basis = getBasis();
        final DoubleIndexed knots = knotSpan();
        // Needs at least one knot; an empty knot span fails here.
        final P first = pointAt(knots.get(0));
        for (int i = 1; i < knots.size(); i++) {
            if (basis.distanceBetween(first, pointAt(knots.get(i))) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Returns the number of parameters of the curve. */
    default int getParameterDimension() {
        return 1;
    }

    /** Returns the operator that keeps a parameter inside the domain. */
    default DoubleUnaryOperator parameterClamp() {
        return getDomain()::clamp;
    }

    /** Returns the curve restricted to the interval; infinite bounds keep the domain's bounds. */
    default Curve3D<P, MP, D, PE, DE> restrict(RealInterval interval) {
        final RealInterval domain = getDomain();
        return subCurve(interval.isLowerInfinite() ? domain.getLowerBound() : interval.getLowerBound(),
                interval.isUpperInfinite() ? domain.getUpperBound() : interval.getUpperBound());
    }

    /** Samples the curve: the given number of points per knot span, or a default count. */
    default ListLike<P> sample(SampleSettings settings) {
        // Null or non-point-based settings give 16 per span; a count below 1 becomes 1.
        final int perSpan = settings != null && settings.isPointBased() ? Math.max(1, settings.getPointsPerSegment()) : DEFAULT_SPAN_SAMPLES;
        // The total is per-span times the number of spans, at least one span: 4 breakpoints at 16
        // per span give 48.
        final DoubleIndexed params = sampleBreaks(knotSpan(), perSpan * Math.max(1, knotSpan().size() - 1));
        return ListLike.generate(params.size(), i -> pointAt(params.get(i)));
    }

    /** Samples the curve as plain points. */
    default ListLike<PE> sampleStandardPoints(SampleSettings settings) {
        final BasisFactory<P, MP, D, PE, DE> basis = getBasis();
        return sample(settings).map(basis::toPointElement);
    }

    /** Returns the plain points at the parameters. */
    default ListLike<PE> sampleAt(DoubleIndexed params) {
        return ListLike.generate(params.size(), i -> getStandardPoint(params.get(i)));
    }

    /** Returns the box around the sampled points of the curve. */
    default Bounds3D getBoundingBox() {
        final BasisFactory<P, MP, D, PE, DE> basis = getBasis();
        final Bounds3DBuilder box = new Bounds3DBuilder();
        for (P point : sample(SampleSettings.DEFAULT)) {
            box.add(basis.toEuclideanPoint(point));
        }
        // With no sampled points the box is Bounds3D.EMPTY rather than a box from the builder's
        // unset bounds.
        return box.hasPoints() ? Bounds3D.of(box.getMin(), box.getMax()) : Bounds3D.EMPTY;
    }

    /**
     * Finds the curve point nearest to the given point: the nearest of the sampled points, then
     * narrowed by golden section search between its neighbours.
     */
    default Evaluation<PE, DE> project(PE point) {
        final BasisFactory<P, MP, D, PE, DE> basis = getBasis();
        // The same 16-per-span sampling as sample() with no settings, so the starting guess is
        // taken from those points.
        final DoubleIndexed params = sampleBreaks(knotSpan(), DEFAULT_SPAN_SAMPLES * Math.max(1, knotSpan().size() - 1));
        // An empty knot span gives no parameters and no projection.
        if (params.size() == 0) {
            return null;
        }
        // Each call evaluates the curve again; the loop below also recomputes the best distance
        // every time.
        final DoubleUnaryOperator dist = t -> basis.distanceBetweenPoints(point, getStandardPoint(t));
        int best = 0;
        for (int i = 1; i < params.size(); i++) {
            if (dist.applyAsDouble(params.get(i)) < dist.applyAsDouble(params.get(best))) {
                best = i;
            }
        }
        // The bracket runs from the best sample's neighbour on each side, cut at the first and
        // last samples.
        double lo = params.get(Math.max(0, best - 1));
        double hi = params.get(Math.min(params.size() - 1, best + 1));
        // The golden ratio's inverse, about 0.618: each step keeps that share of the bracket.
        final double ratio = (Math.sqrt(5) - 1) / 2;
        // 60 steps shrink the bracket by about 0.618^60, near 3e-13; it stops sooner once the
        // width is below 1e-12 of |hi| (or of 1 when |hi| is smaller).
        for (int i = 0; i < 60 && hi - lo > 1e-12 * Math.max(1, Math.abs(hi)); i++) {
            final double a = hi - ratio * (hi - lo);
            final double b = lo + ratio * (hi - lo);
            // Keeps the part with the smaller distance; this finds the minimum only if the
            // distance has one low point inside the bracket.
            if (dist.applyAsDouble(a) < dist.applyAsDouble(b)) {
                hi = b;
            } else {
                lo = a;
            }
        }
        // The middle of the final bracket is taken as the parameter found.
        final double t = 0.5 * (lo + hi);
        final PE closest = getStandardPoint(t);
        final Derivative<DE> first = tangentAt(t).map(basis::toDerivativeElement);
        final Derivative<DE> second = secondDerivativeAt(t).map(basis::toDerivativeElement);
        // The direction is the vector from the given point to the curve point found.
        return new Evaluation<>(basis, point, t, closest, basis.vectorBetween(point, closest),
                basis.distanceBetweenPoints(point, closest), first, second, parameterClamp());
    }

    /**
     * Returns parameters spread over the breakpoints: each interval between two distinct
     * breakpoints gets an equal share of the count, and every breakpoint is included.
     */
    static DoubleArray sampleBreaks(DoubleIndexed breaks, int count) {
        final List<Double> distinct = new ArrayList<>();
        for (int i = 0; i < breaks.size(); i++) {
            // Only repeats next to each other are dropped, so the breakpoints are taken to be
            // sorted.
            if (distinct.isEmpty() || breaks.get(i) != distinct.get(distinct.size() - 1)) {
                distinct.add(breaks.get(i));
            }
        }
        // Fewer than two distinct breakpoints give no interval: the result holds that single
        // value, or nothing.
        if (distinct.size() < 2) {
            final double[] single = new double[distinct.size()];
            if (!distinct.isEmpty()) single[0] = distinct.get(0);
            return new DoubleArray(single);
        }
        final int intervals = distinct.size() - 1;
        // Each interval gets ceil(count / intervals) steps, at least 1: a count of 10 over 3
        // intervals gives 4 steps and 13 values.
        final int steps = Math.max(1, (int) Math.ceil((double) count / intervals));
        final double[] values = new double[intervals * steps + 1];
        for (int i = 0; i < intervals; i++) {
            final double a = distinct.get(i);
            final double b = distinct.get(i + 1);
            for (int j = 0; j < steps; j++) {
                // j stops before steps, so an interval gives its start but not its end; the next
                // interval or the last line supplies that.
                values[i * steps + j] = a + (b - a) * j / steps;
            }
        }
        // The last breakpoint is set exactly rather than computed, so it is not off by rounding.
        values[values.length - 1] = distinct.get(intervals);
        return new DoubleArray(values);
    }

    /** Returns count + 1 evenly spaced parameters from the first to the last knot. */
    static DoubleIndexed uniform(DoubleIndexed knots, int count) {
        // Needs at least one knot; an empty knot vector fails here.
        final double start = knots.get(0);
        final double end = knots.get(knots.size() - 1);
        // A count of zero or less is taken as 1, giving just the two ends.
        final int steps = Math.max(1, count);
        // The last value is set to end exactly so rounding cannot leave it short of the last knot.
        return DoubleIndexed.of(steps + 1, i -> i == steps ? end : start + (end - start) * i / steps);
    }

    /**
     * The derivative of a curve at a parameter. Where the curve has a kink it holds the
     * derivatives on both sides; else both are the same.
     */
    final class Derivative<V extends Coord> {
        private final V first;
        private final V second;

        private Derivative(V first, V second) {
            this.first = first;
            this.second = second;
        }

        /** Returns the derivative of a smooth point. */
        public static <V extends Coord> Derivative<V> of(V value) {
            // A null second side marks a smooth point; getSecond() then falls back to the first.
            return new Derivative<>(value, null);
        }

        /** Returns the derivative with different values on the two sides. */
        public static <V extends Coord> Derivative<V> of(V first, V second) {
            return new Derivative<>(first, second);
        }

        /** Returns the derivative on the first side. */
        public V getFirst() {
            return first;
        }

        /** Returns the derivative on the second side, which is the first one at a smooth point. */
        public V getSecond() {
            return second != null ? second : first;
        }

        /** Tells whether the two sides differ. */
        public boolean hasSecond() {
            return second != null;
        }

        /** Returns the derivative coming from lower parameters. */
        public V left() {
            return getFirst();
        }

        /** Returns the derivative going to higher parameters. */
        public V right() {
            return getSecond();
        }

        /** Tells whether the sides were given separately, as at a kink. */
        public boolean isCustom() {
            return hasSecond();
        }

        /** Returns the derivative with both sides mapped. */
        public <W extends Coord> Derivative<W> map(java.util.function.Function<? super V, ? extends W> f) {
            // A null second side stays null, so hasSecond() is the same before and after mapping.
            return new Derivative<>(f.apply(first), second != null ? f.apply(second) : null);
        }

        /** Returns the derivative with both sides transformed as vectors of the basis. */
        public Derivative<V> transform(BasisFactory<?, ?, V, ?, ?> basis, Transform transform) {
            return map(v -> basis.transformVector(transform, v));
        }

        @Override
        public String toString() {
            return second != null ? "Derivative(" + first + ", " + second + ")" : "Derivative(" + first + ")";
        }
    }

    /**
     * The result of projecting a point onto a curve: the parameter and the point found, the
     * vector to it and its distance, and the derivatives there. Evaluations order by distance.
     */
    final class Evaluation<PE extends Coord, DE extends Coord> implements Comparable<Evaluation<?, ?>> {
        private final BasisFactory<?, ?, ?, ?, ?> basis;
        private final PE point;
        private final double parameter;
        private final PE closestPoint;
        private final DE direction;
        private final double distance;
        private final Derivative<DE> firstDerivative;
        private final Derivative<DE> secondDerivative;
        private final DoubleUnaryOperator clamp;

        /**
         * Creates the evaluation.
         *
         * @param basis the basis of the curve
         * @param point the point that was projected
         * @param parameter the parameter of the curve point found
         * @param closestPoint the curve point found
         * @param direction the direction of the curve there
         * @param distance the distance measure from the point to the curve point
         * @param firstDerivative the first derivative there
         * @param secondDerivative the second derivative there
         * @param clamp keeps a parameter inside the curve's domain
         */
        public Evaluation(BasisFactory<?, ?, ?, ?, ?> basis, PE point, double parameter, PE closestPoint, DE direction,
                          double distance, Derivative<DE> firstDerivative, Derivative<DE> secondDerivative,
                          DoubleUnaryOperator clamp) {
            this.basis = basis;
            this.point = point;
            this.parameter = parameter;
            this.closestPoint = closestPoint;
            this.direction = direction;
            this.distance = distance;
            this.firstDerivative = firstDerivative;
            this.secondDerivative = secondDerivative;
            this.clamp = clamp;
        }

        /** Returns the basis of the curve. */
        public BasisFactory<?, ?, ?, ?, ?> getBasis() {
            return basis;
        }

        /** Returns the point that was projected. */
        public PE getPoint() {
            return point;
        }

        /** Returns the parameter of the curve point found. */
        public double getParameter() {
            return parameter;
        }

        /** Returns the curve point found. */
        public PE getClosestPoint() {
            return closestPoint;
        }

        /** Returns the direction of the curve at the point found. */
        public DE getDirection() {
            return direction;
        }

        /** Returns the distance measure. */
        public double getDistance() {
            return distance;
        }

        /** Returns the first derivative at the point found. */
        public Derivative<DE> getFirstDerivative() {
            return firstDerivative;
        }

        /** Returns the second derivative at the point found. */
        public Derivative<DE> getSecondDerivative() {
            return secondDerivative;
        }

        /** Returns the parameter kept inside the curve's domain. */
        public double clampParameter(double t) {
            return clamp.applyAsDouble(t);
        }

        /** Returns this evaluation with the parameter (and its domain) moved by the offset. */
        public Evaluation<PE, DE> withOffset(double offset) {
            return new Evaluation<>(basis, point, parameter + offset, closestPoint, direction, distance,
                    firstDerivative, secondDerivative, t -> clamp.applyAsDouble(t - offset) + offset);
        }

        /**
         * Returns this evaluation with its points and vectors transformed; the distance is
         * measured again between the transformed points.
         */
        @SuppressWarnings("unchecked")
        public Evaluation<PE, DE> transform(BasisFactory<?, ?, ?, PE, DE> elements, Transform transform) {
            final PE p = (PE) elements.transformPointElement(transform, point);
            final PE c = (PE) elements.transformPointElement(transform, closestPoint);
            final java.util.function.Function<DE, DE> vector = v -> (DE) elements.transformVectorElement(transform, v);
            // The distance is measured again because the transform can scale; the parameter and
            // clamp stay as they were.
            return new Evaluation<>(basis, p, parameter, c, vector.apply(direction), elements.distanceBetweenPoints(p, c),
                    firstDerivative.map(vector), secondDerivative.map(vector), clamp);
        }

        @Override
        public int compareTo(Evaluation<?, ?> other) {
            // Only the distance counts: two evaluations at the same distance compare equal
            // whatever their parameters, and Double.compare puts NaN last.
            return Double.compare(distance, other.distance);
        }

        @Override
        public String toString() {
            return "Evaluation(t=" + parameter + ", point=" + closestPoint + ", distance=" + distance + ")";
        }
    }
}
