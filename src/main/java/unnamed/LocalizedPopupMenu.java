package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.util.Locale;

import javax.swing.JPopupMenu;

/**
 * A {@link JPopupMenu} which calls {@link Messages#registerListener} when added and
 * {@link Messages#unregisterListener} when removed.
 */
public class LocalizedPopupMenu extends JPopupMenu implements Localizable {
    private String nameKey;

    /**
     * {@inheritDoc}
     *
     * Involves a call to {@link Messages#registerListener}.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Registration happens after the peer exists. removeNotify() mirrors this by unregistering
        // before super.removeNotify().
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
        if (l != null) {
            if (!l.equals(prevLoc)) {
                // The name is reloaded only when the locale actually changes. Setting a null
                // locale clears the name.
                setName(Messages.getString(nameKey + "-NAME[ACTION]"));
            }
        } else {
            setName(null);
        }
    }

}
