package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Base class of ACIS rbase attributes.
 *
 */

abstract public class RBaseAttribute extends AcisAttrib {

    /**
     * The tag is built once; subclass tags are built on top of it, so changing it changes theirs
     * too.
     */
    public static final String RBASE_TAG = hyphenate("rbase", "attrib");

    protected RBaseAttribute(AcisDocument owner) {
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
        return RBASE_TAG;
    }
}
