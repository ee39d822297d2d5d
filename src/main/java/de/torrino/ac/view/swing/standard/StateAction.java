package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.HistoryListener;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.gimmicks.swing.LocalizedAction;
import de.torrino.gimmicks.swing.ToolBarAddable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * An action of a view that follows the view's history: it hears when stepping backward or forward
 * becomes possible or impossible.
 */
public abstract class StateAction extends LocalizedAction implements ToolBarAddable {

    /** The view this action works on. */
    protected final ViewPanel viewPanel;
    private final long mask;

    /**
     * Creates the action and registers it with the view's history.
     *
     * @param panel        the view
     * @param requiredMask the flag of this action
     * @param actionName   the resource key of texts and icon
     */
    public StateAction(ViewPanel panel, long requiredMask, String actionName) {
        super(actionName);
        this.viewPanel = panel;
        this.mask = requiredMask;
        // The anonymous listener refers to this action, so the view keeps the action reachable
        // while it holds the listener.
        panel.addListener(new HistoryListener() {
            @Override
            public void onForwardChanged(boolean hasForward) {
                forwardStateChanged(hasForward);
            }

            @Override
            public void onBackwardChanged(boolean hasBackward) {
                backwardStateChanged(hasBackward);
            }
        });
    }

    /**
     * Returns the flag of this action.
     */
    public long getMask() {
        return mask;
    }

    /**
     * Called when stepping backward becomes possible or impossible.
     */
    public void backwardStateChanged(boolean active) {
        // only actions that step backward follow this
    }

    /**
     * Called when stepping forward becomes possible or impossible.
     */
    public void forwardStateChanged(boolean active) {
        // only actions that step forward follow this
    }

    @Override
    public JComponent[] addToToolBar(JToolBar bar) {
        // Index -1 appends the button at the end of the bar.
        return addButton(bar, -1);
    }

    @Override
    public JComponent[] insertIntoToolBar(JToolBar bar, int index) {
        return addButton(bar, index);
    }

    private JComponent[] addButton(JToolBar bar, int index) {
        final JButton button = new JButton(this);
        // With an icon the button shows only the icon, as tool bar buttons do.
        button.setHideActionText(getValue(SMALL_ICON) != null);
        // Not focusable, so clicking the button leaves keyboard focus in the view.
        button.setFocusable(false);
        bar.add(button, null, index);
        return new JComponent[]{button};
    }
}
