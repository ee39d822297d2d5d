package unnamed;

import javax.swing.JLabel;

/**
 * A label whose text is taken from the resources.
 */
public class Label extends JLabel {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param key resource key of the text
     */
    public Label(String key) {
        super(localize(key));
    }

    /**
     * Get the localized text of a key.
     *
     * @param key resource key
     * @return text of the key, or the key itself if no resource holds it
     */
    static String localize(String key) {
        // Passing null as the default lets a missing resource be told apart from a found text.
        final String text = ResourceLookup.getString(key, null);
        return text != null ? text : key;
    }
}
