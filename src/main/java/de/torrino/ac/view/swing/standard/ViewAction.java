package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.gimmicks.swing.LocalizedAction;

/**
 * A one-shot action on a view, such as rotating or fitting it.
 */
public abstract class ViewAction extends LocalizedAction implements ViewCommand {

    /** The view this action works on. */
    protected final ViewPanel viewPanel;
    /**
     * The flag given at construction, returned by getMask for ViewCommand and for the view's tool
     * mask test.
     */
    private final long mask;

    /**
     * Creates the action; its texts and icon come from the resources under the given key.
     */
    public ViewAction(ViewPanel panel, long mask, String actionName) {
        super(actionName);
        this.viewPanel = panel;
        this.mask = mask;
    }

    @Override
    public long getMask() {
        return mask;
    }
}
