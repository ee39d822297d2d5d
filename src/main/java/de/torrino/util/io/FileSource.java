/*
 * Represents a local file as a location that can be opened, measured and used as a base for
 * resolving other paths. resolve tries an absolute path first, then the path relative to the
 * parent directory, and finally just the file name in that parent. It returns a new FileSource
 * with this one's archive flag only if the result exists. On case-insensitive platforms, names are
 * matched by scanning directory listings.
 */
package de.torrino.util.io;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;

/**
 * A file source.
 */
public class FileSource implements LocationInfo {

  private final File file;
  /**
   * Reported by isAbsolute and passed on to every FileSource that resolve produces.
   */
  private final boolean archive;

  public FileSource(File file, boolean archive) {
    this.file = file;
    this.archive = archive;
  }

  @Override
  public InputStream openStream() throws IOException {
    return Files.newInputStream(this.file.toPath());
  }

  @Override
  public long length() {
    return this.file.length();
  }

  @Override
  public String describe() {
    return this.file.getAbsolutePath();
  }

  @Override
  public String getParent() {
    try {
      // This is the URL of the file itself, not of its directory, e.g. "file:/data/a.dwg".
      return this.file.toURI().toURL().toExternalForm();
    }
    catch (MalformedURLException ioex) {
      Debug.error(ioex);
      return null;
    }
  }

  @Override
  public String getName() {
    return this.file.getName();
  }

  @Override
  public boolean isAbsolute() {
    return this.archive;
  }

  @Override
  public Locator.Visibility getVisibility() {
    return Locator.Visibility.Local;
  }

  @Override
  public LocationInfo resolve(FilePath newPath) {
    File f = null;

    if (newPath.isAbsolute()) {
      // A path with a drive, or any path on a case-sensitive system, is taken literally and kept
      // only if it exists.
      if (ImageUtils.isCaseSensitive() || newPath.getDrive() != null) {
        f = new File(newPath.getPath());
        if (!f.exists()) f = null;
      }
      else {
        // no drive letter given: search case-insensitively from the first file system root
        try {
          // With no file system roots, indexing throws; this is logged, f stays null and
          // resolution continues relative to the parent.
          f = resolveCaseInsensitive(File.listRoots()[0], newPath);
        }
        catch (ArrayIndexOutOfBoundsException aioob) {
          Debug.warn(aioob);
        }
      }
    }

    if (f == null) {
      File parent = this.file.getParentFile();
      if (parent != null) {
        // resolve relative to parent
        if (!newPath.isAbsolute()) {
          if (ImageUtils.isCaseSensitive()) {
            f = resolveExisting(parent, newPath);
          }
          else {
            f = resolveCaseInsensitive(parent, newPath);
          }
        }
        if (f == null) {
          if (ImageUtils.isCaseSensitive()) {
            // Existence is not checked here; the test on return drops the file if it is missing.
            f = new File(parent, newPath.getFileName());
          }
          else {
            String name = newPath.getFileName();
            f = findChild(parent, name);
          }
        }
      }
    }

    return f != null && f.exists() ? new FileSource(f, this.archive) : null;
  }

  private static File resolveExisting(File root, FilePath newPath) {
    File f = root;
    for (String part : newPath.getSegments()) {
      f = new File(f, part);
      // Stops at the first missing segment, so a partial path is never returned.
      if (!f.exists()) {
        Debug.warnMessage("Not existing: %0", f);
        return null;
      }
    }
    return f;
  }

  private static File resolveCaseInsensitive(File root, FilePath newPath) {
    assert newPath.getDrive() == null;

    File f = root;
    for (String part : newPath.getSegments()) {
      f = findChild(f, part);
      if (f == null) return null;
    }
    return f;
  }

  private static File findChild(File root, String name) {
    // listFiles returns null for a non-directory or on an I/O error, which counts as no match.
    File[] files = root.listFiles();
    if (files != null) {
      for (File child : files) {
        // The first case-insensitive match in listing order wins.
        if (name.equalsIgnoreCase(child.getName())) {
          return child;
        }
      }
    }
    return null;
  }
}
