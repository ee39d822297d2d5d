package de.torrino.ac.repair;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Entity;
import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

/**
 * Salvages entities read from old file versions: references that such files leave empty are set to the drawing's
 * defaults, so later code finds a layer and a line type on every entity.
 */
public final class Repairs {
    private Repairs() {
    }

    /**
     * Gives the entity the default layer if it has none, and the ByLayer line type if it has none.
     *
     * @param entity the entity to repair
     */
    public static void repair(final Entity<?> entity) {
        // Both defaults come from the entity's own drawing.
        final Drawing drawing = entity.getDrawing();
        // Layer and line type are checked separately, so an entity missing both gets both
        // defaults.
        if (entity.getLayer() == null) {
            Debug.message("Repair: %0 had no layer.", entity);
            entity.setLayer(drawing.getDefaultLayer());
        }
        // The line type falls back to ByLayer, not to a fixed type.
        if (entity.getLineType() == null) {
            Debug.message("Repair: %0 had no line type.", entity);
            entity.setLineType(drawing.getByLayerLineType());
        }
    }
}
