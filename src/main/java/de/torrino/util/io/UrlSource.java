/*
 * Represents a URL as a location; each stream gets a fresh connection, while length queries reuse
 * one cached connection. resolve walks a relative path from this URL's directory, handling "." and
 * "..", and falls back to the new file name in that directory. A candidate is accepted only if its
 * connection reports a content length other than -1.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * LocationInfo for an URL.
 */
public class UrlSource implements LocationInfo {

  private final URL url;
  /**
   * Replaced on every openStream and created lazily by length, so length may query a connection
   * opened earlier by openStream.
   */
  private URLConnection connection;

  public UrlSource(URL url) {
    this.url = url;
  }

  protected URLConnection openConnection(boolean reopen) throws IOException {
    if (reopen || this.connection == null) {
      this.connection = this.url.openConnection();
    }
    return this.connection;
  }

  @Override
  public InputStream openStream() throws IOException {
    return openConnection(true).getInputStream();
  }

  @Override
  public long length() {
    try {
      // getContentLength gives -1 when the length is unknown; an I/O failure also yields -1.
      return openConnection(false).getContentLength();
    }
    catch (IOException ioex) {
      return -1;
    }
  }

  @Override
  public String describe() {
    return this.url.toExternalForm();
  }

  @Override
  public String getParent() {
    return this.url.toExternalForm();
  }

  @Override
  public String getName() {
    String file = this.url.getPath();
    int p = file.lastIndexOf('/');
    // Without a slash, lastIndexOf gives -1 and the whole path is returned; a path ending in "/"
    // gives "".
    return file.substring(p + 1);
  }

  @Override
  public boolean isAbsolute() {
    return false;
  }

  @Override
  public Locator.Visibility getVisibility() {
    return FileOrUrlLocator.isLocalPath(this.url.toString()) ? Locator.Visibility.Local : Locator.Visibility.Remote;
  }


  @Override
  public LocationInfo resolve(FilePath newPath) {
    LocationInfo li;
    // The directory of this URL, e.g. "http://h/dir" for "http://h/dir/a.dwg".
    String dir = getParent();
    dir = dir.substring(0, dir.lastIndexOf('/'));

    if (!newPath.isAbsolute()) {
      // The walk starts from the directory of this URL.
      String path = dir;
      for (String segment : newPath.getSegments()) {
        switch (segment) {
          case ".":
            continue;
          case "..":
            int p = path.lastIndexOf('/');
            // If no slash is left to remove, the walk stops and the path built so far is tried.
            if (p < 0) break;
            path = path.substring(0, p);
            continue;
          default:
            path = path + '/' + segment;
            continue;
        }
        break;
      }
      li = openEntryUrl(path);
      if (li != null) return li;
    }

    // Fallback: the new file name in the directory of this URL.
    li = openEntryUrl(dir + '/' + newPath.getFileName());
    return li;
  }

  private LocationInfo openEntryUrl(String path) {
    try {
      URL url = new URL(path);
      UrlSource us = new UrlSource(url);
      // A length of -1 counts as not found, so a resource that reports no length is also rejected.
      if (us.length() == -1) return null;
      return us;
    }
    catch (MalformedURLException mux) {
      Debug.trace(mux);
      return null;
    }
  }

}
