/*
 * Builds, once when the class is initialized, a table of fonts keyed by normalized family name and
 * style. It fills the table first from every font the local graphics environment reports, then
 * from .ttf and .ttc files found recursively under lookup directories. The directories come from
 * the "ttf.lookup" property, or, when that gives none, from the platform: the windir fonts folder
 * on Windows, xset plus ~/Library/Fonts on Mac OS X, otherwise xset or built-in defaults. getFont
 * parses a request such as "Arial|b1|p12" into family, style and size, resolves it against the
 * table, and caches the sized font per request. Families not in the table are decoded by AWT and
 * stored as fallback entries, which isAvailable then reports as unavailable.
 */
package de.torrino.ac.fonts;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Font manager taking system fonts and TrueType font files from font directories into account.
 */
public class FontManager {

  /**
   * Default font directories used if {@code xset q} doesn't return a font path.
   */
  private static final String[] defaultFontDirs = new String[] {
          "/usr/share/fonts",
          "/usr/lib/fonts",
          "~/.fonts"
  };

  /**
   * The pipe is escaped because an unescaped '|' is regex alternation, so requests split on the
   * literal character.
   */
  private static final Pattern separatorPattern = Pattern.compile("\\|");

  /** The singleton instance. */
  static final FontManager INSTANCE = new FontManager();

  /**
   * Holds system, file-backed and decoded fallback entries together; loadFont adds decoded entries
   * on a miss, so the map grows with unknown requests.
   */
  private final Map<FamilyKey, FontSource> systemFonts = new HashMap<>();
  /**
   * Keyed by family, style and size together, so the same family at two sizes gives two cached
   * fonts.
   */
  private final Map<FontRequest, LoadedFont> loadedFonts = new HashMap<>();
  /**
   * Maps both the lowercase .ttf file name and the font's full name to a request at the default
   * size 18.
   */
  private final Map<String, FontRequest> fileFontsByName = new HashMap<>();

  private FontManager() {
    scanFonts();
  }

  private void scanFonts() {
    try {
      // System fonts are registered before any file is scanned, so scanDirectory can attach a
      // matching file to an existing system entry instead of shadowing it.
      for (Font font: GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
        FamilyKey key = new FamilyKey(font);
        systemFonts.put(key, new SystemFontEntry(font));
        Debug.message("Added system font %0", key);
      }

      // A failure here is only logged, and the system fonts already added stay usable; the outer
      // catch covers failures of the system font enumeration itself.
      try {
        Collection<File> lookupDirs = new LinkedList<>();

        String path = ImageUtils.getProperty("ttf.lookup", (String) null);
        if (path != null) {
          String separator = System.getProperty("path.separator", ":");
          // The separator is quoted so ':' or ';' is matched literally; "/a:/b" gives two
          // candidates, and any that are not directories are dropped.
          String[] dirNames = path.split(Pattern.quote(separator));
          for (String dir: dirNames) {
            File directory = new File(dir);
            if (directory.isDirectory()) {
              lookupDirs.add(directory);
            }
          }
        }

        // Platform directories are used only when the property is absent or none of its entries is
        // an existing directory.
        if (lookupDirs.isEmpty()) {
          if (ImageUtils.isWindows()) {
            lookupDirs.addAll(getWindowsFontDirs());
          } else if (System.getProperty("os.name").toLowerCase().startsWith("mac os x")) {
            lookupDirs.addAll(getMacFontDirs());
          } else {
            lookupDirs.addAll(getXsetFontDirs());
          }
        }

        // Canonical paths are shared across all roots, so nested or overlapping roots and
        // directory links are scanned only once.
        Set<String> visited = new HashSet<>();
        for (File dir: lookupDirs) {
          scanDirectory(dir, visited);
        }
      } catch (Throwable throwable) {
        Debug.error(throwable);
      }
    }
    catch (Throwable t) {
      Debug.error("No extended TTF initialization possible: %0", t);
    }
  }

  public LoadedFont getFont(String request) {
    FontRequest req = parseRequest(request);
    return loadFont(req);
  }

  private FontRequest parseRequest(String request) {
    // A plain name without '|' is first tried as a full font name, then as a TrueType file name:
    // "Arial" is looked up as "arial.ttf". Anything else, or a miss, is parsed as a request.
    if (!request.contains("|")) {
      FontRequest byFullName = fileFontsByName.get(request);
      if (byFullName != null) return byFullName;
      String lcName = request.toLowerCase();
      if (!lcName.endsWith(".ttf")) lcName += ".ttf";
      FontRequest req = fileFontsByName.get(lcName);
      if (req != null) return req;
    }
    // A string containing '|' always becomes a new request; the cache still hits because
    // FontRequest compares by value.
    return new FontRequest(request);
  }

