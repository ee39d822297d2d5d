/*
 * Represents the BODY entity, an AcisGeometry subclass. Its overrides return fixed answers: the
 * BODY name, the BODY visitor type, no class entry, and dispatch to both visitor kinds. drawWith
 * draws nothing. Both the category and whether the entity reports extended data depend on the
 * inherited experimentalSupport flag.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

import unnamed.Sink3D;
import unnamed.Transform;

/**
 * The Body entity.
 */
public class Body extends AcisGeometry<Body> {

	public Body(Drawing drawing) {
		super(drawing);
	}

	@Override
	protected Body createEmpty(Drawing drawing) {
		return new Body(drawing);
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		// Needs no class entry in any document version.
		return false;
	}

	@Override
	public String getDxfName() {
		return "BODY";
	}


	@Override
	public EntityContextVisitor.EntityTypeName getVisitorType() {
		return EntityContextVisitor.BODY;
	}

	@Override
	public void drawWith(Sink3D map, Transform r, CompletionMode mode, boolean complete) {
		// Not implemented yet
	}

	// =========================================================================================
	// Visitors
	// =========================================================================================

	@Override
	public <S> void accept(EntityContextVisitor<S> visitor, S visitorData) {
		visitor.visit(this, visitorData);
	}

	@Override
	public boolean hasExtendedData() {
		// Extended data is reported only while experimentalSupport is off.
		return !experimentalSupport;
	}

	@Override
	public void accept(EntityVisitor visitor) {
		visitor.visit(this);
	}

	// =========================================================================================
	// Attributes
	// =========================================================================================

	@Override
	public Category getCategory() {
		// With experimentalSupport on, a body counts as Substantial; otherwise it counts as
		// Venial.
		return experimentalSupport ? Category.Substantial : Category.Venial;
	}

}
