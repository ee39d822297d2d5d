package de.torrino.ac.fonts;

import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.Locator;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import unnamed.EmptyArrays;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.ShxFont;

/**
 * Utility class to help finding fonts.
 * Use method {@link #lookupFont(String, Drawing, CadFont, FontListener)} to find the font file
 * with the best matching name.
 */
public class FontResolver {
    private static final Set<String> BUILTIN_SHX_NAMES = new HashSet<>(Lists.asList(
            "complex",
            "cyrillic",
            "cyriltlc",
            "gothice",
            "gothicg",
            "gothici",
            "greekc",
            "greeks",
            "iso",
            "italicc",
            "italic",
            "italict",
            "monotxt",
            "romanc",
            "romand",
            "romans",
            "romant",
            "scriptc",
            "scripts",
            "simplex",
            "syastro",
            "symap",
            "symath",
            "symeteo",
            "symusic",
            "txt"
    ));

    private static final Map<String, FontLoadTask> LOADING_TASKS;
    private static final Map<String,OrderedPair<CadFont,Boolean>> FONT_CACHE;
    private static final FontManager FALLBACK_REGISTRY;

    /**
     * Private constructor to prevent instantiation.
     */
    private FontResolver() {
        // Nothing to do
    }

    private static class FontLoadTask implements Runnable {
        private final Locator locationOpener;
        private final List<FontListener> listeners = new LinkedList<>();
        private final Collection<String> candidateNames;
        private final String fontName;
        private final File fontDir;
        private final String cacheKey;

        private CadFont loadedFont = null;
        private boolean finished = false;

        public FontLoadTask(final Locator locationOpener, final String fontName, final String cacheKey, final Collection<String> candidateNames, final File fontDir, final FontListener listener) {
            this.locationOpener = locationOpener;
            this.fontName = fontName;
            this.cacheKey = cacheKey;
            this.candidateNames = new ArrayList<>(candidateNames);
            this.fontDir = fontDir;
            if (listener != null) {
                this.listeners.add(listener);
            }
        }

        public CadFont getOrAddListener(final FontListener listener) {
            synchronized (this) {
                if (loadedFont != null) {
                    return loadedFont;
                } else {
                    if (listener != null) {
                        if (finished) {
                            return listener.getFont();
                        } else {
                            listeners.add(listener);
                        }
                    }
                    return null;
                }
            }

        }

        /**
         * Waits until this task has ended, but not past the deadline.
         */
        public synchronized void await(final long deadline) throws InterruptedException {
            long left;
            while (!finished && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
        }

        @Override
        public void run() {
            for (final String candidateName: candidateNames) {
                final CadFont font = loadFontFile(locationOpener, candidateName, fontName, fontDir);
                final List<FontListener> notified;
                synchronized (this) {
                    loadedFont = font;
                    if (loadedFont == null) {
                        continue;
                    }
                    cacheFont(cacheKey, loadedFont, false);
                    notified = new ArrayList<>(listeners);
                    listeners.clear();
                }
                // Told outside the lock, as a listener may take its drawing's lock, and before the
                // task counts as finished, so those who await it find the font in place
                for (final FontListener listener : notified) {
                    if (listener != null) {
                        listener.onFontLoaded(font);
                    }
                }
                synchronized (this) {
                    finished = true;
                    notifyAll();
                }
                return;
            }
            synchronized (this) {
                // No font found for any candidate name
                listeners.clear();
                finished = true;
                notifyAll();
            }
        }
    }

    private static class FontStreamCache {

        /**
         * Referenced entry.
         */
        private final LocationInfo sourceEntry;

        /**
         * Cache directory.
         */
        private final File cacheDir;

        /**
         * Cached bytes.
         */
        private byte[] cachedBytes;

        public FontStreamCache(final LocationInfo sourceEntry, final File cacheDir) {
            this.sourceEntry = sourceEntry;
            this.cacheDir = cacheDir;
        }

