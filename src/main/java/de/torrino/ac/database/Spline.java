package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.cad.SplineParameterization;
import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.PrimitiveIterator;
import java.util.function.Consumer;

import unnamed.BasisFactory;
import unnamed.Countable;
import unnamed.CurveBase;
import unnamed.DoubleList;
import unnamed.Geometries;
import unnamed.KnotVector;
import unnamed.Lists;
import unnamed.MutableHomogeneousPoint4D;
import unnamed.NurbsCurve;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.ListLike;
import unnamed.SampleSettings;
import unnamed.Sink3D;
import unnamed.HomogeneousPoint3;
import unnamed.SubPolygon;
import unnamed.Tolerance;
import unnamed.TrackingWriter;
import unnamed.Trajectory;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * Class Spline is used to represent a spline curve.
 */
public abstract class Spline<T extends Spline<T>> extends Entity<T> {
    private static final Point3D[] EMPTY_POINT3D_ARRAY = new Point3D[0];
    private static final Point3[] EMPTY_POINT3_ARRAY = new Point3[0];
    /**
     * Precision used during sampling.
     * Provide a property "ac.spline.precision" to override.
     */
    public static final double PRECISION = ImageUtils.getDoubleProperty("ac.spline.precision", 1e-2);
    public static final Tolerance PRECISION_TOLERANCE = Tolerance.of(PRECISION);
    /**
     * Segment step used during sampling.
     * Provide a property "ac.spline.segments" as the number of segments to override:
     * The value will be {@code 1.0/segments}
     */
    public static final double SEGMENT_STEP = 1.0 / ImageUtils.getIntProperty("ac.spline.segments", 20);
    public static final Tolerance SEGMENT_STEP_TOLERANCE = Tolerance.of(SEGMENT_STEP);

    private Iterables<SplineFlag> flags = SplineFlag.FLAG_SET;
    private short degree;

    private double knotTolerance;
    private double controlPointTolerance;
    private double fitPointTolerance;

    private MutableVector3D startTangent;
    private MutableVector3D endTangent;

    private DoubleList knots;
    private List<MutableHomogeneousPoint4D> controlPoints;
    private List<Point3> fitPoints;
    private KnotParameterization knotParameterization = KnotParameterization.Chord;

    /**
     * Creates a new spline.
     *
     * @param drawing the drawing to which this entity belongs
     */
    public Spline(Drawing drawing) {
        super(drawing);
        degree = 3;
        knotTolerance = 0.0000001;
        controlPointTolerance = 0.0000001;
        fitPointTolerance = 0.0000000001;
        knots = DoubleList.empty();
        controlPoints = new ArrayList<MutableHomogeneousPoint4D>();
    }

    // Constructors and data copy

    @Override
    protected void copyFrom(final CopyTarget<?> sourceObj, final DatabaseSession session) {
        super.copyFrom(sourceObj, session);
        final Spline other = (Spline) sourceObj;

        // Flags and knots are shared with the source. This class always replaces them with a new
        // value and never changes them in place.
        flags = other.flags;

        degree = other.degree;
        knotTolerance = other.knotTolerance;
        controlPointTolerance = other.controlPointTolerance;
        fitPointTolerance = other.fitPointTolerance;

        startTangent = other.startTangent == null ? null : (MutableVector3D) other.startTangent.copy();
        endTangent = other.endTangent == null ? null : (MutableVector3D) other.endTangent.copy();

        knots = other.knots;

        // Control points are mutable, so each one is copied so that the two splines never share a
        // point.
        controlPoints = new ArrayList<MutableHomogeneousPoint4D>(other.controlPoints.size());
        for (final Object point : other.controlPoints) {
            controlPoints.add(new MutableHomogeneousPoint4D((MutableHomogeneousPoint4D) point));
        }

        // Fit points are copied one by one with mutableCopy into a new list. A null source stays null.
        fitPoints = other.fitPoints == null ? null : Lists.transform(new ArrayList<Point3>(other.fitPoints.size()), (List<Point3>) other.fitPoints, Point3::mutableCopy);

        knotParameterization = other.knotParameterization;
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return false;
    }

