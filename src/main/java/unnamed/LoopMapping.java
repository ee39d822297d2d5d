package unnamed;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the trimming loops of a surface into its parameter domain, in stages: the loops as given,
 * the open loops closed along the domain border, and the boundary contours of the trimmed region.
 *
 * @param <P>  the type of the points
 * @param <MP> the type of the mapped points
 * @param <D>  the type of the derivatives
 */
public class LoopMapping<P extends Coord, MP extends MappedPoint, D extends Coord> {

    /** The stages of the mapping, in the order they are computed. */
    public enum Stage {
        /** The loops as sampled from their parameter curves. */
        Initial,
        /** Open loops closed along the domain border. */
        Patched,
        /** The contours of the trimmed region. */
        Boundary;

        /** All stages, in order. */
        public static final ListLike<Stage> ALL = ListLike.of(values());
    }

    /** What a node of a loop stands for. */
    public enum NodeKind {
        /** A sampled point inside the domain. */
        Normal,
        /** The start point of a parameter curve. */
        Predefined,
        /** A point added to close a loop along the border. */
        Patched,
        /** A point on the domain border. */
        Border,
        /** A point at a singularity of the surface. */
        Singularity
    }

    /** The sides of the parameter domain: south is the lower v bound, west the lower u bound. */
    public enum Side {
        /**
         * Counterclockwise order from the lower side. sideOf tests the sides in this order, and
         * perimeterPosition counts along the border the same way.
         */
        South, East, North, West
    }

    /** A point of a loop in the parameter domain. */
    public static final class Node {
        private final NodeKind kind;
        private final TrimPoint point;
        private final Side side;
        private final Singularity singularity;

        Node(NodeKind kind, TrimPoint point, Side side, Singularity singularity) {
            this.kind = kind;
            this.point = point;
            this.side = side;
            this.singularity = singularity;
        }

        /** Returns what the node stands for. */
        public NodeKind getKind() {
            return kind;
        }

        /** Returns the parameters of the node. */
        public TrimPoint getPoint() {
            return point;
        }

        /** Returns the parameters of the node. */
        public TrimPoint getTrimPoint() {
            return point;
        }

        /** Returns the border side the node lies on, or null. */
        public Side getSide() {
            return side;
        }

        /** Returns the singularity the node lies at, or null. */
        public Singularity getSingularity() {
            return singularity;
        }

        /** Tells whether the node marks a singularity, which a diagram can highlight. */
        public boolean isSelectable() {
            return singularity != null;
        }

        /**
         * Returns the point of this node's border or singularity that lies next to the given
         * point; other nodes return their own point, as does a projection within the tolerance of it.
         */
        public TrimPoint pointOn(TrimPoint from, Tolerance tolerance) {
            final TrimPoint projected;
            if (singularity != null) {
                final unnamed.RealInterval u = singularity.getIntervalU();
                final unnamed.RealInterval v = singularity.getIntervalV();
                // A singularity projects by clamping into its u and v box.
                projected = new TrimPoint(clamp(from.getX(), u), clamp(from.getY(), v));
            } else if (side == Side.West || side == Side.East) {
                // West and east borders keep the node's u and take v from the given point; south
                // and north keep v.
                projected = new TrimPoint(point.getX(), from.getY());
            } else if (side != null) {
                projected = new TrimPoint(from.getX(), point.getY());
            } else {
                return point;
            }
            final double distance = Math.hypot(projected.getX() - point.getX(), projected.getY() - point.getY());
            // A projection within tolerance of the node snaps to the node's own point. The
            // tolerance is scaled by the node's distance from the origin.
            return distance <= tolerance.forLength(Math.hypot(point.getX(), point.getY())) ? point : projected;
        }

        private static double clamp(double value, unnamed.RealInterval interval) {
            return Math.max(interval.getMin(), Math.min(interval.getMax(), value));
        }

        @Override
        public String toString() {
            return String.format("%s (%.6f, %.6f)%s", kind, point.getX(), point.getY(), side != null ? " " + side : "");
        }
    }

    /** A piece of a loop that ends in a node. */
    public static final class Branch {
        private final Node node;
        private final int curve;

        Branch(Node node, int curve) {
            this.node = node;
            this.curve = curve;
        }

        /** Returns the node the branch ends in. */
        public Node getNode() {
            return node;
        }

        @Override
        public String toString() {
            // A negative curve index marks the corner branches that addCorners adds.
            return (curve < 0 ? "patch" : "curve " + curve) + ": " + node;
        }
    }

