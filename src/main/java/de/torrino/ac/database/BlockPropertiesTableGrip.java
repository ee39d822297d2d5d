/*
 * Declares the grip object for a block properties table, which adds no data of its own. It writes
 * only the inherited properties and passes itself to the visitor. It reports a fixed type name and
 * class name, the Venial category, the shared Geometry.registry capabilities and the
 * BLOCK_PARAMETER display flags. It asks for a class entry whatever the document version.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.TrackingWriter;

/**
 * <p>
 * BlockPropertiesTableGrip.
 * </p>
 */
public class BlockPropertiesTableGrip extends BlockGrip<BlockPropertiesTableGrip> {

    /**
     * Constructor for empty instance.
     *
     * @param drawing The drawing.
     */
    public BlockPropertiesTableGrip(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        // Nothing extra is written, so the output equals what BlockGrip writes for the same
        // object.
        super.writeProperties(writer);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockPropertiesTableGrip createEntity(Drawing drawing) {
        return null;
    }

    protected BlockPropertiesTableGrip createInstance(Drawing drawing) {
        return new BlockPropertiesTableGrip(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // The version argument is ignored, so the class entry is requested for every document
        // version.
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
        return EntityType.BLOCK_PARAMETER;
    }

    @Override
    public String getTypeName() {
        return "BLOCKPROPERTIESTABLEGRIP";
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPropertiesTableGrip";
    }

    @Override
    protected BlockPropertiesTableGrip createEmpty(Drawing drawing) {
        // A fresh grip bound to the given drawing is returned, with no state taken from this
        // instance.
        return createInstance(drawing);
    }

    public CopyTarget createEmptyCopy(Drawing drawing) {
        return createEntity(drawing);
    }
}
