/*
 * Declares the radial variant of the linear constraint parameter. It keeps all data, reading and
 * writing of BlockLinearConstraintParameter and overrides only identity and metadata. One class
 * string serves as both DXF name and subclass marker, and the type name is the upper-case record
 * name. Category, capabilities, display flags and the class-entry rule are the same as for
 * BlockPropertiesTableGrip.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

/**
 * <p>
 * BlockConstraintParameter for radii.
 * </p>
 */
public class BlockRadialConstraintParameter extends BlockLinearConstraintParameter<BlockRadialConstraintParameter> {

    /**
     * Constructor for empty instance.
     *
     * @param drawing The drawing.
     */
    public BlockRadialConstraintParameter(Drawing drawing) {
        super(drawing);
    }

    @Override
    public String getDxfName() {
        // Same string as getSubclassMarker, so both places emit one class name.
        return "AcDbBlockRadialConstraintParameter";
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockRadialConstraintParameter createEntity(Drawing drawing) {
        return null;
    }

    protected BlockRadialConstraintParameter createInstance(Drawing drawing) {
        return new BlockRadialConstraintParameter(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // True whatever the version, so this type always asks for a class entry.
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
        return "BLOCKRADIALCONSTRAINTPARAMETER";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbBlockRadialConstraintParameter";
    }

    @Override
    protected BlockRadialConstraintParameter createEmpty(Drawing drawing) {
        // Goes through createInstance, yielding a fresh parameter for the drawing with no state
        // copied from this one.
        return createInstance(drawing);
    }

    public CopyTarget createEmptyCopy(Drawing drawing) {
        return createEntity(drawing);
    }
}
