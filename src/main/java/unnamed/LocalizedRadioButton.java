package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.awt.IllegalComponentStateException;
import java.util.Locale;

import javax.swing.JRadioButton;

public class LocalizedRadioButton extends JRadioButton implements Localizable {
    protected String textKey;

    /**
     * Creates a radio button with localized text.
     *
     * @param textKey the prefix of the keys holding the text to display.
     * @param selected {@code true} for a selected button; {@code false} for an unselected one.
     */
    public LocalizedRadioButton(String textKey, boolean selected) {
        // The text starts empty. setTextKey() below fills it for the initial locale.
        super("", selected);
        // This calls super.setLocale() directly, bypassing the override. That avoids applying text
        // before textKey has been assigned.
        super.setLocale(Messages.getLocale());
        setTextKey(textKey);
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

    public void setTextKey(String textKey) {
        this.textKey = textKey;
        Localizer.localize(this, textKey, getLocale());
    }

    @Override
    public void setLocale(Locale l) {
        final Locale oldLocale = getLocale();
        super.setLocale(l);
        // Text is reapplied only if a previous locale was known, it differs from the new one, and
        // a key is set. A change starting from a null locale does not refresh the text.
        if ((oldLocale != null) && !oldLocale.equals(l) && (textKey != null))
            Localizer.localize(this, this.textKey, l);
    }

    @Override
    public Locale getLocale() {
        // super.getLocale() throws when no locale can be determined,
        // so return null in that case.
        try {
            return super.getLocale();
        }
        catch (IllegalComponentStateException e) {
            return null;
        }
    }

}