        public InputStream openStream() throws IOException {
            if (cacheDir != null && cachedBytes == null) {
                boolean needsWriting = false;
                final File cacheFile = getCacheFile();
                try {
                    final InputStream source;
                    if (!cacheFile.exists()) {
                        needsWriting = true;
                        source = sourceEntry.openStream();
                    } else {
                        if (cacheFile.length() == 0) {
                            // Stop here; cached as empty (broken) file
                            cachedBytes = EmptyArrays.EMPTY_BYTES;
                            return null;
                        }
                        source = Files.newInputStream(cacheFile.toPath());
                    }
                    try {
                        int noByteCount = 0;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[65536];
                        int n;
                        while ((n = source.read(buffer)) >= 0) {
                            if (n > 0) {
                                bos.write(buffer, 0, n);
                            } else {
                                noByteCount += 1;
                                if (noByteCount > 5) {
                                    // More than 5 times read()=0
                                    // -> sign of broken file
                                    bos = null;
                                    break;
                                }
                            }
                        }
                        cachedBytes = bos != null ? bos.toByteArray() : null;
                        if (needsWriting) {
                            writeCacheFile();
                        }
                    } finally {
                        try {
                            source.close();
                        } catch (IOException e) {
                            Debug.warn(e);
                        }
                    }
                } catch (IOException e) {
                    Debug.warn(e);
                }
            }
            return cachedBytes == null ? sourceEntry.openStream() : (cachedBytes.length > 0 ? new ByteArrayInputStream(cachedBytes) : null);
        }

        private void writeCacheFile() {
            if (cachedBytes != null && cacheDir != null && ensureDirectory(cacheDir)) {
                final File cacheFile = getCacheFile();
                try {
                    final OutputStream os = Files.newOutputStream(cacheFile.toPath());
                    os.write(cachedBytes);
                    os.close();
                } catch (IOException e) {
                    if (!cacheFile.delete()) {
                        Debug.warn("Cannot delete broken cache file %0!", cacheFile);
                    }
                    Debug.error(e);
                }
            }
        }

        private File getCacheFile() {
            return new File(cacheDir, sourceEntry.getName());
        }
    }

    public static OrderedPair<CadFont, Boolean> resolveFont(final String name, final boolean useShx) {
        if (toFontKey(name, useShx) != null) {
            final FontManager.LoadedFont lf = FALLBACK_REGISTRY.getFont(name);
            final TrueTypeFont ttf = new TrueTypeFont(name, lf.fileInfo, lf.font, lf.fallback);
            return OrderedPair.of(ttf, lf.fallback);
        } else {
            return null;
        }
    }

    static {
        Messages.addBundle("de.torrino.ac.fonts.AcFontResourceBundle");
        if (Debug.isTraceEnabled()) {
            final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            final Font[] fonts = ge.getAllFonts();
            for (int i=0; i<fonts.length; ++i) {
                Debug.trace("fonts[%0] = '%1'", i, fonts[i]);
            }
        }
        LOADING_TASKS = Collections.synchronizedMap(new HashMap<>());
        FONT_CACHE = Collections.synchronizedMap(new HashMap<>());
        FALLBACK_REGISTRY = FontManager.INSTANCE;
    }

    public static String[] splitOnPipe(final String fontKey) {
        StringTokenizer split = new StringTokenizer(fontKey, "|");
        String[] result = new String[split.countTokens()];
        int i = 0;
        while (split.hasMoreTokens()) {
            result[i++] = split.nextToken();
        }
        return result;
    }

    /**
     * Transforms a font name to a font key.
     * @param useShxDefault If true: try to map it to a TTF font
     * @return A font key (not canonical, yet) or <code>null</code>, if the name was a SHX.
     */
    private static String toFontKey(final String fontName, final boolean useShxDefault) {
        final String fontKey;
        final String lfn = fontName.toLowerCase();
        String effFn = fontName;
        if (lfn.endsWith(".shx")) {
            if (useShxDefault) {
                // Cut off ".shx" for search of TTF font
                effFn = fontName.substring(0, fontName.length() - 4);
            } else {
                return null;
            }
        }
        if (BUILTIN_SHX_NAMES.contains(lfn)) {
            // Built-in SHX font
            return null;
        } else if (lfn.endsWith(".ttf")) {
            fontKey = effFn.substring(0, effFn.length() - ".ttf".length());
        } else if (lfn.endsWith(".ttc")) {
            fontKey = lfn.substring(0, effFn.length() - ".ttc".length());
        } else if (lfn.indexOf('|') != -1) {
            final String[] flags = splitOnPipe(lfn);
            final String name = flags[0].substring(0,1).toUpperCase() + flags[0].substring(1);
            String pointSize = "1";
            String style = "";
            for (int i = 1; i < flags.length; ++i) {
                switch (flags[i].charAt(0)) {
                    case 'i':
                        if (flags[i].charAt(1) != '0') {
                            style += "ITALIC";
                        }
                        break;
                    case 'b':
                        if (flags[i].charAt(1) != '0') {
                            style += "BOLD";
                        }
                        break;
                    case 'p':
                        pointSize = flags[i].substring(1);
                }
            }
            if (style.isEmpty()) {
                style = "PLAIN";
            }
            fontKey = name + "-" + style + "-" + pointSize;
        } else if (effFn.indexOf('-') >= 0) {
            // Treated as a Java font specification
            fontKey = effFn;
        } else if (FALLBACK_REGISTRY.isAvailable(effFn)) {
            fontKey = effFn;
        } else {
            // We expect a SHX
            return null;
        }
        return fontKey;
    }

