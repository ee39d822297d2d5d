/*
 * Defines the XY grip object, a BlockGrip subclass with no data of its own. Writing appends only
 * the AcDbBlockXYGrip subclass marker after the inherited properties, and the other overrides
 * return fixed names, category, capabilities and display flags.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.TrackingWriter;

public class BlockXYGrip extends BlockGrip<BlockXYGrip> {

	public BlockXYGrip(Drawing drawing) {
		super(drawing);
	}

	@Override
	protected void writeProperties(TrackingWriter t) {
		super.writeProperties(t);

		writeOptionalString(t, "AcDbBlockXYGrip");
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getDxfName() {
		return "AcDbBlockXYGrip";
	}

	@Override
	protected BlockXYGrip createEntity(Drawing drawing) {
		// createEntity builds an instance directly through createInstance, while createEmpty goes
		// through createNew.
		return createInstance(drawing);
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
	protected boolean needsClassEntry(DocumentVersion version) {
		// A class entry is required in every document version.
		return true;
	}

	@Override
	public BlockXYGrip createEmpty(Drawing drawing) {
		return createNew(drawing);
	}

	@Override
	public String getTypeName() {
		return "BLOCKXYGRIP";
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return EntityType.nameOnly;
	}

	public BlockXYGrip createNew(Drawing drawing) {
		return null;
	}

	protected BlockXYGrip createInstance(Drawing drawing) {
		return new BlockXYGrip(drawing);
	}
}
