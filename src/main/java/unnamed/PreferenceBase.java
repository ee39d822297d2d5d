package unnamed;

import de.torrino.util.swing.SwingUtils;

import java.util.Locale;

import javax.swing.Icon;

/**
 * Base of a fixed preference value, which is also a number, with its texts found under a resource
 * key.
 *
 * @param <E> value type
 */
public abstract class PreferenceBase<E> extends Number implements Preference<E> {
    /**
     * Number is Serializable, so this class is too and keeps a fixed serial version.
     */
    private static final long serialVersionUID = 1L;

    private final String resourceKey;

    /**
     * Constructor.
     *
     * @param resourceKey base of the resource keys of name, tooltip and icon
     */
    protected PreferenceBase(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    @Override
    public String getDisplayName(Locale locale) {
        return ResourceLookup.getString(resourceKey + "-NAME[ACTION]", locale);
    }

    @Override
    public String getTooltip(Locale locale) {
        return ResourceLookup.getString(resourceKey + "-TTT[ACTION]", locale);
    }

    @Override
    public Icon getIcon(Locale locale) {
        final String icon = ResourceLookup.getString(resourceKey + "-ICON[ACTION]", locale);
        // When the lookup yields null, null is returned and no icon is loaded.
        return icon == null ? null : SwingUtils.loadIcon(icon);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
