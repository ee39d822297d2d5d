/*
 * Named attribute holding one 3D vector, placed after the NameAttrib fields in the stream and
 * listed as Vector by describe.
 */
package unnamed;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

public class VectorAttribute extends NameAttrib {
	/**
	 * Tag built from vector_attrib and NAME_ATTRIB_KEY; tagFor returns it for every version.
	 */
	public static final String TYPE_NAME = hyphenate("vector_attrib", NAME_ATTRIB_KEY);
	/**
	 * Null until readFields runs; writeFields and describe pass it on as it is.
	 */
	private Vector3D vector;

	/**
	 * Creates a new vector attribute.
	 *
	 * @param document    the document this attribute should belong to
	 */
	public VectorAttribute(AcisDocument document) {
		super(document);
	}

	@Override
	public String tagFor(int version) {
		return TYPE_NAME;
	}

	@Override
	protected void readFields(AcisTokenInput aIn)
			throws AcisException {
		super.readFields(aIn);
		// Read after the superclass fields, in the same place where writeFields writes it.
		vector = aIn.readVector();
	}

	@Override
	protected void writeFields(AcisWriter aOut)
			throws AcisException {
		super.writeFields(aOut);
		aOut.writeVector(vector);
	}

	@Override
	public void acceptVisitor(AcisAttribVisitor aVisitor) {
		aVisitor.visitVectorAttrib(this);
	}

	@Override
	public AttributeList describe(int aIndex) {
		return super.describe(aIndex).addAttribute("Vector", vector);
	}
}