    /** A place where a loop meets the domain border or a singularity. */
    public static final class Crossing {
        private final Node node;

        Crossing(Node node) {
            this.node = node;
        }

        /** Returns the node of the loop at the crossing. */
        public Node getNode() {
            return node;
        }

        /** Returns the parameters of the crossing. */
        public TrimPoint getPoint() {
            return node.getPoint();
        }

        /** Tells whether the crossing lies on the domain border. */
        public boolean isBorderCrossing() {
            // Singularity nodes have no side, so their crossings count as not on the border.
            return node.getSide() != null;
        }

        /** Returns the border side of the crossing, or null. */
        public Side getSide() {
            return node.getSide();
        }
    }

    private final NurbsSurface<?, ?, ?> surface;
    private final ListLike<ListLike<MapCurveProvider>> loops;
    private final double minSegmentLength;
    private final boolean counterClockwise;
    private final Tolerance tolerance;
    private final boolean predefined;

    private Stage stage;
    private ListLike<BranchLoop<Branch>> originalLoops = ListLike.empty();
    private ListLike<BranchLoop<Branch>> patchedLoops = ListLike.empty();
    private final List<Crossing> crossings = new ArrayList<>();
    private ListLike<Contour> boundaryContours = ListLike.empty();

    /**
     * Creates the model of the loops of parameter curves on the surface; sampled points closer than
     * minSegmentLength to their predecessor are dropped (0 keeps all). Counterclockwise outer loops
     * bound the region on their left; predefined marks the curve start points as fixed nodes.
     */
    public LoopMapping(NurbsSurface<?, ?, ?> surface, Iterable<? extends Iterable<? extends MapCurveProvider>> loops,
                 double minSegmentLength, boolean counterClockwise, Tolerance tolerance, boolean predefined) {
        this.surface = surface;
        // Each loop is taken into its own list, so the given iterables are walked only here.
        final List<ListLike<MapCurveProvider>> copies = new ArrayList<>();
        for (Iterable<? extends MapCurveProvider> loop : loops) {
            copies.add(ListLike.copyOf(loop));
        }
        this.loops = ListLike.copyOf(copies);
        this.minSegmentLength = minSegmentLength;
        this.counterClockwise = counterClockwise;
        this.tolerance = tolerance;
        this.predefined = predefined;
        // Forced so that the initial stage is always computed on construction.
        setStage(Stage.Initial, true);
    }

    /** Returns the stage computed last. */
    public Stage getStage() {
        return stage;
    }

    /** Computes the stages up to the given one; without force an equal stage is kept as it is. */
    public void setStage(Stage newStage, boolean force) {
        if (!force && newStage == stage) {
            return;
        }
        // Every call starts again from sampling. mapLoops empties the later stages, which depend
        // on the original loops. Patching needs the original loops, and the boundary needs both.
        mapLoops();
        if (newStage.compareTo(Stage.Patched) >= 0) {
            patchLoops();
        }
        if (newStage.compareTo(Stage.Boundary) >= 0) {
            buildBoundary();
        }
        stage = newStage;
    }

    /** Computes all stages and returns the trimmed region, filled even-odd. */
    public Shape build() {
        // Not forced, so a boundary already computed is reused.
        setStage(Stage.Boundary, false);
        final PathBuilder builder = Shapes.builder(WindingRule.EvenOdd);
        for (Contour contour : boundaryContours) {
            builder.append(contour, false);
        }
        return builder;
    }

    /** Returns the surface whose parameter domain the loops are mapped into. */
    public NurbsSurface<?, ?, ?> getDomain() {
        return surface;
    }

    /** Returns the loops of parameter curves as given. */
    public ListLike<ListLike<MapCurveProvider>> getLoops() {
        return loops;
    }

    /** Returns the loops as sampled. */
    public ListLike<BranchLoop<Branch>> getOriginalLoops() {
        return originalLoops;
    }

    /** Returns the loops closed along the border; empty before the patched stage. */
    public ListLike<BranchLoop<Branch>> getPatchedLoops() {
        return patchedLoops;
    }

    /** Returns the places where the loops meet the border or a singularity. */
    public List<Crossing> getCrossings() {
        // The live list: every mapLoops clears and refills it.
        return crossings;
    }

    /** Returns the contours of the trimmed region; empty before the boundary stage. */
    public ListLike<Contour> getBoundaryContours() {
        return boundaryContours;
    }

