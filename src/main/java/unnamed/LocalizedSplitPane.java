package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.awt.IllegalComponentStateException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Locale;

import javax.swing.JSplitPane;

public class LocalizedSplitPane extends JSplitPane implements Localizable {

    /**
     * Creates an instance of <code>JSplitPane</code> configured to arrange
     * its children side-by-side horizontally.
     */
    public LocalizedSplitPane() {
        super();
        // This calls super.setLocale() directly, so the override's invalidate() is skipped during
        // construction.
        super.setLocale(Messages.getLocale());
    }

    /**
     * Creates a new instance of JSplitPane with the specified
     * orientation.
     *
     * @param newOrientation an integer specifying the orientation: valid
     * values are: <code>JSplitPane.HORIZONTAL_SPLIT</code> and
     * <code>JSplitPane.VERTICAL_SPLIT</code>
     */
    public LocalizedSplitPane(int newOrientation) {
        super(newOrientation);
        super.setLocale(Messages.getLocale());
    }

    /**
     * Restore the position of the divider from a persistent setting.
     * If there is no persistent setting, set, initially, the divider location to the
     * given relative position of the total split pane size, and restore on the first size.
     * <p>
     * A side-effect of the call is to hook the changes to the persistent value.
     *
     * @param setting the persistent setting to update.
     * @param relativePosition the desired relative position of the division line.
     */
    public void restoreDividerLocation(final IntSetting setting, final double relativePosition) {
        int savedLocation = setting.getValue();
        // A stored value of 0 or less means nothing has been saved yet.
        if (savedLocation > 0)
            setDividerLocation(savedLocation);
        else
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    int totalSize = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
                    // Resize events at 32 pixels or smaller are ignored, and the listener stays
                    // registered until a usable size arrives.
                    if (totalSize > 32) {
                        // Example: 0.3 × 800 = 240. The result is then clamped between the minimum
                        // and maximum divider locations.
                        int dl = (int)(relativePosition*totalSize);
                        setDividerLocation(Math.min(getMaximumDividerLocation(), Math.max(getMinimumDividerLocation(), dl)));
                        // The listener removes itself, so the relative position is applied only on
                        // the first large enough resize.
                        e.getComponent().removeComponentListener(this);
                    }
                }
            });
        // This is registered after the saved location is restored, so restoring it does not write
        // back. The later relative placement and every user drag are stored.
        addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> setting.setValue((Integer)e.getNewValue()));
    }

    /**
     * {@inheritDoc}
     *
     * Involves a call to {@link Messages#registerListener}.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        Messages.registerListener(new LocalizableListener(this));
    }

    /**
     * {@inheritDoc}
     *
     * Involves a call to {@link Messages#unregisterListener}.
     */
    @Override
    public void removeNotify() {
        Messages.unregisterListener(new LocalizableListener(this));
        super.removeNotify();
    }

    @Override
    public void setLocale(Locale l) {
        Locale prevLoc = getLocale();
        super.setLocale(l);
        if (prevLoc != null && !prevLoc.equals(l)) {
            // A new locale can change child text sizes, so the layout is marked as needing
            // revalidation.
            invalidate();
        }
    }

    @Override
    public Locale getLocale() {
        try {
            return super.getLocale();
        } catch (IllegalComponentStateException e) {
            return null;
        }
    }
}
