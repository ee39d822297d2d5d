package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

/**
 * A CIRCLE entity.
 */
public class Circle2 extends AbstractCircle<Circle2> {
	/**
	 * CIRCLE entity, not allowed in any document version and always of Substantial severity.
	 */
	public Circle2(Drawing drawing) {
		super(drawing);
	}

	protected Circle2 createNew(Drawing drawing) {
		return new Circle2(drawing);
	}

	@Override
	protected boolean isAllowed(DocumentVersion version) {
		return false;
	}

	@Override
	public void accept(EntityVisitor2 visitor, Object arg) {
		visitor.visit(this, arg);
	}

	@Override
	public void accept(EntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public EntityVisitor2.EntityTypeName getVisitorType() {
		return EntityVisitor2.CIRCLE;
	}

	@Override
	public String getDxfName() {
		return "CIRCLE";
	}

	@Override
	public Category getCategory() {
		return Category.Substantial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return getDependencies();
	}

	@Override
	protected Circle2 createEmpty(Drawing drawing) {
		// Builds a fresh Circle2 through createNew.
		return createNew(drawing);
	}
}