    @Override
    public boolean readDouble(final short n, final double v, final ParseContext importState) {
        switch (n) {
            case 10:
                // Control point X
                controlPoints.add(new MutableHomogeneousPoint4D(v, 0.0, 0.0));
                break;

            case 11:
                // Fit point X
                if (fitPoints == null) {
                    fitPoints = new LinkedList<Point3>();
                }

                fitPoints.add(new Point3Impl(v, 0.0, 0.0));
                break;

            case 12:
            case 22:
            case 32:
                // Tangent X or Y or Z
                if (startTangent == null) {
                    startTangent = new MutableVector3D();
                }
                // AxisScaling.getAxis maps the group code to the component, so the 12/22/32 group
                // codes together build one start tangent.
                startTangent.setComponent(AxisScaling.getAxis(n), v);
                break;

            case 13:
            case 23:
            case 33:
                // Tangent X or Y or Z
                if (endTangent == null) {
                    endTangent = new MutableVector3D();
                }
                endTangent.setComponent(AxisScaling.getAxis(n), v);
                break;

            case 20:
                // Control point Y
                if (!controlPoints.isEmpty()) {
                    controlPoints.get(controlPoints.size() - 1).y = v;
                    break;
                }
                return false;

            case 21:
            case 31:
                // Fit point Y/Z
                if (fitPoints != null && !fitPoints.isEmpty()) {
                    final int indexOfLast = fitPoints.size() - 1;
                    // Replace current last entry with new version of it
                    fitPoints.set(indexOfLast, AxisScaling.withCoordinate(fitPoints.get(indexOfLast), n, v));
                    break;
                }
                return false;

            case 30:
                // Control point Z
                if (!controlPoints.isEmpty()) {
                    controlPoints.get(controlPoints.size() - 1).z = v;
                    break;
                }
                return false;

            case 40:
                // Knot value
                knots = knots.append(v);
                break;

            case 41:
                // Weight
                if (!controlPoints.isEmpty()) {
                    final MutableHomogeneousPoint4D hcp = controlPoints.get(controlPoints.size() - 1);
                    // The weight applies to the most recent control point, so it must come after
                    // that point's X group. A weight of 1.0 leaves the point unchanged.
                    if (v != 1.0) {
                        // Therefore, the given weight is not 1.0
                        if (v != 0.0) {
                            hcp.x *= v;
                            hcp.y *= v;
                            hcp.z *= v;
                        }

                        hcp.w = v;
                    }
                    break;
                }
                return false;

            case 42:
                // knot tolerance.
                knotTolerance = v;
                break;

            case 43:
                // ctrl tolerance.
                controlPointTolerance = v;
                break;

            case 44:
                // fit tolerance.
                fitPointTolerance = v;
                break;

            default:
                return super.readDouble(n, v, importState);
        }

        return true;
    }

    @Override
    public boolean readShort(final short n, final short v, final ParseContext importState) {
        switch (n) {
            case 70:
                if (importState.getVersion().isAtLeast(DocumentVersion.KNOT_METHOD_BITS)) {
                    // The knot parameterization sits in the bits masked by 0x1E0, shifted right by
                    // five: a value of 0x40 gives (0x40 & 0x1E0) >> 5 = 2, which is Uniform. Any
                    // unknown result falls back to Chord in fromValue.
                    knotParameterization = KnotParameterization.fromValue((v & 0x1E0) >> 5);
                    // Remove the KnotParameterization information to avoid checking them below
                    short c = (short) (v & ~0x1E0);
                    flags = SplineFlag.fromBits(c);
                } else {
                    // Older versions keep the whole short as flags; no parameterization is read
                    // and the field keeps its current value.
                    flags = SplineFlag.fromBits(v);
                }
                break;

            case 71:
                degree = v;
                break;

            case 72:
                // We have number of knots
                if (knots.isEmpty()) {
                    knots = DoubleList.empty();
                }
                break;

            case 73:
                // We have number of control points
                if (controlPoints.isEmpty()) {
                    controlPoints = new ArrayList<MutableHomogeneousPoint4D>(v);
                }
                break;

            case 74:
                // We have number of fit points
                if (fitPoints == null && v > 0) {
                    fitPoints = new ArrayList<Point3>(v);
                }
                break;

            default:
                return super.readShort(n, v, importState);
        }

        return true;
    }

    public int getKnotCount() {
        return knots.size();
    }

    public int getControlPointCount() {
        return controlPoints.size();
    }

    public int getFitPointCount() {
        return fitPoints == null ? 0 : fitPoints.size();
    }

    @Override
    public String getObjectName() {
        return "AcDbSpline";
    }

