package de.torrino.ac.fonts;

/**
 * Listener for asynchronous font loading.
 */
public interface FontListener {
    /**
     * When a font has been loaded.
     * The font will automatically be stored for future use.
     *
     * @param font the loaded font.
     */
    void onFontLoaded(final CadFont font);

    /**
     * Method to fetch a current font. The method will be called initially to retrieve the "current" font.
     * If there is a <em>better</em> font found in the future, the method {@link #onFontLoaded(CadFont)} will be
     * used to notify.
     *
     * @return the current font
     */
    CadFont getFont();
}
