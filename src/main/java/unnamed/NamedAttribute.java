package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS named attribute.
 *
 */

public class NamedAttribute extends StAttribute {

    /**
     * Base for the named int, logical, pos and real tags, which are built on it.
     */
    public static final String NAMED_TAG = hyphenate("named_attribute", ST_TAG);

    /**
     * Starts empty until readFields sets it.
     */
    private String name = "";

    public NamedAttribute(AcisDocument owner) {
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
        return NAMED_TAG;
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        // Subclasses read their value after this name, so the name must stay first.
        name = input.readString();
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeSizedString(name);
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitNamedAttribute(this);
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
                .addAttribute("Name", name);
    }
}