    /**
     * Returns the Spline flags.
     *
     * @return spline flags
     */
    public Iterables<SplineFlag> getFlags() {
        return flags;
    }

    /**
     * Sets the Spline flags.
     *
     * @param v new spline flags value
     */
    public void setFlags(Iterables<SplineFlag> v) {
        // The incoming set is copied before it is stored. Listeners receive the caller's object as
        // the new value.
        if (!v.equals(flags)) {
            final Iterables<SplineFlag> w = flags;

            flags = v.copy();

            fireChange("AC.SPLINE.flags", w, v);
        }
    }

    public KnotParameterization getKnotParameterization() {
        return knotParameterization;
    }

    public void setKnotParameterization(final KnotParameterization v) {
        knotParameterization = v;
    }

    /**
     * Sets the Spline degree value.
     *
     * @param v new spline degree value
     */
    public void setDegree(final short v) {
        if (v != degree) {
            final short w = degree;
            degree = v;

            fireChange("AC.SPLINE.degree", w, v);
        }
    }

    /**
     * Sets the Spline knot tolerance value.
     *
     * @param v new spline knot tolerance value
     */
    public void setKnotTolerance(final double v) {
        if (v != knotTolerance) {
            final double w = knotTolerance;
            knotTolerance = v;

            fireChange("AC.SPLINE.knotTolerance", w, v);
        }
    }

    /**
     * Sets the Spline control point tolerance value.
     *
     * @param v new spline control point tolerance value
     */
    public void setControlPointTolerance(final double v) {
        if (v != controlPointTolerance) {
            final double w = controlPointTolerance;
            controlPointTolerance = v;

            fireChange("AC.SPLINE.controlPointTolerance", w, v);
        }
    }

    /**
     * Sets the Spline fit point tolerance value.
     *
     * @param v new spline fit point tolerance value
     */
    public void setFitPointTolerance(final double v) {
        if (v != fitPointTolerance) {
            final double w = fitPointTolerance;
            fitPointTolerance = v;

            fireChange("AC.SPLINE.fitPointTolerance", w, v);
        }
    }

    /**
     * Sets the Spline start tangent value.
     *
     * @param x new spline start tangent value: x component
     * @param y new spline start tangent value: y component
     * @param z new spline start tangent value: z component
     */
    public void setStartTangent(double x, double y, double z) {
        final MutableVector3D w = startTangent;
        startTangent = new MutableVector3D(x, y, z);

        // The new MutableVector3D is always stored, but listeners are notified only when the coordinates
        // actually differ.
        if (!Geometries.coordsEqual(w, startTangent)) {
            fireChange("AC.SPLINE.startTangent", w, startTangent);
        }
    }

    /**
     * Provides a default value for the start tangent of this curve.
     *
     * @param d default value of start tangent.
     */
    public void setStartTangentFrom(final Vector3D d) {
        // A null or zero vector clears the tangent. Only a non-zero tangent is stored, and
        // recomputeFromFitPoints uses that to choose between fitting and interpolating.
        if (d == null || Geometries.coordsEqual(d, Vector3D.ZERO)) {
            if (startTangent != null) {
                final MutableVector3D w = startTangent;
                startTangent = null;

                fireChange("AC.SPLINE.startTangent", w, null);
            }
        } else {
            setStartTangent(d.getX(), d.getY(), d.getZ());
        }
    }

    /**
     * Sets the Spline end tangent value.
     *
     * @param x new spline end tangent value: x component
     * @param y new spline end tangent value: y component
     * @param z new spline end tangent value: z component
     */
    public void setEndTangent(double x, double y, double z) {
        final MutableVector3D w = endTangent;
        endTangent = new MutableVector3D(x, y, z);

        if (!Geometries.coordsEqual(w, endTangent)) {
            fireChange("AC.SPLINE.endTangent", w, endTangent);
        }
    }

    /**
     * Provides a default value for the end tangent of this curve.
     *
     * @param d default value of end tangent.
     */
    public void setEndTangentFrom(final Vector3D d) {
        if (d == null || Geometries.coordsEqual(d, Vector3D.ZERO)) {
            if (endTangent != null) {
                final MutableVector3D w = endTangent;
                endTangent = null;

                fireChange("AC.SPLINE.endTangent", w, null);
            }
        } else {
            setEndTangent(d.getX(), d.getY(), d.getZ());
        }
    }

