package de.torrino.ac.view;

import de.torrino.drawing.model.ModelContext;

/**
 * An interface for view elements observing {@link ModelContext model contexts}.
 *
 */
public interface ChangeObserver {
    /**
     * Called with a model context.
     *
     * @param context the context
     */
    void accept(ModelContext context);
}
