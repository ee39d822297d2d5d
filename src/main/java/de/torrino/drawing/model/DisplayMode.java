package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Entity;

/**
 * A strategy to determine the visibility state, as displayed on top of the design.
 */
public interface DisplayMode {
    /**
     * AbstractEntity compares states by identity, so rules must return these instances, not new
     * ones with equal names.
     */
    VisibilityState VISIBLE = new VisibilityState("MARKED_VISIBLE", AciColor.ofRgb(0xffff00ff));
    VisibilityState INVISIBLE = new VisibilityState("MARKED_INVISIBLE", AciColor.ofRgb(0x000000));
    /**
     * UNMARKED carries no color, so the entity's own color and layer visibility apply.
     */
    VisibilityState UNMARKED = new VisibilityState("UNMARKED", null);
    /**
     * Marks nothing, leaving every entity to its own settings.
     */
    DisplayMode DEFAULT_RULE = (params, fallback, entity) -> UNMARKED;

    /**
     * Get the visibility state of a <code>DrawParams</code> instance.
     * @param params the parameters to test
     * @param layer the layer to test againt
     * @param entity the entity to test against
     * @return the visibility state of the parameter set
     */
    VisibilityState getState(DrawParams<?> params, DbRecord layer, Entity<?> entity);
}
