package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS NAMED_LOGICAL_ATTRIB attribute.
 *
 */

public class NamedLogicalAttribute extends NamedAttribute {

    /**
     * Built from the named tag, which is in turn built from the st tag.
     */
    public static final String NAMED_LOGICAL_TAG = hyphenate("named_logical_attribute", NAMED_TAG);

    /**
     * The logical value is kept as the integer read from the stream, without conversion.
     */
    private int value;

    public NamedLogicalAttribute(AcisDocument owner) {
        super(owner);
    }

    /**
     * Returns the tag for this entity.
     *
     * @param acisVersion ACIS version
     * @return tag
     */
    @Override
    public String tagFor(int acisVersion) {
        return NAMED_LOGICAL_TAG;
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        value = input.readInt();
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeInt(value);
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitNamedLogicalAttribute(this);
    }

    /**
     * Describes this entity.
     *
     * @param acisVersion ACIS version
     * @return descriptor attribute list
     */
    @Override
    public AttributeList describe(int acisVersion) {
        return super.describe(acisVersion)
                .addAttribute("Value", value);
    }
}
