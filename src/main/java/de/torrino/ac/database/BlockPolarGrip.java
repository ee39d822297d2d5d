package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.TrackingWriter;

/**
 * Represents an AcDbBlockPolarGrip object.
 */
public class BlockPolarGrip extends BlockGrip<BlockPolarGrip> {
    /**
     * This class adds no fields; only the subclass marker distinguishes it from its parent on
     * output.
     */
    public BlockPolarGrip(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void writeProperties(final TrackingWriter writer) {
        super.writeProperties(writer);
        // With no groups of its own, the marker is this class's entire contribution to the output.
        writeOptionalString(writer, "AcDbBlockPolarGrip");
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
    public BlockPolarGrip createDuplicate(final Drawing drawing) {
        // Like its siblings, copying is refused by returning null.
        return null;
    }

    protected BlockPolarGrip newInstance(final Drawing drawing) {
        return new BlockPolarGrip(drawing);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // Needs a class entry in every document version.
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Database Object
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
        return "BLOCKPOLARGRIP";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockPolarGrip";
    }


    //////////////////////////////////////////////////////////////////////////////
    // Overrides for CopyTarget
    //

    @Override
    protected BlockPolarGrip createEntity(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockPolarGrip createEmpty(final Drawing drawing) {
        return createDuplicate(drawing);
    }
    //
    // Overrides for CopyTarget
    //////////////////////////////////////////////////////////////////////////////
}
