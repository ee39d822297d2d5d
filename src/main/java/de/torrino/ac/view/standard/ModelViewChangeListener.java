package de.torrino.ac.view.standard;

import de.torrino.ac.model.standard.DocumentModel;

/**
 * Notify listener of the model changes (in the model and view).
 *
 */
public interface ModelViewChangeListener {

    /**
     * The model of the frame has been changed.
     * @param frame the changed frame.
     * @param model the document model
     */
    void modelViewChanged(final Presenter frame, final DocumentModel model);
}
