package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Base class of ACIS sg attributes.
 *
 */

abstract public class SgAttribute extends AcisAttrib {

    /**
     * Base tag for the sg attributes; the subclasses build their tags from it.
     */
    public static final String SG_TAG = hyphenate("sg", "attrib");

    protected SgAttribute(AcisDocument owner) {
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
        return SG_TAG;
    }
}
