package de.torrino.ac.database;

/**
 * An entity visitor that carries a value of its own through the visit; entities report their kind to it.
 *
 * @param <T> the type of the value passed along
 */
public interface VisitorType<T> extends EntityVisitor2<T> {

    /** The kinds of entities that report a visitor kind. */
    enum Kind {
        HELIX,
        ID_BLOCK_REFERENCE,
        MTEXT,
        RASTER_IMAGE
    }

    /** Kind of a helix. */
    Kind HELIX = Kind.HELIX;
    /** Kind of a block reference by id. */
    Kind ID_BLOCK_REFERENCE = Kind.ID_BLOCK_REFERENCE;
    /** Kind of a multiline text. */
    Kind MTEXT = Kind.MTEXT;
    /** Kind of a raster image. */
    Kind RASTER_IMAGE = Kind.RASTER_IMAGE;
}