    /**
     * Stores font (or unknown font) under attached font key.
     * Unknown fonts are stored as <code>null</code>.
     */
    private static OrderedPair<CadFont,Boolean> cacheFont(final String fontKey, CadFont font, final boolean doSubst) {
        if (Debug.isMessageEnabled()) {
            final String fk = ImageUtils.escape(fontKey);
            if (font == null) {
                Debug.message("Caching knowledge that font keyed '%0' is unknown.", fk);
            } else {
                Debug.message("Caching font keyed '%0' (font's name is '%1').", fk, font.getFileName());
            }
        }
        if (font != null && doSubst && !font.isFallback()) {
            font = new SubstitutedFont(fontKey, font);
        }
        final OrderedPair<CadFont,Boolean> retval = OrderedPair.of(font, doSubst);
        FONT_CACHE.put(fontKey, retval);
        return retval;
    }

    private static String buildListKey(final Collection<String> candidateNames, final String name) {
        if (candidateNames != null) {
            final StringBuilder sb = new StringBuilder();
            for (final String s : candidateNames) {
                sb.append(s).append('\u0000');
            }
            sb.append(name);
            return sb.toString();
        } else {
            return "\u0000" + name;
        }
    }

    private static String buildSettingsKey(final FontSettings settings, final String name) {
        final StringBuilder sb = new StringBuilder();
        sb.append('\u0000');
        for (final Object location : settings.getFastLocations()) {
            sb.append(location).append('\u0000');
        }
        sb.append('\u0000');
        for (final Object candidateName : settings.getCandidateNames()) {
            sb.append(candidateName).append('\u0000');
        }
        sb.append('\u0000');
        sb.append(settings.isTtfSubstituteAllowed());
        sb.append('\u0000').append(name);
        return sb.toString();
    }

    /**
     * Waits until the font searches started in the background so far have ended, but not past the
     * deadline (in {@link System#currentTimeMillis()} time).
     *
     * @param deadline the latest time to return
     * @throws InterruptedException if the waiting thread is interrupted
     */
    public static void awaitLoading(final long deadline) throws InterruptedException {
        final List<FontLoadTask> tasks;
        synchronized (LOADING_TASKS) {
            tasks = new ArrayList<>(LOADING_TASKS.values());
        }
        for (final FontLoadTask task : tasks) {
            task.await(deadline);
        }
    }

