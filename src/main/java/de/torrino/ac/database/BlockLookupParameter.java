/*
 * Models a block lookup parameter that stores a table name, a description and an index on top of
 * the one-point parameter state kept by the superclass. readString and readInt handle group codes
 * only while the parse context matches the "AcDbBlockLookUpParameter" subclass, and pass every
 * other call to the superclass. writeProperties writes the superclass output first, then the
 * subclass marker, then 303, 304 and 94, which are the codes the readers accept. copyFrom runs the
 * superclass copy before copying the three fields, and the remaining overrides return fixed type,
 * DXF name, category, flag and capability values.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * VARIOUS ENTITY <br>
 * AcDbBlockLookupParameter
 */
public class BlockLookupParameter extends BlockOnePointParameter<BlockLookupParameter> {
    /**
     * Defaults to the empty string, so writeProperties has a value to write for code 303 even when
     * no 303 group was read; description follows the same rule for 304.
     */
    private String tableName = "";
    private String description = "";
    private int index;

    public BlockLookupParameter(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget target, DatabaseSession session) {
        super.copyFrom(target, session);
        // The cast requires the copy source to be a BlockLookupParameter; any other CopyTarget
        // throws ClassCastException here.
        BlockLookupParameter other = (BlockLookupParameter) target;
        this.tableName = other.tableName;
        this.description = other.description;
        this.index = other.index;
    }

    @Override
    public boolean readString(final short code, String value, final ParseContext context) {
        // The name tested here is the same marker writeProperties writes, so a file this class
        // writes parses back through this branch.
        if (context.matchesSubclass("AcDbBlockLookUpParameter")) {
            switch (code) {
            case 100: // Subclass marker (this class’s name)
            case 1001: // APPID (fixed)
                // Marker and APPID groups leave the switch instead of returning, so they reach the
                // superclass reader below; any other unknown code in this context returns false,
                // meaning unhandled.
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
    public boolean readInt(final short code, int value, final ParseContext context) {
        if (context.matchesSubclass("AcDbBlockLookUpParameter")) {
            switch (code) {
            // The int stored here is written back under the same code 94.
            case 94: // Index ID
                this.index = value;
                return true;

            default:
                return false;
            }
        }
        return super.readInt(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        // The marker goes after the superclass properties and before 303, 304 and 94, so a reader
        // sees the subclass context before these groups.
        writeOptionalString(writer, "AcDbBlockLookUpParameter");
        writer.writeString(303, this.tableName);
        writer.writeString(304, this.description);
        writer.writeInt(94, this.index);
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setIndex(final int index) {
        this.index = index;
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
    public BlockLookupParameter createDuplicate(final Drawing drawing) {
        return null;
    }

    protected BlockLookupParameter newInstance(final Drawing drawing) {
        return new BlockLookupParameter(drawing);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // A class entry is required whatever document version is passed.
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
        return "BLOCKLOOKUPPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockLookupParameter";
    }


    //////////////////////////////////////////////////////////////////////////////
    // Overrides for CopyTarget
    //

    @Override
    protected BlockLookupParameter createEntity(final Drawing drawing) {
        // Builds a fresh, empty instance of this class through newInstance.
        return newInstance(drawing);
    }

    @Override
    public BlockLookupParameter createEmpty(final Drawing drawing) {
        return createDuplicate(drawing);
    }
    //
    // Overrides for CopyTarget
    //////////////////////////////////////////////////////////////////////////////
}
