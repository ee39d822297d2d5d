package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Base class of ACIS st attributes.
 *
 */

abstract public class StAttribute extends AcisAttrib {

    /**
     * Base tag for the st attributes; the display, id and named tags are built on it.
     */
    public static final String ST_TAG = hyphenate("st", "attrib");

    protected StAttribute(AcisDocument owner) {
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
        return ST_TAG;
    }
}
