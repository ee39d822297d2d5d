package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Cone surface entity whose geometry is held in Cone.
 */
public class ConeSurface extends SurfaceEntity<Cone> {

    /**
     * The tag is the hyphenated join of "cone" and "surface".
     */
    public static final String NAME = hyphenate("cone", "surface");


    // ######################################################################
    // Instance Methods
    // ######################################################################

    /**
     * Creates a new {@code ConeSurface}.
     *
     * @param document document to which it belongs
     */
    public ConeSurface(AcisDocument document) {
        super(document, new Cone());
    }

    @Override
    public String tagFor(int version) {
        return NAME;
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
