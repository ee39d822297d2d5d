/*
 * Stands for a location that cannot be opened: it has only a name and an optional parent, never
 * opens a stream, has unknown length, is not absolute, is visible nowhere and resolves nothing.
 */
package de.torrino.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fallback implementation for an unknown location.
 */
public class UnknownLocationInfo implements LocationInfo {

    private final String name;
    private final String parent;

    /**
     * No parent is given, so getParent returns null.
     */
    public UnknownLocationInfo(String name) {
        this(name, null);
    }

    public UnknownLocationInfo(String name, String parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public InputStream openStream() throws IOException {
        throw new IOException("Fallback location info cannot open the location!");
    }

    @Override
    public long length() {
        return -1;
    }

    @Override
    public String describe() {
        return name;
    }

    @Override
    public String getParent() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isAbsolute() {
        return false;
    }

    @Override
    public Locator.Visibility getVisibility() {
        // Nowhere is not local, so the inherited isCaseInsensitive returns false.
        return Locator.Visibility.Nowhere;
    }

    @Override
    public LocationInfo resolve(FilePath path) {
        return null;
    }
}