    /** Returns the trimmed region of the stage computed last. */
    public Shape getBoundary() {
        // Does not compute any stage, so before the boundary stage the shape is empty.
        final PathBuilder builder = Shapes.builder(WindingRule.EvenOdd);
        for (Contour contour : boundaryContours) {
            builder.append(contour, false);
        }
        return builder;
    }

    /** Returns the tolerance of the mapping. */
    public Tolerance getTolerance() {
        return tolerance;
    }

    /** Tells whether outer loops run counterclockwise. */
    public boolean isCounterClockwise() {
        return counterClockwise;
    }

    /** Tells whether the curve start points are fixed nodes. */
    public boolean isPredefined() {
        return predefined;
    }

    /** Returns the bounds of the finite domain and of all nodes. */
    public Rectangle2D getBounds() {
        // A NaN x marks the rectangle as still empty until the domain or a node sets it.
        final Rectangle2D bounds = new Rectangle2D.Double(Double.NaN, Double.NaN, 0, 0);
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        if (u.isBounded() && v.isBounded()) {
            bounds.setRect(u.getMin(), v.getMin(), u.getMax() - u.getMin(), v.getMax() - v.getMin());
        }
        for (BranchLoop<Branch> loop : originalLoops) {
            for (Branch branch : loop) {
                final TrimPoint p = branch.getNode().getPoint();
                if (Double.isNaN(bounds.getX())) {
                    bounds.setRect(p.getX(), p.getY(), 0, 0);
                } else {
                    bounds.add(p.getX(), p.getY());
                }
            }
        }
        // With an unbounded domain and no nodes, a unit square is returned.
        return Double.isNaN(bounds.getX()) ? new Rectangle2D.Double(0, 0, 1, 1) : bounds;
    }

    /** The distance within which points count as equal or as lying on the border. */
    private double epsilon() {
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        // An unbounded domain uses a reference length of 1 for the tolerance.
        final double size = u.isBounded() && v.isBounded() ? Math.hypot(u.length(), v.length()) : 1.0;
        return tolerance.forLength(size);
    }

    /** Samples each parameter curve and turns its points into the nodes of the original loops. */
    private void mapLoops() {
        final double eps = epsilon();
        final SampleSettings settings = new SampleSettings(tolerance);
        final List<BranchLoop<Branch>> result = new ArrayList<>();
        crossings.clear();
        for (ListLike<MapCurveProvider> loop : loops) {
            final List<Branch> branches = new ArrayList<>();
            TrimPoint last = null;
            for (MapCurveProvider provider : loop) {
                // Curves without a parameter curve are skipped. last carries over, so the next
                // curve still joins on.
                if (provider.getParameterCurve() == null) {
                    continue;
                }
                boolean first = true;
                for (PlanePoint p : provider.getParameterCurve().samplePoints2D(settings)) {
                    final TrimPoint point = new TrimPoint(p.getX(), p.getY());
                    // Points within max(eps, minSegmentLength) of the last kept point are dropped,
                    // and last stays put. With a minimum of 0.01 and samples 0.004 apart, only
                    // every third sample is kept.
                    if (last != null && distance(last, point) <= Math.max(eps, minSegmentLength)) {
                        final int lastIndex = branches.size() - 1;
                        // When a curve starts on the previous curve's end, that shared node is
                        // promoted to Predefined instead of adding a duplicate. Border and
                        // singularity nodes keep their kind.
                        if (first && predefined && lastIndex >= 0
                                && branches.get(lastIndex).getNode().getKind() == NodeKind.Normal) {
                            final TrimPoint shared = branches.get(lastIndex).getNode().getPoint();
                            branches.set(lastIndex, new Branch(new Node(NodeKind.Predefined, shared, null, null),
                                    provider.getIndex()));
                        }
                        // Also cleared for a dropped first sample, so the curve's later points are
                        // Normal.
                        first = false;
                        continue;
                    }
                    // The kind is decided in this order: a singularity first, then the border,
                    // else the given inside kind.
                    final Node node = createNode(point, first && predefined ? NodeKind.Predefined : NodeKind.Normal, eps);
                    branches.add(new Branch(node, provider.getIndex()));
                    // Crossings are kept in sampling order.
                    if (node.getKind() == NodeKind.Border || node.getKind() == NodeKind.Singularity) {
                        crossings.add(new Crossing(node));
                    }
                    last = point;
                    first = false;
                }
            }
            // The end point of a closed loop repeats its start.
            if (branches.size() > 1 && distance(branches.get(0).getNode().getPoint(),
                    branches.get(branches.size() - 1).getNode().getPoint()) <= eps) {
                // The size check keeps a loop of one node.
                branches.remove(branches.size() - 1);
            }
            // Loops whose curves yielded no points are left out entirely.
            if (!branches.isEmpty()) {
                result.add(new BranchLoop<>(ListLike.copyOf(branches)));
            }
        }
        originalLoops = ListLike.copyOf(result);
        // Later stages become invalid once the original loops change.
        patchedLoops = ListLike.empty();
        boundaryContours = ListLike.empty();
    }

