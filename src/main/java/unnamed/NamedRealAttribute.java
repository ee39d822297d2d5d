package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS NAMED_REAL_ATTRIB attribute.
 *
 */

public class NamedRealAttribute extends NamedAttribute {

    /**
     * Built from the named tag, which is in turn built from the st tag.
     */
    public static final String NAMED_REAL_TAG = hyphenate("named_real_attribute", NAMED_TAG);

    private double value;

    public NamedRealAttribute(AcisDocument owner) {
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
        return NAMED_REAL_TAG;
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        // The double follows the name read by the superclass.
        value = input.readDouble();
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeDouble(value);
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitNamedRealAttribute(this);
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
