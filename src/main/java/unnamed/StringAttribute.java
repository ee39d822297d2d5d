/*
 * Named attribute holding one string, placed after the NameAttrib fields in the stream and listed
 * as Value by describe.
 */
package unnamed;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

public class StringAttribute extends NameAttrib {
	/**
	 * Tag built from string_attrib and NAME_ATTRIB_KEY; tagFor returns it for every version.
	 */
	public static final String TYPE_NAME = hyphenate("string_attrib", NAME_ATTRIB_KEY);
	/* The String value of this attribute */
	private String value = "";

	/**
	 * Creates a new string attribute.
	 *
	 * @param document    the document this attribute should belong to
	 */
	public StringAttribute(AcisDocument document) {
		super(document);
	}

	@Override
	public String tagFor(int version) {
		return TYPE_NAME;
	}

	@Override
	protected void readFields(AcisTokenInput aIn)
			throws AcisException {
		// The superclass fields come first in the stream, so the value is read after them here and
		// written after them in writeFields.
		super.readFields(aIn);
		value = aIn.readString();
	}

	@Override
	protected void writeFields(AcisWriter aOut)
			throws AcisException {
		super.writeFields(aOut);
		aOut.writeSizedString(value);
	}

	@Override
	public void acceptVisitor(AcisAttribVisitor aVisitor) {
		aVisitor.visitStringAttrib(this);
	}

	@Override
	public AttributeList describe(int aIndex) {
		return super.describe(aIndex).addAttribute("Value", value);
	}

}
