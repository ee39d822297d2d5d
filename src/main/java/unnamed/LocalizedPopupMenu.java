package unnamed;

import de.torrino.i18n.c;

import java.util.Locale;

import javax.swing.JPopupMenu;

/**
 * A {@link JPopupMenu} which calls {@link de.torrino.i18n.b#c(c)} when added and
 * {@link de.torrino.i18n.b#d(c)} when removed.
 */
public class LocalizedPopupMenu extends JPopupMenu implements c {
    private String nameKey;

    /**
     * {@inheritDoc}
     *
     * Involves a call to {@link de.torrino.i18n.b#c(c)}.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Registration happens after the peer exists. removeNotify() mirrors this by unregistering
        // before super.removeNotify().
        de.torrino.i18n.b.c(this);
    }

    /**
     * {@inheritDoc}
     *
     * Involves a call to {@link de.torrino.i18n.b#d(c)}.
     */
    @Override
    public void removeNotify() {
        de.torrino.i18n.b.d(this);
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
                setName(de.torrino.i18n.b.a_7(nameKey + "-NAME[ACTION]"));
            }
        } else {
            setName(null);
        }
    }

}