  /**
   * Synchronized because both maps are plain HashMaps that this method reads and writes.
   */
  private synchronized LoadedFont loadFont(FontRequest request) {
    LoadedFont font = loadedFonts.get(request);
    if (font == null) {
      FontSource entry = systemFonts.get(request.getKey());
      if (entry == null) {
        // On a miss, the normalized family name is decoded and the requested style applied; the
        // entry is cached as a fallback, so isAvailable answers false for it afterwards.
        Font f = Font.decode(request.getFamily()).deriveFont(request.getKey().style);
        entry = new DecodedFontEntry(f);
        systemFonts.put(request.getKey(), entry);
      }
      // An entry whose font already has the requested size is reused as is; otherwise a font of
      // the new size is derived from it.
      font = LoadedFont.withSize(entry.get(), request.getSize());
      loadedFonts.put(request, font);
    }
    return font;
  }

  /**
   * Does not add entries, but for a file-backed entry get() may read the font file on first use.
   */
  public synchronized boolean isAvailable(String request) {
    FontRequest req = parseRequest(request);
    FontSource source = systemFonts.get(req.getKey());
    if (source == null) {
      return false;
    } else {
      return !source.get().fallback;
    }
  }

  /**
   * Depth-first; for a file name or full name found in several directories, the last one scanned
   * wins in fileFontsByName.
   */
  private void scanDirectory(File dir, Set<String> visited) throws IOException {
    String path = dir.getCanonicalPath();
    if (visited.contains(path))
      return;
    visited.add(path);
    // listFiles returns null for unreadable directories, which are skipped silently.
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (int i = files.length - 1; i >= 0; --i) {
      if (files[i].isDirectory()) {
        scanDirectory(files[i], visited);
        continue;
      }
      String nm = files[i].getName().toLowerCase();
      // .ttc files feed only the family table and are never reachable by file name.
      if (!nm.endsWith(".ttf") && !nm.endsWith(".ttc")) {
        continue;
      }
      try {
        TtfFile ttf = new TtfFile(files[i]);
        FamilyKey key = new FamilyKey(ttf);
        if (nm.endsWith(".ttf")) {
          FontRequest req = new FontRequest(ttf);
          fileFontsByName.put(nm, req);
          fileFontsByName.put(ttf.getFullFontName(), req);
        }
        // For a key first seen from a file, the first file wins. A key from a system font is
        // re-associated with each later matching file, so the last one wins.
        FontSource oldEntry = systemFonts.get(key);
        if (oldEntry == null) {
          FileFontEntry entry = new FileFontEntry(ttf);
          systemFonts.put(key, entry);
          Debug.message("Added file font %0 (%1)", nm, key);
        } else if (oldEntry instanceof SystemFontEntry) {
          LoadedFont old = oldEntry.get();
          systemFonts.put(key, new SystemFontEntry(old.font, ttf));
          Debug.message("Associated file font %0 (%1) with %2", nm, key, old.font);
        }
      } catch (IOException e) {
        // One unreadable file is logged and the scan continues with the rest.
        Debug.error(e);
      }
    }
  }

  private static Collection<File> getWindowsFontDirs() {
    String windows = System.getenv("windir");
    if (windows != null) {
      File fontDir = new File(windows + File.separator + "fonts");
      if (fontDir.isDirectory()) {
        Collection<File> result = new ArrayList<>(1);
        result.add(fontDir);
        return result;
      }
    }
    return Collections.emptyList();
  }

