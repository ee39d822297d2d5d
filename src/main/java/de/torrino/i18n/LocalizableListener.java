package de.torrino.i18n;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Passes locale changes of {@link Messages} on to a {@link Localizable}, which it holds weakly so
 * that a registration does not keep the target alive. Listeners for the same target are equal.
 */
public class LocalizableListener {

    private final WeakReference<Localizable> target;

    /** Creates a listener for the target. */
    public LocalizableListener(Localizable target) {
        this.target = new WeakReference<>(target);
    }

    /**
     * Sets the new locale on the target.
     *
     * @return false when the target is gone, so the listener can be dropped
     */
    public boolean localeChanged(Locale locale) {
        // The target may have been collected since the listener was registered.
        Localizable t = target.get();
        if (t == null) {
            return false;
        }
        t.setLocale(locale);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the current referents by identity. Two listeners whose targets are both
        // collected are equal.
        return o instanceof LocalizableListener && ((LocalizableListener) o).target.get() == target.get();
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the identity hash of the referent, which becomes 0 once the target
        // is collected.
        return System.identityHashCode(target.get());
    }
}
