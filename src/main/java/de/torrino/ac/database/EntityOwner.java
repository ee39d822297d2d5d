/*
 * Accepts added entities and supplies their drawing and resolver.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;

public interface EntityOwner {
    boolean add(Entity<?> entity);

    Drawing getDocument();

    EntityResolver getStyle();
}
