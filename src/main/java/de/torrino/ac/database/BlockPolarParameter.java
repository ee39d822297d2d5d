/*
 * Models a block polar parameter that holds four strings (table name, description, category,
 * label), a distance, and two ValueRange objects for the start and end points. The four readers
 * act only under the "AcDbBlockPolarParameter" subclass context. Strings 305 to 308 fill the text
 * fields and 309 and 410 label the ranges; ints 96 and 97 set bound types; doubles 140 to 148
 * carry the distance and each range's bounds, increment and values; shorts 175 and 176 empty a
 * range's value list. writeProperties writes the strings and the distance directly and lets each
 * ValueRange write its own groups from the codes it is given. copyFrom copies the scalar fields
 * and loads each source range into this object's existing range.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * VARIOUS ENTITY <br>
 * AcDbBlockPolarParameter
 */
public class BlockPolarParameter extends BlockTwoPointParameter<BlockPolarParameter> {
    private String tableName = "";
    private String description = "";
    private String category = "";
    private String label = "";
    /**
     * Read from and written to code 140; defaults to 0.0.
     */
    private double distance;
    /**
     * Each range is filled by several groups: label, bound type, lower and upper bounds,
     * increment, and a list of values.
     */
    private ValueRange startPoint = new ValueRange();
    private ValueRange endPoint = new ValueRange();

    public BlockPolarParameter(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget target, DatabaseSession session) {
        super.copyFrom(target, session);
        BlockPolarParameter other = (BlockPolarParameter) target;
        this.tableName = other.tableName;
        this.description = other.description;
        this.category = other.category;
        this.label = other.label;
        this.distance = other.distance;
        // Loads the source ranges into this object's existing ValueRange instances; the field
        // references stay the same, unlike setStartPoint and setEndPoint.
        this.startPoint.copyFrom(other.startPoint);
        this.endPoint.copyFrom(other.endPoint);
    }

    @Override
    public boolean readString(final short code, String value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarParameter")) {
            switch (code) {
            case 100: // Subclass marker (this class’s name)
            case 1001: // APPID (fixed)
                // Marker and APPID groups break out and reach the superclass reader; any other
                // unknown string code in this context returns false.
                break;

            case 305:
                this.tableName = value;
                return true;

            case 306:
                this.description = value;
                return true;

            case 307:
                this.category = value;
                return true;

            case 308:
                this.label = value;
                return true;

            // Range labels: 309 labels the start range and 410 labels the end range.
            case 309:
                this.startPoint.setLabel(value);
                return true;

            case 410:
                this.endPoint.setLabel(value);
                return true;

            default:
                return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarParameter")) {
            switch (code) {
            // The int is a mask decoded by RangeBoundType.fromMask; 96 applies to the start range
            // and 97 to the end range.
            case 96:
                this.startPoint.setBoundType(ValueRange.RangeBoundType.fromMask(value));
                return true;
            case 97:
                this.endPoint.setBoundType(ValueRange.RangeBoundType.fromMask(value));
                return true;
            }
        }
        // The int, short and double switches have no default branch, so unmatched codes also reach
        // the superclass here even inside this subclass context, whereas readString returns false
        // for them.
        return super.readInt(code, value, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarParameter")) {
            switch (code) {
            // The short's value is ignored; 175 or 176 only empties that range's value list. The
            // list must be emptied before its 144 or 148 values arrive; for example, 175 followed
            // by three 144 groups leaves three start values.
            case 175:
                this.startPoint.clearValues();
                return true;
            case 176:
                this.endPoint.clearValues();
                return true;
            }
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPolarParameter")) {
            switch (code) {
            case 140:
                this.distance = value;
                return true;
            // Codes 141 to 144 give the start range's lower bound, upper bound, increment and one
            // added value. Codes 145 to 148 do the same for the end range, each four higher.
            case 141:
                this.startPoint.setLowerBound(value);
                return true;
            case 142:
                this.startPoint.setUpperBound(value);
                return true;
            case 143:
                this.startPoint.setIncrement(value);
                return true;
            case 144:
                this.startPoint.addValue(value);
                return true;
            case 145:
                this.endPoint.setLowerBound(value);
                return true;
            case 146:
                this.endPoint.setUpperBound(value);
                return true;
            case 147:
                this.endPoint.setIncrement(value);
                return true;
            case 148:
                this.endPoint.addValue(value);
                return true;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockPolarParameter");
        writer.writeString(305, this.tableName);
        writer.writeString(306, this.description);
        writer.writeString(307, this.category);
        writer.writeString(308, this.label);
        writer.writeDouble(140, this.distance);
        // The codes passed match the read mapping: 309, 96, 141 and 175 for the start range, and
        // 410, 97, 145 and 176 for the end range.
        this.startPoint.write(writer, 309, 96, 141, 175);
        this.endPoint.write(writer, 410, 97, 145, 176);
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }

    /**
     * Replaces the range object itself, so later reads and writes use the caller's instance.
     */
    public void setStartPoint(final ValueRange startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(final ValueRange endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Supports the {@link Visitor} pattern
     * <p>
     *
     * @param visitor the visitor to call
     */
    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Duplicating is not supported for this object.
     * <p>
     *
     * @param drawing the target drawing to create the duplicate for
     *
     * @return always {@code null}
     */
    public BlockPolarParameter createDuplicate(final Drawing drawing) {
        return null;
    }

    protected BlockPolarParameter newInstance(final Drawing drawing) {
        return new BlockPolarParameter(drawing);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // A class entry is required for every document version.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Various Entity
    //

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
        return EntityType.DEFAULT;
    }

    @Override
    public String getTypeName() {
        return "BLOCKPOLARPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockPolarParameter";
    }


    //////////////////////////////////////////////////////////////////////////////
    // Overrides for CopyTarget
    //

    @Override
    protected BlockPolarParameter createEntity(final Drawing drawing) {
        // Builds a fresh, empty instance through newInstance.
        return newInstance(drawing);
    }

    @Override
    public BlockPolarParameter createEmpty(final Drawing drawing) {
        return createDuplicate(drawing);
    }
    //
    // Overrides for CopyTarget
    //////////////////////////////////////////////////////////////////////////////
}
