package de.torrino.ac.view.swing.standard;

import javax.swing.Action;

/**
 * A one-shot action of a view, offered when its flag is in the view's tool mask.
 */
public interface ViewCommand extends Action {

    /**
     * Returns the flag of this command.
     */
    long getMask();
}
