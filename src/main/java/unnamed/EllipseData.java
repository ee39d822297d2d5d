package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;

import java.util.Collection;

/**
 * Elliptic curve.<br>
 * The ellipse is defined by a center point, an ellipse axis and a normal.
 * The major axis of the ellipse is given by the <i>majorAxis</i> vector,
 * and the normal gives the plane of the ellipse. Given the major axis vector
 * <b>a</b> and the normal vector <b>n</b>, the vector <b>b</b> for the minor axis is given
 * by the direction of <b>n</b> × <b>a</b>, scaled to the length of <b>a</b> times the aspect ratio.
 */
public class EllipseData
    extends AbstractCurve
{
    /** Full range from 0 to 2PI */
    public static final PeriodicInterval fullRange =
        new WrappedInterval(0.0, Math.PI * 2.0, 2.0*Math.PI);

    /**
     * centerPosition, normal, majorAxis and aspectRatio are read and written in this order;
     * readFields and writeFields must stay in step with each other.
     */
    private Point3 centerPosition;
    private Vector3D normal;
    private Vector3D majorAxis;
    private double aspectRatio;

    /**
     * Reads the ellipse data from an {@link AcisTokenInput} stream.
     *
     * @param tokenInput the input stream
     * @throws AcisException if reading goes wrong
     */
    @Override
    public void readFields(final AcisTokenInput tokenInput) throws AcisException
    {
        centerPosition = tokenInput.readPoint();
        normal = tokenInput.readVector();
        majorAxis = tokenInput.readVector();
        aspectRatio = tokenInput.readDouble();

        // The subclass fields come before the base data in the stream, so the superclass call has
        // to come last.
        super.readFields(tokenInput);
    }

    /**
     * Writes the ellipse data to an {@link AcisWriter} stream.
     *
     * @param tokenOutput the output stream
     * @throws AcisException if writing goes wrong
     */
    @Override
    public void writeFields(final AcisWriter tokenOutput) throws AcisException
    {
        tokenOutput.write(centerPosition);
        tokenOutput.write(normal);
        tokenOutput.write(majorAxis);
        tokenOutput.writeDouble(aspectRatio);

        super.writeFields(tokenOutput);
    }

    /**
     * Returns a description of this item.
     *
     * @param version the ACIS version number
     * @return an attribute list
     */
    @Override
    public AttributeList describe(final int version)
    {
        // The base attributes come first, followed by the ellipse fields.
        final AttributeList al = super.describe(version);
        al.addAttribute("Center Position", centerPosition);
        al.addAttribute("Normal", normal);
        al.addAttribute("Major Axis", majorAxis);
        al.addAttribute("Aspect Ratio", aspectRatio);
        return al;
    }

    /**
     * @return the name of this item in ACIS
     */
    @Override
    public String getTypeName(int version)
    {
        return "ellipse";
    }

    /**
     * The getters return the stored objects themselves.
     */
    public Point3 getCenterPosition()
    {
        return centerPosition;
    }

    public Vector3D getNormal()
    {
        return normal;
    }

    public Vector3D getMajorAxis()
    {
        return majorAxis;
    }

    public double getAspectRatio()
    {
        return aspectRatio;
    }

    /**
     * Tessellates the part of the curve trimmed by the given coedge into the supplied buffer.
     *
     * @param parent the parent geometry
     * @param trimmingCoEdge the coedge which defines this trim curve
     *                       setting the interval limits.
     * @param buffer the buffer to store the resulting points in model space coordinates
     * @param tolerance requested tessellation tolerance
     */
    @Override
    public void prepare(CurveEntity<?> parent,
                           Coedge trimmingCoEdge,
                           final DEList buffer,
                           final Tolerance tolerance)
    {
        // compute the transform
        final Transform modelTransform = computeTransform();

        // get start and end positions of coedge, parallel to direction of curve
        if (trimmingCoEdge == null)
            return;
        // Reversed coedges walk the parameter downwards, and the range is adjusted below to match.
        final boolean isReversed = trimmingCoEdge.isReversed();
        final Vertex startVertex = trimmingCoEdge.getStartVertex();
        final Vertex endVertex = trimmingCoEdge.getEndVertex();

        // First convert the start and end points back to geometry coordinates.
        final Transform geometryTransform = modelTransform.inverse();

        // check that the geometry transform has succeeded
        if ( geometryTransform == null )
        {
            // could check for transform type here and give more information
            // that would help track down the problem.
            Debug.error("Uninvertable transformation %0!", modelTransform);
            // Without an inverse no points are added and the buffer is left as it was.
            return;
        }
        // the start and end vertices may be identical when the trim area is
        // a full closed loop of the curve.
        // In this case the interval is a full turn starting at the vertex.
        final RealInterval geometryInterval;
        // Compares references, not positions: two distinct vertices at the same point are still
        // treated as an open arc.
        if (startVertex != endVertex)
        {
            // compute the geometry space coordinates of the corner points
            final PointEntity sP = startVertex.getPoint();
            final PointEntity eP = endVertex.getPoint();

            // The inverse maps the ellipse onto the unit circle, so atan2 of these points gives
            // the curve parameter, not the polar angle in the ellipse plane.
            final Point3 sG = sP.transformPosition(geometryTransform);
            final Point3 eG = eP.transformPosition(geometryTransform);

            // compute the start and end parameter values
            final double sA = Math.atan2(sG.getY(), sG.getX());
            final double eA = Math.atan2(eG.getY(), eG.getX());

            // create the interval normalized to the range ]-pi, pi[
            geometryInterval = RealInterval.of(sA, eA);
        }
        else
        {
            final Point3 sP = startVertex.getPoint().transformPosition(geometryTransform);
            final double sA = Math.atan2(sP.getY(), sP.getX());
            // A closed loop runs a full turn in the direction of the coedge, so the sign of the
            // 2*PI offset follows the reversed flag.
            final double eA = isReversed ?
                              sA - 2.0 * Math.PI :
                              sA + 2.0 * Math.PI;
            // For example, sA = 1.0 gives the interval 1.0 to 7.28, or 1.0 to -5.28 when reversed.
            geometryInterval = RealInterval.of(sA, eA);
        }

        // find required number of points based on requested tolerance
        final int pointCount = segmentCount(majorAxis.length(), tolerance);

        // create points at required parameter values
        final double curveStart = geometryInterval.getStart();
        // pointCount is at least 16 and a multiple of four. The buffer gets pointCount + 1 points:
        // the two exact end positions and pointCount - 1 points between them.
        double curveEnd = geometryInterval.getEnd();

        // adjust end limit depending on forward or reverse direction...
        if (isReversed)
        {
            // Keeps the parameter range monotone in the direction of travel, so that delta comes
            // out negative for reversed coedges and positive otherwise.
            if (curveStart < curveEnd)
                curveEnd -= Math.PI * 2.0;
        }
        else if (curveStart > curveEnd)
        {
            // If the range comes as 3.0 to -3.0, the end becomes 3.28, so the curve runs the short
            // way across pi rather than back through 0.
            curveEnd += Math.PI * 2.0;
        }

        // compute actual increment size
        final double delta = (curveEnd - curveStart) / pointCount;

        // reusable point for transformations
        final Point3D pt = new Point3D();

        // start with the exact start position of the coedge
        buffer.add(trimmingCoEdge.getStartPosition());

        // Only the interior points are computed here; the first and last points are the exact
        // coedge positions, which keeps adjacent edges joined without gaps caused by rounding.
        for (int indexI = 1; indexI < pointCount; indexI++)
        {
            // compute current parameter value
            final double t = delta * indexI + curveStart;
            // Parameter t walks from curveStart towards curveEnd; t = curveEnd is never computed
            // because the exact end position is added afterwards.
            final double cost = Math.cos(t);
            // t is an angle on the unit circle; the model transform supplies the axis lengths and
            // the aspect ratio.
            final double sint = Math.sin(t);

            // compute position of point on the unit circle
            pt.set(cost, sint, 0);

            // now pt contains the location of the point in ellipse-
            // local coordinate space. Transform it into model space.
            modelTransform.transform(pt);

            // store the resulting point
            buffer.add(pt);
        }
        // end with the exact end position of the coedge
        buffer.add(trimmingCoEdge.getEndPosition());
    }

    @Override
    public Curve3D<?,?,?,Point3,Vector3D> evaluate(final RealInterval requestedInterval, final boolean reverse)
    {
        return intersectInterval(requestedInterval, reverse);
    }

    public NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> intersectInterval(final RealInterval requestedInterval, final boolean reverse)
    {
        // The minor axis is built from the current fields on each call; nothing is cached.
        final double majorAxisLength = majorAxis.length();
        final Vector3D majorDirection = majorAxis.normalized();
        // The minor axis is n x a scaled to |a| * aspectRatio, matching the class documentation.
        // The normal is normalized first so that its length does not affect the result.
        final Vector3D minorAxis = normal.normalized().cross(majorDirection).scale(majorAxisLength * aspectRatio);
        // Range between requested interval and local range and check if this is non-singular.
        final RealInterval curveRange = requestedInterval.mapOntoPeriodWithTolerance(getInterval(), fullRange, fullRange.getEnd()*1.0e-8);
        // The mapping above allows a slack of 2*PI * 1e-8, about 6.3e-8 radians. A singular range
        // yields null, so callers must cope with no curve.
        if (curveRange.isSingular())
        {
            // this should not happen
            Debug.error("Singular interval %2 from periodic intersect of %0 with %1!", requestedInterval, getInterval(), curveRange);
            return null;
        }
        // Processing continues after the warning, so an invalid range still reaches the trajectory
        // construction below.
        if (!curveRange.isValid())
        {
            // this should never ever happen
            Debug.warn("Non-overlapping intervals for ellipse: %0 vs %1", requestedInterval, getInterval());
        }
        // Determine the correct start angle and angle length in radiant, depending on the 'reverse' state.
        // The angle length can be negative to indicate a negative angle range.
        final Angle start, length;
        // When reversed, the curve starts at the range end and sweeps a negative angle of equal
        // size.
        if (reverse)
        {
            // For example, the range 0.5 to 2.0 reversed gives start 2.0 and length -1.5.
            start = Angle.of(curveRange.getEnd());
            length = Angle.of(-curveRange.getLength());
        }
        else
        {
            start = Angle.of(curveRange.getStart());
            length = Angle.of(curveRange.getLength());
        }
        // The frame takes the full major axis and the scaled minor axis, so the shape comes from
        // the axes and not from a separate scaling.
        final Trajectory al = CurveBase.createArc3DFrame(centerPosition, majorAxis, minorAxis, start, length);
        // The trajectory's knots are restricted to the intersected range while its curve geometry
        // is kept.
        return new Trajectory<>(al.getKnots().restrict(curveRange), al.getControlPolygon());
    }

    /**
     * Computes a reasonable initial segment count value for the given max deviation tolerance
     * for a circle of given <code>radius</code>.
     * @param radius major axis length of the ellipse
     * @param tolerance requested tessellation tolerance
     * @return count of segments to resolve the circle
     */
    public static int segmentCount(final double radius, final Tolerance tolerance)
    {
        // With at least 16 segments, the result is 16 or a larger multiple of four.
        return segmentCount(radius, tolerance, 16);
    }

    /**
     * Computes a reasonable initial segment count value for the given max deviation tolerance
     * for a circle of given <code>radius</code>.
     * @param radius major axis length of the ellipse
     * @param tolerance requested tessellation tolerance
     * @param minimumSegCount minimum number of segments
     * @return count of segments to resolve the circle
     */
    public static int segmentCount(final double radius, final Tolerance tolerance, final int minimumSegCount)
    {
        final double scaledTolerance = tolerance.toleranceFor(radius);
        // Maximum deviation between a chord and the circle is r(1 - cos(pi/n)), so n = pi /
        // acos((r - tol)/r). Example: r = 10, tol = 0.1 gives acos(0.99) ≈ 0.1415, so n =
        // ceil(22.2) = 23. If the scaled tolerance is 2r or more, the acos argument is outside
        // [-1, 1], the result is NaN and the cast yields 0, so the minimum takes over.
        int segCount  = (int)Math.ceil(Math.PI / Math.acos((radius - scaledTolerance) / radius));
        if (segCount < minimumSegCount)
            segCount = minimumSegCount;
        // ensure that segCount is multiple of four
        segCount = ((segCount + 3) / 4) * 4;
        // Rounded up to a multiple of four, so 23 from the example above becomes 24 and 16 stays
        // 16.
        return segCount;
    }

    /**
     * Create a transform to place this ellipse in 3D space.<br>
     * The <i>majorAxis</i> vector defines the x direction of the ellipse
     * and the normal vector defines the normal of the circle plane.
     *
     * @return transform defining position and direction of the ellipse
     */
    public Transform computeTransform()
    {
        // Create a unit vector along the ellipse major axis
        final MutableVector3D localX = new MutableVector3D(getMajorAxis());
        final double radiusX = localX.length();
        // Divides by the major axis length, so a zero-length major axis produces infinite or NaN
        // components.
        localX.scale(1.0/radiusX);

        // Compute the local y direction from the ellipse's normal
        // and the major axis
        final MutableVector3D normal = new MutableVector3D(getNormal());
        // The normal is normalized so that its length does not scale the local z axis.
        normal.normalize();
        // The local y axis is n x a, matching the minor axis direction used in intersectInterval.
        final MutableVector3D y = normal.cross(localX);
        // y is normalized again because n x a has unit length only when the normal is
        // perpendicular to the major axis. The matrix columns below are local x, y and normal, and
        // the scaling gives x the major axis length and y that length times the aspect ratio.
        y.normalize();

        // Build a translation to move the ellipse to its place
        return Geometries.translation(centerPosition)
            // Build a local coord
            .compose(Transform.affine(
                localX.x, y.x, normal.x, 0,
                localX.y, y.y, normal.y, 0,
                localX.z, y.z, normal.z, 0))
            .compose(Geometries.scaling(radiusX, radiusX*getAspectRatio(), 1.0));
    }

    /**
     * Create an inverse transform from 3D space to a normalized ellipse.<br>
     * The <i>majorAxis</i> vector defines the x direction of the ellipse
     * and the normal vector defines the normal of the circle plane.
     *
     * @return inverse transform defining position and direction of the ellipse
     */
    public Transform computeInverseTransform()
    {
        // Create a unit vector along the ellipse major axis
        final MutableVector3D localX = new MutableVector3D(getMajorAxis());
        // This mirrors computeTransform: reciprocal scaling, the rotation transposed with localX,
        // y and normal as rows, and the negated translation. The transpose is the inverse only
        // while the normal is perpendicular to the major axis.
        final double radiusX = localX.length();
        localX.scale(1.0/radiusX);

        // Compute the local y direction from the ellipse's normal
        // and the major axis
        final MutableVector3D normal = new MutableVector3D(getNormal());
        normal.normalize();
        final MutableVector3D y = normal.cross(localX);
        // With a zero aspect ratio or a zero-length major axis, the scaling below holds infinite
        // factors.
        y.normalize();

        // Build a local coord
        return Geometries.scaling(1.0/radiusX, 1.0/(aspectRatio*radiusX), 1.0).compose(Transform.affine(
            localX.x, localX.y, localX.z, 0,
            y.x, y.y, y.z, 0,
            normal.x, normal.y, normal.z, 0)).compose(Geometries.inverseTranslation(centerPosition));
    }

    /**
     * Project a point onto the curve
     * @param pt the point to project
     * @return parameter value of closest point on curve
     */
    public double projectParameter(final Point3 pt)
    {
        final Transform trans = computeInverseTransform();
        final Point3 circleLocal = trans.transformPoint(pt);
        // After the inverse transform the point lies in the unit circle frame, so its angle is the
        // curve parameter; its distance from the axis does not count.
        final double p = Math.atan2(circleLocal.getY(), circleLocal.getX());
        // Maps atan2's (-pi, pi] into [0, 2*PI); for example -pi/2 becomes 3*pi/2.
        return p < 0.0 ? p + 2*Math.PI : p;
    }

    @Override
    public PeriodicInterval getParameterRange()
    {
        final RealInterval range = getInterval();

        // Falls back to the full 0..2*PI range when the stored interval is not valid.
        return range.isValid()
            ? new WrappedInterval(range, 2*Math.PI)
            : fullRange;
    }

    /**
     * Get point at given parameter on the curve
     * @param parameter parameter value
     * @return point at given parameter
     */
    public Point3 pointAt(double parameter)
    {
        // The parameter is the angle on the unit circle before scaling, not the geometric polar
        // angle.
        return computeTransform().transform(PlanePoint.of(Math.cos(parameter), Math.sin(parameter)));
    }

    public Bounds3D getFrameCurve()
    {
        // Box of half-size 1 around the origin encloses the unit circle; transforming its corners
        // bounds the ellipse.
        final BoundingBox bb = BoundingBox.of(RealInterval.of(-1.0, 1.0), RealInterval.of(-1.0, 1.0));
        // transform using the ellipse transform
        return Geometries.transform(computeTransform(),
            Bounds3D.of(Point3.of(bb.getMinX(), bb.getMinY(), 0), Point3.of(bb.getMaxX(), bb.getMaxY(), 0)));
    }

    @Override
    public Collection<Described<CurveBearing>> getCurves()
    {
        // An ellipse reports no sub-curves and no surfaces.
        return EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSurfaces()
    {
        return EMPTY_SURFACES;
    }

    /**
     * The parameter range of the ellipse, periodic with a full turn.
     *
     * @return the range
     */
    @Override
    public MeasuredInterval getRange()
    {
        // The parameter range is wrapped once more with the same 2*PI period.
        return new WrappedInterval(getParameterRange(), 2 * Math.PI);
    }
}
