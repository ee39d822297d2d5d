/*
 * Holds a rotation parameter of a dynamic block: two text labels, a base point, an angle and a
 * ValueRange of allowed values, on top of the two-point parameter fields. Each read method handles
 * group codes only while the parse context is inside the AcDbBlockRotationParameter subclass, and
 * otherwise hands the code to the superclass. writeProperties emits these fields after the
 * inherited ones, and copyFrom takes them over from another instance.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

public class BlockRotationParameter extends BlockTwoPointParameter<BlockRotationParameter> {
    private String label = "";
    private String description = "";
    private Point3 basePoint = Point3.ORIGIN;
    private Angle angle = Angle.ZERO;
    private ValueRange limits = new ValueRange();

    public BlockRotationParameter(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget target, final DatabaseSession session) {
        super.copyFrom(target, session);
        final BlockRotationParameter other = (BlockRotationParameter) target;
        this.label = other.label;
        this.description = other.description;
        this.basePoint = other.basePoint;
        this.angle = other.angle;
        // Copies into this parameter's own range instead of taking the other's reference, so the
        // two parameters do not end up holding the same ValueRange object.
        this.limits.copyFrom(other.limits);
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        // Codes 100 and 1001 break out of the switch so the superclass still receives subclass
        // markers and application names; any other unknown string code inside this subclass
        // returns false without reaching the superclass.
        if (context.isClass("AcDbBlockRotationParameter")) {
            switch (code) {
                case 305:
                    label = value;
                    return true;
                case 306:
                    description = value;
                    return true;
                case 307:
                    limits.setLabel(value);
                    return true;
                case 100: // subclass marker, handled by superclass
                case 1001: // same with application name
                    break;
                default:
                    return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        if (context.isClass("AcDbBlockRotationParameter")) {
            switch (code) {
                case 175:
                    // The short's value is ignored; code 175 only clears the range's stored
                    // values, which later 144 groups refill.
                    limits.clearValues();
                    return true;
            }
            // Inside this subclass an unmatched short code is rejected rather than passed to the
            // superclass; the int and double readers below behave the same way.
            return false;
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        if (context.isClass("AcDbBlockRotationParameter")) {
            switch (code) {
                case 96:
                    // The integer is a bit mask that RangeBoundType.fromMask turns into the
                    // range's bound type.
                    limits.setBoundType(ValueRange.RangeBoundType.fromMask(value));
                    return true;
            }
            return false;
        }
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        if (context.isClass("AcDbBlockRotationParameter")) {
            switch (code) {
                case 1011:
                case 1021:
                case 1031:
                    // Codes 1011, 1021 and 1031 each set one coordinate, so the base point arrives
                    // over three separate reads; withCoordinate receives the code and returns the
                    // updated point.
                    basePoint = AxisScaling.withCoordinate(basePoint, code, value);
                    return true;
                case 140:
                    angle = Angle.of(value);
                    return true;
                case 141:
                    limits.setLowerBound(value);
                    return true;
                case 142:
                    limits.setUpperBound(value);
                    return true;
                case 143:
                    limits.setIncrement(value);
                    return true;
                case 144:
                    // Each 144 group appends one allowed value, so a list of values arrives as
                    // repeated 144 groups.
                    limits.addValue(value);
                    return true;
            }
            return false;
        }
        return super.readDouble(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockRotationParameter");
        writer.writeString(305, label);
        writer.writeString(306, description);
        writer.writePoint3D(1011, basePoint);
        // Written from angle.radians(), the counterpart of the Angle.of call used when code 140 is
        // read.
        writer.writeDouble(140, angle.radians());
        // Passes the codes the readers map to label (307), bound type (96), lower bound (141) and
        // value clearing (175).
        limits.write(writer, 307, 96, 141, 175);
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setBasePoint(final Point3 basePoint) {
        this.basePoint = basePoint;
    }

    public void setAngle(final Angle angle) {
        this.angle = angle;
    }

    public void setLimits(final ValueRange limits) {
        // Unlike copyFrom, this stores the given object itself, so the caller and this parameter
        // share one ValueRange afterward.
        this.limits = limits;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockRotationParameter copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockRotationParameter newInstance(final Drawing drawing) {
        return new BlockRotationParameter(drawing);
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.BLOCK_PARAMETER;
    }

    @Override
    public String getTypeName() {
        return "BLOCKROTATIONPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockRotationParameter";
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return Geometry.registry;
    }

    @Override
    protected BlockRotationParameter createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockRotationParameter createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }
}
