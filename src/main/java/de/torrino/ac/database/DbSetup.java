package de.torrino.ac.database;

import de.torrino.cad.Drawing;

/**
 * Setup steps run on a whole drawing.
 */
public enum DbSetup {
    /**
     * Runs after a file is read: a drawing whose file had no TABLES section gets the default
     * tables, which BLOCKS and ENTITIES would have created on their own.
     */
    POST_READ;

    /**
     * Applies this step to a drawing.
     *
     * @param drawing the drawing
     */
    public void apply(final Drawing drawing) {
        // A drawing that already has tables is left as it is, so running the step twice creates
        // them only once.
        if (drawing.getTables() == null) {
            SymbolTables.create(drawing);
        }
    }
}
