package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * ACIS COPAR attribute.
 *
 */

public class CoparAttribute extends RBaseAttribute {
    
    /**
     * The tag is derived from the rbase tag, so both change together.
     */
    public static final String COPAR_TAG = hyphenate("copar", RBASE_TAG);
    
    public CoparAttribute(AcisDocument owner) {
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
        return COPAR_TAG;
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitCoparAttribute(this);
    }
}
