package de.torrino.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Information about the location of a file.
 */
public interface LocationInfo {

    /**
     * Info for an unknown/unresolvable location.
     */
    LocationInfo UNKNOWN = new UnknownLocationInfo("<unknown>");

    /**
     * Returns the input stream for this location information.
     * @return the open stream
     * @throws IOException if the file cannot be opened due to
     * some IO problem
     */
    InputStream openStream() throws IOException;

    /**
     * Returns the length of the file behind this location info,
     * or -1 if the length is not known.
     * @return the length of the location
     */
    long length();

    /**
     * Returns a description of the location.
     * @return the description
     */
    String describe();

    /**
     * Returns the parent of this location, or {@code null}
     * if this is unknown (or the file has no parent).
     * @return the parent, or {@code null}
     */
    String getParent();

    /**
     * Returns the name of this file.
     * @return the name
     */
    String getName();

    /**
     * Returns whether this location is an absolute location.
     * @return whether this location is an absolute location.
     */
    boolean isAbsolute();

    /**
     * Returns where this location info can be used.
     * @return where this location info can be used
     */
    Locator.Visibility getVisibility();

    /**
     * Resolves the given path relative to this location.
     * @param path the path to resolve, never {@code null}
     * @return a location for the path if it can be resolved, or {@code null}
     */
    LocationInfo resolve(FilePath path);

    /**
     * Returns whether names under this location match regardless of case: true for local files
     * on a case-insensitive file system.
     * @return whether names under this location match regardless of case
     */
    default boolean isCaseInsensitive() {
        return getVisibility().isLocal() && !de.torrino.util.ImageUtils.isCaseSensitive();
    }
}
