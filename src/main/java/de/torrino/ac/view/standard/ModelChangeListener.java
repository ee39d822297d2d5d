package de.torrino.ac.view.standard;

/**
 * Listen to changes to a document model
 *
 */
public interface ModelChangeListener {

    /**
     * A model was changed within a frame
     *
     * @param frame the frame for which the model was changed
     */
    void modelChanged(Presenter frame);
}