    public static OrderedPair<CadFont,Boolean> lookupFont(final String fontNameParam, final Drawing drawing, final CadFont unknownCharFont, final FontListener listener) {
        final FontSettings settings = drawing.getEffectiveSettings();
        Debug.message("Looking up font %0 ...", fontNameParam);
        final String originalFontName = canonicalFontName(fontNameParam);
        Debug.message("Canonical font name for %0: %1 ...", fontNameParam, originalFontName);

        if (fontNameParam.toLowerCase().endsWith("8.shx")) {
            final CadFont localFont = drawing.loadShapeFont(fontNameParam);
            if (localFont != null) {
                Debug.message("Font local font %0.", fontNameParam);
                return OrderedPair.of(localFont, false);
            }
        }

        {
            final CadFont localFont = drawing.loadShapeFont(originalFontName);
            if (localFont != null) {
                Debug.message("Font local font %0.", originalFontName);
                return OrderedPair.of(localFont, false);
            }
        }

        String fontName = originalFontName;

        // Is it cached?
        final String fontKey = buildSettingsKey(settings, fontName);
        if (FONT_CACHE.containsKey(fontKey)) {
            Debug.message("Already cached: %0.", fontName);
            return OrderedPair.of(FONT_CACHE.get(fontKey));
        }

        // Firstly, check fast locations
        {
            final CadFont candidate = findFastLocationFont(settings, fontName);
            if (candidate != null) {
                Debug.message("Found font %0 from fast locations: %1.", fontName, candidate);
                return cacheFont(fontKey, candidate, false);
            }
        }

        CadFont nameFont = listener != null ? listener.getFont() : null;

        // Try a TTF substitute
        if (settings.isTtfSubstituteAllowed() && !fontNameParam.endsWith(".shx")) {
            final OrderedPair<CadFont,Boolean> candidateSubst = resolveFont(fontNameParam, settings.isTtf4ShxEnabled());
            if (candidateSubst != null) {
                final CadFont name2Font = candidateSubst.first;
                if (name2Font != null) {
                    Debug.message("Found font as TTF substitute: %0.", fontNameParam);
                    return cacheFont(fontKey, name2Font, candidateSubst.second);
                }
            }
        }

        if (fontName.indexOf('|') != -1) {
            // Make another attempt with the font name only
            final String fontNameSimplified = splitOnPipe(fontName)[0];
            fontName = fontNameSimplified;
            final String simplifiedKey = buildSettingsKey(settings, fontNameSimplified);
            if (FONT_CACHE.containsKey(simplifiedKey)) {
                // Store the found font under the original key, too
                final OrderedPair<CadFont,Boolean> cachedFont = FONT_CACHE.get(simplifiedKey);
                Debug.message("Found font under different key: %0 -> %1.", fontNameSimplified, simplifiedKey);
                return cacheFont(fontKey, cachedFont.first, cachedFont.second);
            }
        }

        if (nameFont == null) {
            // No font from the listener, so check for font substitution
            final String substName = settings.getSubstitute(fontName);
            if (substName != null && !substName.equalsIgnoreCase(fontName)) {
                final OrderedPair<CadFont,Boolean> sn2Font = lookupFont(substName, drawing, unknownCharFont, listener);
                nameFont = sn2Font.first;
                if (nameFont != null) {
                    Debug.message("Using substitution font for %0: %1.", fontName, substName);
                }
            }
        }
        if (nameFont == null) {
            // Fall back to the unknown char font
            nameFont = unknownCharFont;
            // And keep marked as substituted
            cacheFont(fontKey, nameFont, true);
            final Collection<String> candidateNames = settings.getCandidateNames();
            if (!candidateNames.isEmpty() && (listener != null || settings.getUserFontDir() != null)) {
                // Search the candidate names in a background task
                final String listKey = buildListKey(candidateNames, fontName);
                final FontLoadTask flt = LOADING_TASKS.get(listKey);
                if (flt == null) {
                    final FontLoadTask task = new FontLoadTask(
                            settings.getLocationOpener(),
                            fontName,
                            fontKey,
                            candidateNames,
                            settings.getUserFontDir(),
                            listener);
                    LOADING_TASKS.put(listKey, task);
                    settings.getScheduler().submit(
                            settings.getThreadPriority(),
                            drawing.getRoot(),
                            task);
                } else {
                    // Only use the font if the task already found one
                    final CadFont newFont = flt.getOrAddListener(listener);
                    if (newFont != null)
                        nameFont = newFont;
                }
            }
        }

        return OrderedPair.of(nameFont, true);
    }

    private static CadFont findFastLocationFont(final FontSettings settings, final String fontName) {
        Debug.message("getFontFromFastLocations(settings, %0)", fontName);
        CadFont candidate = null;
        // Look at fast locations
        for (final String fastLocation: settings.getFastLocations()) {
            candidate = loadFontFile(settings.getLocationOpener(), fastLocation, fontName, null);
            if (candidate != null) {
                break;
            }
        }
        if (candidate == null) {
            final File userFontDir = settings.getUserFontDir();
            if (userFontDir != null) {
                candidate = loadFontFile(FontSettings.FILE_OPENER, userFontDir.getAbsolutePath(), fontName, null);
            }
        }
        return candidate;
    }

