package de.torrino.drawing.model;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DbRecord;

/**
 * Read access to a drawing's entities, current layer and file name.
 */
public interface DocumentModel {
    /**
     * A zero-length array has no elements to change, so one shared instance serves every empty
     * model.
     */
    DbRecord[] EMPTY = new DbRecord[0];
    
    /**
     * Get the drawing entities.
     * @return the entities
     */
    DbRecord[] getEntities();
    
    /**
     * Get the current layer.
     * @return the current  layer
     */
    DbRecord getCurrentLayer();
    
    /**
     * Get the drawing's file name.
     * @return the drawing's file name
     */
    String getFileName();

    /**
     * Get the drawing. The result may be null if the drawing was not kept.
     * @return the drawing
     */
    Drawing getDrawing();

    /**
     * Get the record that settings for drawing are taken from: the current layer.
     * @return the record, may be null
     */
    default DbRecord getDrawParams() {
        return getCurrentLayer();
    }

    /**
     * Tells whether the model holds no entities.
     * @return true when there are none
     */
    default boolean isEmpty() {
        return getEntities().length == 0;
    }
}
