/*
 * Represents a spline control polygon as a list of points whose arithmetic is delegated to the
 * BasisFactory returned by getBasis. On top of that list it provides evaluation, derivatives,
 * transformed views, XML input and output, and curve sampling. Sampling enters through sample,
 * sampleBy or sampleIterable, which pick one of four node builders (buildTree,
 * buildForwardDifferences, buildAdaptive, buildHybrid) and pass it to sampleRange or
 * sampleMappedAt. Those two validate and normalize the range and handle degree-1 and point-count
 * settings directly. Otherwise they rescale the knots and call the builder, which returns a linked
 * KnotNode chain refined by queued Stepper objects wherever partial sums exceed epsilon.
 */
package unnamed;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * P is the stored point type and MP the mutable point the basis sums into; D is the type
 * computeDerivatives produces for derivatives, and the last two are carried through to the
 * polygons built from the basis.
 */
public interface ControlPolygon<P extends Coord, MP extends HomogeneousPoint, D extends Coord, PE extends Coord, DE extends Coord>
        extends ListLike<P> {
    /**
     * Interface fields are implicitly static and final, so the property is read once when the
     * interface is initialized. When it is true, the sampling builders check that their node chain
     * is monotone, re-evaluate every node directly, and throw if any node deviates by more than
     * epsilon.
     */
    boolean checkForwardDiff = ImageUtils.getBooleanProperty("fwd.diff.check", false);

    BasisFactory<P, MP, D, PE, DE> getBasis();

    ControlPolygon<P, MP, D, PE, DE> copy();

    /** Returns the point at the index taken modulo the size, so -1 is the last point. */
    default P getCircular(int index) {
        // floorMod keeps the result in 0..size()-1 for either sign: with four points, 5 gives 1
        // and -5 gives 3. On an empty polygon floorMod divides by zero and throws
        // ArithmeticException.
        return get(Math.floorMod(index, size()));
    }

    /** Returns a new polygon of the same basis with {@code size} zero points, whose points can be replaced. */
    default MutableControlPolygon<P, MP, D, PE, DE> createMutable(int size) {
        return MutableControlPolygon.of(getBasis(), size);
    }

    /**
     * Each point becomes a homogeneous point through the basis and is collected into an ArrayList
     * presized to size().
     */
    default VectorPolygon toPointList() {
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        return new VectorPolygon(
                Lists.transformInto(new ArrayList<>(size()), this, b::toHomogeneousPoint));
    }

    /**
     * Returns the control points of the curve's derivative of the given order over the knots. Each
     * order k takes (p-k+1)·(Q[i+1] − Q[i]) / (u[i+p+1] − u[i+k]) from the points Q of order k-1,
     * where p is the degree of the knots; a zero knot span gives a zero point.
     */
    default List<P> derivatives(KnotVector knots, int order) {
        final BasisFactory<P, MP, D, PE, DE> basis = getBasis();
        final int p = knots.getDegree();
        // Order 0 is the polygon itself. Each pass replaces the points with a list one shorter, so
        // an order at or above size() ends with an empty list.
        List<P> points = new ArrayList<>(asUnmodifiableList());
        for (int k = 1; k <= order; k++) {
            // max(0, ...) keeps the initial capacity non-negative once the list has already become
            // empty.
            final List<P> next = new ArrayList<>(Math.max(0, points.size() - 1));
            for (int i = 0; i + 1 < points.size(); i++) {
                // Example: degree 2 with knots {0,0,0,1,1,1} and k = 1. For i = 0 the span is
                // u[3]-u[1] = 1 and the factor is 2, giving 2·(Q1-Q0). For i = 1 the span is
                // u[4]-u[2] = 1, giving 2·(Q2-Q1).
                final double span = knots.getKnot(i + p + 1) - knots.getKnot(i + k);
                final MP d = basis.newMutablePoint();
                // Skipping the sum still appends the fresh point below, so every order stays
                // exactly one point shorter than the order before it.
                if (span != 0 && p - k + 1 > 0) {
                    final double factor = (p - k + 1) / span;
                    basis.addScaledPoint(d, points.get(i + 1), factor);
                    basis.addScaledPoint(d, points.get(i), -factor);
                }
                next.add(basis.toPointFromMutable(d));
            }
            points = next;
        }
        return points;
    }

    default ControlPolygon<P, MP, D, PE, DE> subPolygon(int startInclusive, int endExclusive) {
        BasisFactory<P, MP, ?, ?, ?> b = getBasis();
        // ListLike.super.subList is called rather than this.subList, because the override at the
        // end of this interface calls subPolygon and would recurse without end.
        return new SubPolygon<>(b, ListLike.super.subList(startInclusive, endExclusive));
    }

    /**
     * Returns a ControlBuilder seeded with this polygon's basis and the point at index; get
     * decides what happens for an index out of range.
     */
    default ControlBuilder<P, MP, D, PE, DE> pointAt(int index) {
        return new ControlBuilder<>(getBasis(), get(index));
    }

    /**
     * Each point, in list order, goes through the affine transform in basis form and is then
     * written to the sink by writeDerivative.
     */
    default void writeTransformed(PathSink sink, Affine2D transform) {
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        for (P p : this) {
            b.writeDerivative(sink, b.applyBasisPoint(transform, p));
        }
    }

    /**
     * Writes each point in list order as a 3D element; collectPoints relies on this to fill a
     * PointListBuilder.
     */
    default void writeTo(Sink3D r) {
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        for (P p : this) {
            b.writeElement(r, p);
        }
    }

    /**
     * Works like writeTo, except that each point first passes through transformPoint with pe2d.
     */
    default void writeMapped(Sink3D r, Transform pe2d) {
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        for (P p : this) {
            b.writeElement(r, b.transformPoint(pe2d, p));
        }
    }

    /**
     * PointListBuilder serves both as the Sink3D that is written to and as the Bounds3D that is
     * returned. sampleRange and sampleMappedAt use its extent to turn a relative tolerance into an
     * absolute epsilon.
     */
    default Bounds3D collectPoints() {
        PointListBuilder b = new PointListBuilder();
        writeTo(b);
        return b;
    }

    default P evaluate(double parameter, KnotVector kv) {
        kv.checkCompatible(this);
        BasisFactory<P, MP, ?, ?, ?> basis = getBasis();
        double u = kv.normalize(parameter);
        int span = kv.findSpan(u);
        int degree = kv.getDegree();
        // Entry i of the basis values weights control point span-degree+i: with degree 3 and span
        // 5, entry 0 weights point 2.
        double[] basisValues = kv.basisFunctions(span, u);
        ListLike<?> coords = basis.getHomogeneousKeys();

        MP result = basis.newMutablePoint();

        // Sums into one mutable point, from the last basis entry down to the first, passing the
        // keys from getHomogeneousKeys along to accumulate.
        for (int i = basisValues.length - 1; i >= 0; --i) {
            HomogeneousPoint.accumulate(coords, result, basisValues[i], get(span - degree + i));
        }

        return basis.toPointFromMutable(result);
    }

    /**
     * Always samples with the Hybrid builder and the given parameters.
     */
    default List<P> sample(KnotVector kv, double startU, double endU,
                           DoubleList parameters, SampleSettings settings) {
        return sampleBy(DifferenceMethod.Hybrid, kv, startU, endU, parameters, settings);
    }

    /**
     * Each case passes the identity mapping and a builder method reference to sampleMapped. The
     * builder only runs when sampleRange reaches its tolerance-driven path: a non-empty range,
     * degree above one, and settings that are not point based.
     */
    default List<P> sampleBy(DifferenceMethod algorithm, KnotVector kv, double startU, double endU,
                             SampleSettings settings) {
        switch (algorithm) {
            case Direct:
                return sampleMapped(kv, startU, endU, settings, p -> p, this::buildTree);
            case ForwardDifferences:
                return sampleMapped(kv, startU, endU, settings, p -> p, this::buildForwardDifferences);
            case Adaptively:
                return sampleMapped(kv, startU, endU, settings, p -> p, this::buildAdaptive);
            case Hybrid:
                return sampleMapped(kv, startU, endU, settings, p -> p, this::buildHybrid);
            default:
                throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
        }
    }

    /**
     * Uses the same dispatch as sampleBy, but returns the nodes from sampleRange with their values
     * unmapped. On the builder path their parameters are in the rescaled units that sampleRange
     * describes.
     */
    default Iterable<KnotNode<P>> sampleIterable(DifferenceMethod algorithm, KnotVector kv, double startU, double endU,
                                                 SampleSettings settings) {
        switch (algorithm) {
            case Direct:
                return sampleRange(kv, startU, endU, settings, this::buildTree);
            case ForwardDifferences:
                return sampleRange(kv, startU, endU, settings, this::buildForwardDifferences);
            case Adaptively:
                return sampleRange(kv, startU, endU, settings, this::buildAdaptive);
            case Hybrid:
                return sampleRange(kv, startU, endU, settings, this::buildHybrid);
            default:
                throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
        }
    }

    default List<P> sampleBy(DifferenceMethod algorithm, KnotVector kv, double startU, double endU,
                             DoubleList parameters, SampleSettings settings) {
        // Without settings, the range and the algorithm are ignored and the curve is evaluated
        // directly at each given parameter.
        if (settings == null) {
            return evaluateMapped(kv, parameters, p -> p);
        }
        // With settings, sampleMappedAt merges the given parameters into the sampled points.
        switch (algorithm) {
            case Direct:
                return sampleMappedAt(kv, startU, endU, parameters, settings,
                        p -> p, this::buildTree);
            case ForwardDifferences:
                return sampleMappedAt(kv, startU, endU, parameters, settings,
                        p -> p, this::buildForwardDifferences);
            case Adaptively:
                return sampleMappedAt(kv, startU, endU, parameters, settings,
                        p -> p, this::buildAdaptive);
            case Hybrid:
                return sampleMappedAt(kv, startU, endU, parameters, settings,
                        p -> p, this::buildHybrid);
            default:
                throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
        }
    }

    /**
     * Evaluates each parameter independently in iteration order. The result therefore has exactly
     * parameters.size() entries and keeps duplicate or unsorted values as given.
     */
    default <R> List<R> evaluateMapped(KnotVector kv, DoubleList parameters,
                                       ComposableFunction<? extends R, ? super P> mapFunction) {
        List<R> result = new ArrayList<>(parameters.size());
        for (PrimitiveIterator.OfDouble i = parameters.doubleIterator(); i.hasNext(); ) {
            result.add(mapFunction.apply(evaluate(i.nextDouble(), kv)));
        }
        return result;
    }

    /**
     * Evaluates at each parameter and converts each result to a Cartesian plane point through the
     * basis.
     */
    default List<PlanePoint> evaluateAll(KnotVector kv, DoubleList parameters) {
        BasisFactory<P, MP, ?, ?, ?> b = getBasis();
        return evaluateMapped(kv, parameters, b::toCartesianPoint);
    }

    /**
     * Drains the node iterable from sampleRange in order and maps each node's value. trimToSize
     * drops the spare capacity, since the node count is not known in advance.
     */
    default <R> List<R> sampleMapped(KnotVector kv, double startU, double endU, SampleSettings settings,
                                     ComposableFunction<? extends R, ? super P> mapFunction,
                                     ComposableQuinFunction<KnotNode<P>, KnotVector, Double, Double, Double, Double> algorithm) {
        ArrayList<R> result = new ArrayList<>();
        sampleRange(kv, startU, endU, settings, algorithm).forEach(
                n -> result.add(mapFunction.apply(n.getValue())));
        result.trimToSize();
        return result;
    }

    default Iterable<KnotNode<P>> sampleRange(KnotVector kv, double startU, double endU,
                                              SampleSettings settings,
                                              ComposableQuinFunction<KnotNode<P>, KnotVector, Double, Double, Double, Double> algorithm) {
        kv.checkCompatible(this);

        // dir records whether the caller asked for an increasing range, before the periodic
        // mapping below can reorder the bounds. It is 0 when startU equals or exceeds endU.
        int dir = endU > startU ? 1 : 0;

        if (kv.isFullPeriodic()) {
            // Both bounds are mapped into one period, so a range that crosses the seam comes back
            // with endU below startU.
            RealInterval c = RealInterval.of(startU, endU).mapOntoPeriod(Objects.requireNonNull(kv.getPeriod()));
            startU = c.getLowerBound();
            endU = c.getUpperBound();
            int leftSpan = kv.findSpan(startU);
            int rightSpan = kv.findSpan(endU);

            // Bounds in the same or adjacent spans that differ by at most 1e-8 times the longer of
            // the two span lengths are treated as a closed loop, and the whole period is sampled.
            if (Math.abs(rightSpan - leftSpan) <= 1 &&
                    Math.abs(endU - startU) <= 1e-08 * Math.max(kv.getSpanLength(leftSpan), kv.getSpanLength(rightSpan))) {
                startU = kv.getStart();
                endU = kv.getEnd();
            }

            // A wrapped range is split at the seam into [startU, end] and [start, endU]. Each part
            // is sampled recursively and the results are concatenated, so the nodes run in curve
            // order across the seam.
            if (endU < startU) {
                // split range into two ranges
                Iterable<KnotNode<P>> first = sampleRange(kv, startU, kv.getEnd(), settings, algorithm);
                Iterable<KnotNode<P>> second = sampleRange(kv, kv.getStart(), endU, settings, algorithm);
                return Lists.concat(first, second);
            }

            // A range shorter than 1e-12 of the whole knot span that was requested as increasing
            // is also widened to the full period. An equal pair (dir 0) falls through to the
            // single-point case below.
            if (Math.abs(endU - startU) < 1e-12 * kv.getSpan() && dir != 0) {
                startU = kv.getStart();
                endU = kv.getEnd();
            }
        } else {
            // A knot vector that is not fully periodic allows no wrapping: either bound outside
            // the domain throws, and the order check below rejects startU > endU.
            if (!kv.isInDomain(startU)) {
                throw new IllegalArgumentException(String.format("startU=%s outside range %s!", startU, kv.getDomain()));
            }

            if (!kv.isInDomain(endU)) {
                throw new IllegalArgumentException(String.format("endU=%s outside range %s!", endU, kv.getDomain()));
            }
        }

        if (startU > endU) {
            throw new IllegalArgumentException("startU has to be smaller than endU!");
        }

        // An empty range yields a single node evaluated at startU, with no builder involved.
        if (startU == endU) {
            return Lists.of(new KnotVector.KnotListNode<>(startU, evaluate(startU, kv)));
        }

        int degree = kv.getDegree();

        if (degree == 1) {
            // we can simply sample at knots here
            double[] knots = kv.knots;
            // binarySearch returns the knot index when the normalized bound is a knot, or
            // -(insertion point)-1 when it is not.
            int left = Arrays.binarySearch(knots, kv.normalize(startU));
            int right = Arrays.binarySearch(knots, kv.normalize(endU));

            KnotNode<P> root;
            // A bound between knots starts the chain with an evaluated node, and the loop begins
            // at the first knot above it. A bound on a knot takes control point left-1 directly,
            // because a degree-1 curve passes through that point at the knot. Index 0 is first
            // bumped to 1, so the first knot maps to point 0.
            if (left < 0) {
                root = new KnotVector.KnotListNode<>(startU, evaluate(startU, kv));
                left = -left - 1;
            } else {
                if (left == 0) {
                    ++left;
                }
                root = new KnotVector.KnotListNode<>(startU, get(left - 1));
                ++left;
            }

            // rightEnd is exclusive: an endU that is not a knot stops before its insertion point,
            // and an endU on a knot includes it. Example with knots {0,0,1,2,2}, startU 0.5 and
            // endU 1.5: left becomes 2 and rightEnd 3. The nodes are 0.5 (evaluated), knot 1 with
            // point 1, and 1.5 (evaluated).
            int rightEnd = right < 0 ? -right - 1 : right + 1;

            KnotNode<P> node = root;

            for (int i = left; i < rightEnd; ++i) {
                node = node.insert(knots[i], get(i - 1));
            }

            if (right < 0) {
                node.insert(endU, evaluate(endU, kv));
            }

            return Lists.mapped(root, n -> n);
        }

        if (settings.isPointBased()) {
            int pointsPerSegment = settings.getPointsPerSegment();
            double[] distinctKnots = kv.getDistinctKnots(startU, endU);
            KnotNode<P> root = null;
            KnotNode<P> node = null;

            // When CurveFactory.isAccuracyBelow is false for this degree, dimension and point
            // count, every sample is evaluated directly. Otherwise a CurveFactory steps through
            // each span.
            if (!CurveFactory.isAccuracyBelow(degree, getBasis().getHomogeneousDimension(), pointsPerSegment)) {
                for (int i = 1; i < distinctKnots.length; ++i) {
                    double tLeft = distinctKnots[i - 1];
                    double t = tLeft;
                    // Samples lie at t = tLeft + j·h for j = 0..n-1, with t computed from j rather
                    // than accumulated. With n = 4 on [0,1] they are 0, 0.25, 0.5 and 0.75.
                    double h = (distinctKnots[i] - t) / pointsPerSegment;
                    for (int j = 0; j < pointsPerSegment; ++j) {
                        t = tLeft + j * h;
                        if (root == null) {
                            root = new KnotVector.KnotListNode<>(t, evaluate(t, kv));
                            node = root;
                        } else {
                            node = node.insert(t, evaluate(t, kv));
                        }
                    }
                }
            } else {
                for (int i = 1; i < distinctKnots.length; ++i) {
                    double tLeft = distinctKnots[i - 1];
                    double tRight = distinctKnots[i];

                    double t = tLeft;
                    double h = (tRight - t) / pointsPerSegment;

                    CurveFactory<P, MP> bd = CurveFactory.create(kv, this, t, h);
                    assert bd != null;
                    // The stop bound sits 1.5 steps before the right knot, so the half-step margin
                    // absorbs rounding in the stepped parameter. With n = 4 on [0,1] the loop
                    // stops at 0.625, and the nodes are 0, 0.25, 0.5 and 0.75, the same as in the
                    // direct branch.
                    tRight -= 1.5 * h;
                    if (root == null) {
                        root = node = new KnotVector.KnotListNode<>(t, bd.getPoint());
                    } else {
                        node = node.insert(t, bd.getPoint());
                    }
                    bd.advance();
                    for (; bd.getParam() < tRight; bd.advance()) {
                        node = node.insert(bd.getParam(), bd.getPoint());
                    }
                    node = node.insert(bd.getParam(), bd.getPoint());
                }
            }

            assert root != null;
            return Lists.of(root);
        }
        // The tolerance-driven path is only reached for degree above one with settings that are
        // not point based.
        Tolerance accuracy = settings.getAccuracy();
        assert accuracy != null;

        // A relative tolerance is scaled by the length of the extent of the control points'
        // bounds. A zero result is replaced by Double.MIN_VALUE, so epsilon stays positive.
        double epsilon = NumberChecks.validate(accuracy.isAbsolute() ? accuracy.getEpsilon() : accuracy.toleranceFor(collectPoints().getExtent().length()));
        if (epsilon == 0) {
            epsilon = Double.MIN_VALUE;
        }
        // The copied knots are rescaled so that knots[degree] maps to 0 and knots[length-degree-1]
        // maps to size()-degree. Example: degree 2, five points, knots {0,0,0,1,2,3,3,3}. Here
        // knots[2] = 0 and knots[5] = 3, so the factor is (5-2)/3 = 1.
        double[] newKnots = kv.knots.clone();

        double start = newKnots[degree];
        double factor = (size() - degree) / (newKnots[newKnots.length - degree - 1] - start);
        double last = Double.NEGATIVE_INFINITY;
        // minError starts at size()-degree and drops to the smallest positive gap between
        // neighbouring rescaled knots, counting only gaps whose upper knot lies above 0. In the
        // example above the gaps are 1, so minError ends at 1.
        double minError = size() - degree;

        for (int i = newKnots.length - 1; i >= 0; --i) {
            newKnots[i] = factor * (newKnots[i] - start);

            if (last > 0) {
                double diff = last - newKnots[i];
                if (diff > 0 && diff < minError) {
                    minError = diff;
                }
            }

            last = newKnots[i];
        }

        // dMax applies the absolute accuracy setting to that smallest knot gap; the builders
        // compare their step sizes against it.
        double dMax = settings.getAbsoluteAccuracy().toleranceFor(minError);

        // The builder works in rescaled units, so the parameters carried by the returned nodes are
        // rescaled too, not in the units of kv. The first node is returned as the iterable of all nodes.
        return algorithm.apply(new KnotVector(degree, newKnots), factor * (startU - start),
                factor * (endU - start), epsilon, dMax);
    }

    /**
     * Returns the sampled points merged with the parameters from parameterList that fall inside
     * the range and are not already samples, each passed through mapFunction. Both merge paths
     * only move forward through the parameters.
     */
    default <R> List<R> sampleMappedAt(KnotVector kv, double startU, double endU, DoubleList parameterList, SampleSettings settings,
                                       ComposableFunction<? extends R, ? super P> mapFunction,
                                       ComposableQuinFunction<KnotNode<P>, KnotVector, Double, Double, Double, Double> algorithm) {
        kv.checkCompatible(this);

        if (kv.isFullPeriodic()) {
            // Unlike sampleRange, the bounds are only normalized here, so a range crossing the
            // period seam shows up as endU < startU.
            startU = kv.normalize(startU);
            endU = kv.normalize(endU);

            int leftSpan = kv.findSpan(startU);
            int rightSpan = kv.findSpan(endU);

            if (Math.abs(rightSpan - leftSpan) <= 1 &&
                    Math.abs(endU - startU) <= 1e-08 * Math.max(kv.getSpanLength(leftSpan), kv.getSpanLength(rightSpan))) {
                startU = kv.getStart();
                endU = kv.getEnd();
            }

            // A wrapped range is sampled as two ranges joined at the seam, and each half receives
            // the full parameterList.
            if (endU < startU) {
                double kvEnd = kv.getEnd();
                double kvStart = kv.getStart();

                List<R> first = sampleMappedAt(kv, startU, kvEnd, parameterList, settings, mapFunction, algorithm);
                List<R> second = sampleMappedAt(kv, kvStart, endU, parameterList, settings, mapFunction, algorithm);

                List<R> result = new ArrayList<>(first.size() + second.size());
                result.addAll(first);
                result.addAll(second);
                return result;
            }
        }

        if (startU > endU) {
            throw new IllegalArgumentException("startU has to be smaller than endU!");
        }

        if (startU == endU) {
            return Collections.singletonList(mapFunction.apply(evaluate(startU, kv)));
        }

        int degree = kv.getDegree();

        // Here parameterList is not consulted. The result is startU, then the control point at
        // each span boundary after startU's span up to endU's span, then endU. Example with knots
        // {0,0,1,2,2}: startU 0.5 lies in span 1 and endU 1.5 in span 2, giving eval(0.5), point
        // 1, eval(1.5).
        if (degree == 1) {
            // we can simply sample at knots here
            int leftSpan = kv.findSpan(startU);
            int rightSpan = kv.findSpan(endU);

            List<R> things = new ArrayList<>(rightSpan - leftSpan + 1);

            things.add(mapFunction.apply(evaluate(startU, kv)));

            for (int i = leftSpan + 1; i <= rightSpan; ++i) {
                things.add(mapFunction.apply(get(i - 1)));
            }

            things.add(mapFunction.apply(evaluate(endU, kv)));

            return things;
        }

        if (settings.isPointBased()) {
            int pointsPerSegment = settings.getPointsPerSegment();
            double[] knots = kv.getDistinctKnots(startU, endU);

            // A +∞ sentinel after the last parameter lets the merge loops call nextDouble without
            // hasNext checks. Once the real parameters are used up, nextT stays infinite and no
            // finite sample reaches it.
            PrimitiveIterator.OfDouble params = new DoubleList.AbstractDoubleList() {

                @Override
                public int size() {
                    return parameterList.size() + 1;
                }

                @Override
                public double valueAt(int index) {
                    return index == parameterList.size() ? Double.POSITIVE_INFINITY : parameterList.valueAt(index);
                }
            }.doubleIterator();
            double nextT = params.nextDouble();

            // Parameters at or below startU are skipped before merging starts.
            while (nextT <= startU) {
                nextT = params.nextDouble();
            }

            List<R> things = new ArrayList<>((knots.length - 1) * pointsPerSegment + 1);

            if (!CurveFactory.isAccuracyBelow(degree, getBasis().getHomogeneousDimension(), pointsPerSegment)) {
                for (int i = 1; i < knots.length; ++i) {
                    double tLeft = knots[i - 1];
                    double t = tLeft;
                    double h = (knots[i] - t) / pointsPerSegment;
                    // t is recomputed from k on each step, so the samples do not accumulate
                    // rounding.
                    for (int k = 0; k < pointsPerSegment; ++k, t = tLeft + k * h) {
                        // Before each sample t, every pending parameter up to t is consumed. A
                        // parameter strictly below t is evaluated and added first; one equal to t
                        // is skipped, because t itself is added next. Example: samples 0, 0.25,
                        // 0.5 with parameters 0.3 and 0.5 give 0, 0.25, 0.3 (evaluated), 0.5.
                        while (t >= nextT) {
                            if (t > nextT) {
                                things.add(mapFunction.apply(evaluate(nextT, kv)));
                            }
                            nextT = params.nextDouble();
                        }

                        things.add(mapFunction.apply(evaluate(t, kv)));
                    }
                }
            } else {
                for (int i = 1; i < knots.length; ++i) {
                    double tLeft = knots[i - 1];
                    double tRight = knots[i];

                    double t = tLeft;
                    double h = (tRight - t) / pointsPerSegment;

                    CurveFactory<P, MP> bd = CurveFactory.create(kv, this, t, h);
                    assert bd != null;
                    tRight -= 1.5 * h;

                    // The same merge as above, with samples taken from the CurveFactory. The loop
                    // stops 1.5 steps before the right knot.
                    for (; bd.getParam() < tRight; bd.advance()) {
                        t = bd.getParam();
                        while (t >= nextT) {
                            if (t > nextT) {
                                things.add(mapFunction.apply(evaluate(nextT, kv)));
                            }
                            nextT = params.nextDouble();
                        }

                        things.add(mapFunction.apply(bd.getPoint()));
                    }

                    // Adds the step the loop stopped on, which is the last sample before the right
                    // knot.
                    things.add(mapFunction.apply(bd.getPoint()));
                }
            }

            // The final knot goes through the same merge as every sample, then is evaluated
            // directly and appended as the last point.
            double tRight = knots[knots.length - 1];

            while (tRight >= nextT) {
                if (tRight > nextT) {
                    things.add(mapFunction.apply(evaluate(nextT, kv)));
                }
                nextT = params.nextDouble();
            }

            things.add(mapFunction.apply(evaluate(tRight, kv)));

            return things;
        }
        Tolerance accuracy = settings.getAccuracy();
        assert accuracy != null;

        double epsilon = NumberChecks.validate(accuracy.isAbsolute() ? accuracy.getEpsilon() : accuracy.toleranceFor(collectPoints().getExtent().length()));
        if (epsilon == 0) {
            epsilon = Double.MIN_VALUE;
        }

        // Uses the same rescaling as sampleRange: knots, bounds and parameters all move to units
        // where knots[degree] is 0 and the domain spans size()-degree.
        double[] newKnots = kv.knots.clone();

        double start = newKnots[degree];
        double factor = (size() - degree) / (newKnots[newKnots.length - degree - 1] - start);
        double last = Double.NEGATIVE_INFINITY;
        double minError = size() - degree;

        for (int i = newKnots.length - 1; i >= 0; --i) {
            newKnots[i] = factor * (newKnots[i] - start);

            if (last > 0) {
                double diff = last - newKnots[i];
                if (diff > 0 && diff < minError) {
                    minError = diff;
                }
            }

            last = newKnots[i];
        }

        // A view rather than a copy: each parameter is rescaled on access with the same factor and
        // start, so tNext can be compared with the builder's node parameters.
        DoubleList newParameters = new DoubleList.AbstractDoubleList() {
            @Override
            public int size() {
                return parameterList.size();
            }

            @Override
            public double valueAt(int index) {
                return factor * (parameterList.valueAt(index) - start);
            }
        };

        double dMax = settings.getAbsoluteAccuracy().toleranceFor(minError);

        double newStart = factor * (startU - start);
        double end = factor * (endU - start);
        KnotVector newKv = new KnotVector(degree, newKnots);

        // The builder returns the head of a node chain in rescaled units. The loop below inserts
        // the missing parameters into that chain before it is mapped.
        KnotNode<P> root = algorithm.apply(newKv, newStart, end, epsilon, dMax);
        KnotNode<P> node = root;
        KnotNode<P> previousNode = null;

        final PrimitiveIterator.OfDouble iterator = newParameters.doubleIterator();

        // Walks the chain and the parameters together. Parameters at or below the current node are
        // skipped, the chain advances while nodes lie below tNext, an equal node is left alone,
        // and a gap gets a new node.
        ndLoop:
        while (iterator.hasNext()) {
            double tNext = iterator.nextDouble();

            // Example: nodes 0, 1, 2 and parameters 0.5, 1, 3. The value 0.5 is inserted between 0
            // and 1. The value 1 is skipped here because it equals the current node. The value 3
            // runs past the end of the chain.
            if (tNext <= node.getParameter()) {
                continue;
            }

            do {
                if (node.getParameter() < tNext) {
                    previousNode = node;
                    node = node.getNextNode();

                    // Running past the end means tNext is beyond the last node, so this parameter
                    // and every later one are dropped.
                    if (node == null) {
                        break ndLoop;
                    }

                    continue;
                }

                // The new point goes after previousNode, between the two nodes that bracket tNext, and is
                // evaluated with newKv because tNext is in rescaled units. previousNode then moves onto
                // it, so further parameters in the same gap stay ascending.
                if (node.getParameter() > tNext) {
                    // insert node
                    assert previousNode != null;
                    previousNode = previousNode.insert(tNext, newKv.evaluate(tNext, this));
                }
                continue ndLoop;
            } while (true);
        }

        return root.mapAll(mapFunction);
    }

    default KnotNode<P> buildTree(KnotVector knotVector, double tMin, double tMax, double epsilon, double dMax) {
        int degree = knotVector.getDegree();

        // The distinct knots between tMin and tMax bound the spans, and the chain starts with a
        // node at tMin.
        double[] knots = knotVector.getDistinctKnots(tMin, tMax);

        // temp is scratch space of degree+1 doubles, reused by every evaluateWith and subdivide
        // call for the whole build.
        double[] temp = new double[degree + 1];
        double t = tMin;
        KnotVector.KnotListNode<P> tree = new KnotVector.KnotListNode<>(t, knotVector.evaluateWith(t, this, temp));
        KnotVector.KnotListNode<P> node = tree;

        for (int i = 1; i < knots.length; ++i) {
            double lower = knots[i - 1];
            double upper = knots[i];
            double diff = upper - lower;
            int num;
            // A span no longer than dMax gets only its upper knot. A longer span gets degree
            // evenly spaced samples ending at the upper knot. Example: degree 3, span [0,3], dMax
            // 1 gives d = 1 and samples at 1, 2 and 3.
            if (diff <= dMax) {
                num = 1;
            } else {
                num = degree;
            }
            double d = diff / num;
            for (int k = 1; k <= num; ++k) {
                // t is computed back from upper, so the last sample of each span lands exactly on
                // the knot rather than on an accumulated sum.
                t = upper - (num - k) * d;
                node = node.insert(t, knotVector.evaluateWith(t, this, temp));
            }
        }

        KnotVector.KnotListNode<P> cut;
        KnotVector.KnotListNode<P> next;
        // Follows the previous links from the head and stops at the node that has none. next is
        // read before subdivide runs, so the walk continues from the node that followed cut at
        // that moment.
        for (cut = tree; cut.previous != null; cut = next) {
            int knotSpan = knotVector.findSpan(cut.knot);
            next = cut.previous;
            knotVector.subdivide(epsilon, dMax, knotSpan, cut, this, temp);
        }

        return tree;
    }

    /**
     * A curve point together with its derivative records at one knot. fitSegment builds it, and
     * useRightDerivative chooses which side of each record getDerivative returns.
     */
    class BasisResult<P extends Coord, D extends Coord> {
        final P point;
        final DerivativeList<D> derivatives;
        final boolean useRightDerivative;
        /**
         * Resolved once in the constructor from useRightDerivative, so getDerivative does not need
         * to branch.
         */
        final Function<NurbsCurve.Derivative<D>, D> derivativeSelector;

        /**
         * Starts with an empty DerivativeList sized for maxDerivative records; fitSegment fills it
         * and pads the rest through addDerivative.
         */
        BasisResult(double knot, P p, int maxDerivative, boolean useRightDerivative) {
            this.point = p;
            this.derivatives = new DerivativeList<>(knot, maxDerivative);
            this.useRightDerivative = useRightDerivative;
            this.derivativeSelector = useRightDerivative ? NurbsCurve.Derivative::right : NurbsCurve.Derivative::left;
        }

        /**
         * A copy with the point and each derivative record transformed through the basis; the side
         * choice carries over unchanged.
         */
        private BasisResult(BasisFactory<P, ?, D, ?, ?> basis, BasisResult<P, D> source, Transform transform) {
            this.point = basis.transformPoint(transform, source.point);
            this.derivatives = source.derivatives.transform(basis, transform);
            this.useRightDerivative = source.useRightDerivative;
            this.derivativeSelector = source.derivativeSelector;
        }

        public P getPoint() {
            return point;
        }

        /**
         * Level k above 0 reads record k-1 and picks its left or right value through
         * derivativeSelector. getDerivativeRecord, by contrast, takes the record index directly.
         */
        public Coord getDerivative(int level) {
            if (level == 0) {
                return point;
            } else {
                return derivativeSelector.apply(derivatives.getEntry(level - 1));
            }
        }

        public NurbsCurve.Derivative<D> getDerivativeRecord(int level) {
            return derivatives.getEntry(level);
        }

        /**
         * Pads the list up to its capacity with records of the given vector; fitSegment passes the
         * basis zero vector.
         */
        void addDerivative(D d) {
            derivatives.fillWith(d);
        }

        BasisResult<P, D> transform(BasisFactory<P, ?, D, ?, ?> basis, Transform transform) {
            return new BasisResult<>(basis, this, transform);
        }
    }

    /**
     * Ordered derivative records at one knot. fillWith pads the list up to capacity, and hasCustom
     * becomes true once any added record reports isCustom.
     */
    class DerivativeList<D extends Coord> implements ListLike {
        private final double knot;
        private final List<NurbsCurve.Derivative<D>> entries;
        private final int capacity;
        private boolean hasCustom;

        DerivativeList(double knot, int maxCapacity) {
            this.knot = knot;
            this.entries = new ArrayList<>(maxCapacity);
            this.capacity = maxCapacity;
        }

        private DerivativeList(BasisFactory<?, ?, D, ?, ?> basis, DerivativeList<D> source, Transform transform) {
            this.knot = source.knot;
            // Each source record is transformed through the basis. The knot, the capacity and the
            // hasCustom flag are taken over as they are.
            this.entries = Lists.transform(source.entries, (NurbsCurve.Derivative<D> d) -> d.transform(basis, transform));
            this.capacity = source.capacity;
            this.hasCustom = source.hasCustom;
        }

        void addEntry(NurbsCurve.Derivative<D> d) {
            this.entries.add(d);
            this.hasCustom |= d.isCustom();
        }

        @Override
        public int size() {
            return entries.size();
        }

        public NurbsCurve.Derivative<D> getEntry(int index) {
            return entries.get(index);
        }

        /**
         * Adds records of zeroVector until the size reaches capacity; a list already at or above
         * capacity is left unchanged.
         */
        void fillWith(D zeroVector) {
            while (entries.size() < capacity) {
                entries.add(NurbsCurve.Derivative.of(zeroVector));
            }
        }

        DerivativeList<D> transform(BasisFactory<?, ?, D, ?, ?> basis, Transform transform) {
            return new DerivativeList<>(basis, this, transform);
        }

        /**
         * Raw ListLike access that returns the same record as getEntry.
         */
        @Override
        public Object get(int index) {
            return getEntry(index);
        }
    }

    /**
     * Computes the point and up to derivativeDegree derivative records at u. Away from knots, and
     * at the ends of a non-periodic vector, one evaluation is enough. At an interior knot, or at
     * the seam of a periodic vector, the left and right pieces are evaluated separately. The point
     * becomes their midpoint and each record pairs the two sides.
     */
    static <TP extends Coord, TMP extends HomogeneousPoint, TD extends Coord>
    BasisResult<TP, TD> fitSegment(KnotVector knotVector, ControlPolygon<TP, TMP, TD, ?, ?> controlPolygon,
                                   double u, int derivativeDegree) {
        knotVector.checkCompatible(controlPolygon);

        u = knotVector.normalize(u);
        int degree = knotVector.getDegree();
        // Capped at the degree. At a knot this is also how far the span containing u lies from the
        // span whose interval ends at u, which the left evaluation below uses.
        int multiplicity = Math.min(degree, knotVector.getMultiplicity(u));
        int derivativeCount = Math.min(degree, derivativeDegree); // cannot compute more derivatives than the degree is high
        int span = knotVector.findSpan(u);

        OrderedPair<TP, List<TD>> center = computeDerivatives(knotVector, controlPolygon, degree, span, u, derivativeCount);

        boolean wasOnBrink = true;
        BasisFactory<TP, TMP, TD, ?, ?> basis = controlPolygon.getBasis();
        BasisResult<TP, TD> result;

        // Multiplicity 0 means u is not a knot, and the ends of a non-periodic vector have only
        // one side; both cases keep a single right-sided evaluation. Example: degree 2 with
        // derivativeDegree 3 computes two derivatives, and addDerivative below fills the third
        // with the zero vector.
        if (multiplicity == 0 || !knotVector.isFullPeriodic() && (u == knotVector.getStart() || u == knotVector.getEnd())) {
            final BasisResult<TP, TD> single = new BasisResult<>(u, center.first, derivativeDegree, true);
            center.second.forEach(d -> single.derivatives.addEntry(NurbsCurve.Derivative.of(d)));
            result = single;
        } else {
            // merge left and right derivative data
            OrderedPair<TP, List<TD>> left;
            OrderedPair<TP, List<TD>> right;

            // At the periodic start, the left side is the end of the curve, evaluated at getEnd on
            // span countControlPoints(); the right side is the centre evaluation already computed.
            if (u == knotVector.getStart()) {
                assert knotVector.isFullPeriodic();
                right = center;
                left = computeDerivatives(knotVector, controlPolygon, degree, knotVector.countControlPoints(), knotVector.getEnd(), derivativeCount);
                wasOnBrink = true;
            } else if (u == knotVector.getEnd()) {
                assert knotVector.isFullPeriodic();
                left = center;
                right = computeDerivatives(knotVector, controlPolygon, degree, knotVector.getDegreeValue(), knotVector.getStart(), derivativeCount);
                wasOnBrink = false;
            } else {
                right = center;
                // At an interior knot of multiplicity m, the left piece uses span span-m. Example:
                // a double knot found in span 7 gives a left span of 5.
                left = computeDerivatives(knotVector, controlPolygon, degree, span - multiplicity, u, derivativeCount);
                wasOnBrink = true;
            }

            // The point is halfway between the left and right limit points; for a curve that is
            // continuous at u the two coincide.
            final TP doublePoint = basis.midpoint(left.first, right.first);

            result = new BasisResult<>(u, doublePoint, derivativeDegree, wasOnBrink);
            for (int i = 0; i < derivativeCount; ++i) {
                result.derivatives.addEntry(NurbsCurve.Derivative.of(left.second.get(i), right.second.get(i)));
            }
        }

        // Pads to derivativeDegree records with the zero vector, covering the orders above the
        // degree that were not computed.
        result.addDerivative(basis.newZeroVector());

        return result;
    }

    /**
     * Row 0 of basisDerivatives holds the basis values on this span and row k their k-th
     * derivatives. Each row weights control points span-degree through span. A single mutable
     * point, reset between rows, accumulates each sum, and zero weights are skipped. The point is
     * converted with toPointFromMutable and each derivative with toVectorFromMutable.
     */
    static <TP extends Coord, TMP extends HomogeneousPoint, TD extends Coord>
    OrderedPair<TP, List<TD>> computeDerivatives(KnotVector knotVector, ControlPolygon<TP, TMP, TD, ?, ?> controlPolygon,
                                          int degree, int span, double u, int derivativeDegree) {
        DoubleGetter2D bd = knotVector.basisDerivatives(span, u);
        BasisFactory<TP, TMP, TD, ?, ?> basis = controlPolygon.getBasis();

        List<TD> derivatives = new ArrayList<>(derivativeDegree);

        TMP mutablePoint = basis.newMutablePoint();
        double factor;

        for (int j = 0; j <= degree; ++j) {
            if ((factor = bd.getDouble(0, j)) != 0) {
                basis.addScaledPoint(mutablePoint, controlPolygon.get(span - degree + j), factor);
            }
        }

        TP point = basis.toPointFromMutable(mutablePoint);

        for (int deg = 1; deg <= derivativeDegree; ++deg) {
            basis.resetMutablePoint(mutablePoint);

            for (int j = 0; j <= degree; ++j) {
                if ((factor = bd.getDouble(deg, j)) != 0) {
                    basis.addScaledPoint(mutablePoint, controlPolygon.get(span - degree + j), factor);
                }
            }

            derivatives.add(basis.toVectorFromMutable(mutablePoint));
        }

        return OrderedPair.of(point, derivatives);
    }

    /**
     * One weight other than exactly 1.0 makes the whole list rational, and the homogeneous points
     * are kept; otherwise each point is converted to Cartesian. Example: weights 1, 1, 2 give a
     * PointPolygon, and all weights 1 give a Vec2List. An empty collection gives an empty
     * Vec2List.
     */
    static ControlPolygon<?, ?, ?, PlanePoint, Vector2> fromPoints(Collection<? extends HomogeneousPoint2> points) {
        boolean rational = false;
        for (HomogeneousPoint2 p : points) {
            if (p.getW() != 1.0) {
                rational = true;
                break;
            }
        }
        if (rational) {
            return new PointPolygon(points);
        }
        final List<PlanePoint> plain = new ArrayList<>(points.size());
        for (HomogeneousPoint2 p : points) {
            plain.add(p.toCartesian());
        }
        return new Vec2List(plain);
    }

    /**
     * An identity transform returns this polygon itself. Otherwise the result is a SubPolygon of
     * the same basis over the points mapped with applyBasisPoint.
     */
    default ControlPolygon<P, MP, D, PE, DE> transform(Affine2D transform) {
        if (transform.isIdentity()) {
            return this;
        }
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        return new SubPolygon<>(b, size(), Lists.transform(this, p -> b.applyBasisPoint(transform, p)));
    }

    /**
     * Works like transform, but for a general Transform, with points mapped through
     * transformPoint.
     */
    default ControlPolygon<P, MP, D, PE, DE> transformBy(Transform transform) {
        if (transform.isIdentity()) {
            return this;
        }
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        return new SubPolygon<>(b, size(), Lists.transform(this, p -> b.transformPoint(transform, p)));
    }

    /**
     * A non-affine transform on a non-rational polygon is applied to the Euclidean points and
     * yields a non-rational 3D polygon. Every other case goes through mapPoints and yields a
     * rational one.
     */
    default ControlPolygon<?, ?, ?, Point3, Vector3D> mapToDerived(Transform transform) {
        BasisFactory<P, MP, D, PE, DE> b = getBasis();
        if (!transform.isAffine() && !b.isRational()) {
            return new SubPolygon<>(BasisFactory.NONRATIONAL_3D, size(),
                    Lists.transform(this, p -> transform.apply(b.toEuclideanPoint(p))));
        } else {
            return mapPoints(transform);
        }
    }

    /**
     * Maps each point with transformToDerivative into a rational 3D polygon, whatever the source
     * basis.
     */
    default ControlPolygon<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> mapPoints(Transform transform) {
        final BasisFactory<P, MP, D, PE, DE> b = getBasis();
        return new SubPolygon<>(BasisFactory.RATIONAL_3D, size(),
                Lists.transform(this, p -> b.transformToDerivative(transform, p)));
    }

    /**
     * A view over this polygon with mirrored indices: with five points, get(0) reads point 4 and
     * get(4) reads point 0. Reversing the view returns the original polygon, and copy builds a
     * SubPolygon from the reversed view.
     */
    default ControlPolygon<P, MP, D, PE, DE> reverse() {
        return new ControlPolygon<P, MP, D, PE, DE>() {
            @Override
            public BasisFactory<P, MP, D, PE, DE> getBasis() {
                return ControlPolygon.this.getBasis();
            }

            @Override
            public ControlPolygon<P, MP, D, PE, DE> copy() {
                return new SubPolygon<>(this);
            }

            @Override
            public int size() {
                return ControlPolygon.this.size();
            }

            public P reversedAt(int index) {
                return ControlPolygon.this.get(size() - index - 1);
            }

            @Override
            public ControlPolygon<P, MP, D, PE, DE> reverse() {
                return ControlPolygon.this;
            }

            @Override
            public P get(int index) {
                return reversedAt(index);
            }
        };
    }

    /**
     * A view that converts each point to a Cartesian plane point on every get; nothing is cached.
     */
    default ListLike<PlanePoint> toEvalPoints() {
        final BasisFactory<P, MP, D, PE, DE> b = getBasis();
        return new ListLike.Base<PlanePoint>() {
            @Override
            public int size() {
                return ControlPolygon.this.size();
            }

            @Override
            public PlanePoint get(int index) {
                return b.toCartesianPoint(ControlPolygon.this.get(index));
            }
        };
    }

    /**
     * A view that converts each point to a Euclidean point and applies transform on every get.
     */
    default ListLike<Point3> mapCoordinates(Transform transform) {
        final BasisFactory<P, MP, D, PE, DE> b = getBasis();
        return new ListLike.Base<Point3>() {
            @Override
            public int size() {
                return ControlPolygon.this.size();
            }

            @Override
            public Point3 get(int index) {
                return transform.apply(b.toEuclideanPoint(ControlPolygon.this.get(index)));
            }
        };
    }

    /**
     * Writes a ctrlpoly element carrying version 1, the basis as its access attribute and the
     * point count, followed by each point through the basis; readXml checks this layout.
     */
    default void writeXml(XmlWriter writer) {
        BasisFactory<P, MP, D, PE, DE> b = getBasis();

        writer.element("ctrlpoly", "version", 1, "access", b, "points", size());

        for (P p : this) {
            b.writeXmlPoint(writer, p);
        }

        writer.endElement("ctrlpoly");
    }

    static ControlPolygon<?, ?, ?, ?, ?> readXml(Element parent) throws SAXException {
        XmlUtil.checkTag(parent, "ctrlpoly", 1);

        // The access attribute names the basis that parses the points and builds the polygon.
        BasisFactory<?, ?, ?, ?, ?> basis = BasisFactory.fromName(XmlUtil.readString(parent, "access"));
        int points = XmlUtil.getInt(parent, "points");

        // getElementsByTagName returns every descendant element named p in document order, not
        // only direct children, and their count must equal the points attribute.
        NodeList pNodes = parent.getElementsByTagName("p");

        if (points != pNodes.getLength()) {
            throw new SAXException(String.format("Mismatch between number of child nodes (%d) and expected points (%d)!",
                    pNodes.getLength(), points));
        }

        // The array comes from the basis, so its element type fits the points that basis reads.
        Coord[] pointArray = basis.newPointArray(points);

        for (int i = 0; i < points; ++i) {
            pointArray[i] = basis.readXmlPoint((Element) pNodes.item(i));
        }
        return basis.newPointSet(ListLike.of(pointArray));
    }

    default List<P> samplePerSegment(KnotVector knotVector, int pointsPerSegment) {
        if (pointsPerSegment < 1) {
            throw new IllegalArgumentException("pointsPerSegment has to be at least 1, but is " + pointsPerSegment);
        }

        knotVector.checkCompatible(this);

        // A degree-1 curve returns its control points as an unmodifiable list, and
        // pointsPerSegment has no effect.
        if (knotVector.getDegree() == 1) {
            // we can simply sample at knots here
            return asUnmodifiableList();
        }

        // Each breakpoint span contributes pointsPerSegment points starting at its left
        // breakpoint, and the final breakpoint is evaluated once at the end, hence a capacity of
        // spans × n + 1.
        DoubleIndexed knots = knotVector.getBreakpoints();
        List<P> result = new ArrayList<>((knots.size() - 1) * pointsPerSegment + 1);

        double tLeft = knots.valueAt(0);

        for (int i = 1; i < knots.size(); ++i) {
            double t = knots.valueAt(i);
            double h = (t - tLeft) / pointsPerSegment;
            double ht = 0.5 * h;

            // When createIfAccuracy returns null, the span is evaluated directly at tLeft + k·h.
            CurveFactory<P, MP> bd = CurveFactory.createIfAccuracy(knotVector, this, tLeft, h, pointsPerSegment);

            if (bd == null) {
                for (int k = 0; k < pointsPerSegment; ++k) {
                    result.add(evaluate(tLeft + k * h, knotVector));
                }
            } else {
                // tEnd lies 1.5 steps before the right breakpoint. With n = 4 on [0,1] the loop
                // adds 0, 0.25, 0.5 and 0.75 and then stops, matching the direct branch; the
                // half-step margin absorbs rounding in the stepped parameter.
                double tEnd = t - h - ht;
                result.add(bd.getPoint());
                while (bd.getParam() < tEnd) {
                    bd.advance();
                    result.add(bd.getPoint());
                }
            }
            tLeft = t;
        }

        result.add(evaluate(tLeft, knotVector));
        return result;
    }

    /**
     * Seeds one node per bound from CurveFactory steppers, then steps each segment in blockU equal
     * steps and inserts every step. Stretches whose partial sums exceed epsilon are queued as
     * Steppers and refined. The method falls back to buildTree when the accuracy check fails or
     * any factory cannot be created.
     */
    default KnotNode<P> buildForwardDifferences(KnotVector kv, double startU, double endU, double epsilon, double dMax) {
        int degree = kv.getDegree();
        BasisFactory<P, MP, ?, ?, ?> basis = getBasis();
        // blockU is 4·degree steps per segment, for example 12 for a cubic.
        int blockU = 4 * degree;

        if (!CurveFactory.isAccuracyBelow(degree, basis.getHomogeneousDimension(), blockU)) {
            return buildTree(kv, startU, endU, epsilon, dMax);
        }

        // A copy of the breakpoints, checked as sorted only when assertions are enabled.
        DoubleList breakpoints = DoubleList.copyOf(kv.getBreakpoints());
        assert breakpoints.checkSorted();

        // A single breakpoint gives a single-node result.
        if (breakpoints.size() == 1) {
            return new KnotVector.KnotListNode<>(breakpoints.valueAt(0), evaluate(breakpoints.valueAt(0), kv));
        }

        // The bounds are startU (when splitLower is negative), then the breakpoints from index
        // |splitLower| up to splitUpper-1, then endU. The array length counts exactly those
        // entries.
        int splitLower = breakpoints.floorIndex(startU);
        int splitUpper = Math.abs(breakpoints.floorIndex(endU));
        double[] knots = new double[splitUpper - Math.abs(splitLower) + (splitLower < 0 ? 1 : 0) + 1];

        int k = 0;

        if (splitLower < 0) {
            knots[k++] = startU;
        }

        for (int i = Math.abs(splitLower); i < splitUpper; ++i) {
            knots[k++] = breakpoints.valueAt(i);
        }

        knots[k] = endU;

        KnotVector.LinkedKnotNode<P> first = null, last = null;

        // Each segment keeps its factory and its head node, so the second pass can resume stepping
        // from the node at the segment's lower bound.
        List<OrderedPair<CurveFactory<P, MP>, KnotVector.LinkedKnotNode<P>>> segments = new ArrayList<>(knots.length - 1);

        for (int i = 0; i < knots.length - 1; ++i) {
            double lower = knots[i];
            CurveFactory<P, MP> bd = CurveFactory.create(kv, this, lower, (knots[i + 1] - lower) / blockU);

            // A single missing factory abandons forward differencing for the whole range and
            // rebuilds it with buildTree.
            if (bd == null) {
                Debug.debug("No forward difference for %0!", kv);
                return buildTree(kv, startU, endU, epsilon, dMax);
            }

            if (first == null) {
                first = last = new KnotVector.LinkedKnotNode<>(lower, bd.getPoint());
            } else {
                last = last.insert(lower, bd.getPoint());
            }

            segments.add(OrderedPair.of(bd, last));
        }

        assert first != null && last != null;
        // The chain ends with a directly evaluated node at endU, so every segment's stepped nodes
        // fall between two seeded nodes.
        last.insert(endU, evaluate(endU, kv));

        for (int i = 0; i < knots.length - 1; ++i) {
            OrderedPair<CurveFactory<P, MP>, KnotVector.LinkedKnotNode<P>> pair = segments.get(i);

            KnotVector.LinkedKnotNode<P> cut = pair.second;
            CurveFactory<P, MP> bd = pair.first;

            // Each segment has its own queue, drained before the next segment is stepped.
            LinkedList<Stepper> queue = new LinkedList<>();

            double lowerBound = Double.NaN;
            double dt = bd.getStep();

            // Each of the remaining blockU-1 steps inserts a node after the previous one.
            // lowerBound marks the first node of a run whose right partial sum exceeds epsilon.
            // When the sum drops back within epsilon, the run is queued with a count of its length
            // in steps of dt, less two.
            for (k = 1; k < blockU; ++k) {
                bd.advance();
                cut = cut.insert(bd.getParam(), bd.getPoint());

                // The negated comparison treats a NaN partial sum as within tolerance.
                if (!(cut.partialSumRight(basis) > epsilon)) {
                    if (!Double.isNaN(lowerBound)) {
                        assert cut.next != null;

                        int count = (int) Math.round((cut.knot - lowerBound) / dt) - 2;

                        Curve<P, MP> derivative = bd.getDerivative();

                        // A half step below dMax selects ForwardSweep, otherwise
                        // ForwardCurveSampler. Both continue from the node after cut using the
                        // factory's derivative curve.
                        if (0.5 * dt < dMax) {
                            queue.add(new ForwardSweep<>(cut.next, derivative, count));
                        } else {
                            queue.add(new ForwardCurveSampler<>(kv, this, cut.next, derivative, count));
                        }

                        lowerBound = Double.NaN;
                    }

                    continue;
                }

                if (Double.isNaN(lowerBound)) {
                    lowerBound = cut.knot;
                }
            }

            // A run still open after the last step is queued from cut.previous with the factory's
            // second-derivative curve.
            if (!Double.isNaN(lowerBound)) {
                assert cut.next != null;
                assert cut.previous != null;

                int count = (int) Math.round((cut.knot - lowerBound) / dt);

                Curve<P, MP> derivative = bd.getSecondDerivative();

                if (0.5 * dt < dMax) {
                    queue.add(new ForwardSweep<>(cut.previous, derivative, count));
                } else {
                    queue.add(new ForwardCurveSampler<>(kv, this, cut.previous, derivative, count));
                }
            }

            // Steppers run in FIFO order and may add further steppers through queue::add, so the
            // loop ends only when no refinement is pending.
            while (!queue.isEmpty()) {
                queue.removeFirst().step(queue::add, epsilon, dMax);
            }

            // In the debug check, slot 0 starts at epsilon and slot 1 at NaN. Slot 1 therefore
            // becomes a parameter only when some node deviates by more than epsilon, and the
            // largest such deviation is reported.
            if (checkForwardDiff) {
                if (!isMonotone(first)) {
                    throw new RuntimeException("Invalid forward difference algorithm result");
                }

                StreamHelper result = StreamHelper.of(epsilon, Double.NaN);
                first.forEach((Consumer<KnotNode<P>>) node -> {
                    double distance = basis.distanceBetween(evaluate(node.getParameter(), kv), node.getValue());
                    if (distance > result.get(0)) {
                        result.set(0, distance);
                        result.set(1, node.getParameter());
                    }
                });

                if (!Double.isNaN(result.get(1))) {
                    throw new RuntimeException(String.format("FWD: Found a maximal error of %f for parameter %f!", result.get(0), result.get(1)));
                }
            }
        }

        return first;
    }

    /**
     * Follows the previous links from startNode and fails at the first knot lower than the one
     * before it; equal knots count as monotone.
     */
    static <PT extends Coord> boolean isMonotone(KnotVector.LinkedKnotNode<PT> startNode) {
        double last = startNode.knot;
        KnotVector.LinkedKnotNode<PT> node = startNode.previous;

        while (node != null) {
            double next = node.knot;
            if (next < last) {
                return false;
            }
            last = next;
            node = node.previous;
        }

        return true;
    }

    /**
     * Works like buildForwardDifferences, but uses CurveFactory only where isAccuracyBelow allows
     * it and evaluates directly otherwise. It seeds one node per distinct knot, steps each span in
     * blockU steps while checking left partial sums, and queues Steppers through addSegment for
     * runs that exceed epsilon.
     */
    default KnotNode<P> buildAdaptive(KnotVector kv, double startU, double endU, double epsilon, double dMax) {
        if (!kv.isCompatible(this)) {
            throw new IllegalArgumentException("knotVector does not fit this control polygon!");
        }

        int degree = kv.getDegree();
        BasisFactory<P, MP, ?, ?, ?> basis = getBasis();
        int blockU = 4 * degree;
        double xMin, xMax;
        double[] knots = kv.getDistinctKnots(startU, endU);
        assert knots.length != 0;

        if (knots.length == 1) {
            return new KnotVector.LinkedKnotNode<>(knots[0], kv.evaluateAt(knots[0], this));
        }

        KnotVector.LinkedKnotNode<P> first = null, last = null;

        // local is decided once for the whole range from the degree, the basis and blockU.
        boolean local = CurveFactory.isAccuracyBelow(degree, basis, blockU);

        List<OrderedPair<CurveFactory<P, MP>, KnotVector.LinkedKnotNode<P>>> segments = new ArrayList<>(knots.length - 1);

        for (int i = 0; i < knots.length - 1; ++i) {
            xMin = knots[i];
            P point;
            CurveFactory<P, MP> bd;

            // bd stays null when local is false or creation fails, and the second pass then takes
            // its direct-evaluation branch for this span.
            if (local) {
                bd = CurveFactory.create(kv, this, xMin, (knots[i + 1] - xMin) / blockU);

                if (bd == null) {
                    point = kv.evaluateAt(xMin, this);
                } else {
                    point = bd.getPoint();
                }
            } else {
                bd = null;
                point = kv.evaluateAt(xMin, this);
            }

            if (first == null) {
                first = last = new KnotVector.LinkedKnotNode<>(xMin, point);
            } else {
                last = last.insert(xMin, point);
            }

            segments.add(OrderedPair.of(bd, last));
        }

        assert first != null && last != null;
        last.insert(endU, evaluate(endU, kv));

        for (int i = 0; i < knots.length - 1; ++i) {
            OrderedPair<CurveFactory<P, MP>, KnotVector.LinkedKnotNode<P>> pair = segments.get(i);

            KnotVector.LinkedKnotNode<P> start = pair.second;
            CurveFactory<P, MP> bd = pair.first;

            LinkedList<Stepper> queue = new LinkedList<>();

            double lowerBound = Double.NaN;

            if (bd != null) {
                double dt = bd.getStep();
                // The first step is taken before the loop, so k starts at 2 and the span again
                // gets blockU-1 inserted steps.
                bd.advance();
                KnotVector.LinkedKnotNode<P> cut = start.insert(bd.getParam(), bd.getPoint());

                for (int k = 2; k < blockU; ++k) {
                    bd.advance();
                    cut = cut.insert(bd.getParam(), bd.getPoint());

                    // A left partial sum above epsilon opens a run at the node after cut, if no
                    // run is open. A sum back within epsilon closes the run and queues a stepper
                    // with the first-derivative curve, started 1.5 steps before the current
                    // parameter and stepping by -dt.
                    if (cut.partialSumLeft(basis) > epsilon) {
                        if (Double.isNaN(lowerBound)) {
                            assert cut.next != null;
                            lowerBound = cut.next.knot;
                        }
                    } else if (!Double.isNaN(lowerBound)) {
                        assert cut.next != null;
                        // count is the run length in steps: lowerBound 0.25 and cut 0.5 with dt
                        // 0.0625 give 4.
                        int count = (int) Math.round((cut.knot - lowerBound) / dt);
                        addSegment(queue, cut.next, bd, Curve::getDerivative, kv, bd.getParam() - 1.5 * dt, -dt, count, dMax);
                        lowerBound = Double.NaN;
                    }
                }

                assert cut.next != null;
                assert cut.previous != null;

                // After the loop, the last node is tested with its right partial sum. A run closed
                // here gets one extra step in its count, and a run still open afterwards gets two;
                // both use the second-derivative curve starting half a step past the current
                // parameter.
                if (cut.partialSumRight(basis) > epsilon) {
                    if (Double.isNaN(lowerBound)) {
                        assert cut.next != null;
                        lowerBound = cut.knot;
                    }
                } else if (!Double.isNaN(lowerBound)) {
                    int count = (int) Math.round((cut.knot - lowerBound) / dt) + 1;
                    addSegment(queue, cut.next, bd, Curve::getSecondDerivative, kv, bd.getParam() + 0.5 * dt, -dt, count, dMax);
                    lowerBound = Double.NaN;
                }

                if (!Double.isNaN(lowerBound)) {
                    assert cut.next != null;
                    assert cut.previous != null;
                    int count = (int) Math.round((cut.knot - lowerBound) / dt) + 2;
                    addSegment(queue, cut.next, bd, Curve::getSecondDerivative, kv, bd.getParam() + 0.5 * dt, -dt, count, dMax);
                }
            } else {
                // Direct-evaluation branch: the same run tracking, with parameters xMin + k·dt
                // computed from k, and addSegment building its own stepper.
                xMin = knots[i];
                xMax = knots[i + 1];
                double dt = (xMax - xMin) / blockU;
                KnotVector.LinkedKnotNode<P> cut = start.insert(xMin + dt, kv.evaluateAt(xMin + dt, this));

                for (int k = 2; k < blockU; ++k) {
                    double t = xMin + k * dt;
                    cut = cut.insert(t, kv.evaluateAt(t, this));

                    if (cut.partialSumLeft(basis) > epsilon) {
                        if (Double.isNaN(lowerBound)) {
                            assert cut.next != null;
                            lowerBound = cut.next.knot;
                        }
                    } else if (!Double.isNaN(lowerBound)) {
                        assert cut.next != null;
                        int count = (int) Math.round((cut.knot - lowerBound) / dt);
                        addSegment(queue, cut.next, null, null, kv, t - 1.5 * dt, -dt, count, dMax);
                        lowerBound = Double.NaN;
                    }
                }

                assert cut.next != null;

                if (cut.partialSumRight(basis) > epsilon) {
                    if (Double.isNaN(lowerBound)) {
                        assert cut.next != null;
                        lowerBound = cut.knot;
                    }
                } else if (!Double.isNaN(lowerBound)) {
                    int count = (int) Math.round((cut.knot - lowerBound) / dt) + 1;
                    addSegment(queue, cut.next, null, null, kv, cut.knot - 0.5 * dt, -dt, count, dMax);
                    lowerBound = Double.NaN;
                }

                if (!Double.isNaN(lowerBound)) {
                    assert cut.next != null;
                    assert cut.previous != null;
                    // An open run here is measured to the span's right knot xMax rather than to
                    // cut.
                    int count = (int) Math.round((xMax - lowerBound) / dt) + 1;
                    addSegment(queue, cut.next, null, null, kv, xMax - 0.5 * dt, -dt, count, dMax);
                }
            }

            // With checkForwardDiff set, the whole chain is checked against direct evaluation
            // after every stepper, not only once per span.
            while (!queue.isEmpty()) {
                queue.removeFirst().step(queue::add, epsilon, dMax);

                if (checkForwardDiff) {
                    StreamHelper result = StreamHelper.of(epsilon, Double.NaN);
                    first.forEach((Consumer<KnotNode<P>>) node -> {
                        double distance = basis.distanceBetween(evaluate(node.getParameter(), kv), node.getValue());
                        if (distance > result.get(0)) {
                            result.set(0, distance);
                            result.set(1, node.getParameter());
                        }
                    });

                    if (!Double.isNaN(result.get(1))) {
                        throw new RuntimeException(String.format(Locale.US, "FWD: Found a maximal error of %f for parameter %f!", result.get(0), result.get(1)));
                    }
                }
            }

            if (checkForwardDiff) {
                if (!isMonotone(first)) {
                    throw new RuntimeException("Invalid forward difference algorithm result");
                }

                StreamHelper result = StreamHelper.of(epsilon, Double.NaN);
                first.forEach((Consumer<KnotNode<P>>) node -> {
                    double distance = basis.distanceBetween(evaluate(node.getParameter(), kv), node.getValue());
                    if (distance > result.get(0)) {
                        result.set(0, distance);
                        result.set(1, node.getParameter());
                    }
                });

                if (!Double.isNaN(result.get(1))) {
                    throw new RuntimeException(String.format("FWD: Found a maximal error of %f for parameter %f!", result.get(0), result.get(1)));
                }
            }
        }

        return first;
    }

    /**
     * Uses a DifferenceStep over the evaluator for each span instead of CurveFactory, so no
     * accuracy fallback is needed. Runs that exceed epsilon are refined through the DifferenceStep
     * variant of addSegment.
     */
    default KnotNode<P> buildHybrid(KnotVector kv, double startU, double endU, double epsilon, double dMax) {
        if (!kv.isCompatible(this)) {
            throw new IllegalArgumentException("knotVector does not fit this control polygon!");
        }

        int degree = kv.getDegree();
        BasisFactory<P, MP, ?, ?, ?> basis = getBasis();
        int blockU = 4 * degree;
        double xMin, xMax;
        double[] knots = kv.getDistinctKnots(startU, endU);
        assert knots.length != 0;

        if (knots.length == 1) {
            return new KnotVector.LinkedKnotNode<>(knots[0], kv.evaluateAt(knots[0], this));
        }

        List<OrderedPair<DifferenceStep<P, MP>, KnotVector.LinkedKnotNode<P>>> segments = new ArrayList<>(knots.length - 1);
        // Every direct evaluation here and in the queued steppers goes through this evaluator.
        DoubleFunction<P> evaluator = u -> kv.evaluateAt(u, this);

        KnotVector.LinkedKnotNode<P> first = null, last = null;

        for (int i = 0; i < knots.length - 1; ++i) {
            DifferenceStep<P, MP> bd;
            xMin = knots[i];
            // Each span is divided into blockU = 4·degree steps; with degree 3 and span [0,1], h =
            // 1/12.
            double h = (knots[i + 1] - xMin) / blockU;
            bd = new DifferenceStep<>(degree, xMin, h, basis, evaluator);
            P point = bd.getPoint();

            if (first == null) {
                first = last = new KnotVector.LinkedKnotNode<>(xMin, point);
            } else {
                last = last.insert(xMin, point);
            }

            segments.add(OrderedPair.of(bd, last));
        }

        assert first != null && last != null;
        last.insert(endU, evaluator.apply(endU));

        for (int i = 0; i < knots.length - 1; ++i) {
            OrderedPair<DifferenceStep<P, MP>, KnotVector.LinkedKnotNode<P>> pair = segments.get(i);

            KnotVector.LinkedKnotNode<P> cut = pair.second;
            DifferenceStep<P, MP> t = pair.first;

            LinkedList<Stepper> queue = new LinkedList<>();
            double lowerBound = Double.NaN;
            double dt = t.getStep();

            // The first step is inserted before the loop, and k runs from 1 to blockU-1, so the
            // span gets blockU stepped nodes, the last one at xMax after clamping.
            t.advance();
            cut = cut.insert(t.getParam(), t.getPoint());

            xMin = knots[i];
            xMax = knots[i + 1];

            for (int k = 1; k < blockU; ++k) {
                t.advance();
                // Clamping keeps the stepped parameter within the span, so rounding in the
                // accumulated step cannot place a node outside [xMin, xMax].
                cut = cut.insert(NumberChecks.clamp(t.getParam(), xMin, xMax), t.getPoint());

                if (!(cut.partialSumLeft(basis) > epsilon)) {
                    // point is in allowed tolerance
                    if (!Double.isNaN(lowerBound)) {
                        assert cut.next != null;

                        double upperBound = cut.next.knot;

                        // The queued stepper starts half a step below upperBound and moves down by
                        // dt over count steps. Example: lowerBound 0.25, upperBound 0.5 and dt
                        // 0.0625 give a count of 5.
                        int count = (int) Math.round((upperBound - lowerBound) / dt) + 1;

                        addSegment(queue, cut.next, t, upperBound - 0.5 * dt, -dt, count, dMax);

                        lowerBound = Double.NaN;
                    }

                    continue;
                }

                if (Double.isNaN(lowerBound)) {
                    assert cut.next != null;
                    lowerBound = cut.next.knot;
                }
            }

            assert cut.next != null;
            assert cut.previous != null;

            if (cut.partialSumRight(basis) > epsilon) {
                if (Double.isNaN(lowerBound)) {
                    assert cut.next != null;
                    lowerBound = cut.knot;
                }
            } else if (!Double.isNaN(lowerBound)) {
                // A run closed by the last node starts half a step below cut and is queued from
                // cut itself.
                addSegment(queue, cut, t, cut.knot - 0.5 * dt, -dt, (int) Math.round((cut.knot - lowerBound) / dt) + 1, dMax);
                lowerBound = Double.NaN;
            }

            // A run still open at the end starts half a step above cut, is queued from
            // cut.previous, and counts two extra steps.
            if (!Double.isNaN(lowerBound)) {
                // add a segment
                addSegment(queue, cut.previous, t, cut.knot + 0.5 * dt, -dt, (int) Math.round((cut.knot - lowerBound) / dt) + 2, dMax);
            }

            while (!queue.isEmpty()) {
                queue.removeFirst().step(queue::add, epsilon, dMax);

                if (checkForwardDiff) {
                    StreamHelper result = StreamHelper.of(epsilon, Double.NaN);
                    first.forEach((Consumer<KnotNode<P>>) node -> {
                        double distance = basis.distanceBetween(evaluate(node.getParameter(), kv), node.getValue());
                        if (distance > result.get(0)) {
                            result.set(0, distance);
                            result.set(1, node.getParameter());
                        }
                    });

                    if (!Double.isNaN(result.get(1))) {
                        throw new RuntimeException(String.format(Locale.US, "HYB: Found a maximal error of %f for parameter %f!", result.get(0), result.get(1)));
                    }
                }
            }

            if (checkForwardDiff) {
                if (!isMonotone(first)) {
                    throw new RuntimeException("Invalid forward difference algorithm result");
                }

                StreamHelper result = StreamHelper.of(epsilon, Double.NaN);
                first.forEach((Consumer<KnotNode<P>>) node -> {
                    double distance = basis.distanceBetween(evaluate(node.getParameter(), kv), node.getValue());
                    if (distance > result.get(0)) {
                        result.set(0, distance);
                        result.set(1, node.getParameter());
                    }
                });

                if (!Double.isNaN(result.get(1))) {
                    throw new RuntimeException(String.format("FWD: Found a maximal error of %f for parameter %f!", result.get(0), result.get(1)));
                }
            }
        }

        return first;
    }

    /**
     * Chooses the Stepper for one run. Without a factory or a curve modifier, it tries a new
     * CurveFactory starting at direction with step h, if isAccuracyBelow allows maxSteps. With
     * both present, it applies modifyCurve when isMultiplicityBelow allows. DirectionalSweep or
     * DirectedCurveSampler is used when no curve is available.
     */
    default void addSegment(Collection<Stepper> destination, KnotVector.LinkedKnotNode<P> start, CurveFactory<P, MP> bd, UnaryOperator<Curve<P, MP>> modifyCurve,
                            KnotVector kv, double direction, double h, int maxSteps, double dMax) {

        BasisFactory<P, MP, ?, ?, ?> basis = getBasis();
        if (bd == null || modifyCurve == null) {
            if (CurveFactory.isAccuracyBelow(kv.getDegree(), basis, maxSteps)) {
                CurveFactory<P, MP> factory = CurveFactory.create(kv, this, direction, h);
                if (factory != null) {
                    // The magnitude of h is compared because callers pass negative steps; a step
                    // smaller than dMax picks the sweep variant, otherwise the sampler.
                    if (Math.abs(h) < dMax) {
                        destination.add(new ForwardSweep<>(start, factory, maxSteps));
                    } else {
                        destination.add(new ForwardCurveSampler<>(kv, this, start, factory, maxSteps));
                    }
                    return;
                }
            }

            if (Math.abs(h) < dMax) {
                destination.add(new DirectionalSweep<>(kv, this, start, direction, h, maxSteps));
            } else {
                destination.add(new DirectedCurveSampler<>(kv, this, start, direction, h, maxSteps));
            }

            return;
        }

        // A null curve from modifyCurve falls through to the directional steppers below, just as a
        // rejected multiplicity check does.
        if (CurveFactory.isMultiplicityBelow(kv.getDegree(), basis, maxSteps)) {
            Curve<P, MP> curve = modifyCurve.apply(bd);

            if (curve != null) {
                if (Math.abs(h) < dMax) {
                    destination.add(new ForwardSweep<>(start, curve, maxSteps));
                } else {
                    destination.add(new ForwardCurveSampler<>(kv, this, start, curve, maxSteps));
                }
                return;
            }
        }

        if (Math.abs(h) < dMax) {
            destination.add(new DirectionalSweep<>(kv, this, start, direction, h, maxSteps));
        } else {
            destination.add(new DirectedCurveSampler<>(kv, this, start, direction, h, maxSteps));
        }
    }

    /**
     * Builds a fresh DifferenceStep at ax with step h from the source's degree, basis and
     * function, because the caller keeps advancing the source after queueing.
     */
    default void addSegment(Collection<Stepper> destination, KnotVector.LinkedKnotNode<P> start, DifferenceStep<P, MP> bd,
                            double ax, double h, int count, double dMax) {

        DifferenceStep<P, MP> copy = new DifferenceStep<>(bd.getDegree(), ax, h, bd.getBasis(), bd.getFunction());

        destination.add(Math.abs(h) < dMax ? new HybridSteps<>(copy, start, count) : new HybridCurveSampler<>(copy, start, count));
    }

    /**
     * Routes through subPolygon, so a sublist stays a control polygon with the same basis.
     */
    @Override
    default ListLike<P> subList(int startInclusive, int endExclusive) {
        return subPolygon(startInclusive, endExclusive);
    }
}