    private static boolean ensureDirectory(File directory) {
        if (directory.exists()) {
            return directory.isDirectory();
        } else {
            return directory.mkdirs();
        }
    }

    private static CadFont loadFontFile(final Locator locationOpener,
                                        final String directoryPath,
                                        final String fontName,
                                        final File fontCacheDir) {
        Debug.message("getFont(\"%0\", \"%1\", %2)", directoryPath, fontName, fontCacheDir);
        Debug.trace("locationOpener=%0", locationOpener);
        final String cleanFontName;
        {
            // Cut off the extension
            int dot = fontName.lastIndexOf('.');
            if (dot > 0) {
                cleanFontName = fontName.substring(0, dot);
            } else {
                cleanFontName = fontName;
            }
        }

        // Try DVFT first
        InputStream in = null;
        Debug.message("Looking for DVFT font '%0' under '%1' ...", cleanFontName, directoryPath);
        try {
            final LocationInfo result = locationOpener.openEntry(directoryPath, cleanFontName + ".dvft", Locator.MatchMode.NameCaseInsensitive, Locator.Visibility.Everywhere);
            in= new FontStreamCache(result, fontCacheDir).openStream();
            if (in != null && result.length() != 0) {
                final DvftFont font = new DvftFont(result.describe(), result.describe(), in);

                Debug.message("... found DVFT font '%0' (own name: '%1').", cleanFontName, font.getFileName());
                return font;
            }
        } catch (IOException e) {
            Debug.message("Not found: %0 %1\n%2", directoryPath, cleanFontName + ".dvft", e);
        } catch (SecurityException e) {
            Debug.error(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Debug.warn(e);
                }
            }
        }

        Debug.message("Looking for SHX font '%0' under '%1' ...", cleanFontName, directoryPath);
        for (final String shxFileName : Drawing.candidateNames(cleanFontName, ".shx", File.separator, locationOpener)) {
            try {
                final LocationInfo result = locationOpener.openEntry(directoryPath, shxFileName, Locator.MatchMode.NameCaseInsensitive, Locator.Visibility.Everywhere);
                in = new FontStreamCache(result, fontCacheDir).openStream();
                if (in != null && result.length() != 0) {
                    final ShxFont font = new ShxFont(result.describe(), result.describe());
                    font.load(in);

                    Debug.message("... found SHX font '%0' (own name: '%1').", cleanFontName, font.getFileName());
                    return font;
                }
            } catch (IOException e) {
                Debug.message("Not found: %0 %1\n%2", directoryPath, shxFileName, e);
            } catch (SecurityException e) {
                Debug.error(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Debug.warn(e);
                    }
                }
            }
        }

        if (FALLBACK_REGISTRY.isAvailable(cleanFontName)) {
            final OrderedPair<CadFont,Boolean> regFont = resolveFont(cleanFontName, false);
            if (regFont != null && !regFont.second) {
                // Only use a font which is not a substitute
                return regFont.first;
            }
        }
        return null;
    }

    /**
     * Determines the canonical font name, that is the lowercase font name with attached ".shx" extension
     * if it has neither an extension nor a '|', unless it is an available font which is not a built-in SHX font.
     * A leading '@' is removed, and a trailing "8.shx" is replaced by ".shx".
     * This can e.g. be used as index to find the font in a cache.
     *
     * @param fontName The font name to find the canonical form of
     * @return The canonical font name
     */
    public static String canonicalFontName(final String fontName) {
        String retval = fontName.toLowerCase();
        if (retval.indexOf('.') == -1 && retval.indexOf('|') == -1) {
            // Name does neither contain '.' nor '|'
            // -> Attach default SHX extension for built-in SHX names and unavailable fonts
            if (BUILTIN_SHX_NAMES.contains(retval) || !FALLBACK_REGISTRY.isAvailable(retval)) {
                retval += ".shx";
            }
        }
        if (retval.startsWith("@")) {
            // Drop leading '@'
            retval = retval.substring(1);
        }
        // Map trailing "8.shx" to ".shx"
        if (retval.endsWith("8.shx")) {
            retval = retval.substring(0, retval.length() - ("8.shx".length())) + ".shx";
        }
        return retval;
    }

}