    /**
     * The old knots are captured and an event is fired only when someone is listening. Otherwise
     * the change just runs.
     */
    private void runKnotsChange(final Runnable r) {
        if (getChangeSupport().hasListeners("AC.SPLINE.knots")) {
            final DoubleList w = knots;
            r.run();
            fireChange("AC.SPLINE.knots", w, knots);
        } else {
            r.run();
        }
    }

    public void setKnots(final double... values) {
        runKnotsChange(() -> {
            knots = DoubleList.of(values);
        });
    }

    public List<HomogeneousPoint3> getControlPointsView() {
        return Collections.unmodifiableList(controlPoints);
    }

    /**
     * Returns array of copies of all control points.
     *
     * @return array of control point copies
     */
    public MutableHomogeneousPoint4D[] getControlPointArray() {
        final MutableHomogeneousPoint4D[] result = new MutableHomogeneousPoint4D[controlPoints.size()];

        int i = 0;
        for (final MutableHomogeneousPoint4D point : controlPoints) {
            result[i++] = new MutableHomogeneousPoint4D(point);
        }

        return result;
    }

    private void runControlPointsChange(final Runnable r) {
        if (getChangeSupport().hasListeners("AC.SPLINE.controlPoints")) {
            // The old values are copied first, because the view follows the live list. Afterwards
            // the event receives a new view of the replaced list.
            final ArrayList<HomogeneousPoint3> w = new ArrayList<HomogeneousPoint3>(getControlPointsView());
            r.run();
            fireChange("AC.SPLINE.controlPoints", w, getControlPointsView());
        } else {
            r.run();
        }
    }

    public void setControlPoints(final HomogeneousPoint3... cp) {
        runControlPointsChange(() -> {
            // Each input point is copied, so changes the caller makes later do not reach this
            // spline.
            controlPoints = new ArrayList<MutableHomogeneousPoint4D>(cp.length);

            for (final HomogeneousPoint3 v : cp) {
                controlPoints.add(new MutableHomogeneousPoint4D(v));
            }
        });
    }

    // Class-specific

    /**
     * Returns whether this spline is closed.
     *
     * @return {@code true} if the spline is closed
     */
    public boolean isClosed() {
        return flags.contains(SplineFlag.Closed);
    }

    /**
     * Builds the NurbsCurve for the given spline.
     *
     * @return the built NurbsCurve, or {@code null} if it's not possible
     */
    public NurbsCurve<?, ?, ?, Point3, Vector3D> toNurbs() {
        return toNurbs(Transform.IDENTITY);
    }

    /**
     * Builds the NurbsCurve for the given spline, and optionally transforms its values.
     *
     * @param transform the transform to apply to the spline coordinates
     * @return the built NurbsCurve, or {@code null} if it's not possible
     */
    public NurbsCurve<?, ?, ?, Point3, Vector3D> toNurbs(final Transform transform) {
        DoubleList knotSource = knots;
        if (!flags.contains(SplineFlag.Rational)) {
            // Non-rational: coordinates are [x, y, z] and the weight is missing / implicitly 1.0
            List<Point3> resultP = new ArrayList<Point3>(controlPoints.size() + degree);

            for (MutableHomogeneousPoint4D point : controlPoints) {
                resultP.add(transform.transform(point.toCartesian()));
            }

            // Closed or periodic splines that have one knot more than they have control points are
            // wrapped. 2*degree knots are appended, each shifted by the period (last - first). For
            // example, knots 0..7 with degree 3 get 8, 9, 10, 11, 12, 13 appended. The first
            // degree control points are then repeated at the end, so the curve joins its start.
            if (getFlags().containsAny(SplineFlag.Periodic, SplineFlag.Closed) &&
                    knots.size() >= degree && knots.size() == controlPoints.size() + 1) {
                double first = knots.get(0);
                double last = knots.getFromEnd(-1);
                // This reads knots up to index 2*degree, so it needs at least 2*degree+1 knots in
                // the list.
                for (int i = 1; i <= 2 * degree; i++) {
                    knotSource = knotSource.append(last + knotSource.get(i) - first);
                }

                for (int i = 0; i < degree; i++) {
                    resultP.add(resultP.get(i));
                }
            }

            // Only this non-rational branch catches IllegalArgumentException from the knot and
            // polygon construction. It then falls through to the debug message and returns null.
            try {
                KnotVector cKnots = new KnotVector(degree, knotSource);
                SubPolygon<Point3, Point3D, Vector3D, Point3, Vector3D> cPoly = new SubPolygon<>(BasisFactory.NONRATIONAL_3D, resultP);

                // If the knot count does not match the degree and control point count, no curve is
                // returned and the method ends in null.
                if (cKnots.isValidFor(cPoly)) {
                    return new Trajectory<>(cKnots, cPoly).canonize();
                }
            } catch (IllegalArgumentException e) {
                Debug.debug(e);
                // and drop through...
            }
        } else {
            // Rational: coordinates are [x, y, z, w], where weighted point coordinates are (x/w, y/w, z/w)
            List<MutableHomogeneousPoint4D> resultP = Lists.transform(new ArrayList<MutableHomogeneousPoint4D>(controlPoints.size() + degree), controlPoints, transform::transformHomogeneous);

            if (getFlags().containsAny(SplineFlag.Periodic, SplineFlag.Closed) &&
                    knots.size() >= degree && knots.size() == controlPoints.size() + 1) {
                double first = knots.get(0);
                double last = knots.getFromEnd(-1);
                for (int i = 1; i <= 2 * degree; i++) {
                    knotSource = knotSource.append(last + knotSource.get(i) - first);
                }

                for (int i = 0; i < degree; i++) {
                    resultP.add(resultP.get(i));
                }
            }

            KnotVector cKnots = new KnotVector(degree, knotSource);
            SubPolygon<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> cPoly = new SubPolygon<>(BasisFactory.RATIONAL_3D, resultP);

            if (cKnots.isValidFor(cPoly)) {
                return new Trajectory<>(cKnots, cPoly).canonize();
            }
        }

        Debug.debug("Spline has invalid combination of knots and control points: %0!", this);
        return null;
    }

