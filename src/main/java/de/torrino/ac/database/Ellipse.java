/*
 * Stores an ellipse or elliptic arc as a center point, a primary axis vector, an aspect ratio for
 * the secondary axis, and start and end angles in radians. readDouble fills these fields from DXF
 * group codes, and writeDxf writes them back under the same codes. Each setter fires a named
 * change event only when the value really changes. toPolyline turns the stored geometry into
 * vertices. drawWith sends those vertices to a Sink3D, and makes a second pass with a shifted
 * transform when the entity has a thickness.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.ModelAccessor;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.Coord3D;
import unnamed.NumberUtil;
import unnamed.Vector4Like;
import unnamed.Vector3D;
import unnamed.Point3Impl;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.MutableVector3D;
import unnamed.Vector3;
import unnamed.Point3D;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Angle;
import unnamed.Angles;
import unnamed.Sink3D;

public class Ellipse
        extends Entity<Ellipse> {
    /**
     * Mutable point that is updated in place with set() rather than replaced, so getCenter hands
     * out the live object.
     */
    private final Point3D center = new Point3D();

    /**
     * Vector from the center to the end of the primary axis; its length is the primary radius,
     * which toPolyline also uses to size the secondary axis.
     */
    private final MutableVector3D axisDir = new MutableVector3D();

    /** This relative value multiplied with the length of the primary axis
     * (from {@link #axisDir axisDir}) defines the value of the secondary
     * radius/length.
     */
    private double aspectRatio;

    private Angle startAngle;
    private Angle endAngle;

    public Ellipse(Drawing document) {
        super(document);
        // With start 0 and end a full turn, a new instance describes a closed, full ellipse.
        this.startAngle = Angle.ZERO;
        this.endAngle = Angle.FULL_TURN;
    }

    @Override
    protected void copyFrom(CopyTarget<?> original,
            DatabaseSession session) {
        super.copyFrom(original, session);
        Ellipse source = (Ellipse) original;
        // Copies the coordinates into this instance's own point and vector objects instead of
        // sharing the source's mutable ones, so later edits to either ellipse do not leak into the
        // other.
        this.center.set((Vector4Like) source.center);
        this.axisDir.set((Vector4Like) source.axisDir);
        this.aspectRatio = source.aspectRatio;
        this.startAngle = source.startAngle;
        this.endAngle = source.endAngle;
    }

    @Override
    protected Ellipse createEmpty(Drawing document) {
        return new Ellipse(document);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion docType) {
        return false;
    }

    @Override
    public boolean readDouble(short group, double value,
            ParseContext q) {
        switch (group) {
            case 10:
            case 20:
            case 30:
                // Group codes 10, 20 and 30 are the X, Y and Z of the center; writeDouble picks
                // the component from the code.
                writeDouble(this.center, group, value);
                return true;

            case 11:
            case 21:
            case 31:
                // Group codes 11, 21 and 31 are the components of the primary axis vector;
                // AxisScaling.getAxis maps each code to its component index.
                this.axisDir.setComponent(AxisScaling.getAxis(group), value);
                return true;

            case 40:
                this.aspectRatio = value;
                break;

            case 41:
                // DXF stores both arc angles in radians, so they are wrapped with Angle.ofRadians
                // and not converted.
                this.startAngle = Angle.ofRadians(value);
                break;

            case 42:
                this.endAngle = Angle.ofRadians(value);
                break;

            default:
                // Any other code falls through to the base Entity handling, whose result tells the
                // parser whether the code was consumed.
                return super.readDouble(group, value, q);
        }
        return true;
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor,
            S data) {
        visitor.visit(this, data);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    public Point3 getCenter() {
        return this.center;
    }

    public void setCenter(Point3 newValue) {
        // An unchanged position fires no event.
        if (!Geometries.samePosition(newValue, this.center)) {
            // The old value must be snapshotted before set(), because center is mutated in place;
            // otherwise the event's old value would already show the new coordinates.
            Point3Impl oldValue = new Point3Impl(this.center);
            this.center.set(newValue);
            fireChange("ELLIPSE.center", oldValue, newValue);
        }
    }

    /** The primary axis of this ellipse/arc.
     * @return A vector pointing from the {@link #getCenter() center}
     * to the end point of the primary axis */
    public Vector3D getAxisDir() {
        return this.axisDir;
    }

    public void setAxisDir(Vector3D newValue) {
        if (!Geometries.samePosition((Coord3D) newValue, (Coord3D) this.axisDir)) {
            // Same snapshot-before-mutate rule as setCenter, because axisDir is also changed in
            // place.
            Vector3 oldValue = new Vector3(this.axisDir);
            this.axisDir.set((Coord3D) newValue);
            fireChange("ELLIPSE.axisDir", oldValue, newValue);
        }
    }

    /** This relative value multiplied with the length of
     * the {@link #getAxisDir() primary axis} defines the value
     * of the radius/length of the secondary axis.
     */
    public double getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(double newValue) {
        // This is an exact double comparison, so even a tiny difference counts as a change and
        // fires an event.
        if (newValue != this.aspectRatio) {
            double oldValue = this.aspectRatio;
            this.aspectRatio = newValue;
            fireChange("ELLIPSE.aspectRatio",
                    oldValue, newValue);
        }
    }

    public Angle getStartAngle() {
        return this.startAngle;
    }

    public double getStartAngleIn(Angles unit) {
        return this.startAngle.valueIn(unit);
    }

    public void setStartAngle(Angle newValue) {
        // newValue must not be null, because equals is called on it.
        if (!newValue.equals(this.startAngle)) {
            Angle oldValue = this.startAngle;
            this.startAngle = newValue;
            fireChange("ELLIPSE.startAngle", oldValue, newValue);
        }
    }

    public Angle getEndAngle() {
        return this.endAngle;
    }

    public double getEndAngleIn(Angles unit) {
        return this.endAngle.valueIn(unit);
    }

    public void setEndAngle(Angle newValue) {
        if (!newValue.equals(this.endAngle)) {
            Angle oldValue = this.endAngle;
            this.endAngle = newValue;
            fireChange("ELLIPSE.endAngle", oldValue, newValue);
        }
    }

    @Override
    public String getClassName() {
        return "AcDbEllipse";
    }

    @Override
    public void writeDxf(TrackingWriter output) {
        // Only drawings whose isAcadVersion() is true get output; for any other drawing a warning
        // is logged and nothing is written.
        if (getDrawing().isAcadVersion()) {
            // The entity header comes first, then center (10), axis (11), extrusion direction
            // (210), aspect ratio (40), and start and end angles (41, 42) in radians, followed by
            // writeData.
            writeEntity(output, true);
            output.write(10, getCenter());
            output.write(11, getAxisDir());
            output.write(210, getUpwardDir());
            output.write(40, getAspectRatio());
            output.write(41, getStartAngle().radians());
            output.write(42, getEndAngle().radians());
            writeData(output);
        } else {
            Debug.warn("Cannot write ELLIPSE to pre-R13 drawing!");
        }
    }

    @Override
    public void drawWith(Sink3D visitor,
            Transform transform, CompletionMode ignore,
            boolean highlighted) {
        // Approximated with CIRCLE_SEGMENTS segments per full turn; an arc gets proportionally
        // fewer.
        ProtoLine protoLine = toPolyline(ProtoLine.CIRCLE_SEGMENTS);
        protoLine.addTo(visitor, transform);
        double length = getThickness();
        // With zero thickness only the single outline is emitted.
        if (length != 0.0) {
            // Offset is the unit upward direction times the thickness; for example, a thickness of
            // 2 shifts the second pass by 2 units along the normal.
            Coord3D top = (Coord3D) getUpwardDir().normalize().multiply(length);
            protoLine.removeFrom(visitor,
                    transform.translate(top));
        }
    }

    @Override
    public void collectProperties(Consumer<Property> sink) {
        super.collectProperties(sink);

        sink.accept(PropertyFactory.createElementCoded(
                "infELLIPSEcenter", this.center, 10));
        sink.accept(PropertyFactory.createEntityCoded(
                "infELLIPSEaxis",
                this.axisDir,
                11));
        sink.accept(PropertyFactory.createCoded(
                "infELLIPSEaspectRatio",
                Double.valueOf(this.aspectRatio),
                new int[] { 40 }));
        // Angles are shown to the user in degrees, although they are stored and written in
        // radians.
        sink.accept(PropertyFactory.createCoded(
                "infELLIPSEstartAngle",
                getStartAngleIn(Angles.Degrees),
                new int[] { 41 }));
        sink.accept(PropertyFactory.createCoded(
                "infELLIPSEendAngle",
                getEndAngleIn(Angles.Degrees),
                new int[] { 42 }));
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.ELLIPSE;
    }

    /**
     * Approximates this ellipse or elliptic arc by a polyline.
     * @param numberOfSegments number of segments used for a full turn
     * @return the approximating polyline
     */
    public PolylinePath toPolyline(int numberOfSegments) {
        // The polyline takes the entity's upward direction as its plane normal.
        PolylinePath polyline = new PolylinePath(getUpwardDir());
        Point3 center = getCenter();

        /* The secondary axis is the upward direction crossed with
         * the primary axis, scaled to the length of the primary axis
         * times the aspect ratio.
         */
        Vector3D bigAxis = getAxisDir();
        MutableVector3D smallAxis = new MutableVector3D(this.getUpwardDir().cross(bigAxis));
        smallAxis.normalize();
        // An aspect ratio of 0 gives a zero secondary axis, so every vertex then lies on the line
        // of the primary axis.
        smallAxis.scale(bigAxis.length() * getAspectRatio());

        // check the start and end angle
        double startAngle = getStartAngle().radians();
        double endAngle = getEndAngle().radians();
        // When the end is not after the start, both angles are normalized and the end is pushed
        // one full turn on if still smaller. For example, start at 3/4 turn and end at 1/4 turn
        // gives a span of half a turn. Equal angles stay equal and give a zero span.
        if (endAngle <= startAngle) {
            startAngle = NumberUtil.normalizeAngle(startAngle);
            endAngle = NumberUtil.normalizeAngle(endAngle);
            if (endAngle < startAngle) {
                endAngle += Angles.FULL_TURN;
            }
        }

        double facADiff = endAngle - startAngle;
        boolean isInfinite;
        // A span of one full turn or more is clamped to exactly one turn and treated as a closed
        // ellipse.
        if (facADiff >= Angles.FULL_TURN) {
            facADiff = Angles.FULL_TURN;
            isInfinite = true;
        } else {
            isInfinite = facADiff >= Angles.FULL_TURN;
        }
        // The number of segments is proportional to the span. For example, 10 segments per turn
        // over a quarter turn gives ceil(2.5) = 3 segments.
        int facA = (int) Math.ceil(
                facADiff * numberOfSegments
                / Angles.FULL_TURN);
        // At least two segments, so even a tiny arc yields three vertices.
        if (facA < 2) {
            facA = 2;
        }

        double increment = facADiff / facA;
        // A zero span, such as equal start and end angles, is drawn as a full ellipse with
        // numberOfSegments segments.
        if (increment == 0.0) {
            // disregard the endAngle value and assume
            // we're a full ellipse
            isInfinite = true;
            facA = numberOfSegments;
            increment = Angles.FULL_TURN / facA;
        }
        double angle = startAngle;

        /* Now add points at startAngle, startAngle+increment,
         * startAngle+2*increment,...
         */
        int i = facA - (isInfinite ? 1 : 0);
        while (i >= 0) {
            double sin = Math.sin(angle);
            double cos = Math.cos(angle);
            // Each vertex is center + cos·primary + sin·secondary; angle 0 gives the end of the
            // primary axis, and a quarter turn gives the end of the secondary axis.
            polyline.addVertex(
                    center.getX()
                        + cos * bigAxis.getX()
                        + sin * smallAxis.x,
                    center.getY()
                        + cos * bigAxis.getY()
                        + sin * smallAxis.y,
                    center.getZ()
                        + cos * bigAxis.getZ()
                        + sin * smallAxis.z);
            --i;
            angle += increment;
        }

        if (isInfinite) {
            // as this is a full ellipse, close the poly line
            polyline.close();
        }
        return polyline;
    }

    @Override
    public boolean validate(ParseContext q) {
        // For drawings older than R13 the entity is passed to ModelAccessor.DEFAULT_HANDLER.commit
        // before the base validation; R13 and newer skip that step.
        if (!q.isAtLeast(DocumentVersion.R13)) {
            ModelAccessor.DEFAULT_HANDLER.commit(this);
        }
        return super.validate(q);
    }

    @Override
    public String getDxfName() {
        return "ELLIPSE";
    }

    @Override
    public Transform getDisplayTransform() {
        // No extra transform applies, because toPolyline already places vertices directly from the
        // stored center and axes.
        return Transform.IDENTITY;
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }
}
