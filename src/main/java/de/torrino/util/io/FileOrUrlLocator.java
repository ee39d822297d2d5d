/*
 * Opens names either as local files or, failing that, as URLs. A local file is tried first when
 * the visibility allows local use and the name starts with none of the listed schemes; otherwise
 * the name is normalized and turned into a UrlSource. Entries go through the file opener for local
 * names, with a fallback that appends the entry name and opens the result as a whole.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * File opener which also handles URLs.
 */
public class FileOrUrlLocator extends FileOpener {
	/**
	 * Prefixes that mark a name as not local; the check is case-sensitive and includes the colon.
	 */
	private static final String[] SCHEMES = {"http:","https:","ftp:", "zip:", "jar:" };

	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public LocationInfo open(String fileName, MatchMode matchMode, Visibility visibility) throws FileNotFoundException {
		LocationInfo si = null;
		if (visibility.isLocal() && isLocalPath(fileName)) {
			si = openFile(new File(fileName), matchMode);
		}
		if (si == null) {
			if (!hasDriveLetter(fileName)) {
				throw new FileNotFoundException(fileName);
			}
			// Convert all backslashes into normal slashes
			String urlName = fileName.replace('\\', '/');
			// ZIP URLs are handled as JAR URLs
			urlName = urlName.replace("zip:", "jar:");
			URI uri;
			try {
				// Parsing as URI rejects malformed names before a URL is built; toURL also fails
				// for a relative URI, which is reported as not found too.
				uri = new URI(urlName);
			} catch (URISyntaxException e) {
				Debug.logException(e);
				throw new FileNotFoundException(urlName);
			}
			try {
				si = new UrlSource(uri.toURL());
			} catch (MalformedURLException | IllegalArgumentException | NullPointerException e) {
				Debug.logException(e);
				throw new FileNotFoundException(urlName);
			}
		}
		return si;
	}
	
	@Override
	public LocationInfo openEntry(String fileName, String entryName, MatchMode matchMode, Visibility visibility) throws FileNotFoundException {
		if (visibility.isLocal() && isLocalPath(fileName)) {
			try {
				String path = fileName;
				// A local name written as a URL is reduced to its path, e.g. "file:/tmp/a.zip" to
				// "/tmp/a.zip"; a plain path is passed on unchanged.
				try {
					URL url = new URL(path);
					path = url.getPath();
					return super.openEntry(path, entryName, matchMode, visibility);
				} catch (MalformedURLException e) {
					return super.openEntry(path, entryName, matchMode, visibility);
				}
			} catch (Throwable e) {
				// Any failure of the local attempt is only logged and falls through to the
				// URL-like open below.
				Debug.logException(e);
			}
		}
		// Append the entry to the path and open the result as a whole
		if (!fileName.endsWith("/")) {
			fileName += "/";
		}
		String urlLike = fileName + entryName;
		return open(urlLike, matchMode, visibility);
	}

	public static boolean isLocalPath(String fileName) {
		for (String scheme : SCHEMES) {
			if (fileName.startsWith(scheme)) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasDriveLetter(String fileName) {
	    return fileName.indexOf(':') > 1;
    }
}
