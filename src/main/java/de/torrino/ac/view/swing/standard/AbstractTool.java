package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.gimmicks.swing.AbstractActivatableAction;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;
import de.torrino.util.swing.SwingUtils;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;

import javax.swing.Action;

/**
 * Base of the mouse tools of a view. A tool is a state in a group: activating it selects it and
 * calls {@link #onActivate()}, deactivating calls {@link #onDeactivate()}. While active it gets
 * the mouse events of the view.
 */
public abstract class AbstractTool extends AbstractActivatableAction implements ToolbarItem {

    /** Read once: whether tools show cursors and messages when they are activated. */
    private static final boolean FEEDBACK = ImageUtils.getBooleanProperty("view.tool.feedback", true);

    /** The view this tool works on. */
    protected final ViewPanel viewPanel;
    /** The view this tool works on, for subclasses that need their host's own type. */
    protected final ViewPanel host;
    /** Whether the tool shows a cursor and a message on activation. */
    protected final boolean feedbackEnabled = FEEDBACK;
    /** The position of the last press. */
    protected int startX, startY;
    /** The position of the last mouse event handled. */
    protected int lastX, lastY;
    /** Whether the tool is the selected one of its group. */
    protected boolean selected;
    private final long mask;

    /**
     * Creates a tool; its texts and icons come from the resources under the given key.
     */
    public AbstractTool(ViewPanel panel, long mask, String key) {
        this.viewPanel = panel;
        // The same panel as viewPanel.
        this.host = panel;
        this.mask = mask;
        describe(this, key);
    }

    /**
     * Stores label, tooltip and icons of a state from the "key-NAME[ACTION]", "key-TTT[ACTION]",
     * "key-ICON[ACTION]" and "key-ICON-INACT[ACTION]" resources; missing ones are left out.
     */
    static void describe(AbstractActivatableAction state, String key) {
        final String label = Messages.getHint(key + "-NAME[ACTION]");
        state.putValue("LABEL_TEXT", label);
        state.putValue(Action.NAME, label);
        state.putValue("TOOLTIP_TEXT", Messages.getHint(key + "-TTT[ACTION]"));
        state.putValue(Action.ACTION_COMMAND_KEY, key);
        // The two icons are looked up separately so that a missing inactive icon does not drop the
        // active one.
        try {
            state.putValue("ACTIVE_ICON", SwingUtils.loadIcon(Messages.translate(key + "-ICON[ACTION]")));
        } catch (MissingResourceException ignore) {
            // no icon
        }
        try {
            state.putValue("INACTIVE_ICON", SwingUtils.loadIcon(Messages.translate(key + "-ICON-INACT[ACTION]")));
        } catch (MissingResourceException ignore) {
            // the active icon serves both states
        }
    }

    @Override
    public long getMask() {
        return mask;
    }

    @Override
    public boolean isStateful() {
        // When the action is not stateful, the tool is neither selected nor activated.
        if (!super.isStateful()) {
            return false;
        }
        // The flag is set before onActivate runs, so later calls while selected do not activate
        // again. The result of onActivate is not used here.
        if (!selected) {
            selected = true;
            onActivate();
        }
        return true;
    }

    @Override
    public void deactivate() {
        // The base action is deactivated first. onDeactivate runs only for a selected tool, so
        // repeated calls reset the cursor once.
        super.deactivate();
        if (selected) {
            selected = false;
            onDeactivate();
        }
    }

    /**
     * Called when the tool becomes the selected one.
     *
     * @return whether the tool accepted the activation, which a disabled tool does not
     */
    public boolean onActivate() {
        return isEnabled();
    }

    /**
     * Called when another tool takes over; restores the default cursor.
     */
    public void onDeactivate() {
        // Subclasses that override this should call it to keep the cursor reset.
        viewPanel.setCursor(ViewPanel.DEFAULT_CURSOR);
    }

    /**
     * Tells whether the view may pan while this tool is active; tools that drag return false.
     */
    public boolean allowsPan() {
        return true;
    }

    /**
     * Returns the cursor shown while this tool is active.
     */
    protected Cursor getToolCursor() {
        return ViewPanel.CROSSHAIR_CURSOR;
    }

    @Override
    public boolean showsPopupMarker() {
        // Tools offer no popup menu unless they override showPopupMenu.
        return false;
    }

    @Override
    public void onMousePressed(MouseEvent e) {
        // A press sets start and last to the same point, so a drag measures from where the button
        // went down.
        startX = lastX = e.getX();
        startY = lastY = e.getY();
    }

    @Override
    public void onMouseReleased(MouseEvent e) {
        lastX = e.getX();
        lastY = e.getY();
    }

    @Override
    public void onMouseDragged(MouseEvent e) {
        lastX = e.getX();
        lastY = e.getY();
    }

    @Override
    public void onMouseClicked(MouseEvent e) {
        // clicks change nothing unless a tool handles them
    }

    @Override
    public void onMouseMoved(MouseEvent e) {
        // moves without a button change nothing unless a tool handles them
    }

    @Override
    public void onMouseEntered(MouseEvent e) {
        // entering the view changes nothing unless a tool handles it
    }

    @Override
    public void onMouseExited(MouseEvent e) {
        // leaving the view changes nothing unless a tool handles it
    }
}
