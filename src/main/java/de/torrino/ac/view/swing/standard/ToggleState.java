package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.gimmicks.swing.AbstractActivatableAction;

import java.awt.event.ActionEvent;

/**
 * A display state of a view that is switched on and off. In a group only one state is on; a
 * toggle ({@link #isToggle()}) switches off again when it is chosen while on.
 */
public abstract class ToggleState extends AbstractActivatableAction {

    /** The view whose display this state controls. */
    protected final ViewPanel panel;
    /** The view whose display this state controls. */
    protected final ViewPanel viewPanel;
    /** Whether the state is on. */
    protected boolean selected;
    private final long mask;

    /**
     * Creates a state; its texts and icons come from the resources under the given key.
     */
    public ToggleState(ViewPanel panel, long mask, String key) {
        this.panel = panel;
        // panel and viewPanel always hold the same view.
        this.viewPanel = panel;
        this.mask = mask;
        AbstractTool.describe(this, key);
    }

    /**
     * Returns the flag of this state.
     */
    public long getMask() {
        return mask;
    }

    /**
     * Tells whether choosing the state while it is on switches it off.
     */
    public boolean isToggle() {
        return false;
    }

    /**
     * Tells whether the state cannot be switched now; a disabled state is locked.
     */
    public boolean isLocked() {
        return !isEnabled();
    }

    /**
     * Switches the state on.
     *
     * @return whether it was off and is on now
     */
    public boolean select() {
        // Fails when the state is already on or locked, without touching the group.
        if (selected || isLocked()) {
            return false;
        }
        // isStateful switches the state on as a side effect; the result tells whether it ended up
        // on.
        return isStateful() && selected;
    }

    /**
     * Switches the state off.
     */
    public void deselect() {
        deactivate();
    }

    /**
     * Brings the state in line with the view.
     */
    public void update() {
        updateState();
    }

    /**
     * Applies the current on/off setting to the view again.
     */
    public void updateState() {
        if (selected) {
            onActivate();
        } else {
            onDeactivate();
        }
    }

    @Override
    public boolean isStateful() {
        if (!super.isStateful()) {
            return false;
        }
        // onActivate runs only while off, so a state already on is not activated again.
        if (!selected) {
            onActivate();
        }
        return true;
    }

    @Override
    public void deactivate() {
        // When on, super.deactivate is reached both through onDeactivate and after it; when off,
        // only once.
        if (selected) {
            onDeactivate();
        }
        super.deactivate();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (isToggle() && selected) {
            deactivate();
        } else {
            // Called for its side effect of switching the state on; the result is not needed.
            isStateful();
        }
    }

    /**
     * Marks the state as on.
     *
     * @return whether the state's group let it switch on
     */
    public boolean onActivate() {
        // A refusal from the group leaves the state off.
        selected = super.isStateful();
        return selected;
    }

    /**
     * Marks the state as off.
     */
    public void onDeactivate() {
        selected = false;
        super.deactivate();
    }

    /**
     * Tells whether the view may pan while this state is on.
     */
    public boolean allowsPan() {
        return true;
    }

    @Override
    public boolean showsPopupMarker() {
        return false;
    }

    @Override
    public void refresh() {
        // A refresh applies the current on or off setting to the view again.
        update();
    }
}
