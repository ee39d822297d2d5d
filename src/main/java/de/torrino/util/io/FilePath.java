/*
 * Splits a path string into its non-empty name segments and records whether it starts at the root
 * and, on Windows, its drive letter. The separator is chosen by trial: the platform separator
 * first, then backslash, then slash. All results are fixed in the constructor, and a path with no
 * segments is rejected.
 */
package de.torrino.util.io;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.Lists;
import unnamed.ChainablePredicate;

/**
 * Class for analyzing file paths and extracting parts from them.
 */
public class FilePath {
    private static final ChainablePredicate<String> NON_EMPTY = s -> !s.isEmpty();
    private final String path;
    private final LinkedList<String> segments;
    private final Character drive;
    private final boolean absolute;

    public FilePath(String path) {
        this.path = path;
        // String.split drops trailing empty pieces, so "a/b/" splits like "a/b".
        String[] s = path.split(Pattern.quote(File.separator));
        if (s.length > 1) {
            if (de.torrino.util.ImageUtils.isWindows()) {
                // A colon at index 1 of the first piece marks a drive: "C:\a\b" gives drive 'C'
                // and an empty first piece, so the path counts as absolute.
                if (s[0].indexOf(':') == 1)  {
                    drive = s[0].charAt(0);
                    s[0] = s[0].substring(2);
                } else {
                    drive = null;
                }
            } else {
                drive = null;
            }
        } else {
            // The platform separator found nothing to split, so backslash is tried, and slash only
            // if that fails too; a drive is taken only from a backslash split.
            s = path.split(Pattern.quote("\\"));
            if (s.length == 1) {
                drive = null;
                s = path.split(Pattern.quote("/"));
            } else {
                if (de.torrino.util.ImageUtils.isWindows()) {
                    if (s[0].indexOf(':') == 1)  {
                        drive = s[0].charAt(0);
                        s[0] = s[0].substring(2);
                    } else {
                        drive = null;
                    }
                } else {
                    drive = null;
                }
            }
        }
        // A leading separator leaves an empty first piece, e.g. "/a/b" gives ["", "a", "b"] and
        // absolute true.
        absolute = s[0].isEmpty();
        segments = Lists.filter(s, NON_EMPTY);
        // An empty path splits into one empty piece, leaving no segments, so it throws here.
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Not a valid path: " + path);
        }
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return segments.getLast();
    }

    public List<String> getSegments() {
        return Collections.unmodifiableList(segments);
    }

    public Character getDrive() {
        return drive;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    @Override
    public String toString() {
        return path;
    }
}
