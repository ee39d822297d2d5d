package de.torrino.i18n;

import de.torrino.util.debug.Debug;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Translates message keys with the project's resource bundles, which are registered by class name.
 * Texts are patterns with {@code %0}, {@code %1}, ... placeholders for the arguments.
 * A key that no bundle holds throws {@link MissingResourceException}.
 */
public final class Messages {

    /**
     * Copy-on-write lists let lookups and locale changes iterate a snapshot while other threads
     * add bundles or listeners.
     */
    private static final List<String> bundleNames = new CopyOnWriteArrayList<>();
    private static final List<LocalizableListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile Locale locale = Locale.getDefault();

    private Messages() {
    }

    /** Registers a resource bundle by its base name; later bundles are searched first. */
    public static void addBundle(String baseName) {
        if (!bundleNames.contains(baseName)) {
            // Inserting at index 0 makes the newest bundle win for keys several bundles hold. A
            // name registered again keeps its old position.
            bundleNames.add(0, baseName);
        }
    }

    /** Registers a resource bundle by its base name. */
    public static void load(String baseName) {
        addBundle(baseName);
    }

    /** Registers a resource bundle by its base name. */
    public static void loadBundle(String baseName) {
        addBundle(baseName);
    }

    /** Registers a resource bundle by its base name. */
    public static void registerBundle(String baseName) {
        addBundle(baseName);
    }

    /** Registers a resource bundle by its base name. */
    public static void addResourceBundle(String baseName) {
        addBundle(baseName);
    }

    /** Registers a resource bundle by its base name. */
    public static void register(String baseName) {
        addBundle(baseName);
    }

    /** The current locale. */
    public static Locale getLocale() {
        return locale;
    }

    /** The current locale. */
    public static Locale currentLocale() {
        return locale;
    }

    /** Sets the current locale and passes it to the registered listeners. */
    public static void setLocale(Locale newLocale) {
        // A null locale falls back to the JVM default, so the locale is never null.
        locale = newLocale == null ? Locale.getDefault() : newLocale;
        // The loop runs over a snapshot, so removing inside it is allowed. Listeners whose target
        // was collected are dropped here.
        for (LocalizableListener l : listeners) {
            if (!l.localeChanged(locale)) {
                listeners.remove(l);
            }
        }
    }

    /** Registers a listener that follows changes of the current locale. */
    public static void registerListener(LocalizableListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener registered before (listeners for the same target are equal). */
    public static void unregisterListener(LocalizableListener listener) {
        listeners.remove(listener);
    }

    /**
     * The text of a key in a locale.
     *
     * @throws MissingResourceException when no registered bundle holds the key
     */
    public static String lookup(String key, Locale loc) {
        // A null locale means the current one.
        Locale l = loc == null ? locale : loc;
        for (String name : bundleNames) {
            ResourceBundle bundle;
            try {
                bundle = ResourceBundle.getBundle(name, l);
            } catch (MissingResourceException e) {
                // A base name with no bundle for this locale is skipped rather than ending the
                // lookup.
                continue;
            }
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        throw new MissingResourceException("No resource for " + key, Messages.class.getName(), key);
    }

    /** The text of a key in the current locale. */
    public static String getString(String key) {
        return lookup(key, null);
    }

    /** The text of a key in the current locale, formatted with the arguments. */
    public static String getString(String key, Object... args) {
        return format(key, args);
    }

    /** The text of a key in the current locale, formatted with the arguments. */
    public static String get(String key, Object... args) {
        return format(key, args);
    }

    /** The text of a key in the current locale. */
    public static String getText(String key) {
        return lookup(key, null);
    }

    /** The text of a key in the given locale. */
    public static String getMessage(String key, Locale loc) {
        return lookup(key, loc);
    }

    /** The text of a key in the current locale, formatted with the arguments. */
    public static String getMessage(String key, Object... args) {
        return format(key, args);
    }

    /** The text of a key in the current locale, or the key itself when no bundle holds it. */
    public static String getHint(String key) {
        try {
            return lookup(key, null);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The text of a key in the current locale. */
    public static String translate(String key) {
        return lookup(key, null);
    }

    /** The text of a key in the given locale. */
    public static String translate(String key, Locale loc) {
        return lookup(key, loc);
    }

    /** The text of a key in the JVM's default locale. */
    public static String translateDefault(String key) {
        return lookup(key, Locale.getDefault());
    }

    /** The text of a key in the given locale, formatted with one argument. */
    public static String translateWith(String key, Object arg, Locale loc) {
        return formatFor(loc, key, arg);
    }

    /** The text of a key in the current locale, formatted with the arguments. */
    public static String format(String key, Object... args) {
        return formatFor(null, key, args);
    }

    /** The text of a key in the current locale, formatted with the arguments. */
    public static String formatMessage(String key, Object... args) {
        return formatFor(null, key, args);
    }

    /** The text of a key in the given locale, formatted with the arguments. */
    public static String formatMessage(Locale loc, String key, Object... args) {
        return formatFor(loc, key, args);
    }

    /** The text of a key in the given locale, formatted with the arguments. */
    public static String formatLocalized(Locale loc, String key, Object... args) {
        return formatFor(loc, key, args);
    }

    /** The text of a key in the given locale, formatted with the arguments. */
    public static String formatFor(Locale loc, String key, Object... args) {
        // A missing key throws from lookup before any substitution happens.
        return substitute(lookup(key, loc), args);
    }

    /**
     * Replaces each placeholder {@code %N} by the N-th argument and each {@code %s} by the next one;
     * {@code %%} stands for a percent sign.
     */
    public static String substitute(String pattern, Object... args) {
        StringBuilder sb = new StringBuilder(pattern.length() + 16);
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A '%' as the last character is copied literally.
            if (c == '%' && i + 1 < pattern.length()) {
                char d = pattern.charAt(i + 1);
                if (d == '%') {
                    sb.append('%');
                    i++;
                    continue;
                }
                // "%s" takes arguments in order, independent of "%N": "%s and %0" with {"a", "b"}
                // gives "a and a". Once the arguments run out, "%s" stays as it is.
                if (d == 's' && next < args.length) {
                    // A null argument is appended as "null".
                    sb.append(args[next++]);
                    i++;
                    continue;
                }
                // Digits are read greedily, so "%12" means argument 12, not argument 1 followed by
                // "2". A digit run above Integer.MAX_VALUE makes parseInt throw
                // NumberFormatException.
                int end = i + 1;
                while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                    end++;
                }
                // With no digits, or an index past the arguments ("%5" with two arguments), the
                // '%' is copied and the rest follows as plain text.
                if (end > i + 1) {
                    int index = Integer.parseInt(pattern.substring(i + 1, end));
                    if (index < args.length) {
                        sb.append(args[index]);
                        // Points at the last digit; the loop's i++ then steps past it.
                        i = end - 1;
                        continue;
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Prints every key and its text in the given locale, sorted by key. */
    public static void dumpResources(PrintStream out, Locale loc) {
        TreeMap<String, String> all = new TreeMap<>();
        // Walks from the end, the oldest registration, to the start. Later bundles overwrite
        // earlier keys, matching the precedence of lookup.
        List<String> names = new ArrayList<>(bundleNames);
        for (int i = names.size() - 1; i >= 0; i--) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(names.get(i), loc);
                for (String key : bundle.keySet()) {
                    all.put(key, bundle.getString(key));
                }
            } catch (MissingResourceException e) {
                Debug.warn("Missing resource bundle %0", names.get(i));
            }
        }
        all.forEach((k, v) -> out.println(k + "=" + v));
    }
}
