package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.awt.IllegalComponentStateException;
import java.util.Locale;

import javax.swing.JCheckBox;

/**
 * Shows a check box whose texts are taken from the resources and follow changes of the locale.
 */
public class LocalizedCheckBox extends JCheckBox implements Localizable {
    protected String textKey;

    /**
     * Creates a check box with localized text.
     *
     * @param textKey  the prefix of the keys holding the text to display.
     * @param selected whether the box starts selected
     */
    public LocalizedCheckBox(String textKey, boolean selected) {
        // Starts with empty text; the localized text replaces it below.
        super("", selected);
        // Bypasses the override, which must not relocalize before textKey is set.
        super.setLocale(Messages.getLocale());
        this.textKey = textKey;
        Localizer.localize(this, textKey, getLocale());
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Locale changes reach the box only while it is displayable; removeNotify unregisters it.
        Messages.registerListener(new LocalizableListener(this));
    }

    @Override
    public void removeNotify() {
        // Unregistered before the superclass teardown, the reverse of addNotify.
        Messages.unregisterListener(new LocalizableListener(this));
        super.removeNotify();
    }

    @Override
    public void setLocale(Locale l) {
        // Taken before the change so that only a different locale relocalizes; null if none could
        // be determined.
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
