/*
 * Defines the visibility grip of a dynamic block, which has no state of its own. Parsing is left
 * entirely to BlockGrip, and writing adds only the AcDbBlockVisibilityGrip marker after the
 * inherited properties. The other overrides supply fixed metadata: type and DXF names, category,
 * display flags and capabilities.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.TrackingWriter;

public class BlockVisibilityGrip extends BlockGrip<BlockVisibilityGrip> {
    public BlockVisibilityGrip(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        // Comes after super.writeProperties, so the subclass marker follows the grip's inherited
        // groups.
        writeOptionalString(writer, "AcDbBlockVisibilityGrip");
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockVisibilityGrip copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockVisibilityGrip newInstance(final Drawing drawing) {
        return new BlockVisibilityGrip(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // The version is ignored, so a class entry is requested for every document version.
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
        return "BLOCKVISIBILITYGRIP";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockVisibilityGrip";
    }

    @Override
    protected BlockVisibilityGrip createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockVisibilityGrip createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }
}
