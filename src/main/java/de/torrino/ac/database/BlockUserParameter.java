/*
 * Represents a user parameter of a dynamic block: a type number, a handle to a target object, a
 * name, a unit and a measure kind, added to the one-point parameter fields. The read methods
 * consume these group codes only inside the AcDbBlockUserParameter subclass and otherwise delegate
 * to the superclass. writeProperties writes them back after the inherited properties, and copyFrom
 * transfers them between instances through a DatabaseSession.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ElementAccess;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class BlockUserParameter extends BlockOnePointParameter<BlockUserParameter> {
    private int parameterType;
    /**
     * Set either after parse-time resolution of code 330 or by the session callback in copyFrom,
     * so it stays null until one of these, or setTarget, assigns it.
     */
    private Handle target;
    private String name = "";
    private Grips.Unit unit = Grips.Unit.NONE;
    private Measure measure = Measure.Distance;

    public BlockUserParameter(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget target, final DatabaseSession session) {
        super.copyFrom(target, session);
        final BlockUserParameter other = (BlockUserParameter) target;
        this.parameterType = other.parameterType;
        if (other.target != null) {
            // The target is mapped through the session with SharedCreate as the creation mode and
            // assigned in the callback; a null source target leaves this target unchanged.
            session.copyReference(other.target, DatabaseSession.CreateMode.SharedCreate, (h,value)->this.target = value);
        }
        this.name = other.name;
        // The unit is duplicated with copy(), while the measure enum constant is shared.
        this.unit = other.unit.copy();
        this.measure = other.measure;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        if (context.isClass("AcDbBlockUserParameter")) {
            switch (code) {
                case 301:
                    this.name = value;
                    return true;
                case 330:
                    // The handle text is parsed now, but the field is assigned only when the parse
                    // context calls back with the resolved handle.
                    context.deferHandle(Handle.parseHandle(value), h->this.target = h);
                    return true;
                case 309:
                    this.unit = Grips.Unit.parse(value);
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
        if (context.isClass("AcDbBlockUserParameter")) {
            switch (code) {
                case 170:
                    this.measure = Measure.fromIndex(value, measure);
                    return true;
            }
            // Inside this subclass any short code other than 170 is rejected rather than passed
            // on; the int reader behaves the same way for codes other than 90.
            return false;
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        if (context.isClass("AcDbBlockUserParameter")) {
            switch (code) {
                case 90:
                    this.parameterType = value;
                    // A non-zero type is still stored but is logged as a warning.
                    if (value != 0) {
                        Debug.warn("Parameter type %0 may result in later read error!", value);
                    }
                    return true;
            }
            return false;
        }
        return super.readInt(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockUserParameter");
        writer.writeInt(90, parameterType);
        writer.writeHandle(330, target);
        writer.writeString(301, name);
        writer.writeString(309, unit.getValue());
        // Written as the ordinal and read back through Measure.fromIndex, so a code 170 value of 3
        // yields Number.
        writer.writeShort(170, measure.ordinal());
    }

    public void setParameterType(int parameterType) {
        this.parameterType = parameterType;
    }

    public void setTarget(Handle target) {
        this.target = target;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setUnit(final Grips.Unit unit) {
        this.unit = unit;
    }

    public Measure getMeasure() {
        return measure;
    }

    public void setMeasure(final Measure measure) {
        this.measure = measure;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockUserParameter copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockUserParameter newInstance(final Drawing drawing) {
        return new BlockUserParameter(drawing);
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
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.BLOCK_ACTION;
    }

    @Override
    public String getTypeName() {
        return "BLOCKUSERPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockUserParameter";
    }

    @Override
    protected BlockUserParameter createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockUserParameter createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }

    /**
     * The ordinal is the stored value, so the constants must keep their order, from Distance at 0
     * to Text at 5.
     */
    public enum Measure {
        Distance, Area, Volume, Number, Angle, Text;
        /**
         * values() builds a new array on each call, so the array is cached once for fromIndex.
         */
        private static final Measure[] VALUES = values();
        public static Measure fromIndex(final int i, final Measure m) {
            // Looks up the constant at index i, with m passed to getOrDefault as the default.
            return ElementAccess.getOrDefault(VALUES, i, m);
        }
    }
}
