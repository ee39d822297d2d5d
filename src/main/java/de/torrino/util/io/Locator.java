package de.torrino.util.io;

import java.io.IOException;

/**
 * Interface for a helper class that can open files from arbitrary places.
 */
public interface Locator {

    /**
     * This sets how file name components are compared when a file is looked up.
     */
    enum MatchMode {
        Strict,
        NameCaseInsensitive
    }

    /**
     * Visibility of a path.
     */
    enum Visibility {
        /**
         * Each constant fixes the two flags: Nowhere allows neither use and Everywhere allows
         * both.
         */
        Nowhere(false, false),
        Local(true, false),
        Remote(false, true),
        /**
         * AlternativeLocationInfo reports this as soon as one alternative is local and another is
         * remote.
         */
        Everywhere(true, true);

        private final boolean local;
        private final boolean remote;

        Visibility(boolean local, boolean remote) {
            this.local = local;
            this.remote = remote;
        }

        /**
         * Whether a local file can make use of the path.
         * @return whether a local file can make use of the path
         */
        public boolean isLocal() {
            // FileOrUrlLocator only tries plain files when this is true.
            return local;
        }

        /**
         * Whether a remote file can make use of the path.
         * @return whether a remote file can make use of the path
         */
        public boolean isRemote() {
            return remote;
        }
    }

    /**
     * Returns the location info for the given file.
     *
     * @param fileName the path of the file
     * @param matchMode sets the matching for the file components
     * @param visibility allowed visibility of the location
     * @return the location info
     * @throws IOException if the file cannot be found or opened
     */
    LocationInfo open(String fileName, MatchMode matchMode, Visibility visibility) throws IOException;

    /**
     * Opens an entry in some file, directory, or URL.
     * @param fileName the name of the file, directory, or URL
     * @param entryName the name of the entry (file) inside the file
     * @param matchMode sets the matching for the file components
     * @param visibility allowed visibility of the location
     * @return the location info of the entry
     * @throws IOException in case the file was not found or cannot be opened
     */
    LocationInfo openEntry(String fileName, String entryName, MatchMode matchMode, Visibility visibility) throws IOException;

    /**
     * Returns whether the locator is enabled.
     * @return whether the locator is enabled.
     */
    boolean isEnabled();

    /**
     * Returns whether file names match regardless of case, as on a case-insensitive file system.
     * @return whether file names match regardless of case
     */
    default boolean isCaseInsensitive() {
        return !de.torrino.util.ImageUtils.isCaseSensitive();
    }

}
