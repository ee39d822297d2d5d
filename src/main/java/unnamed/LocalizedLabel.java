package unnamed;

import de.torrino.i18n.Messages;

import javax.swing.JLabel;

/**
 * A label whose text is the translation of a resource key; a key without translation is shown as
 * it is.
 */
public class LocalizedLabel extends JLabel {

    /**
     * Creates the label for the given resource key.
     */
    public LocalizedLabel(String key) {
        super(Messages.getHint(key));
    }
}