    public void setFitPoints(final Point3... pointList) {
        // The old list is copied only when a listener exists. Otherwise the old value is never
        // needed.
        final boolean report = getChangeSupport().hasListeners("AC.SPLINE.fitPoints");
        final List<Point3> oldValue = report ?
                fitPoints == null ? null : new ArrayList<Point3>(fitPoints) :
                null;

        if (pointList == null) {
            // Clearing fit points that are already null returns early without firing an event.
            if (fitPoints == null) {
                // Don't report no change
                return;
            }

            fitPoints = null;
        } else {
            fitPoints = new ArrayList<Point3>(pointList.length);

            fitPoints.addAll(Arrays.asList(pointList));
        }

        if (report) {
            fireChange("AC.SPLINE.fitPoints", oldValue, fitPoints == null ? null : Collections.unmodifiableList(fitPoints));
        }
    }

    /**
     * Returns a list of points sampled from this spline with the given tolerances.
     *
     * @param tt1 first sampling tolerance
     * @param tt2 second sampling tolerance
     * @return a collection of sampled points, empty if no NURBS curve can be built
     */
    public List<Point3> getPointsBetween(Tolerance tt1, Tolerance tt2) {
        final CurveBase c = toNurbs();
        return c != null ? c.samplePoints3D(tt1, tt2).asUnmodifiableList() : Collections.emptyList();
    }

