package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

/**
 * A CIRCLE entity.
 */
public class Circle extends AbstractCircle<Circle> {
	/**
	 * CIRCLE entity, needing no class entry in any document version and always of Substantial severity.
	 */
	public Circle(Drawing drawing) {
		super(drawing);
	}

	/**
	 * Not an override; createEmpty goes through it.
	 */
	protected Circle createNew(Drawing drawing) {
		return new Circle(drawing);
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		// CIRCLE never needs a CLASSES entry, whatever the version.
		return false;
	}

	@Override
	public void accept(EntityContextVisitor visitor, Object arg) {
		visitor.visit(this, arg);
	}

	@Override
	public void accept(EntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public EntityContextVisitor.EntityTypeName getVisitorType() {
		return EntityContextVisitor.CIRCLE;
	}

	@Override
	public String getDxfName() {
		return "CIRCLE";
	}

	@Override
	public Category getCategory() {
		// Counts as visible content, so a problem with it is serious.
		return Category.Substantial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return getDependencies();
	}

	@Override
	protected Circle createEmpty(Drawing drawing) {
		// Builds a fresh Circle through createNew.
		return createNew(drawing);
	}
}
