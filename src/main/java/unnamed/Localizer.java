package unnamed;

import java.util.Locale;

import javax.swing.AbstractButton;

import de.torrino.util.swing.SwingUtils;

/**
 * Gives a button or menu item the texts, mnemonic and icon found in the resources under a key:
 * {@code key-NAME[ACTION]}, {@code key-TTT[ACTION]}, {@code key-MNEMO[ACTION]} and
 * {@code key-ICON[ACTION]}.
 */
public final class Localizer {
    private Localizer() {
    }

    /**
     * Apply the localized texts to a button.
     *
     * @param button button or menu item
     * @param key    base of the resource keys
     * @param locale locale, {@code null} for the current one
     */
    public static void localize(AbstractButton button, String key, Locale locale) {
        final String name = ResourceLookup.getString(key + "-NAME[ACTION]", locale);
        // Without a name entry the key itself is shown, so the button never ends up blank.
        button.setText(name != null ? name : key);
        // Set even when null, which clears a tooltip left from a previous locale.
        button.setToolTipText(ResourceLookup.getString(key + "-TTT[ACTION]", locale));
        final String mnemonic = ResourceLookup.getString(key + "-MNEMO[ACTION]", locale);
        // Only the first character counts. A missing or empty entry keeps the previous mnemonic,
        // as a missing icon keeps the previous icon.
        if (mnemonic != null && !mnemonic.isEmpty()) {
            button.setMnemonic(mnemonic.charAt(0));
        }
        final String icon = ResourceLookup.getString(key + "-ICON[ACTION]", locale);
        if (icon != null) {
            button.setIcon(SwingUtils.loadIcon(icon));
        }
    }
}
