package de.torrino.util.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Locator, which recognises the <tt>zip:/path/to/zip!/entry/path</tt>
 * Used to open resources inside zip files.
 * <p>
 * Don't add this locator into a chain. Use it as wrapper.
 * After opening a resource, it adds a "zip:..." possibility.
 */
public class ZipOpener implements Locator {

    private final Locator opener;

    public ZipOpener(Locator opener) {
        this.opener = opener;
    }

    @Override
    public LocationInfo open(String path, MatchMode mode, Visibility visibility) throws IOException {
        // Expects "zip:<archive>!/<entry>"; a missing "!/" or entry part gives
        // FileNotFoundException.
        if (path.startsWith("zip:")) {
            String zipFile = getZipFilePath(path);
            if (zipFile != null) {
                String zipEntryPath = getZipEntryPath(path);
                if (zipEntryPath != null) {
                    return openEntry(zipFile, zipEntryPath, mode, visibility);
                }
            }
            throw new FileNotFoundException(path);
        }
        else {
            return this.opener.open(path, mode, visibility);
        }
    }

    @Override
    public LocationInfo openEntry(String path, String entryPath, MatchMode mode, Visibility visibility) throws IOException {
        if (path.startsWith("zip:")) {
            // The "zip:" prefix is stripped and the wrapped opener opens the archive itself.
            return new ZipEntrySource(this.opener.open(path.substring("zip:".length()), mode, visibility), entryPath, mode == MatchMode.NameCaseInsensitive);
        }
        else {
            // Without the prefix, the plain entry is combined with an alternative that treats path
            // as an archive containing entryPath.
            // A path that does not open as a file, e.g. a directory, keeps the plain entry alone.
            LocationInfo info = this.opener.openEntry(path, entryPath, mode, visibility);
            LocationInfo archive;
            try {
                archive = this.opener.open(path, mode, visibility);
            } catch (FileNotFoundException e) {
                return info;
            }
            return new AlternativeLocationInfo(info,
                    new ZipEntrySource(archive, entryPath, mode == MatchMode.NameCaseInsensitive));
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static String getZipFilePath(String path) {
        if (path.startsWith("zip:")) {
            // The last "!/" separates the archive from the entry, e.g. "zip:/x/a.zip!/b/c" gives
            // "/x/a.zip". Without "!/", everything after the prefix is the archive path.
            int p = path.lastIndexOf("!/");
            return p > 0 ? path.substring("zip:".length(), p) : path.substring("zip:".length());
        }
        else {
            return null;
        }
    }

    public static String getZipEntryPath(String path) {
        if (path.startsWith("zip:")) {
            // Returns null when there is no "!/".
            int p = path.lastIndexOf("!/");
            if (p > 0) {
                return path.substring(p + "!/".length());
            }
        }
        return null;
    }
}