  /**
   * Reads the line after the "Font Path" header of "xset q" and splits it on commas; entries
   * containing ':' are skipped and the rest are kept only if they are directories. Once that line
   * is found, the list is returned even if empty, without the defaults.
   */
  private static Collection<File> getXsetFontDirs() {
    try {
      Process p = Runtime.getRuntime().exec("xset q");
      try {
        InputStream out = p.getInputStream();
        InputStreamReader in = new InputStreamReader(out);
        BufferedReader r = new BufferedReader(in);
        String s;
        while ((s = r.readLine()) != null) {
          if (s.trim().startsWith("Font Path")) {
            if ((s = r.readLine()) != null) {
              Collection<File> files = new LinkedList<>();
              String[] parts = s.split(",");
              for (String path: parts) {
                if (path.indexOf(':') >= 0) continue;
                File f = new File(path.trim());
                if (f.isDirectory()) files.add(f);
              }
              return files;
            }
          }
        }
      } finally {
        // Destroying in finally ends the child process on early return and on error alike.
        p.destroy();
      }
    } catch (Throwable e) {
      Debug.warn(e);
    }

    Debug.info("xset didn't return a font path, trying some defaults...");
    Collection<File> files = new LinkedList<>();
    for (String path : defaultFontDirs) {
      // "~/.fonts" expands to user.home plus "/.fonts", for example "/home/u/.fonts".
      if (path.startsWith("~/")) {
        try {
          String home = System.getProperty("user.home");
          path = home + "/" + path.substring("~/".length());
        } catch (Exception e) {
          Debug.log(e);
          continue;
        }
      }
      File f = new File(path);
      if (f.isDirectory()) {
        Debug.trace("Trying directory " + f);
        files.add(f);
      }
    }
    return files;
  }

  /**
   * The xset or default directories come first, with the user's Library/Fonts added unless an
   * equal File is already in the list.
   */
  public static Collection<File> getMacFontDirs() {
    Collection<File> files = new LinkedList<>();
    files.addAll(getXsetFontDirs());
    File f = new File(System.getProperty("user.home")+File.separator+"Library"+File.separator+"Fonts");
    if (f.isDirectory() && !files.contains(f)) {
      files.add(f);
    }
    return files;
  }

  private interface FontSource {
    LoadedFont get();
  }

  /**
   * Family key plus integer point size, defaulting to 18; value equality lets it key the cache of
   * loaded fonts.
   */
  private static final class FontRequest {
    private final FamilyKey family;
    private final int size;

    FontRequest(TtfFile t) {
      family = new FamilyKey(t);
      size = 18;
    }
    /**
     * The family is cut at the first '.', so "arial.ttf" becomes "Arial". Options starting with
     * 'i' or 'b' turn a style on unless followed by '0', 'p' sets the size, and other letters are
     * ignored. "Arial|b1|i0|p12" gives ("Arial", BOLD) at 12, while an unparsable size is logged
     * and 18 kept.
     */
    FontRequest(String request) {
      String[] parts = separatorPattern.split(request);
      String family = parts[0];
      int dot = family.indexOf('.');
      if (dot >= 0) {
        family = family.substring(0, dot);
      }
      int style = 0;
      int size = 18;

      for (int i = 1; i < parts.length; ++i) {
        switch (parts[i].charAt(0)) {
          case 'i':
            if (parts[i].charAt(1) != '0') style += Font.ITALIC;
            break;
          case 'b':
            if (parts[i].charAt(1) != '0') style += Font.BOLD;
            break;
          case 'p':
            try {
              size = Integer.parseInt(parts[i].substring(1));
            } catch (NumberFormatException nfe) {
              Debug.warn(nfe);
            }
            break;
        }
      }

      this.family = new FamilyKey(family, style);
      this.size = size;
    }

    public String getFamily() {
      return family.getFamily();
    }
    public float getSize() {
      return size;
    }

    public FamilyKey getKey() {
      return family;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FontRequest that = (FontRequest) o;

      return (size == that.size) && family.equals(that.family);
    }

    @Override
    public int hashCode() {
      int result = this.family.hashCode();
      result = 31 * result + size;
      return result;
    }
  }

  private static final class FamilyKey {
    private final String family;
    private final int style;

    /**
     * When the name differs from the family, "Bold" or "Italic" in the normalized name set the
     * style. Example: family "Arial", name "Arial Bold Italic" gives ("Arial", BOLD|ITALIC). If
     * neither word occurs, the full name becomes the family, so "Arial Narrow" stays apart from
     * "Arial". "Oblique" counts as "Italic".
     */
    public FamilyKey(Font f) {
      String fam = normalizeName(f.getFamily());
      String name = normalizeName(f.getName());
      int style = 0;

      if (!fam.equals(name)) {
        if (name.contains("Bold")) style = style | Font.BOLD;
        if (name.contains("Italic") || name.contains("Oblique")) style = style | Font.ITALIC;
        if (style == 0) fam = name;
      }

      this.family = fam;
      this.style = style;
    }

