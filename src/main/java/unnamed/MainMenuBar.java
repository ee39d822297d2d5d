package unnamed;

import java.util.Locale;

import javax.swing.JMenuBar;

/**
 * The menu bar of the main window, whose menus follow the locale.
 */
public class MainMenuBar extends JMenuBar {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param locale locale of the menus
     */
    public MainMenuBar(Locale locale) {
        // Menus added to this bar can take their texts from this locale through getLocale.
        setLocale(locale);
    }
}
