/*
 * Defines the vertical constraint parameter of a dynamic block. All reading and stored state come
 * from BlockLinearConstraintParameter, and this class only appends its own subclass marker when
 * writing. The other overrides return fixed metadata used by registries and visitors: type and DXF
 * names, category, display flags and capabilities.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.TrackingWriter;

public class BlockVerticalConstraintParameter extends BlockLinearConstraintParameter<BlockVerticalConstraintParameter> {
    public BlockVerticalConstraintParameter(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        // The marker is written last, after all properties of the linear constraint superclass.
        writeOptionalString(writer, "AcDbBlockVerticalConstraintParameter");
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockVerticalConstraintParameter copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockVerticalConstraintParameter newInstance(final Drawing drawing) {
        return new BlockVerticalConstraintParameter(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // The version argument is not consulted, so a class entry is requested for every version.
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
        return "BLOCKVERTICALCONSTRAINTPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockVerticalConstraintParameter";
    }

    @Override
    protected BlockVerticalConstraintParameter createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockVerticalConstraintParameter createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }
}