    /**
     * The style is taken straight from the file's flags and must equal the style of a system key
     * for the two to merge.
     */
    public FamilyKey(TtfFile ttf) {
      this.family = normalizeName(ttf.getFontFamily());
      this.style = ttf.getFlags();
    }

    public FamilyKey(String family, int style) {
      this.family = normalizeName(family);
      this.style = style;
    }

    /**
     * Collapses whitespace and title-cases each word, so matching ignores case and spacing; "
     * DejaVu   SANS" becomes "Dejavu Sans", because the leading empty part adds neither a space
     * nor text.
     */
    private static String normalizeName(String s) {
      String parts[] = s.split("\\s+");
      StringBuilder builder = new StringBuilder(s.length());
      for (String p: parts) {
        if (builder.length() > 0) {
          builder.append(' ');
        }
        if (!p.isEmpty()) {
          builder.append(Character.toUpperCase(p.charAt(0)));
          builder.append(p.substring(1).toLowerCase());
        }
      }
      return builder.toString();
    }

    public String getFamily() {
      return family;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      FamilyKey familyKey = (FamilyKey) o;

      return (style == familyKey.style) && family.equals(familyKey.family);
    }

    @Override
    public int hashCode() {
      int result = this.family.hashCode();
      result = 31 * result + style;
      return result;
    }

    @Override
    public String toString() {
      String st = "";
      if ((style & Font.BOLD) != 0) st += "Bold";
      if ((style & Font.ITALIC) != 0) st += "Italic";
      if (st.isEmpty()) st = "Regular";
      return String.format("%s %s", family, st);
    }
  }

  /**
   * fallback marks a font obtained by decoding a name rather than a real match; fileInfo is set
   * when a scanned file backs the font.
   */
  public static class LoadedFont {
    public final Font font;
    public final boolean fallback;

    public final TtfFile fileInfo;

    private LoadedFont(Font font, boolean fallback) {
      this.font = font;
      this.fallback = fallback;
      this.fileInfo = null;
    }

    private LoadedFont(Font font, TtfFile fileInfo) {
      this.font = font;
      this.fallback = false;
      this.fileInfo = fileInfo;
    }

    private LoadedFont(LoadedFont src, float size) {
      this.font = src.font.deriveFont(size);
      this.fallback = src.fallback;
      this.fileInfo = src.fileInfo;
    }

    /**
     * getSize is an integer, so a fractional size such as 12.5 never matches and always derives,
     * while 12.0 reuses a size-12 font.
     */
    private static LoadedFont withSize(LoadedFont font, float size) {
      return font.font.getSize() == size ? font : new LoadedFont(font, size);
    }
  }

  private static class SystemFontEntry implements FontSource {
    private final LoadedFont info;
    private SystemFontEntry(Font font) {
      this.info = new LoadedFont(font, false);
    }

    private SystemFontEntry(Font font, TtfFile fileInfo) {
      this.info = new LoadedFont(font, fileInfo);
    }

    @Override
    public LoadedFont get() {
      return info;
    }
  }

  private static class FileFontEntry implements FontSource {
    private final TtfFile file;
    private LoadedFont loaded;

    FileFontEntry(TtfFile file) {
      this.file = file;
    }

    /**
     * Loads at most once, under the entry's lock; after a failed read the result of the name-based
     * fallback is kept and the file is never tried again.
     */
    @Override
    public synchronized LoadedFont get() {
      if (loaded == null) {
        try (InputStream in = Files.newInputStream(Paths.get(file.getPath()));
             BufferedInputStream buf = new BufferedInputStream(in)) {
          loaded = new LoadedFont(Font.createFont(Font.TRUETYPE_FONT, buf), file);
        } catch (FontFormatException | IOException e) {
          Debug.warn(e);
        }
        if (loaded == null) {
          Font f = Font.decode(file.getFontFamily());
          // Font.decode yields the logical Dialog font for unknown names, so this result is
          // flagged as fallback rather than credited to the file.
          if ("Dialog.plain".equals(f.getFontName())) {
            loaded = new LoadedFont(f, true);
            Debug.error("TrueType font '%0' not available! Using font '%1' instead.", file.getPath(), f.getFontName());
          } else {
            loaded = new LoadedFont(f, file);
          }
        }
      }
      return loaded;
    }
  }

  private static class DecodedFontEntry implements FontSource {
    private final LoadedFont info;

    public DecodedFontEntry(Font font) {
      this.info = new LoadedFont(font, true);
    }

    @Override
    public LoadedFont get() {
      return info;
    }
  }
}
