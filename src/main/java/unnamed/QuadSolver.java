/*
 * Quadratic Bezier segment from start through a control point to end, evaluated with Bernstein
 * weights for t in [0,1]. The points are also kept as vectors, which intersectLine uses to build
 * the curve's polynomial measured along the line's normal. intersectWith a line segment calls
 * intersectLine and keeps only hits inside that segment. The remaining members feed java.awt and
 * path sinks with coords, a path iterator, and end points plus axis extrema. They also provide an
 * affine transform, de Casteljau splitting and reduction to a line when the control polygon is
 * collinear.
 */
package unnamed;

import java.awt.geom.PathIterator;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public class QuadSolver extends SegmentBase
{
    private final PlanePoint start;
    private final PlanePoint control;
    private final PlanePoint end;

    /**
     * Fixed at construction and used only for the intersectLine coefficients.
     */
    private final Vector2 startVector;
    private final Vector2 controlVector;
    private final Vector2 endVector;

    /**
     * Creates a new quadratic segment from three points - start point, control point and
     * end point.
     *
     * @param a the start point
     * @param b the control point
     * @param c the end point
     */
    public QuadSolver(PlanePoint a, PlanePoint b, PlanePoint c)
    {
        this.start = a.resolve();
        this.control = b.resolve();
        this.end = c.resolve();

        this.startVector = start.toVector();
        this.controlVector = control.toVector();
        this.endVector = end.toVector();
    }

    /**
     * Creates a new quadratic segment from a start point, and the points in the array.
     *
     * @param a        the start point
     * @param coords the coords for control point and end point.
     *                 Must be at least 4 elements.
     */
    public QuadSolver(PlanePoint a, double... coords)
    {
        if (coords.length < 4)
        {
            throw new IllegalArgumentException(String.format("Need at least 4 additional coordinates, but got %d!", coords.length));
        }
        this.start = a.resolve();
        // coords[0..1] become the control point and coords[2..3] the end point; further values are
        // ignored.
        this.control = new PlanePointImpl(coords[0], coords[1]);
        this.end = new PlanePointImpl(coords[2], coords[3]);

        this.startVector = start.toVector();
        this.controlVector = control.toVector();
        this.endVector = end.toVector();
    }

    @Override
    public Segment.SegmentType getSegmentType()
    {
        return Segment.SegmentType.Quadratic;
    }

    @Override
    public void accept(SegmentVisitor vis)
    {
        vis.visitQuadratic(this);
    }

    @Override
    public PlanePoint getStart()
    {
        return start;
    }

    @Override
    public PlanePoint getEnd()
    {
        return end;
    }

    /**
     * Returns the starting point
     *
     * @return the starting point
     */
    public PlanePoint getStartPoint()
    {
        return start;
    }

    /**
     * Returns the control point
     *
     * @return the control point
     */
    public PlanePoint getControlPoint()
    {
        return control;
    }

    /**
     * Returns the end point
     *
     * @return the end point
     */
    public PlanePoint getEndPoint()
    {
        return end;
    }

    @Override
    public PlanePoint pointAt(double t)
    {
        return evaluate(t, start, control, end);
    }

    /**
     * Evaluates a quadratic segment at parameter value t.
     *
     * @param t       the parameter value
     * @param start   the coordinates of the start point
     * @param control the coordinates of the control point
     * @param end     the coordinates of the end point
     * @return the calculated point
     * @throws IllegalArgumentException if t is not between 0 and 1
     */
    public static PlanePoint evaluate(double t, PlanePoint start, PlanePoint control, PlanePoint end)
    {
        if (!isUnitInterval(t))
        {
            throw new IllegalArgumentException("t has to be between 0 and 1!");
        }

        //[a,b,c] 0<=t<=1
        //R (t)=a(1-t)^2+2b*t*(1-t)+c*t^2
        //R (t)=a(1-t)(1-t)+2b*t*(1-t)+c*t*t
        //
        //R_x (t)=a_x (1-t)(1-t)+2b_x*t*(1-t)+c_x*t*t
        //R_y (t)=a_y (1-t)(1-t)+2b_y*t*(1-t)+c_y*t*t



        final double mt = 1.0 - t;
        // The Bernstein weights (1-t)^2, 2t(1-t) and t^2 sum to 1. Example: t = 0.5 gives 0.25,
        // 0.5, 0.25, so start (0,0), control (2,2), end (4,0) evaluate to (2,1).
        final double ft0 = mt * mt;
        final double ft1 = 2.0 * t * mt;
        final double ft2 = t * t;

        return new PlanePointImpl(
                ft0 * start.getX() + ft1 * control.getX() + ft2 * end.getX(),
                ft0 * start.getY() + ft1 * control.getY() + ft2 * end.getY());
    }

    @Override
    public Collection<Pair<Double>> intersectWith(Segment other)
    {
        final Collection<Pair<Double>> result = new LinkedList<>();

        other.accept(new SegmentVisitor()
        {
            @Override
            public void visitLinear(LineSegment p)
            {
                final PlanePoint pStart = p.getStart();
                final PlanePoint pEnd = p.getEnd();
                // intersectLine treats the line through both points as unbounded, so only pairs
                // whose second value, the line parameter, lies in [0,1] are kept.
                result.addAll(Lists.filter(
                        QuadSolver.this.intersectLine(pStart.getX(), pStart.getY(), pEnd.getX(), pEnd.getY()),
                        interval -> isUnitInterval(interval.second)));
            }

            @Override
            public void visitQuadratic(QuadSolver q)
            {
                throw new RuntimeException("Intersecting two  quadratic segments is not implemented!");
            }

            @Override
            public void visitCubic(CubicSegment k)
            {
                throw new RuntimeException("Intersecting quadratic and cubic segments is not implemented!");
            }
        });

        return result;
    }

    @Override
    public Collection<Pair<Double>> intersectLine(final double x1, final double y1, final double x2, final double y2)
    {
        // Quick rejection comes first. With an invalid control box, or a line farther from the box
        // centre than the box radius, no roots are solved for.
        final BoundingBox myBounds = this.getControlBox();
        if (!myBounds.isValid())
        {
            return Collections.emptyList();
        }

        final double dx = x2 - x1;
        final double dy = y2 - y1;
        final MutableVector2 cL = new MutableVector2(dx, dy);
        // cL becomes the unit direction of the line; cN = (dy, -dx) is a normal as long as the
        // line, not of unit length.
        cL.scale(1.0 / cL.length());

        final MutableVector2 cN = new MutableVector2(dy, -dx);
        final MutablePoint startPoint = new MutablePoint(x1, y1);

        // check distance of the bounds center to the line
        final Vector2 vectorFrom = startPoint.vectorFrom(myBounds.getCenter());
        final double targetDistance;
        // cN is zero only when both line points coincide, and the distance is then to that point;
        // otherwise |v·cN| / |cN| is the perpendicular distance.
        if (!cN.isNonZero())
        {
            targetDistance = vectorFrom.length();
        }
        else
        {
            targetDistance = Math.abs(vectorFrom.dot(cN)) / cN.length();
        }
        if (targetDistance > myBounds.getRadius())
        {
            // line is too far away from bounds to intersect
            return Collections.emptyList();
        }

        // Points X on the line satisfy cN·X = dN; the roots below are the t values where the curve
        // meets that equation.
        final double dN = cN.dot(startPoint.toVector());

        // sorted set of intersection parameters
        final Set<Pair<Double>> roots = new TreeSet<>(Pair.comparingFirst());

        // Writing B(t) = S + 2t(C - S) + t^2(S - 2C + E) and taking cN·B(t) - dN gives a2 t^2 + a1
        // t + a0 = 0. Example: line (0,0) -> (1,0) gives cN = (0,-1). With curve S (0,1), C
        // (1,-1), E (2,1) this yields a2 = -4, a1 = 4, a0 = -1, so t = 0.5 is a double root at
        // (1,0), where the curve touches the line.
        final double a2 = cN.dot(endVector.subtract(controlVector.scaleBy(2)).add(startVector));
        final double a1 = cN.dot(controlVector.subtract(startVector).scaleBy(2));
        final double a0 = cN.dot(startVector) - dN;
        // With a2 == 0 the curve's component along the normal is linear in t, so it has at most
        // the root -a0 / a1; if a1 is also zero, no root is reported.
        if (a2 == 0.0)
        {
            // degenerated to degree 1
            if (a1 != 0.0)
            {
                final double t = -a0 / a1;
                if (isUnitInterval(t))
                {
                    // u is the projection onto the unit direction cL of the vector from the
                    // line's first point to the curve point, divided by the line length.
                    final double u = pointAt(t).vectorFrom(startPoint).dot(cL) / Math.hypot(dx, dy);
                    roots.add(Pair.ofSame(t, u));
                }
            }
        }
        else
        {
            // a => a2, b => a1, c => a0
            final double[] ts = NumberChecks.solveQuadratic(a2, a1, a0);
            for (double t : ts)
            {
                if (isUnitInterval(t))
                {
                    // Same projection onto cL as above; in the example, point (1,0) against the
                    // line (0,0) -> (1,0) gives u = 1.
                    final double u = pointAt(t).vectorFrom(startPoint).dot(cL) / Math.hypot(dx, dy);
                    roots.add(Pair.ofSame(t, u));
                }
            }
        }
        return roots;
    }

    @Override
    public void visitPoints(PathSink out)
    {
        visitPoints(out, start, control, end);
    }

    public static void visitPoints(PathSink out, final PlanePoint start, final PlanePoint control, final PlanePoint end)
    {
        // Start, end and the interior axis extrema enclose the curve, since a coordinate can only
        // peak at an end or where its derivative is zero.
        out.addPoint(start);
        out.addPoint(end);
        visitExtrema(out, start, control, end);
    }

    public static void visitExtrema(final PathSink out, final PlanePoint start, final PlanePoint control, final PlanePoint end)
    {
        for (Axis dir : Axis.XY)
        {
            findExtremum(dir, start, control, end, t -> out.addPoint(evaluate(t, start, control, end)));
        }
    }

    private static <P extends Coord> void findExtremum(final Axis dir, final P start, final P control, final P end, final Consumer<Double> xValue)
    {
        // The derivative along one axis is 2((C - S) + t(S - 2C + E)); dx is the factor of t and
        // tx the zero. Example: S = 0, C = 2, E = 0 gives dx = -4 and tx = 0.5.
        final double dx = end.get(dir) - 2.0 * control.get(dir) + start.get(dir);
        // When dx is 0 the derivative is constant along this axis, so there is no interior
        // extremum.
        if (dx == 0)
        {
            return;
        }
        final double tx = -(control.get(dir) - start.get(dir)) / dx;
        // The open range skips t = 0 and t = 1, whose points visitPoints already adds as start and
        // end.
        if (0 < tx && tx < 1)
        {
            xValue.accept(tx);
        }
    }

    @Override
    public int getCoords(double[] coords)
    {
        // As for SEG_QUADTO, only the control and end points are written, in 4 slots; the start
        // comes from the preceding segment.
        coords[0] = control.getX();
        coords[1] = control.getY();
        coords[2] = end.getX();
        coords[3] = end.getY();
        return 4;
    }

    @Override
    public PathIterator pathIterator()
    {
        return new PathIterator()
        {
            // Index 0 yields the MOVETO to start and index 1 the QUADTO to control and end; from 2
            // on the iterator is done.
            private int index = 0;

            @Override
            public int getWindingRule()
            {
                return WIND_EVEN_ODD;
            }

            @Override
            public boolean isDone()
            {
                return index >= 2;
            }

            @Override
            public void next()
            {
                index++;
            }

            @Override
            public int currentSegment(final float[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = (float) start.getX();
                        coords[1] = (float) start.getY();
                        return SEG_MOVETO;
                    case 1:
                        coords[0] = (float) control.getX();
                        coords[1] = (float) control.getY();
                        coords[2] = (float) end.getX();
                        coords[3] = (float) end.getY();
                        return SEG_QUADTO;
                }
                throw new NoSuchElementException("Segment iterator out of bounds");
            }

            @Override
            public int currentSegment(final double[] coords)
            {
                switch (index)
                {
                    case 0:
                        coords[0] = start.getX();
                        coords[1] = start.getY();
                        return SEG_MOVETO;
                    case 1:
                        getCoords(coords);
                        return SEG_QUADTO;
                }
                throw new NoSuchElementException("Segment iterator out of bounds");
            }
        };
    }

    @Override
    public Segment transform(Affine2D t)
    {
        if (t.isIdentity())
        {
            return this;
        }

        // A Bezier curve under an affine map equals the curve of its mapped control points, so
        // mapping all three points is exact.
        return new QuadSolver(t.apply(this.start), t.apply(this.control), t.apply(this.end));
    }

    @Override
    public Pair<QuadSolver> split(double t)
    {
        if (t <= 0.0 && t >= 1.0)
        {
            throw new IllegalArgumentException("Split parameter t in not in the open range ]0,1[!");
        }
        // De Casteljau: ab and cd lie on the control legs and p lies on the curve at t. Example: t
        // = 0.5 for S (0,0), C (2,2), E (4,0) gives ab (1,1), cd (3,1) and p (2,1). The halves are
        // then (0,0)-(1,1)-(2,1) and (2,1)-(3,1)-(4,0).
        final PlanePoint ab = PlanePoint.interpolate(start, control, t);
        final PlanePoint cd = PlanePoint.interpolate(control, end, t);
        final PlanePoint p = PlanePoint.interpolate(ab, cd, t);
        return Pair.ofSame(
                new QuadSolver(start, ab, p),
                new QuadSolver(p, cd, end));
    }

    @Override
    public Segment simplify()
    {
        // a collinear control polygon degenerates to a line
        if (control.vectorFrom(start).cross(end.vectorFrom(control)) == 0.0)
        {
            // The resulting line may itself simplify to null when start and end coincide.
            return new LineSegment(start, end).simplify();
        }
        return this;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "QuadraticSegment(%s -> %s -> %s)", start, control, end);
    }
}
