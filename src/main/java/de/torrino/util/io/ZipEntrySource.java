/*
 * Represents one named entry inside a ZIP archive held by another location, optionally matching
 * names case-insensitively. ZIP data is read sequentially, so opening the entry reads the archive
 * from the start until a name matches, and keeps that stream and entry for later length queries.
 * resolve builds an index of all entry names once. It then tries the new path relative to this
 * entry's directory, then the new file name in that directory, then the bare file name at the
 * archive root, and finally the archive's own location.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.Lists;

/**
 * Implementation of LocationInfo for an entry in a ZIP file.
 */
public class ZipEntrySource implements LocationInfo {

  /**
   * split takes a regular expression, so the separator is quoted.
   */
  private static final String SEPARATOR_PATTERN = Pattern.quote("/");

  private final LocationInfo source;
  private final String path;
  private final boolean ignoreCase;
  /**
   * Set together with currentStream by a successful openEntryStream; both are cleared when the
   * index is built, because that reads the archive again.
   */
  private ZipEntry currentEntry;
  private ZipInputStream currentStream;
  /**
   * Maps lookup keys to stored entry names; with ignoreCase the keys are lowercased, so
   * "Sub/A.DWG" is found under "sub/a.dwg". It is built by the first resolve.
   */
  private Map<String, String> entryIndex;

  public ZipEntrySource(LocationInfo source, String path, boolean ignoreCase) {
    this.source = source;
    this.path = path;
    this.ignoreCase = ignoreCase;
  }

  private InputStream openEntryStream(boolean forced) throws IOException {
    // forced reopens the archive; an unforced call reuses the last stream, which may already have
    // been partly read.
    if (forced || this.currentEntry == null) {
      InputStream stream = this.source.openStream();
      ZipInputStream zis = new ZipInputStream(stream);
      ZipEntry ze;
      while ((ze = zis.getNextEntry()) != null) {
        // The first entry whose name matches wins.
        if (this.ignoreCase ? ze.getName().equalsIgnoreCase(this.path) : ze.getName().equals(this.path)) {
          this.currentEntry = ze;
          this.currentStream = zis;
          return zis;
        }
      }
      // When nothing matched, the archive stream is closed quietly before the entry is reported as
      // missing.
      try {
        stream.close();
      }
      catch (IOException ioex) {}
      throw new FileNotFoundException(describe());
    }
    else {
      return this.currentStream;
    }
  }

  @Override
  public InputStream openStream() throws IOException {
    return openEntryStream(true);
  }

  @Override
  public long length() {
    try {
      openEntryStream(false);
    }
    catch (IOException ioex) {
      /* ignore for now */
    }
    // -1 when the entry was not found or ZipEntry does not know the size.
    return this.currentEntry != null ? this.currentEntry.getSize() : -1;
  }

  @Override
  public String describe() {
    String path = this.source.getParent();
    if (path == null) path = this.source.describe();
    // For example "zip:file:/x/a.zip!/dir/b.dwg" for entry dir/b.dwg inside a local archive.
    return "zip:" + path + "!/" + this.path;
  }

  @Override
  public String getParent() {
    return describe();
  }

  @Override
  public String getName() {
    // Both separators count, so "dir\b.dwg" also gives "b.dwg".
    int idx = Math.max(this.path.lastIndexOf('\\'), this.path.lastIndexOf('/'));
    return this.path.substring(idx + 1);
  }

  @Override
  public boolean isAbsolute() {
    return this.ignoreCase;
  }

  @Override
  public Locator.Visibility getVisibility() {
    return this.source.getVisibility();
  }

  @Override
  public LocationInfo resolve(FilePath newPath) {
    String[] parts = this.path.split(SEPARATOR_PATTERN);
    String findPath;
    LocationInfo li;

    if (this.entryIndex == null) {
      this.currentEntry = null;
      this.currentStream = null;
      this.entryIndex = new HashMap<>();

      try (InputStream stream = this.source.openStream()) {
        ZipInputStream zis = new ZipInputStream(stream);
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
          String name = ze.getName();
          if (this.ignoreCase) this.entryIndex.put(name.toLowerCase(), name);
          else this.entryIndex.put(name, name);
        }
      }
      catch (IOException | IllegalArgumentException x) {
        // A read failure or a malformed archive makes resolve return null.
        Debug.error(x);
        return null;
      }
    }

    // Applies only to entries inside a directory; dropping the last part gives that directory,
    // e.g. "dir/sub/a.dwg" gives [dir, sub].
    if (!newPath.isAbsolute() && parts.length > 1) {
      LinkedList<String> pathElements = new LinkedList<>(Lists.subList(parts, 0, parts.length-1));

      for (String segment : newPath.getSegments()) {
        switch (segment) {
          case ".":
            continue;
          case "..":
            // A ".." above the archive root ends the walk, keeping the elements that remain.
            if (pathElements.isEmpty()) break;
            pathElements.removeLast();
            continue;
          default:
            pathElements.add(segment);
            String search = Lists.join("/", pathElements);
            if (this.ignoreCase) {
              search = search.toLowerCase();
            }
            // Each prefix must itself be an indexed entry; a missing prefix clears the elements so
            // this step finds nothing. For example, entry "dir/a.dwg" and new path "b.dwg" search
            // "dir/b.dwg".
            if (!this.entryIndex.containsKey(search)) {
              pathElements.clear();
              break;
            }
            continue;
        }
        break;
      }

      if (!pathElements.isEmpty()) {
        findPath = Lists.join("/", pathElements);
        if (this.ignoreCase) findPath = findPath.toLowerCase();

        String ze = this.entryIndex.get(findPath);
        if (ze != null) {
          return new ZipEntrySource(this.source, ze, this.ignoreCase);
        }
      }
    }

    if (parts.length > 1) {
      // Replaces this entry's file name, so "dir/a.dwg" with new file name "b.dwg" looks up
      // "dir/b.dwg".
      parts[parts.length-1] = newPath.getFileName();
      String search = Lists.joinArray("/", parts);
      if (this.ignoreCase) {
        search = search.toLowerCase();
      }
      String ze = this.entryIndex.get(search);
      if (ze != null) {
        return new ZipEntrySource(this.source, ze, this.ignoreCase);
      }
    }

    // Next, the bare file name at the archive root.
    findPath = newPath.getFileName();
    if (this.ignoreCase) findPath = findPath.toLowerCase();
    String ze = this.entryIndex.get(findPath);
    if (ze != null) {
      return new ZipEntrySource(this.source, ze, this.ignoreCase);
    }

    // Last, the path is resolved outside the archive, relative to the archive's own location.
    li = this.source.resolve(newPath);
    return li;
  }
}
