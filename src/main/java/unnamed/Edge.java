/*
 * Edge entity: start and end vertices, an optional curve, a reversed flag and, in some versions, a
 * stored parameter range and convexity string. Its main job is turning the stored range into a
 * usable parameter interval: getParameterInterval caches either the stored periodic range or one
 * computed from the curve and the vertex points. Coedge and the mapping code read edge geometry
 * through that interval. Edge mapping draws the points prepared by the curve, or a straight link
 * between the vertex points when there is no curve. Surface mapping forwards vertices and curves
 * to a sink and reports any error to the sink.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.BooleanFormat;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.List;

public class Edge extends PatternableEntity  {

    /**
     * First Vertex at parameter = start
     */
    private Vertex startVertex;

    /**
     * Last Vertex at parameter = end
     */
    private Vertex endVertex;

    /**
     * Stays UNBOUNDED when the file version stores no explicit parameters.
     */
    private RealInterval parameterRange = RealInterval.UNBOUNDED;

    /**
     * Filled lazily by getParameterInterval and kept for later calls; it holds the forward
     * interval, and reversal is applied per call.
     */
    private RealInterval cachedInterval = null;

    /**
     * First parent Coedge
     */
    private Coedge coedge;

    /**
     * Curve defining edge shape (optional)
     */
    private CurveEntity<?> curve;

    /**
     * Reversed sense (relative to curve)
     */
    private boolean reversed;

    /**
     * Convexity
     */
    private String convexity = "";


    /**
     * Relative tolerance used by isConvex.
     */
    public static final Tolerance tolerance = Tolerance.relative(0.001);


    public Edge(AcisDocument document) {
        super(document);
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        input.forEachOfType(Vertex.class, x -> {
            startVertex = x;
        });


        // Parameters exist before INTERVAL_RANGE_START and again from CONVEXITY_SINCE. The start
        // is read right after startVertex and the end right after endVertex, so each
        // RealInterval.of call keeps the other bound: reading 0.5 then 2.0 gives [0.5, UNBOUNDED's
        // end], then [0.5, 2.0].
        if (input.getVersion() < INTERVAL_RANGE_START || input.getVersion() >= CONVEXITY_SINCE) {
            parameterRange = RealInterval.of(input.readDouble(), parameterRange.end());
        }
        input.forEachOfType(Vertex.class, x -> {
            endVertex = x;
        });


        if (input.getVersion() < INTERVAL_RANGE_START || input.getVersion() >= CONVEXITY_SINCE) {
            parameterRange = RealInterval.of(parameterRange.start(), input.readDouble());
        }
        input.forEachOfType(Coedge.class, x -> {
            coedge = x;
        });
        input.forEachOfType(CurveEntity.class, x -> {
            curve = x;
        });
        // Unlike Coedge, this flag is read in boolean format for every version.
        reversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);

        // Older versions have no convexity, so it stays the empty string.
        if (input.getVersion() >= CONVEXITY_SINCE) {
            convexity = input.readString();
        }
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeEntity(startVertex);

        if (output.version() < INTERVAL_RANGE_START || output.version() >= CONVEXITY_SINCE) {
            output.writeDouble(parameterRange.start());
        }

        output.writeEntity(endVertex);

        if (output.version() < INTERVAL_RANGE_START || output.version() >= CONVEXITY_SINCE) {
            output.writeDouble(parameterRange.end());
        }

        output.writeEntity(coedge);
        output.writeEntity(curve);
        output.writeBoolean(BooleanFormat.FORWARD_REVERSED, reversed);

        if (output.version() >= CONVEXITY_SINCE) {
            output.writeSizedString(convexity);
        }
    }

    @Override
    public AttributeList describe(int version) {
        AttributeList w = super.describe(version);

        w.addReference("Start Vertex", startVertex, AttributeEntry.Direction.Down);
        w.addReference("End Vertex", endVertex, AttributeEntry.Direction.Down);

        if (version < INTERVAL_RANGE_START || version >= CONVEXITY_SINCE) {
            w.addAttribute("Start Parameter", parameterRange.start());
            w.addAttribute("End Parameter", parameterRange.end());
        }
        try {
            // computeParameterInterval can throw, for example on a missing vertex; the error
            // becomes the shown value so describe still returns a full list.
            w.addAttribute("Prepared Crossing", computeParameterInterval());
        } catch (Throwable e) {
            w.addAttribute("Prepared Crossing", "ERROR: " + e);
        }

        w.addReference("Coedge", coedge, AttributeEntry.Direction.Up);
        w.addReference("Curve", curve, AttributeEntry.Direction.Down);

        w.addAttribute("Reversed?", reversed);

        if (version >= CONVEXITY_SINCE) {
            w.addAttribute("Convexity", convexity);
        }

        return w;
    }

    @Override
    public void mapEdge(EntityGraphBuilder e, AciColor currentColor, AciColor surfaceColor) {

        try {
            // The curve's geometry fills a point list and consecutive points are joined: n points
            // give n-1 edges, and fewer than two give none. The return then skips the straight
            // fallback.
            if (curve != null) {
                DEList points = new DEList();
                curve.getGeometry().prepare(curve, coedge, points, e.getContext());

                List<? extends Point3> list = points.getItems();

                int size = list.size();
                for (int i = 1; i < size; ++i) {
                    e.addEdgeBetweenElements(list.get(i - 1), list.get(i), currentColor);
                }

                return;
            }
        } catch (ClassCastException ex) {
            Debug.error(ex);
        }

        e.addEdgeBetweenEntities(getStartVertex().getPoint(), getEndVertex().getPoint(), mapAttribute(currentColor, surfaceColor));
    }

    @Override
    public void mapSurface(Sink q, AciColor currentColor, AciColor surfaceColor) {
        try {
            currentColor = mapAttribute(currentColor, surfaceColor);

            // Vertices are mapped first; then, if there is a curve, the prepared curve is mapped
            // (only when the sink takes prepared curves), followed by the curve's own raw mapping.
            startVertex.mapSurface(q, currentColor, surfaceColor);
            endVertex.mapSurface(q, currentColor, surfaceColor);


            if (curve != null) {
                if (q.hasPreparedCurves()) {
                    // Evaluated over the edge's interval, reversed along with the curve when the
                    // edge is reversed.
                    Curve3D<?, ?, ?, Point3, Vector3D> cd = curve.evaluate(getParameterInterval(isReversed()), isReversed());
                    if (cd != null) q.addPreparedCurve(this, cd, currentColor);
                }
                curve.mapSurface(q, currentColor, surfaceColor);
            }
        } catch (Throwable e) {
            // Any failure, including one from a vertex, is reported to the sink instead of
            // propagating, so one bad edge doesn't stop mapping of the rest.
            q.addError(this, e);
        }
    }

    public Curve3D<?, ?, ?, Point3, Vector3D> getCurveGeometry() {
        // Null without a curve; otherwise oriented by this edge's own reversed flag.
        return (curve != null) ? curve.evaluate(getParameterInterval(isReversed()), isReversed()) : null;
    }

    public Curve3D<?, ?, ?, Point3, Vector3D> getCurveGeometryOriented(boolean oriented) {
        Curve3D<?, ?, ?, Point3, Vector3D> cd = getCurveGeometry();
        if (cd != null) {
            // A true value reverses the already oriented curve once more; Coedge passes its own
            // reversed flag here.
            return (oriented) ? cd.reversed() : cd;
        }
        return null;
    }

    public Vertex getStartVertex() {
        return startVertex;
    }

    public Vertex getEndVertex() {
        return endVertex;
    }

    /**
     * Returns the raw parameter range of this edge.
     *
     * @return parameter range
     */
    public RealInterval getParameterRange() {
        return parameterRange;
    }

    public RealInterval getParameterInterval(boolean reversed) {
        if (cachedInterval == null) {
            // A periodic stored range is used as it is; any other range, including UNBOUNDED, is
            // replaced by one computed from the curve and vertices.
            cachedInterval = (parameterRange.isPeriodic()) ? parameterRange : computeParameterInterval();
        }
        return reversed ? cachedInterval.reversed() : cachedInterval;
    }

    /**
     * Returns a reasonable default parameter range for this edge if none is given.
     *
     * @return computed parameter range
     */
    public RealInterval computeParameterInterval() {
        // With no curve there is nothing to parametrize, so the result is EMPTY.
        if (curve == null) return RealInterval.EMPTY;

        PointEntity startPt = getStartVertex().getPoint();
        PointEntity endPt = getEndVertex().getPoint();

        PeriodicInterval ci = curve.getParameterDomain();
        assert ci.isValid();

        // The same PointEntity at both ends (an identity comparison) marks a closed edge that may
        // span the whole curve.
        boolean fullRange = startPt == endPt;
        if (fullRange) {
            if (ci.wrapsAround()) {
                double start = curve.getParameter(startPt);
                double period = ci.period();
                // The interval spans one period and ends at the vertex parameter. For start 1 and
                // period 6.283, the forward result is (-5.283, 1) and the reversed one is (-1,
                // 5.283).
                return reversed ? new WrappedInterval(-start,  period - start, period) : new WrappedInterval(start - period,  start, period);
            } else {
                Point3 startPos = curve.evaluatePoint(ci.start());
                Point3 endPos = curve.evaluatePoint(ci.end());
                // For a non-wrapping closed curve, the full domain is used only if its two end
                // points lie within 1e-6 of the curve's bounding diagonal; otherwise the projected
                // vertex parameters are used below.
                if (endPos.distance(startPos) < 1.0e-6 * curve.getRange().getDiagonal()) {
                    return ci;
                }
            }
        }

        double start, end;
        // Negating the parameters for a reversed edge makes the interval increase along the
        // reversed direction: projections 1 and 3 become -1 and -3.
        if (reversed) {
            start = -curve.getParameter(startPt);
            end = -curve.getParameter(endPt);
        } else {
            start = curve.getParameter(startPt);
            end =  curve.getParameter(endPt);
        }

        if (start >= end) {
            if (ci.wrapsAround()) {
                // Shifts by whole periods until start < end: end moves up while it is at or below
                // the domain start, otherwise start moves down. With domain [0, 6.283), start 5
                // and end 1, start becomes -1.283, giving [-1.283, 1].
                while (start >= end) {
                    if (end <= ci.start()) {
                        end += ci.period();
                    } else {
                        start -= ci.period();
                    }
                }
            } else {
                // Without periodicity there is no wrap to apply, so the bounds are swapped to keep
                // start below end.
                Debug.warn("Swapping calculated interval for %0", this);
                double temp = start;
                start = end;
                end = temp;
            }
        }

        return RealInterval.of(start, end);
    }

    public Coedge getCoedge() {
        return coedge;
    }

    public CurveEntity<?> getCurve() {
        return curve;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Checks whether this edge is degenerate, that is, it does not have actual curve geometry.
     *
     * @return {@code true} iff there is no curve and start and end of the edge point to the same {@link Vertex}
     */
    public boolean isDegenerate() {
        // The vertices are compared by identity, so two distinct vertices at the same position are
        // not degenerate.
        return curve == null && startVertex == endVertex;
    }

    @Override
    public String tagFor(int version) {
        return "edge";
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Collection<Entity> getChildren() {
        Collection<Entity> collection = super.getChildren();

        // A vertex is listed only under the edge its getEdge returns, so a vertex shared by
        // several edges appears once in a child traversal.
        if (startVertex != null && startVertex.getEdge() == this) collection.add(startVertex);
        if (endVertex != null && endVertex.getEdge() == this) collection.add(endVertex);
        if (curve != null) collection.add(curve);

        return collection;
    }

    public boolean isConvex() {
        return isConvexWithin(tolerance);
    }

    /**
     * Only periodic stored ranges are checked; all other ranges count as convex. The tolerance is
     * taken at the mean of both midpoints. If the ranges don't match, both start and end must
     * differ by one period within that tolerance.
     */
    public boolean isConvexWithin(Tolerance tolerance) {
        final RealInterval u = getParameterRange();
        if (u.isPeriodic()) {
            final RealInterval interval = getParameterInterval(false);
            // Falls back to a period of 2π when the interval carries no period of its own.
            final double period = interval instanceof PeriodicInterval ? ((PeriodicInterval) interval).period() : Math.PI * 2;

            final double t = tolerance.toleranceFor(0.5 * (u.midpoint() + interval.midpoint()));
            if (!u.matches(interval, t)) {
                if (Math.abs(Math.abs(u.start() - interval.start()) - period) > t) return false;
                return Math.abs(Math.abs(u.end() - interval.end()) - period) <= t;
            }
        }

        return true;
    }
}
