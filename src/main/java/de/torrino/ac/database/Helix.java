/*
 * Models a helix entity on top of the spline it extends: the spline data comes from the
 * superclass, and this class keeps the helix parameters beside it. During parsing, group codes are
 * claimed only while the current subclass marker is AcDbHelix; unclaimed ones fall through to the
 * spline readers. On output, writeDxf emits the spline data first and then an AcDbHelix section
 * with the same group codes, so a written file reads back into the same fields. Changing geometric
 * parameters after loading only logs a debug message, because the spline shape is not rebuilt from
 * them.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.repair.Repairs;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.ElementAccess;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

public class Helix extends Spline<Helix> {
    /**
     * The release numbers are kept only so they can be written back under 90 and 91; they do not
     * shape the geometry, which is why their setters log nothing.
     */
    private int majorReleaseNumber = 1021;
    private int maintenanceReleaseNumber = 0;
    private Point3 axisBasePoint = Point3.ORIGIN;
    private Point3 startPoint = Vector3D.UNIT_X.toPoint();
    private Vector3D axisDirection = Vector3D.DEFAULT;
    private double radius = 1.0;
    private double turns = 1.0;
    private double turnHeight = 1.0;
    private boolean rightHanded;
    /**
     * Written as its ordinal under 280 and read back by index, so the enum constant order is part
     * of the file format.
     */
    private ConstrainType constrainType = ConstrainType.TurnHeight;

    public Helix(Drawing c) {
        super(c);
    }

    @Override
    protected Helix createEmpty(Drawing c) {
        return new Helix(c);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        super.copyFrom(source, session);
        final Helix other = (Helix) source;
        majorReleaseNumber = other.majorReleaseNumber;
        maintenanceReleaseNumber = other.maintenanceReleaseNumber;
        // Points and direction go through mutableCopy/copy instead of plain assignment, unlike the
        // scalar fields copied below.
        axisBasePoint = other.axisBasePoint.mutableCopy();
        startPoint = other.startPoint.mutableCopy();
        axisDirection = other.axisDirection.copy();
        radius = other.radius;
        turns = other.turns;
        turnHeight = other.turnHeight;
        rightHanded = other.rightHanded;
        constrainType = other.constrainType;
    }

    private void warnNotImplemented() {
        // Only logs the message; the field has already been assigned by the caller, so the helix
        // values and the spline shape can drift apart.
        Debug.debug("Not implemented yet: HELIX property change would require recreation of the underlying SPLINE!");
    }

    public void setMajorReleaseNumber(int majorReleaseNumber) {
        this.majorReleaseNumber = majorReleaseNumber;
    }

    public void setMaintenanceReleaseNumber(int maintenanceReleaseNumber) {
        this.maintenanceReleaseNumber = maintenanceReleaseNumber;
    }

    public void setAxisBasePoint(Point3 axisBasePoint) {
        this.axisBasePoint = axisBasePoint;
        warnNotImplemented();
    }

    public void setStartPoint(Point3 startPoint) {
        this.startPoint = startPoint;
        warnNotImplemented();
    }

    public void setAxisDirection(Vector3D axisDirection) {
        this.axisDirection = axisDirection;
        warnNotImplemented();
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setTurns(double turns) {
        this.turns = turns;
        warnNotImplemented();
    }

    public void setTurnHeight(double turnHeight) {
        this.turnHeight = turnHeight;
        warnNotImplemented();
    }

    public void setRightHanded(boolean rightHanded) {
        // Logs only on a real change, so setting the same handedness again stays silent.
        if (rightHanded != this.rightHanded) {
            this.rightHanded = rightHanded;
            warnNotImplemented();
        }
    }

    public ConstrainType getConstrainType() {
        return constrainType;
    }

    public void setConstrainType(ConstrainType constrainType) {
        this.constrainType = constrainType;
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.MASK_4095;
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext q) {
        // Unlike readShort and readInt, the class name check here ignores case.
        if ("AcDbHelix".equalsIgnoreCase(q.getClassName())) {
            switch (groupCode) {
                case 10:
                case 20:
                case 30:
                    // Group codes 10, 20 and 30 each carry one coordinate of the base point;
                    // AxisScaling.withCoordinate receives the code to choose which coordinate to
                    // replace, so the three values may arrive one at a time.
                    axisBasePoint = AxisScaling.withCoordinate(axisBasePoint, groupCode, value);
                    return true;
                case 11:
                case 21:
                case 31:
                    startPoint = AxisScaling.withCoordinate(startPoint, groupCode, value);
                    return true;
                case 12:
                case 22:
                case 32:
                    axisDirection = AxisScaling.withCoordinate(axisDirection, groupCode, value);
                    return true;
                case 40:
                    radius = value;
                    return true;
                case 41:
                    turns = value;
                    return true;
                case 42:
                    turnHeight = value;
                    return true;
                default:
                    break; // continue with super
            }
        }
        // Reached for codes the switch does not claim and for any other subclass marker, so the
        // spline's own doubles are still parsed.
        return super.readDouble(groupCode, value, q);
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext q) {
        if ("AcDbHelix".equals(q.getClassName())) {
            switch (groupCode) {
                case 280:
                    // The current constrainType is the fallback, so a fresh helix keeps TurnHeight
                    // unless getOrDefault returns an entry for the index; for example, 1 yields
                    // Turns.
                    constrainType =ConstrainType.fromOrdinal(value, constrainType);
                    return true;
                case 290:
                    // Any nonzero short counts as right-handed, matching the boolean written under
                    // 290 in writeDxf.
                    rightHanded = value != 0;
                    return true;
                default: // continue with super
            }
        }
        return super.readShort(groupCode, value, q);
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext q) {
        if ("AcDbHelix".equals(q.getClassName())) {
            switch (groupCode) {
                case 90:
                    majorReleaseNumber = value;
                    return true;
                case 91:
                    maintenanceReleaseNumber = value;
                    return true;
                default: // continue with super
            }
        }
        return super.readInt(groupCode, value, q);
    }

    @Override
    public boolean validate(ParseContext q) {
        // do entity salvaging on old versions
        if (!q.supports(DocumentVersion.SPLINE_VERSION)) {
            // Repairs run only for documents below SPLINE_VERSION; the superclass validation below
            // runs in every case.
            Repairs.repair(this);
        }
        return super.validate(q);
    }

    @Override
    public void writeDxf(TrackingWriter writer) {
        super.writeDxf(writer);

        // The AcDbHelix section follows the spline output from super.writeDxf, the same order in
        // which readDouble, readShort and readInt expect the marker.
        writer.writeString(100, "AcDbHelix");
        writer.writeInt(90, majorReleaseNumber);
        writer.writeInt(91, maintenanceReleaseNumber);
        writer.writePoint3(10, axisBasePoint);
        writer.writePoint3(11, startPoint);
        writer.writeVector3(12, axisDirection);
        writer.writeDouble(40, radius);
        writer.writeDouble(41, turns);
        writer.writeDouble(42, turnHeight);
        writer.writeBoolean(290, rightHanded);
        // Written as a short ordinal; with the enum order TurnHeight, Turns, Height, Height is
        // written as 2.
        writer.writeShort(280, constrainType.ordinal());

        // Called last, after every helix group code.
        writeTrailer(writer);
    }

    @Override
    public void collectProperties(Consumer<Property> consumer) {
        super.collectProperties(consumer);
        // Each property carries the group codes it is read from, three codes for points and
        // vectors and one for scalars, matching readDouble and writeDxf.
        consumer.accept(PropertyFactory.create("infHELIXmajorReleaseNumber", majorReleaseNumber, new int[]{90}));
        consumer.accept(PropertyFactory.create("infHELIXmaintenanceReleaseNumber", maintenanceReleaseNumber, new int[]{91}));
        consumer.accept(PropertyFactory.create("infHELIXaxisBasePoint", axisBasePoint, new int[]{10, 20, 30}));
        consumer.accept(PropertyFactory.create("infHELIXstartPoint", startPoint, new int[]{11, 21, 31}));
        consumer.accept(PropertyFactory.create("infHELIXaxisDirection", axisDirection, new int[]{12, 22, 32}));
        consumer.accept(PropertyFactory.create("infHELIXradius", radius, new int[]{40}));
        consumer.accept(PropertyFactory.create("infHELIXnumberOfTurns", turns, new int[]{41}));
        consumer.accept(PropertyFactory.create("infHELIXturnHeight", turnHeight, new int[]{42}));
        consumer.accept(PropertyFactory.create("infHELIXrightHanded", rightHanded, 290));
        consumer.accept(PropertyFactory.create("infHELIXconstrainType", constrainType, new int[]{280}));
    }

    @Override
    public String getObjectName() {
        return "AcDbHelix";
    }

    @Override
    public String getDxfName() {
        return "HELIX";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public <T> void accept(EntityContextVisitor<T> visitor, T f) {
        visitor.visit(this, f);
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.HELIX;
    }

    public enum ConstrainType {
        TurnHeight,
        Turns,
        Height;

        /**
         * Cached once so fromOrdinal does not allocate a new array on each call, as values()
         * would.
         */
        private static final ConstrainType[] constrainTypes = values();

        public static ConstrainType fromOrdinal(int index, ConstrainType defaultType) {
            // Looks up the index in the cached values; defaultType is handed to
            // ElementAccess.getOrDefault as the fallback.
            return ElementAccess.getOrDefault(constrainTypes, index, defaultType);
        }
    }
}
