/*
 * Combines several location infos so that the first one that actually opens is used, trying them
 * in the given order. openStream always restarts the search, while length reuses the alternative
 * found by an earlier successful open or, if none was found yet, opens and closes one to pick it.
 * The selected alternative and the last opened stream are mutable state shared by these calls.
 * Absoluteness and visibility are derived from all alternatives, the name from the first, and
 * resolution from the first that resolves.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Lists;
import unnamed.ComposableFunction;

/**
 * Multiple {@link LocationInfo}s in an OR relationship.
 * Resolving picks the first successful resolve.
 */
public class AlternativeLocationInfo implements LocationInfo {
    /**
     * Maps each alternative to its own description; describe joins them, so alternatives described
     * as a and b give "a | b".
     */
    private static final ComposableFunction<String, LocationInfo>
            DESCRIPTIONS = LocationInfo::describe;
    private final LocationInfo[] alternatives;
    private final boolean allAbsolute;
    /**
     * Alternative whose stream opened in the last successful search; null until one opens, and it
     * keeps its old value when a later search fails.
     */
    private LocationInfo selected;
    private InputStream stream;

    /**
     * At least one alternative is required, since getName reads the first. allAbsolute is true
     * only when every alternative is absolute; one relative entry makes it false.
     */
    public AlternativeLocationInfo(LocationInfo... alternatives) {
        if (alternatives.length==0) {
            throw new IllegalArgumentException("No alternative infos given!");
        }
        this.alternatives = alternatives;
        boolean a = true;
        for (LocationInfo info : alternatives) {
            if (!info.isAbsolute()) {
                a = false;
                break;
            }
        }
        allAbsolute = a;
    }

    private InputStream openSelected(boolean forceStream) throws FileNotFoundException {
        // A search runs when nothing is selected yet or a fresh stream is wanted; otherwise the
        // stream kept from the earlier search is returned without reopening.
        if (selected == null || forceStream) {
            stream = null;
            for (LocationInfo alternative : alternatives) {
                try {
                    // A failing alternative is only traced, so the loop moves on to the next one;
                    // the first success ends the search.
                    stream = alternative.openStream();
                    selected = alternative;
                    break;
                } catch (IOException e) {
                    Debug.traceException(e);
                }
            }
            // This is thrown when no alternative opens in this attempt.
            if (stream == null) {
                throw new FileNotFoundException(describe());
            }
        }
        return stream;
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        // Forcing a new search gives every call its own newly opened stream, and it may select an
        // earlier alternative that opens now.
        return openSelected(true);
    }

    @Override
    public long length() {
        try {
            // To pick one, this briefly opens and closes the first working alternative. The result
            // is -1 when none opens.
            if (selected == null) {
                openSelected(false).close();
            }
        } catch (IOException ignored) {
        }
        return selected != null ? selected.length() : -1;
    }

    @Override
    public String describe() {
        return Lists.join(" | ", Lists.map(alternatives, DESCRIPTIONS));
    }

    @Override
    public String getParent() {
        return null;
    }

    @Override
    public String getName() {
        return alternatives[0].getName();
    }

    @Override
    public boolean isAbsolute() {
        return allAbsolute;
    }

    @Override
    public Locator.Visibility getVisibility() {
        // Example: a Local and a Remote alternative return Everywhere as soon as both flags are
        // set; only Local ones give Local; otherwise the result is Remote.
        boolean local = false;
        boolean remote = false;
        for (LocationInfo alternative : alternatives) {
            if (alternative.getVisibility().isLocal()) {
                local = true;
            }
            if (alternative.getVisibility().isRemote()) {
                remote = true;
            }
            if (local && remote) {
                return Locator.Visibility.Everywhere;
            }
        }
        return local ? Locator.Visibility.Local : Locator.Visibility.Remote;
    }

    @Override
    public LocationInfo resolve(FilePath path) {
        // The first alternative that yields a non-null location wins; null comes back only when
        // every alternative fails to resolve.
        for (LocationInfo alternative : alternatives) {
            LocationInfo resolved = alternative.resolve(path);
            if (resolved != null) {
                return resolved;
            }
        }
        return null;
    }
}
