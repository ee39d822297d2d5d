package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * ACIS EPAR attribute.
 *
 */

public class EparAttribute extends RBaseAttribute {

    /**
     * Derived from the rbase tag, so a change there alters this tag as well.
     */
    public static final String EPAR_TAG = hyphenate("epar", RBASE_TAG);

    public EparAttribute(AcisDocument owner) {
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
        return EPAR_TAG;
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitEparAttribute(this);
    }
}
