/*
 * Models a block point parameter that holds a table name, a description and a 3D position on top
 * of the one-point parameter base. readString handles 303 and 304, and readDouble builds the
 * position from 1011, 1021 and 1031. Both do this only under the "AcDbBlockPointParameter"
 * subclass context and otherwise pass the call to the superclass. writeProperties writes the
 * marker, the two strings, and then the position as a single point at code 1011. copyFrom copies
 * all three fields after the superclass copy.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * VARIOUS ENTITY <br>
 * AcDbBlockPointParameter
 */
public class BlockPointParameter extends BlockOnePointParameter<BlockPointParameter> {
    private String tableName = "";
    private String description = "";
    /**
     * Starts at the origin, so any coordinate group missing from the input leaves that axis at the
     * origin's value.
     */
    private Point3 position = Point3.ORIGIN;

    public BlockPointParameter(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget target, DatabaseSession session) {
        super.copyFrom(target, session);
        // The cast requires the source to be a BlockPointParameter; any other type throws
        // ClassCastException.
        BlockPointParameter other = (BlockPointParameter) target;
        this.tableName = other.tableName;
        this.description = other.description;
        this.position = other.position;
    }

    @Override
    public boolean readString(final short code, String value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPointParameter")) {
            switch (code) {
            case 100: // Subclass marker (this class’s name)
            case 1001: // APPID (fixed)
                // Marker and APPID groups break out of the switch and reach the superclass reader;
                // other unknown codes in this context return false.
                break;

            case 303:
                this.tableName = value;
                return true;

            case 304:
                this.description = value;
                return true;

            default:
                return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockPointParameter")) {
            switch (code) {
            // The three coordinates arrive as separate groups, so the position is rebuilt one
            // group at a time. AxisScaling.withCoordinate returns a point derived from the current
            // position, the group code and the value, and that point replaces the field.
            case 1011: // Position X value
            case 1021: // Position Y value
            case 1031: // Position Z value
                this.position = AxisScaling.withCoordinate(this.position, code, value);
                return true;

            default:
                return false;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockPointParameter");
        writer.writeString(303, this.tableName);
        writer.writeString(304, this.description);
        // Only the first code, 1011, is passed for the whole point, while readDouble accepts 1011,
        // 1021 and 1031 as the X, Y and Z groups.
        writer.writePoint3(1011, this.position);
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Replaces the position used by the next writeProperties call.
     */
    public void setPosition(final Point3 position) {
        this.position = position;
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
    public BlockPointParameter createDuplicate(final Drawing drawing) {
        return null;
    }

    protected BlockPointParameter newInstance(final Drawing drawing) {
        return new BlockPointParameter(drawing);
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
        return "BLOCKPOINTPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockPointParameter";
    }


    //////////////////////////////////////////////////////////////////////////////
    // Overrides for CopyTarget
    //

    @Override
    protected BlockPointParameter createEntity(final Drawing drawing) {
        // Builds a fresh, empty instance through newInstance.
        return newInstance(drawing);
    }

    @Override
    public BlockPointParameter createEmpty(final Drawing drawing) {
        return createDuplicate(drawing);
    }
    //
    // Overrides for CopyTarget
    //////////////////////////////////////////////////////////////////////////////
}
