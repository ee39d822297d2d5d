/*
 * Body entity that holds references to a first lump (or, before LUMP_VERSION, a first shell), a
 * first wire and a transform, and hands edge and surface mapping down to them. readFields and
 * writeFields must keep the same field order: inherited fields, then the shell-or-lump reference,
 * then wire, then transform. During mapping, the body's transform is set on the builder or sink
 * before the children are mapped and reset in a finally block afterwards. The colour returned by
 * mapAttribute is passed on to lump, shell and wire.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

public class Body extends PatternableEntity  {

	/**
	 * First Lump entity, or {@code null}.
	 */
	private Lump lump;

	/**
	 * First Shell entity, or {@code null}
	 */
	private Shell shell;

	/**
	 * First Wire entity, or {@code null}
	 */
	private Wire wire;

	/**
	 * Transform entity, or {@code null}
	 */
	private TransformEntity transformation;

	// ######################################################################
	// Instance Methods
	// ######################################################################

	/**
	 * Creates a new {@code Body}.
	 *
	 * @param document document to which it belongs
	 */
	public Body(AcisDocument document) {
		super(document);
	}

	@Override
	protected void readFields(AcisTokenInput input) throws AcisException {
		super.readFields(input);

		// Older files store a shell reference in this slot; a Lump is built around it so lump is
		// filled for both formats, and lump is null when the shell is null.
		if (input.getVersion() < LUMP_VERSION) {
			input.forEachOfType(Shell.class, x -> {
				shell = x;
				lump = shell != null ? new Lump(document, this, shell) : null;
			});
		} else {
			input.forEachOfType(Lump.class, x -> {
				lump = x;
			});
		}

		// Wire before transform, the same order writeFields uses.
		input.forEachOfType(Wire.class, x -> {
			wire = x;
		});
		input.forEachOfType(TransformEntity.class, x -> {
			transformation = x;
		});
	}

	@Override
	protected void writeFields(AcisWriter output) throws AcisException {
		super.writeFields(output);

		// Mirrors readFields: one reference whose type depends on the target version.
		if (output.version() < LUMP_VERSION) {
			output.writeEntity(shell);
		} else {
			output.writeEntity(lump);
		}
		output.writeEntity(wire);
		output.writeEntity(transformation);
	}

	public  TransformEntity getTransformation() {
		return transformation;
	}

	public  Transform getTransformationKind() {
		// Returns Transform.IDENTITY rather than null when no transform entity is attached.
		return transformation == null ? Transform.IDENTITY : transformation.getTransform();
	}

	@Override
	public void attach(AcisDocument document) {
		// Only registers the body as a post-processor of the given document; no mapping happens
		// here.
		document.addPostProcessor(this);
	}

	@Override
	public void mapEdge(EntityGraphBuilder e, AciColor currentColor, AciColor surfaceColor) {
		try {
			// Null is set when there is no transform. The finally block resets it even if a child
			// throws, so it doesn't carry over to entities mapped later.
			e.setTransform(transformation != null ? transformation.getTransform() : null);
			currentColor = mapAttribute(currentColor, surfaceColor);

			// All three are passed whether or not they are set, so the inherited helper receives
			// null for the unset ones.
			mapEdge(lump, e, currentColor, surfaceColor);
			mapEdge(shell, e, currentColor, surfaceColor);
			mapEdge(wire, e, currentColor, surfaceColor);

		} finally {
			e.resetTransform();
		}
	}

	@Override
	public void mapSurface(Sink q, AciColor currentColor, AciColor surfaceColor) {
		// Unlike mapEdge, the transform is only set when present, but it is still reset in every
		// case.
		if (transformation != null) {
			q.setTransform(transformation.getTransform());
		}

		try {
			currentColor = mapAttribute(currentColor, surfaceColor);
			mapSurface(lump, q, currentColor, surfaceColor);
			mapSurface(shell, q, currentColor, surfaceColor);
			mapSurface(wire, q, currentColor, surfaceColor);
		} finally {
			q.resetTransform();
		}
	}

	@Override
	public String tagFor(int version) {
		return "body";
	}

	@Override
	public void accept(AcisEntityVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public AttributeList describe(int version) {
		AttributeList w = super.describe(version);

        w.addReference("Transformation", transformation, AttributeEntry.Direction.Down);
        // Shows the same version-dependent reference that is serialized.
        if (version < LUMP_VERSION) {
			w.addReference("First Shell", shell, AttributeEntry.Direction.Down);
		} else {
			w.addReference("First Lump", lump, AttributeEntry.Direction.Down);
		}
        w.addReference("First Wire", wire, AttributeEntry.Direction.Down);

        return w;
	}

	@Override
	public Collection<Entity> getChildren() {
		Collection<Entity> collection = super.getChildren();

		if (transformation != null) collection.add(transformation);

		// Each chain is followed through getNext until null, or until it comes back to its first
		// entity, so circular chains end.
		LinkedEntity.forEachInChain(lump, collection::add);
		LinkedEntity.forEachInChain(shell, collection::add);
		LinkedEntity.forEachInChain(wire, collection::add);

		return collection;
	}
}
