/*
 * Reads, writes and describes a sweep surface record in an ACIS token stream. readBody, writeBody
 * and describe walk the same fields in the same order and apply the same tests: the planar flag
 * gates the plane point and normal, the version gates the orientation frame, and unknown2 together
 * with railVersion selects either a rail-curve block or a Law block. The base-class fields come
 * after this class's fields, because super.readBody and super.writeBody run last. equals and
 * hashCode cover every field, including those a given layout does not use.
 */
package unnamed;

import de.torrino.acis.AcisUtil;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BooleanFormat;
import de.torrino.acis.BooleanTag;
import de.torrino.acis.Interval;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class SweepSurface extends SubSurface {
    /**
     * Encoded version threshold; at or above it, a record whose unknown2 is 1 uses the Law layout
     * instead of the rail-curve block.
     */
    private static final int railVersion = AcisUtil.encodeVersion(223, 0);

    /**
     * Each BooleanTag holds the two token words that readBoolean and writeFlag use for one flag of
     * this record.
     */
    private static final BooleanFormat onXyKey = new BooleanTag("not_on", "on_xy");

    private static final BooleanFormat planarKey = new BooleanTag("not_planar", "is_planar");

    private static final BooleanFormat hasZKey = new BooleanTag("no_z", "has_z");

    private static final BooleanFormat hasScaleKey = new BooleanTag("no_scale", "has_scale");

    private static final BooleanFormat hasRailKey = new BooleanTag("no_rail", "has_rail");

    private static final BooleanFormat periodicKey = new BooleanTag("not_periodic", "periodic");
    private static final BooleanFormat xScalingKey = new BooleanTag("no_x_scaling", "yes_x_scaling");
    private static final BooleanFormat yScalingKey = new BooleanTag("no_y_scaling", "yes_y_scaling");
    private boolean onXy;
    private int unknown1;
    private AbstractCurve curveAtU0;
    private Interval paramRangeU0;
    private boolean planar;
    /**
     * Read and written only when planar is true.
     */
    private Point3 pointOnPlane;
    private Vector3D planeNormal;
    /**
     * The orientation frame exists only in streams at ORIENTATION_VERSION or later.
     */
    private Point3 orientationOrigin;
    private Vector3D orientationX;
    private Vector3D orientationY;
    private Vector3D orientationZ;
    /**
     * Together with the version, selects the layout of the tail of the record; see readBody.
     */
    private int unknown2;
    private boolean hasZ;
    private AbstractCurve sweepCurve;
    private Interval sweepRange;
    private double unknown3;
    private boolean hasScale;
    private boolean hasRail;

    /**
     * Set only by the Law layout; the rail curve, its range and the values after it are set only
     * by the other layout.
     */
    private Law law;
    private AbstractCurve railCurve;
    private Interval railCurveRange;
    private int unknown4;
    private int unknown5;
    private double unknown6;
    private double unknown7;
    private double unknown8;
    private double unknown9;
    private double unknown10;
    private double unknown11;
    /**
     * Read only in the rail layout, and there only at ORIENTATION_VERSION or later.
     */
    private boolean periodic;
    private boolean xScaling;
    private boolean yScaling;

    @Override
    public int getVersion(AcisTokenInput in) {
        // Reports CURRENT_VERSION whatever the input stream holds.
        return CURRENT_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public String getTypeName(int version) {
        return "sweep_sur";
    }

    @Override
    protected void readBody(AcisTokenInput in) throws AcisException {
        // Field order here is the stream order and must match writeBody token for token.
        onXy = in.readBoolean(onXyKey);
        unknown1 = in.readInt();
        curveAtU0 = AbstractCurve.readCurve(in);
        paramRangeU0 = new Interval(in);

        planar = in.readBoolean(planarKey);
        // A non-planar record carries no plane point or normal, so reading them anyway would
        // consume the fields that follow.
        if (planar) {
            pointOnPlane = in.readPoint();
            planeNormal = in.readVector();
        }
        if (in.getVersion() >= ORIENTATION_VERSION) {
            orientationOrigin = in.readPoint();
            orientationX = in.readVector();
            orientationY = in.readVector();
            orientationZ = in.readVector();
        }

        unknown2 = in.readInt();
        hasZ = in.readBoolean(hasZKey);
        sweepCurve = AbstractCurve.readCurve(in);
        sweepRange = new Interval(in);
        unknown3 = in.readDouble();
        hasScale = in.readBoolean(hasScaleKey);
        // Worked cases: unknown2 = 0 takes the rail block at any version; unknown2 = 1 takes it
        // only when the stream is older than railVersion, otherwise the Law block. The hasRail
        // flag comes before the rail curve in the first layout but after the Law in the second.
        if (unknown2 != 1 || in.getVersion() < railVersion) {
            hasRail = in.readBoolean(hasRailKey);

            railCurve = AbstractCurve.readCurve(in);
            railCurveRange = new Interval(in);
            unknown4 = in.readInt();
            unknown5 = in.readInt();
            unknown6 = in.readDouble();
            unknown7 = in.readDouble();
            unknown8 = in.readDouble();
            unknown9 = in.readDouble();
            unknown10 = in.readDouble();
            unknown11 = in.readDouble();
            if (in.getVersion() >= ORIENTATION_VERSION) {
                periodic = in.readBoolean(periodicKey);
            }
            xScaling = in.readBoolean(xScalingKey);
            yScaling = in.readBoolean(yScalingKey);
        } else {
            // The Law reads its own tokens from the same stream, so it must come before the
            // trailing hasRail flag.
            law = new Law(in);
            hasRail = in.readBoolean(hasRailKey);
        }
        // Base-class fields follow this record's fields in the stream.
        super.readBody(in);
    }

    @Override
    protected void writeBody(AcisWriter out) throws AcisException {
        // Mirrors readBody: each flag, index, curve and interval is written in the order readBody
        // consumes them.
        out.writeFlag(onXyKey, onXy);
        out.writeIndex(unknown1);
        AbstractCurve.writeCurve(out, curveAtU0);
        out.writeInterval(paramRangeU0);

        out.writeFlag(planarKey, planar);
        if (planar) {
            out.writePosition(pointOnPlane);
            out.writeVector(planeNormal);
        }
        // Tests the output version, so the orientation frame is emitted only for target versions
        // at ORIENTATION_VERSION or later.
        if (out.getVersion() >= ORIENTATION_VERSION) {
            out.writePosition(orientationOrigin);
            out.writeVector(orientationX);
            out.writeVector(orientationY);
            out.writeVector(orientationZ);
        }

        out.writeIndex(unknown2);
        out.writeFlag(hasZKey, hasZ);
        AbstractCurve.writeCurve(out, sweepCurve);
        out.writeInterval(sweepRange);
        out.writeDouble(unknown3);
        out.writeFlag(hasScaleKey, hasScale);

        // Same test as readBody, evaluated against the output version; the Law branch needs law to
        // be set.
        if (unknown2 != 1 || out.getVersion() < railVersion) {
            out.writeFlag(hasRailKey, hasRail);

            AbstractCurve.writeCurve(out, railCurve);
            out.writeInterval(railCurveRange);
            out.writeIndex(unknown4);
            out.writeIndex(unknown5);
            out.writeDouble(unknown6);
            out.writeDouble(unknown7);
            out.writeDouble(unknown8);
            out.writeDouble(unknown9);
            out.writeDouble(unknown10);
            out.writeDouble(unknown11);
            if (out.getVersion() >= ORIENTATION_VERSION) {
                out.writeFlag(periodicKey, periodic);
            }

            out.writeFlag(xScalingKey, xScaling);
            out.writeFlag(yScalingKey, yScaling);
        } else {
            // The Law tokens precede the hasRail flag, matching the read order.
            law.write(out);

            out.writeFlag(hasRailKey, hasRail);
        }
        super.writeBody(out);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        // curveAtU0 and sweepCurve are added unconditionally, even when null.
        Collection<Described<CurveBearing>> collection = new LinkedList<>();
        collection.add(Described.of("Curve at U=0", curveAtU0));
        collection.add(Described.of("Sweep Curve", sweepCurve));
        // The rail curve is read only by the rail layout, so it is skipped while null.
        if (railCurve != null)
            collection.add(Described.of("Rail Curve", railCurve));
        return collection;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        // Appends to the collection the superclass returns, so that collection must accept
        // additions.
        Collection<Described<DescribableNode>> collection = super.getSubIndexes();
        if (law != null)
            collection.add(Described.of("Law", law));
        return collection;
    }

    @Override
    public AttributeList describe(int version) {
        // Takes the version as a parameter rather than from a stream, and applies the same planar,
        // orientation and layout tests as readBody, so the listed attributes match the fields that
        // layout uses.
        AttributeList attributes = super.describe(version);
        attributes.addAttribute("On X-Y", onXy);
        attributes.addAttribute("Unknown 1", unknown1);
        attributes.addAttribute("U0 Parameter Range", paramRangeU0);
        attributes.addAttribute("Planar", planar);
        if (planar) {
            attributes.addAttribute("Point on Plane", pointOnPlane);
            attributes.addAttribute("Plane Normal", planeNormal);
        }
        if (version >= ORIENTATION_VERSION) {
            attributes.addAttribute("Orientation Origin", orientationOrigin);
            attributes.addAttribute("Orientation X Direction", orientationX);
            attributes.addAttribute("Orientation Y Direction", orientationY);
            attributes.addAttribute("Orientation Z Direction", orientationZ);
        }
        attributes.addAttribute("Unknown 2", unknown2);
        attributes.addAttribute("Has Z", hasZ);
        attributes.addAttribute("Sweep Range", sweepRange);
        attributes.addAttribute("Unknown 3", unknown3);
        attributes.addAttribute("Has Scale", hasScale);
        // Same layout test as readBody, with the given version in place of the stream version.
        if (unknown2 != 1 || version < railVersion) {
            attributes.addAttribute("Has Rail", hasRail);
            attributes.addAttribute("Rail Curve Range", railCurveRange);
            attributes.addAttribute("Unknown 4", unknown4);
            attributes.addAttribute("Unknown 5", unknown5);
            attributes.addAttribute("Unknown 6", unknown6);
            attributes.addAttribute("Unknown 7", unknown7);
            attributes.addAttribute("Unknown 8", unknown8);
            attributes.addAttribute("Unknown 9", unknown9);
            attributes.addAttribute("Unknown 10", unknown10);
            attributes.addAttribute("Unknown 11", unknown11);
            if (version >= ORIENTATION_VERSION)
                attributes.addAttribute("Periodic", periodic);
            attributes.addAttribute("X Scaling", xScaling);
            attributes.addAttribute("Y Scaling", yScaling);
        } else {
            attributes.addAttribute("Has Rail", hasRail);
        }
        return attributes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SweepSurface)) return false;
        // Base-class state must match before this class's fields are compared.
        if (!super.equals(o)) return false;
        SweepSurface that = (SweepSurface) o;
        // Doubles are compared through DoubleUtil.areEqual rather than ==; fields that the
        // record's layout does not read are still compared.
        return this.onXy == that.onXy &&
                this.unknown1 == that.unknown1 &&
                this.planar == that.planar &&
                this.unknown2 == that.unknown2 &&
                this.hasZ == that.hasZ &&
                DoubleUtil.areEqual(that.unknown3, this.unknown3) &&
                this.hasScale == that.hasScale &&
                this.hasRail == that.hasRail &&
                this.unknown4 == that.unknown4 &&
                this.unknown5 == that.unknown5 &&
                DoubleUtil.areEqual(that.unknown6, this.unknown6) &&
                DoubleUtil.areEqual(that.unknown7, this.unknown7) &&
                DoubleUtil.areEqual(that.unknown8, this.unknown8) &&
                DoubleUtil.areEqual(that.unknown9, this.unknown9) &&
                DoubleUtil.areEqual(that.unknown10, this.unknown10) &&
                DoubleUtil.areEqual(that.unknown11, this.unknown11) &&
                this.periodic == that.periodic &&
                this.xScaling == that.xScaling &&
                this.yScaling == that.yScaling &&
                Objects.equals(this.curveAtU0, that.curveAtU0) &&
                Objects.equals(this.paramRangeU0, that.paramRangeU0) &&
                Objects.equals(this.pointOnPlane, that.pointOnPlane) &&
                Objects.equals(this.planeNormal, that.planeNormal) &&
                Objects.equals(this.orientationOrigin, that.orientationOrigin) &&
                Objects.equals(this.orientationX, that.orientationX) &&
                Objects.equals(this.orientationY, that.orientationY) &&
                Objects.equals(this.orientationZ, that.orientationZ) &&
                Objects.equals(this.sweepCurve, that.sweepCurve) &&
                Objects.equals(this.sweepRange, that.sweepRange) &&
                Objects.equals(this.law, that.law) &&
                Objects.equals(this.railCurve, that.railCurve) &&
                Objects.equals(this.railCurveRange, that.railCurveRange);
    }

    @Override
    public int hashCode() {
        // Hashes every field that equals compares, passing the doubles through DoubleUtil.hash to
        // pair with DoubleUtil.areEqual.
        return Objects.hash(super.hashCode(), this.onXy, this.unknown1, this.curveAtU0, this.paramRangeU0, this.planar, this.pointOnPlane, this.planeNormal, this.orientationOrigin, this.orientationX, this.orientationY, this.orientationZ, this.unknown2, this.hasZ, this.sweepCurve, this.sweepRange, DoubleUtil.hash(this.unknown3), this.hasScale, this.hasRail, this.law, this.railCurve, this.railCurveRange, this.unknown4, this.unknown5, DoubleUtil.hash(this.unknown6), DoubleUtil.hash(this.unknown7), DoubleUtil.hash(this.unknown8), DoubleUtil.hash(this.unknown9), DoubleUtil.hash(this.unknown10), DoubleUtil.hash(this.unknown11), this.periodic, this.xScaling, this.yScaling);
    }
}
