package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS ID_ATTRIB attribute.
 *
 */

public class IdAttribute extends StAttribute {

    /**
     * Derived from the st tag, so a change there alters this tag too.
     */
    public static final String ID_TAG = hyphenate("id_attribute", ST_TAG);

    private int oldId;

    public IdAttribute(AcisDocument owner) {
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
        return ID_TAG;
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        // A single integer follows the inherited fields; writeFields mirrors this order.
        oldId = input.readInt();
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeInt(oldId);
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitIdAttribute(this);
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
                .addAttribute("Old ID", oldId);
    }
}