    /**
     * Writes the contents of 'this'
     * to the given writer as DXF code.
     *
     * @param w the DXF processor
     */
    @Override
    public void writeDxf(final TrackingWriter w) {
        if (getDrawing().isAcadVersion()) {
            writeEntity(w, "AcDbSpline", true, null);

            if (flags.contains(SplineFlag.Planar)) {
                w.writeVector(210, getUpwardDir());
            }

            // The parameterization bits are cleared from the flag mask first, so only the
            // parameterization field can set them when writing.
            final int mask = flags.getMask().toInt() & ~0x1E0;
            int flagsShort;
            if (w.getVersion().isAtLeast(DocumentVersion.KNOT_METHOD_BITS)) {
                // This reverses the read: Uniform (2) << 5 gives 0x40 ORed into the flags.
                flagsShort = mask | (knotParameterization.getValue() << 5);
            } else {
                // Older versions keep only the low five bits, that is Closed through Linear, so
                // ControlFrameShow and UseKnotParameter are not written.
                flagsShort = mask & 0x1F;
            }

            w.writeInt(70, flagsShort);
            w.writeShort(71, degree);

            w.writeInt(72, getKnotCount());
            w.writeInt(73, getControlPointCount());
            w.writeInt(74, getFitPointCount());

            w.writeDouble(42, knotTolerance);
            w.writeDouble(43, controlPointTolerance);
            // The fit tolerance is written only when it differs from the constructor default of
            // 1e-10.
            w.writeDoubleIfChanged(44, fitPointTolerance, 0.0000000001);

            // The tangents are written only when they are set, because a null tangent means none
            // is stored.
            w.writePoint3DIfChanged(12, startTangent, null);
            w.writePoint3DIfChanged(13, endTangent, null);

            for (PrimitiveIterator.OfDouble knotIterator = knots.doubleIterator(); knotIterator.hasNext(); ) {
                w.writeDouble(40, knotIterator.nextDouble());
            }

            final boolean isRational = flags.contains(SplineFlag.Rational);
            // The rational flag, not the stored weight, decides whether the 41 weight groups are
            // written.
            for (MutableHomogeneousPoint4D point : controlPoints) {
                if (isRational) {
                    // The stored coordinates are divided by w to get back the Cartesian values the
                    // reader multiplies again. This is skipped for w == 0, and then only the
                    // weight is written.
                    if (point.w != 0) {
                        w.writeDouble(10, point.x / point.w);
                        w.writeDouble(20, point.y / point.w);
                        w.writeDouble(30, point.z / point.w);
                    }

                    w.writeDouble(41, point.w);
                } else {
                    w.writeDouble(10, point.x);
                    w.writeDouble(20, point.y);
                    w.writeDouble(30, point.z);
                }
            }

            if (fitPoints != null) {
                for (Point3 v : fitPoints) {
                    w.writePoint(11, v);
                }
            }
        }
    }


    /**
     * Draws this object using the given visual object.
     * <p>
     * The spline is converted into a {@link PolylinePath}.
     * </p>
     *
     * @param drawStyle a visual object that maps to a graphical context
     * @param transform the transform that brings the shape coordinates into world space
     */
    @Override
    public void drawWith(final Sink3D drawStyle, final Transform transform, final CompletionMode drawState, boolean sectionDrawing) {
        final Transform combinedTransform = combineTransform(transform);
        final PolylinePath curve = toCurve();
        if (curve != null) {
            curve.addTo(drawStyle, combinedTransform);
        }
    }

    // Section: Property support

    @Override
    public void collectProperties(final Consumer<Property> pw) {
        super.collectProperties(pw);
        boolean rationalSpline = false;

        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getText(flags.contains(SplineFlag.Closed) ? "valPOLY_CLOSED" : "valPOLY_OPEN"));
        if (flags.contains(SplineFlag.Rational)) {
            rationalSpline = true;
            sb.append(" / ").append(Messages.getText("valSPLINE_RATIONAL"));
        }
        if (flags.contains(SplineFlag.Periodic)) {
            sb.append(" / ").append(Messages.getText("valSPLINE_PERIODIC"));
        }
        if (flags.contains(SplineFlag.Planar)) {
            sb.append(" / ").append(Messages.getText("valSPLINE_PLANAR"));
        }
        if (flags.contains(SplineFlag.Linear)) {
            sb.append(" / ").append(Messages.getText("valSPLINE_LINEAR"));
        }

        pw.accept(PropertyFactory.create("infSPLINEtype", sb.toString(), 70));
        pw.accept(PropertyFactory.create("infSPLINEparametrization", getKnotParameterization(), 70));
        pw.accept(PropertyFactory.create("infSPLINEdegree", degree, 71));
        pw.accept(PropertyFactory.create("infSPLINEknotTolerance", knotTolerance, 42));
        pw.accept(PropertyFactory.create("infSPLINEctrlTolerance", controlPointTolerance, 43));
        pw.accept(PropertyFactory.create("infSPLINEfitTolerance", fitPointTolerance, 44));

        if (startTangent != null) {
            pw.accept(PropertyFactory.createEntityCoded("infSPLINEstartTangent", startTangent, 12));
        }

        if (endTangent != null) {
            pw.accept(PropertyFactory.createEntityCoded("infSPLINEendTangent", endTangent, 13));
        }

        if (knots != null) {
            int i = 0;

            for (double dbl : knots.toArray()) {
                pw.accept(PropertyFactory.createFormattedCoded("infSPLINEknot", new Object[]{++i}, dbl, 40));
            }
        }

