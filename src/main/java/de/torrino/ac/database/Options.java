package de.torrino.ac.database;

/**
 * Switches for checking the reading code, set through system properties when the program starts.
 */
public final class Options {
    /**
     * When set (system property {@code dwg.verify.readers}), a fallback reader is added after all object readers
     * and registered like them.
     */
    public static final boolean VERIFY_READERS = Boolean.getBoolean("dwg.verify.readers");

    /**
     * VERIFY_READERS is read once, when the class loads; later changes to the property have no
     * effect.
     */
    private Options() {
    }
}
