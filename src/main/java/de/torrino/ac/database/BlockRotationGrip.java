/*
 * Defines the rotation grip object of a dynamic block for reading and writing. It adds no fields
 * of its own, so parsing is inherited from BlockGrip, and writing appends only its subclass marker
 * after the inherited properties. The remaining overrides return fixed metadata that registries
 * and visitors query: type and DXF names, category, display flags and capabilities.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.TrackingWriter;

public class BlockRotationGrip extends BlockGrip<BlockRotationGrip> {
    public BlockRotationGrip(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        // Written after super.writeProperties, so the subclass marker follows the inherited
        // BlockGrip groups.
        writeOptionalString(writer, "AcDbBlockRotationGrip");
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockRotationGrip copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockRotationGrip newInstance(final Drawing drawing) {
        return new BlockRotationGrip(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // The version argument is ignored, so a class entry is requested for every document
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
        return EntityType.BLOCK_ACTION;
    }

    @Override
    public String getTypeName() {
        return "BLOCKROTATIONGRIP";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockRotationGrip";
    }

    @Override
    protected BlockRotationGrip createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockRotationGrip createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }
}
