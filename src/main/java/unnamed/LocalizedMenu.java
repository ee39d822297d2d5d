package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.awt.IllegalComponentStateException;
import java.util.Locale;

import javax.swing.JMenu;

/**
 * Shows a menu whose texts are taken from the resources and follow changes of the locale.
 */
public class LocalizedMenu extends JMenu implements Localizable {
    protected String textKey;

    /**
     * Creates a menu with localized text.
     *
     * @param textKey the prefix of the keys holding the text to display.
     */
    public LocalizedMenu(String textKey) {
        // Bypasses the override so nothing is relocalized while textKey is still null.
        super.setLocale(Messages.getLocale());
        this.textKey = textKey;
        Localizer.localize(this, textKey, getLocale());
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The menu listens for locale changes only while displayable; removeNotify stops it.
        Messages.registerListener(new LocalizableListener(this));
    }

    @Override
    public void removeNotify() {
        // Done before the superclass teardown, reversing addNotify.
        Messages.unregisterListener(new LocalizableListener(this));
        super.removeNotify();
    }

    @Override
    public void setLocale(Locale l) {
        // Taken first, so setting the same locale again does not relocalize.
        final Locale oldLocale = getLocale();
        super.setLocale(l);
        // Before the key is set the constructor is still running and applies the text itself.
        if (oldLocale != null && !oldLocale.equals(l) && textKey != null) {
            Localizer.localize(this, textKey, l);
        }
    }

    @Override
    public Locale getLocale() {
        // super.getLocale() throws when no locale can be determined.
        try {
            return super.getLocale();
        } catch (IllegalComponentStateException e) {
            return null;
        }
    }
}
