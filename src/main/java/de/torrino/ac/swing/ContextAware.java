package de.torrino.ac.swing;

import javax.swing.Action;

/**
 * An optional action which works on the viewer's drawing context.
 */
public interface ContextAware extends Action {
    /**
     * Set the context the action works on.
     *
     * @param context drawing context
     */
    void setContext(DrawingContext context);
}