        if (controlPoints != null) {
            int i = 0;

            if (rationalSpline) {
                int[] groups = {10, 20, 30, 41};
                for (MutableHomogeneousPoint4D pe : controlPoints) {
                    pw.accept(PropertyFactory.createFormattedCoded("infSPLINEctrl", new Object[]{++i}, pe, groups));
                }
            } else {
                int[] groups = {10, 20, 30};
                for (MutableHomogeneousPoint4D pe : controlPoints) {
                    pw.accept(PropertyFactory.createFormattedCoded("infSPLINEctrl", new Object[]{++i}, pe.toFinite(), groups));
                }
            }
        }

        if (fitPoints != null) {
            int[] groups = {11, 21, 31};
            int i = 0;

            for (Point3 pe : fitPoints) {
                pw.accept(PropertyFactory.createFormattedCoded("infSPLINEfit", new Object[]{++i}, pe, groups));
            }
        }
    }

    /**
     * @return the spline converted into a {@link PolylinePath}, or {@code null} if no points to convert from
     */
    public PolylinePath toCurve() {
        // An empty sample list yields null rather than an empty polyline. The overload that takes
        // settings behaves differently and returns an empty PolylinePath.
        final List<Point3> pl = getSampledPoints();
        return pl.isEmpty() ? null : buildCurve(ListLike.of(pl));
    }

    private PolylinePath buildCurve(final ListLike<Point3> p2) {
        // A planar spline passes its upward direction to the polyline. Otherwise the polyline gets
        // null.
        final PolylinePath result = new PolylinePath(p2.size(), getFlags().contains(SplineFlag.Planar) ? getUpwardDir() : null);

        for (final Point3 p : p2) {
            result.add(p);
        }

        // The sampled points are not closed themselves, so closing is applied to the polyline.
        if (isClosed()) {
            result.close();
        }

        return result;
    }

    /**
     * Converts this spline into a polyline with the given sampling settings.
     *
     * @param sampler how sampling should happen, {@code null} for the drawing's default segments
     * @return the polyline that approximates this spline
     */
    public PolylinePath toCurve(SampleSettings sampler) {
        final CurveBase c = toNurbs();
        if (c == null) {
            return new PolylinePath();
        }
        if (sampler == null) {
            // A null sampler falls back to the drawing header's default segment count.
            sampler = new SampleSettings(getDrawing().getOrCreateHeader().getSplineSegments());
        }
        final ListLike list = c.sample(sampler);
        if (list.isEmpty()) {
            return new PolylinePath();
        } else {
            return buildCurve(list);
        }
    }

    /**
     * Converts this spline into a list of points.
     * <p>
     * Without knots or control points the fit points are returned.
     * </p>
     *
     * @return the list of sampled points for this curve
     */
    public List<Point3> getSampledPoints() {
        // Sampling needs both knots and control points. Without them the stored fit points are
        // returned read-only, or an empty list if there are none.
        if (knots.isEmpty() || controlPoints.isEmpty()) {
            // can't sample, use fit points
            return fitPoints != null ? Collections.unmodifiableList(fitPoints) : Collections.emptyList();
        }

        return getPointsBetween(PRECISION_TOLERANCE, SEGMENT_STEP_TOLERANCE);
    }


    // Section: Loader support

    @Override
    public boolean validate(final ParseContext importState) {
        // A spline that was loaded with fit points only gets its knots and control points computed
        // here, before the planar check reads the control points.
        if (controlPoints.isEmpty()) {
            recomputeFromFitPoints();
        }

        if (!flags.contains(SplineFlag.Planar)) {
            updatePlanarFlag();
        }

        return super.validate(importState);
    }

    // Section: Access to auxiliary objects

    /**
     * Splines coordinates are always world coordinates.
     *
     * @return always {@link Transform#IDENTITY}
     */
    @Override
    public Transform getDisplayTransform() {
        // Spline coordinates are stored in world space, so no display transform is applied.
        return Transform.IDENTITY;
    }

    // Section: Additional interpolation methods for Splines

    /**
     * Recomputes knots and control points from fit points with current parameterization settings.
     *
     * @return {@code true} if a new spline geometry was computed
     */
    public boolean recomputeFromFitPoints() {
        final SplineParameterization method = knotParameterization.getKnotMethod();
        // At least two fit points and a parameterization with a knot method are needed, so Custom
        // never recomputes.
        if (method == null || fitPoints == null || fitPoints.size() < 2) {
            return false;
        }

        final MutableVector3D tan1 = startTangent;
        final MutableVector3D tan2 = endTangent;
        // Interpolation with end tangents is used only when both tangents exist and are non-zero.
        // Otherwise the fit points are fitted without tangents.
        final CurveBase c2 = tan1 == null || tan1.length() == 0 || tan2 == null || tan2.length() == 0 ?
                method.fitSpline(fitPoints) :
                method.interpolate(fitPoints, tan1, tan2);

        knots = DoubleList.of(c2.knots().toArray());

        final BasisFactory factory = c2.getBasis();

        // The existing list is cleared and filled in place, converting each result point to
        // homogeneous form through the curve's basis.
        controlPoints.clear();
        Lists.transform(controlPoints, c2.controlPoints(), cp -> new MutableHomogeneousPoint4D(factory.toHomogeneousPoint((unnamed.Coord) cp)));

        updatePlanarFlag();

        return true;
    }

    /**
     * Updates the planar flag depending on control points.
     * (In order to be planar, the w components of control points must be equal to one
     * and the z components must be constant.)
     */
    public void updatePlanarFlag() {
        // An empty control point list leaves the flags unchanged.
        if (!controlPoints.isEmpty()) {
            double z = controlPoints.get(0).getZ();

            for (MutableHomogeneousPoint4D c : controlPoints) {
                if (c.z != z || c.w != 1) {
                    flags = flags.without(SplineFlag.Planar);
                    return;
                }
            }

            flags = flags.with(SplineFlag.Planar);
        }
    }

    // Section: Structure support

    /**
     * @return Category.Substantial
     */
    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    /**
     * @return getDependencies().without(ComplexShape)
     */
    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().without(EntityType.ComplexShape);
    }

    /**
     * Class SplineFlag describes possible spline flags.
     */
    public enum SplineFlag implements BitFlag {
        /**
         * Spline is closed.
         */
        Closed(0),
        /**
         * Spline is periodic.
         */
        Periodic(1),
        /**
         * Spline is rational.
         */
        Rational(2),
        /**
         * Spline is planar.
         */
        Planar(3),
        /**
         * Spline is Linear (?).
         */
        Linear(4),
        /**
         * Show the control frame (?).
         */
        ControlFrameShow(9),
        /**
         * Use the knot parameter (?).
         */
        UseKnotParameter(10)
        ;

        private final BitFlag flag;

        SplineFlag(final int bit) {
            flag = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(final BitMask flags) {
            return flag.isSetIn(flags);
        }

        @Override
        public BitMask setIn(final BitMask flags) {
            return flag.setIn(flags);
        }

        @Override
        public BitMask clearIn(final BitMask flags) {
            return flag.clearIn(flags);
        }

        /**
         * The default flag set for a new spline is this enum-wide set.
         */
        public static final Iterables<SplineFlag> FLAG_SET = Iterables.FACTORY.forEnum(SplineFlag.class);
        public static Iterables<SplineFlag> fromBits(int v) {
            return Iterables.fromBits(v, SplineFlag.class);
        }
    }

    public enum KnotParameterization {
        /**
         * Chord.
         */
        Chord(0, SplineParameterization.Chord),
        /**
         * Square Root.
         */
        SquareRoot(1, SplineParameterization.SquareRoot),
        /**
         * Uniform.
         */
        Uniform(2, SplineParameterization.Uniform),
        /**
         * Custom. No KnotParameterization method applies implicitly
         */
        Custom(15, null);

        private final int v;
        private final SplineParameterization knotMethod;

        KnotParameterization(int v, SplineParameterization knotMethod) {
            this.v = v;
            this.knotMethod = knotMethod;
        }

        public int getValue() {
            return v;
        }

        public SplineParameterization getKnotMethod() {
            return knotMethod;
        }

        public static KnotParameterization fromValue(int v) {
            switch (v) {
                case 0:
                    return KnotParameterization.Chord;
                case 1:
                    return KnotParameterization.SquareRoot;
                case 2:
                    return KnotParameterization.Uniform;
                case 15:
                    return KnotParameterization.Custom;
            }
            // Unknown values are logged and mapped to Chord, so reading never fails on this field.
            Debug.warn("Unknown knot parameter value: %0", v);
            return KnotParameterization.Chord;
        }
    }

}
