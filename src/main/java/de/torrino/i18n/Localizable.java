package de.torrino.i18n;

import java.util.Locale;

/**
 * An object whose texts follow a locale.
 */
public interface Localizable {

    /** Sets the locale and translates the texts again. */
    void setLocale(Locale locale);

    /** The locale of the texts. */
    Locale getLocale();
}
