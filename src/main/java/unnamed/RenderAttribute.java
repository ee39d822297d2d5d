package unnamed;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.EntityBinder;

import java.util.Collection;

/**
 * Render settings: material, texture space, side count and an optional transformation.
 */
public class RenderAttribute extends RBaseAttribute {
	public static final String TYPE_NAME = hyphenate("render", RBASE_TAG);

	private MaterialEntity material;
	private Entity textureSpace;
	private int entitySides;
	/**
	 * The transformation is stored only when this is greater than zero.
	 */
	private int transformationState;
	private TransformEntity.TransformData transformation;

	/**
	 * Creates a new render attribute.
	 *
	 * @param document    the document this attribute should belong to
	 */
	public RenderAttribute(AcisDocument document) {
		super(document);
	}

	@Override
	public String tagFor(int version) {
		return TYPE_NAME;
	}

	/**
	 * The stream order is material, texture space, sides, state and then the optional
	 * transformation. writeFields must follow the same order.
	 */
	@Override
	protected void readFields(AcisTokenInput aIn)
			throws AcisException {
		super.readFields(aIn);
		// Both references are set by callbacks handed to the input, not by return values.
		aIn.forEachOfType(MaterialEntity.class, value -> material = value);
		aIn.bindTo((EntityBinder) pReader -> textureSpace = pReader);
		entitySides = aIn.readInt();
		transformationState = aIn.readInt();
		// A state of zero or less means no transformation data follows.
		if (transformationState > 0) {
			transformation = new TransformEntity.TransformData();
			transformation.read(aIn);
		}
	}

	@Override
	protected void writeFields(AcisWriter aOut) throws AcisException {
		super.writeFields(aOut);
		aOut.writeEntity(material);
		aOut.writeEntity(textureSpace);
		aOut.writeIndex(entitySides);
		aOut.writeIndex(transformationState);
		// Requires the transformation to be set whenever the state is positive, as readFields leaves
		// it.
		if (transformationState > 0)
			transformation.write(aOut);
	}

	@Override
	public void acceptVisitor(AcisAttribVisitor aVisitor) {
		aVisitor.visitRenderAttribute(this);
	}

	@Override
	public AttributeList describe(int aIndex) {
		AttributeList attributes = super.describe(aIndex);
		attributes.addReference("Material", material, AttributeEntry.Direction.Down);
		attributes.addReference("Texture Space", textureSpace, AttributeEntry.Direction.Down);
		attributes.addAttribute("Entity Sides", entitySides);
		attributes.addAttribute("Transformation State", transformationState);
		// Lists the transformation only when it was part of the stream.
		if (transformationState > 0) {
			attributes.addAttribute("Transformation", transformation);
		}
		return attributes;
	}

	@Override
	public Collection<Entity> getChildren() {
		Collection<Entity> collection=super.getChildren();
		if (material != null)
			collection.add(material);
		if (textureSpace != null)
			collection.add(textureSpace);
		return collection;
	}
}
