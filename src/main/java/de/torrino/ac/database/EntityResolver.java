package de.torrino.ac.database;

import de.torrino.cad.Drawing;

/**
 * Interface zum Auflösen von {@link Entity}-Instanzen über ID-Texte.
 */
public interface EntityResolver {

    /**
     * Liefert die {@link Entity}-Instanz zu der übergebenen ID.
     *
     * @param drawing  the owning {@link Drawing} instance
     * @param idString ID-Text, von dem die Entität abgefragt werden soll
     * @return {@link Entity}-Instanz, auf die verwiesen wird
     */
    Entity<?> findEntity(Drawing drawing, String idString);

    /**
     * Checks if the given ID string is known to this resolver.
     *
     * @param idString ID-Text, der überprüft werden soll
     * @return {@code true}, wenn die ID dem Resolver bekannt ist
     */
    boolean isKnown(String idString);
}
