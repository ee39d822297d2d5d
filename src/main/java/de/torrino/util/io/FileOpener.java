/*
 * Opens local files for paths in the local realm, with an optional fallback that matches the file
 * name case-insensitively in the parent directory. openFile returns null instead of throwing, and
 * open turns that null into FileNotFoundException. openEntry joins a base path and an entry path
 * and hands the result to open.
 */
package de.torrino.util.io;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens local files.
 */
public class FileOpener implements Locator {
  @Override
  public LocationInfo open(String path, MatchMode mode, Visibility visibility) throws IOException {
    // Any non-local visibility is refused before the file system is touched.
    if (!visibility.isLocal()) throw new IOException(String.format("Unsupported realm %s for file opener!", visibility));
    LocationInfo li = openFile(new File(path), mode);
    if (li == null) throw new FileNotFoundException(path);
    return li;
  }

  protected static LocationInfo openFile(File file, MatchMode mode) {
    try {
      if (file.exists() && file.isFile()) {
        Debug.message("Opening location for %0 with %1 ...", file, mode);
        // Here the FileSource flag follows the platform case sensitivity, whereas a name found
        // case-insensitively below always gets true.
        return new FileSource(file, ImageUtils.isCaseSensitive());
      }
      // Case-insensitive lookup only on case-sensitive systems and in NameCaseInsensitive mode;
      // the first lowercased name match in the parent wins.
      if (ImageUtils.isCaseSensitive() && mode == MatchMode.NameCaseInsensitive) {
        File parent = file.getParentFile();
        final String lcName = file.getName().toLowerCase();
        if (parent != null && parent.isDirectory()) {
          // For example, a request for "plan.dwg" matches "Plan.DWG"; the first listed match is
          // used.
          File[] list = parent.listFiles((dir, name) -> name.toLowerCase().equals(lcName));
          assert list != null;
          if (list.length > 0) {
            return new FileSource(list[0], true);
          }
        }
      }
    }
    catch(SecurityException se) {
      // A SecurityException from the file checks is logged, and the file is then reported as not
      // found.
      Debug.warn(se);
    }
    return null;
  }

  @Override
  public LocationInfo openEntry(String path, String basePath, MatchMode mode, Visibility visibility) throws IOException {
    // check whether the last path element is a directory
    File file = new File(path);
    if (file.exists() && file.isDirectory()) {
      // An existing directory is joined with the platform separator; otherwise a trailing slash is
      // removed and "/" is used, so "a/" and "b" give "a/b".
      return open(path + File.separatorChar + basePath, mode, visibility);
    }
    else {
      if (path.endsWith("/")) path = path.substring(0, path.length()-1);
      return open(path + '/' + basePath, mode, visibility);
    }
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