    /** Returns the node of the point: on a singularity, on the border, or inside. */
    private Node createNode(TrimPoint point, NodeKind inside, double eps) {
        // Singularity boxes are widened by eps, and the first matching singularity wins.
        for (Singularity singularity : surface.getSingularities()) {
            final unnamed.RealInterval u = singularity.getIntervalU();
            final unnamed.RealInterval v = singularity.getIntervalV();
            if (point.getX() >= u.getMin() - eps && point.getX() <= u.getMax() + eps
                    && point.getY() >= v.getMin() - eps && point.getY() <= v.getMax() + eps) {
                return new Node(NodeKind.Singularity, point, null, singularity);
            }
        }
        final Side side = sideOf(point, eps);
        return new Node(side != null ? NodeKind.Border : inside, point, side, null);
    }

    /** Returns the border side the point lies on within eps, or null. */
    private Side sideOf(TrimPoint point, double eps) {
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        // The test order decides corner points: lower right and lower left count as South, upper
        // right as East, upper left as North. Each corner's perimeterPosition is then the same
        // from both adjacent sides, and the lower left corner is 0, not the full perimeter.
        if (Math.abs(point.getY() - v.getMin()) <= eps) return Side.South;
        if (Math.abs(point.getX() - u.getMax()) <= eps) return Side.East;
        if (Math.abs(point.getY() - v.getMax()) <= eps) return Side.North;
        if (Math.abs(point.getX() - u.getMin()) <= eps) return Side.West;
        return null;
    }

    /**
     * Closes the open loops, whose ends lie on the border, by walking along the border from the end
     * of one loop to the nearest start of an open loop, in the direction that keeps the region on
     * the left of counterclockwise loops.
     */
    private void patchLoops() {
        final double eps = epsilon();
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        final List<BranchLoop<Branch>> open = new ArrayList<>();
        for (BranchLoop<Branch> loop : originalLoops) {
            final Node start = loop.getStartBranch().getNode();
            final Node end = loop.getBranches().last().getNode();
            // Only a bounded domain is patched. A loop is open when both ends lie on the border
            // and are more than eps apart.
            if (u.isBounded() && v.isBounded() && start.getSide() != null && end.getSide() != null
                    && distance(start.getPoint(), end.getPoint()) > eps) {
                open.add(loop);
            }
        }
        final List<BranchLoop<Branch>> result = new ArrayList<>();
        // Greedy chaining: from the end of the current loop, pick the open loop whose start comes
        // next along the border in the walking direction. The chain closes when the first loop's
        // own start is nearest. On a tie the first loop wins, because the comparison is strict.
        while (!open.isEmpty()) {
            final List<Branch> branches = new ArrayList<>();
            final BranchLoop<Branch> first = open.remove(0);
            BranchLoop<Branch> current = first;
            while (true) {
                current.forEach(branches::add);
                final TrimPoint end = current.getBranches().last().getNode().getPoint();
                BranchLoop<Branch> next = first;
                double best = borderDistance(end, first.getStartBranch().getNode().getPoint());
                for (BranchLoop<Branch> candidate : open) {
                    final double d = borderDistance(end, candidate.getStartBranch().getNode().getPoint());
                    if (d < best) {
                        best = d;
                        next = candidate;
                    }
                }
                // The corners between the end and the chosen start are added before that loop's
                // branches.
                addCorners(branches, end, best);
                if (next == first) {
                    break;
                }
                open.remove(next);
                current = next;
            }
            result.add(new BranchLoop<>(ListLike.copyOf(branches)));
        }
        patchedLoops = ListLike.copyOf(result);
    }

    /** Returns the position of a border point along the border, counterclockwise from the lower left corner. */
    private double perimeterPosition(TrimPoint point) {
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        final double w = u.length();
        final double h = v.length();
        // The point must lie on the border within epsilon: a null side makes the switch throw.
        // West falls to the default. Example: with u in [0,2] and v in [0,1], (2,0.5) gives 2.5
        // and (1,1) gives 4, on a perimeter of 6.
        switch (sideOf(point, epsilon())) {
            case South: return point.getX() - u.getMin();
            case East: return w + point.getY() - v.getMin();
            case North: return w + h + u.getMax() - point.getX();
            default: return 2 * w + h + v.getMax() - point.getY();
        }
    }

