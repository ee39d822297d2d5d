package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS DISPLAY_ATTRIB attribute.
 *
 */

public class DisplayAttribute extends StAttribute {

    /**
     * Derived from the st tag, so a change there alters this tag too.
     */
    public static final String DISPLAY_TAG = hyphenate("display_attribute", ST_TAG);

    private int displayRevision;

    public DisplayAttribute(AcisDocument owner) {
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
        return DISPLAY_TAG;
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        // A single integer follows the inherited fields; writeFields mirrors this order.
        displayRevision = input.readInt();
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeInt(displayRevision);
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitDisplayAttribute(this);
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
                .addAttribute("Display Revision", displayRevision);
    }
}
