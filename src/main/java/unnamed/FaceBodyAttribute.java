package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Has no fields of its own; everything stored comes from RBaseAttribute.
 */
public class FaceBodyAttribute extends RBaseAttribute {
	public static final String TYPE_NAME = hyphenate("f_body", RBASE_TAG);

	/**
	 * Creates a new face body attribute.
	 *
	 * @param document    the document this attribute should belong to
	 */
	public FaceBodyAttribute(AcisDocument document) {
		super(document);
	}

	@Override
	public String tagFor(int version) {
		return TYPE_NAME;
	}

	@Override
	public void acceptVisitor(AcisAttribVisitor aVisitor) {
		aVisitor.visitFaceBodyAttribute(this);
	}

}