    /** Returns the distance along the border from one point to another in the walking direction. */
    private double borderDistance(TrimPoint from, TrimPoint to) {
        final double perimeter = 2 * (surface.getUDomain().length() + surface.getVDomain().length());
        final double d = counterClockwise
                ? perimeterPosition(to) - perimeterPosition(from)
                : perimeterPosition(from) - perimeterPosition(to);
        // Wraps into [0, perimeter). For example, counterclockwise from 5 to 1 on a perimeter of 6
        // gives -4 + 6 = 2.
        return d < 0 ? d + perimeter : d;
    }

    /** Adds the domain corners passed on the walk of the given length from the point as patched nodes. */
    private void addCorners(List<Branch> branches, TrimPoint from, double length) {
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        final TrimPoint[] corners = {
                new TrimPoint(u.getMax(), v.getMin()), new TrimPoint(u.getMax(), v.getMax()),
                new TrimPoint(u.getMin(), v.getMax()), new TrimPoint(u.getMin(), v.getMin())};
        final List<double[]> passed = new ArrayList<>();
        for (int i = 0; i < corners.length; i++) {
            final double d = borderDistance(from, corners[i]);
            // Corners at distance 0 or exactly at the target are left out, so a corner that is
            // already an end is not added twice.
            if (d > 0 && d < length) {
                passed.add(new double[] {d, i});
            }
        }
        // Sorted by distance, so corners follow in walking order.
        passed.sort((a, b) -> Double.compare(a[0], b[0]));
        for (double[] corner : passed) {
            final TrimPoint point = corners[(int) corner[1]];
            branches.add(new Branch(new Node(NodeKind.Patched, point, null, null), -1));
        }
    }

    /**
     * Turns the closed original loops and the patched loops into contours. When no loop runs in the
     * outer direction, all loops are holes and the domain rectangle is added as outer contour.
     */
    private void buildBoundary() {
        final List<Contour> contours = new ArrayList<>();
        boolean outer = false;
        final List<BranchLoop<Branch>> all = new ArrayList<>(patchedLoops.asUnmodifiableList());
        final double eps = epsilon();
        for (BranchLoop<Branch> loop : originalLoops) {
            final Node start = loop.getStartBranch().getNode();
            final Node end = loop.getBranches().last().getNode();
            // The same open test as in patchLoops, without the bounds check. Open loops are
            // replaced by patched ones only if patching produced any.
            final boolean patched = start.getSide() != null && end.getSide() != null
                    && distance(start.getPoint(), end.getPoint()) > eps && !patchedLoops.isEmpty();
            if (!patched) {
                all.add(loop);
            }
        }
        for (BranchLoop<Branch> loop : all) {
            // Fewer than three nodes enclose no area.
            if (loop.getBranches().size() < 3) {
                continue;
            }
            final List<TrimPoint> points = new ArrayList<>();
            double area = 0;
            // Shoelace sum, starting from the last node to close the polygon. It gives twice the
            // signed area, positive for counterclockwise order: the unit square
            // (0,0),(1,0),(1,1),(0,1) gives 2.
            TrimPoint previous = loop.getBranches().last().getNode().getPoint();
            for (Branch branch : loop) {
                final TrimPoint p = branch.getNode().getPoint();
                area += previous.getX() * p.getY() - p.getX() * previous.getY();
                points.add(p);
                previous = p;
            }
            // A single loop in the outer direction is enough to count as having an outer contour.
            outer |= (area > 0) == counterClockwise;
            contours.add(Shapes.polygonOf(WindingRule.EvenOdd, points));
        }
        final unnamed.RealInterval u = surface.getUDomain();
        final unnamed.RealInterval v = surface.getVDomain();
        if (!outer && u.isBounded() && v.isBounded()) {
            // The domain rectangle goes first as the outer contour. Under the even-odd rule the
            // loops then cut holes in it.
            contours.add(0, Shapes.polygonOf(WindingRule.EvenOdd, List.of(
                    new TrimPoint(u.getMin(), v.getMin()), new TrimPoint(u.getMax(), v.getMin()),
                    new TrimPoint(u.getMax(), v.getMax()), new TrimPoint(u.getMin(), v.getMax()))));
        }
        boundaryContours = ListLike.copyOf(contours);
    }

    private static double distance(TrimPoint a, TrimPoint b) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }
}
