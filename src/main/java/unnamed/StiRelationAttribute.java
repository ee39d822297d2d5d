package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * ACIS STI_REL_ATTR attribute.
 *
 */

public class StiRelationAttribute extends SgAttribute {

    /**
     * Derived from the sg tag, so both change together; this attribute adds no fields of its own.
     */
    public static final String STI_REL_TAG = hyphenate("sti_rel_attr", SG_TAG);

    public StiRelationAttribute(AcisDocument owner) {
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
        return STI_REL_TAG;
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitStiRelationAttribute(this);
    }
}
