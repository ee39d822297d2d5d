package de.torrino.cad;

import de.torrino.ac.database.ByteEncoding;
import de.torrino.ac.database.EntityFactory;
import de.torrino.ac.database.DxfObjectFactory;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.Locator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.Lists;
import unnamed.PriorityTaskExecutor;
import unnamed.RefType;
import unnamed.TaskScheduler;
import unnamed.ThreadPriority;
import unnamed.Threads;

/**
 * Loader settings in a central location.
 */
public final class LoaderSettings implements DrawingOptions {

  /**
   * Separates entries in the font directory properties, so "a;b" yields two directories.
   */
  private static final Pattern SEPARATOR_PATTERN = Pattern.compile(";");

  /**
   * Configuration directory, or {@code null} if there is none.
   */
  public static final String CONFIG_DIR;

  static {
    // Resolved from the ac.config.dir property if it is set, else .caffviewer in the user's home.
    // An empty property value means no directory at all, and any failure leaves it null.
    String configDir = null;
    try {
      configDir = ImageUtils.getStringProperty("ac.config.dir", (String)null);
      if (configDir == null) {
        try {
          // A SecurityException here leaves the directory null instead of failing class
          // initialization.
          configDir = System.getProperty("user.home") + File.separator + ".caffviewer";
        } catch (SecurityException ignored) {
          // No config dir for you!
        }
      } else if (configDir.isEmpty()) {
        // Explicitly blank
        configDir = null;
      }
    } catch (Throwable ignored) {
      // No directory
    }
    CONFIG_DIR = configDir;
  }
  
  /**
   * Maximum number of threads for executing tasks.
   */
  private static final int MAX_THREADS = Math.max(1, ImageUtils.getIntProperty("exec.maxthreads", Integer.MAX_VALUE));

  /**
   * Ratio of the time a task spends waiting to the time it needs the CPU.
   */
  private static final double WAIT_RATIO = ImageUtils.getDoubleProperty("exec.wait.ratio", 0.1);

  /**
   * Targeted CPU usage.
   */
  private static final double CPU_USAGE = ImageUtils.getDoubleProperty("exec.cpu.usage", 0.95);

  /**
   * Default thread pool.
   */
  public static final TaskScheduler DEFAULT_EXECUTOR;

  static {
    // Pool size comes from target CPU usage, the wait-to-compute ratio and the MAX_THREADS cap.
    // MAX_THREADS is at least 1 even if exec.maxthreads is zero or negative.
    final int threadCount = Threads.computeThreadCount(CPU_USAGE, WAIT_RATIO, MAX_THREADS);
    // Core and maximum size are equal and keep-alive is zero, so the pool has a fixed size.
    // DiscardPolicy drops rejected tasks silently instead of throwing.
    DEFAULT_EXECUTOR = new PriorityTaskExecutor(
        threadCount,
        threadCount,
        0L, TimeUnit.MICROSECONDS,
        Threads.newThreadFactory("caffviewer", ImageUtils.defaultThreadOption()),
        new ThreadPoolExecutor.DiscardPolicy());
  }

  /**
   * Default settings for reading.
   */
  public static final LoaderSettings DEFAULT_INSTANCE;

  static {
    // Must stay below the DEFAULT_EXECUTOR block: static initializers run in source order, this
    // instance uses that executor, and WRITING_INSTANCE needs this instance. Local dirs start
    // empty here and remote ones start from MINIMAL_SETTINGS, then the properties are applied.
    final List<String> searchDirs = new ArrayList<>();
    final List<String> candidateNames = new ArrayList<>(MINIMAL_SETTINGS.getCandidateNames());
    File fontCacheDir = null;
    loadFontDirs("ac.local.fontdirs", searchDirs);
    loadFontDirs("ac.remote.fontdirs", candidateNames);
    try {
      // The cache lives under CONFIG_DIR; without a configuration directory there is no font
      // cache.
      fontCacheDir = CONFIG_DIR != null ? new File(CONFIG_DIR, "fontcache") : null;
    } catch (Throwable ignored) {
      Debug.debug(ignored);
    }

    // Stays ByteEncoding.DEFAULT unless ac.default.codepage names a code page that CodePages
    // recognizes. An UNKNOWN result or any exception keeps the default.
    ByteEncoding defaultCodePage = ByteEncoding.DEFAULT;
    try {
      final String defaultCodePageName = ImageUtils.getStringProperty("ac.default.codepage", (String)null);
      if (defaultCodePageName != null) {
        final ByteEncoding temp = ByteEncoding.byCodePageName(defaultCodePageName, ByteEncoding.UNKNOWN);
        if (temp != ByteEncoding.UNKNOWN) {
          defaultCodePage = temp;
        }
      }
    } catch (Throwable ignored) {
      Debug.debug(ignored);
    }

    // No font overrides are given, but the constructor still adds DEFAULT_ALIASES.
    DEFAULT_INSTANCE = new LoaderSettings(
        DEFAULT_EXECUTOR,
        ReadMode.ReadForViewing,
        defaultCodePage, searchDirs, candidateNames, fontCacheDir,
        "txt.shx",
        "arial.ttf",
        null);
  }

  /**
   * Default settings for reading with the intention to write.
   */
  public static final LoaderSettings WRITING_INSTANCE = DEFAULT_INSTANCE.withReadMode(ReadMode.ReadForWriting);

  static {
    // Differs from DEFAULT_INSTANCE in three ways: local dirs start from MINIMAL_SETTINGS, one
    // more remote location is appended, and the fallback code page is ByteEncoding.FALLBACK.
    final List<String> searchDirs = new ArrayList<>(MINIMAL_SETTINGS.getSearchDirs());
    final List<String> candidateNames = new ArrayList<>(MINIMAL_SETTINGS.getCandidateNames());
    File fontCacheDir = null;
    // Added before loadFontDirs runs, so a remote property starting with "-" removes this entry
    // and one starting with "--" clears it with the rest.
    candidateNames.add("https://fonts.example/dxfviewer/voloview/fonts/");
    loadFontDirs("ac.local.fontdirs", searchDirs);
    loadFontDirs("ac.remote.fontdirs", candidateNames);
    try {
      fontCacheDir = CONFIG_DIR != null ? new File(CONFIG_DIR, "fontcache") : null;
    } catch (Throwable ignored) {
      // No config dir for you!
    }

    // Same lookup as for DEFAULT_INSTANCE, but falling back to ByteEncoding.FALLBACK.
    ByteEncoding defaultCodePage = ByteEncoding.FALLBACK;
    try {
      final String defaultCodePageName = ImageUtils.getStringProperty("ac.default.codepage", (String)null);
      if (defaultCodePageName != null) {
        final ByteEncoding temp = ByteEncoding.byCodePageName(defaultCodePageName, ByteEncoding.UNKNOWN);
        if (temp != ByteEncoding.UNKNOWN) {
          defaultCodePage = temp;
        }
      }
    } catch (Throwable ignored) {
      // No code page for you
    }
    // This constructor takes DEFAULT_EXECUTOR, so this block also depends on the executor block
    // above. Assigning the blank final by simple name before its declaration is allowed; reading
    // it there would not compile.
    VIEWER_INSTANCE = new LoaderSettings(
          ReadMode.ReadForViewing,
          defaultCodePage,
          searchDirs, candidateNames, fontCacheDir,
          "txt.shx",
          "arial.ttf",
          null);
  }

  /**
   * Default settings for the viewer.
   */
  public static final LoaderSettings VIEWER_INSTANCE;

  /**
   * Applies a font directory property to dirs. A leading "--" clears the list, a single leading
   * "-" drops only its last entry, then the ';'-separated rest is appended. With dirs [a, b]: "c"
   * gives [a, b, c], "-c;d" gives [a, c, d], "--c" gives [c]. An unset property leaves dirs
   * unchanged, and errors are logged, not thrown.
   */
  private static void loadFontDirs(final String key, final List<String> dirs) {
    try {
      // External font dirs?
      String extraSearch = ImageUtils.getStringProperty(key, (String)null);
      if (extraSearch != null) {
        // Checked before the single dash, since "--x" also starts with "-".
        if (extraSearch.startsWith("--")) {
          dirs.clear();
          extraSearch = extraSearch.substring(2);
        } else if (extraSearch.startsWith("-")) {
          // On an empty list nothing is removed, so "-x" just adds x.
          if (!dirs.isEmpty()) {
            dirs.remove(dirs.size() - 1);
          }
          extraSearch = extraSearch.substring(1);
        }
        // Pattern.split drops trailing empty strings, so "a;b;" adds only a and b.
        dirs.addAll(Lists.asList(SEPARATOR_PATTERN.split(extraSearch)));
      }
    }
    catch (Throwable t) {
      // Sorry, nowhere to find any external font dirs!
      ImageUtils.logError(t);
    }
  }

  private final ReadMode readMode;
  private final TaskScheduler executor;
  private final Collection<String> localFontDirs;
  private final Collection<String> remoteFontDirs;
  private final File fontCacheDir;
  private final ByteEncoding defaultCodePage;
  /**
   * Filled in the constructor: DEFAULT_ALIASES first, then the explicit overrides.
   */
  private final Map<String, FontTypes.FontEncoding> fontOverrides = new HashMap<>();
  private final String txtShxName;
  private final String defaultFontName;
  /**
   * Backs isTtf4ShxEnabled().
   */
  private final boolean strictMode;
  private final Locator fileSystem;
  private final RefType errorPolicy;
  private final UnitSystem unitSystem;
  private final ThreadPriority fallbackFonts;
  private final ThreadPriority writeFonts;
  private final ThreadPriority viewFonts;
  private final Iterables<LoadMode> converterFactory;
  private final FontResolver insertionPolicy;
  private final Iterables<RepairStrategy> repairStrategies;
  private final LoadStrategy imageLoadingStrategy;

  /**
   * Create new settings with given parameters.
   *
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   */
  public LoaderSettings(
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides) {
    // Uses the shared DEFAULT_EXECUTOR. Each constructor in this chain fills one more default and
    // calls the next, ending in the last one.
    this(DEFAULT_EXECUTOR, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, fontOverrides);
  }

  /**
   * Create new settings with given parameters.
   * @param executor the executor for all tasks
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   */
  public LoaderSettings(
      final TaskScheduler executor,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides) {
    // Uses DEFAULT_OPENER to open locations.
    this(DEFAULT_OPENER, executor, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, fontOverrides);
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides) {
    // The three priority settings default to HIGH_PRECISION, DEFAULT_PRECISION and
    // DEFAULT_PRECISION_VALUE. The reference type defaults to RefType.Hard and the unit system to
    // the one for the default locale.
    this(fileSystem, executor, HIGH_PRECISION, DEFAULT_PRECISION,
        DEFAULT_PRECISION_VALUE, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, fontOverrides, RefType.Hard, defaultUnitSystem());
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param viewFonts       the first priority setting
   * @param writeFonts      the second priority setting
   * @param fallbackFonts   the third priority setting
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   * @param errorPolicy the reference type
   * @param unitSystem the unit system
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ThreadPriority viewFonts,
      final ThreadPriority writeFonts,
      final ThreadPriority fallbackFonts,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides,
      final RefType errorPolicy,
      final UnitSystem unitSystem) {
    // The load modes default to LoadMode.ALL.
    this(fileSystem, executor, viewFonts, writeFonts, fallbackFonts, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, fontOverrides, errorPolicy, unitSystem, LoadMode.ALL);
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param viewFonts       the first priority setting
   * @param writeFonts      the second priority setting
   * @param fallbackFonts   the third priority setting
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   * @param errorPolicy the reference type
   * @param unitSystem the unit system
   * @param converterFactory the load modes
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ThreadPriority viewFonts,
      final ThreadPriority writeFonts,
      final ThreadPriority fallbackFonts,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides,
      final RefType errorPolicy,
      final UnitSystem unitSystem,
      final Iterables<LoadMode> converterFactory) {
    // The font resolver defaults to FontResolver.DEFAULT_RESOLVER.
    this(fileSystem, executor, viewFonts, writeFonts, fallbackFonts, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, fontOverrides, errorPolicy, unitSystem, converterFactory, FontResolver.DEFAULT_RESOLVER);
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param viewFonts       the first priority setting
   * @param writeFonts      the second priority setting
   * @param fallbackFonts   the third priority setting
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   * @param errorPolicy the reference type
   * @param unitSystem the unit system
   * @param converterFactory the load modes
   * @param insertionPolicy the font resolver
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ThreadPriority viewFonts,
      final ThreadPriority writeFonts,
      final ThreadPriority fallbackFonts,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides,
      final RefType errorPolicy,
      final UnitSystem unitSystem,
      final Iterables<LoadMode> converterFactory,
      final FontResolver insertionPolicy) {
    // The repair strategies default to RepairStrategy.CLASS_SET, which is built with NONE_OF.
    this(fileSystem, executor, viewFonts, writeFonts, fallbackFonts, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, fontOverrides, errorPolicy, unitSystem, converterFactory, insertionPolicy, RepairStrategy.CLASS_SET);
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param viewFonts       the first priority setting
   * @param writeFonts      the second priority setting
   * @param fallbackFonts   the third priority setting
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param fontOverrides   manual overrides for font names
   * @param errorPolicy the reference type
   * @param unitSystem the unit system
   * @param converterFactory the load modes
   * @param insertionPolicy the font resolver
   * @param repairStrategies the repair strategies
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ThreadPriority viewFonts,
      final ThreadPriority writeFonts,
      final ThreadPriority fallbackFonts,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final Map<String, FontTypes.FontEncoding> fontOverrides,
      final RefType errorPolicy,
      final UnitSystem unitSystem,
      final Iterables<LoadMode> converterFactory,
      final FontResolver insertionPolicy,
      final Iterables<RepairStrategy> repairStrategies) {
    // Takes the TTF-for-SHX flag from MINIMAL_SETTINGS.
    this(fileSystem, executor, viewFonts, writeFonts, fallbackFonts, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, MINIMAL_SETTINGS.isTtf4ShxEnabled(), fontOverrides, errorPolicy, unitSystem, converterFactory, insertionPolicy, repairStrategies);
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param viewFonts       the first priority setting
   * @param writeFonts      the second priority setting
   * @param fallbackFonts   the third priority setting
   * @param readMode        the data read mode
   * @param defaultCodePage the default code page
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param strictMode the value returned by {@link #isTtf4ShxEnabled()}
   * @param fontOverrides   manual overrides for font names
   * @param errorPolicy the reference type
   * @param unitSystem the unit system
   * @param converterFactory the load modes
   * @param insertionPolicy the font resolver
   * @param repairStrategies the repair strategies
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ThreadPriority viewFonts,
      final ThreadPriority writeFonts,
      final ThreadPriority fallbackFonts,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final boolean strictMode,
      final Map<String, FontTypes.FontEncoding> fontOverrides,
      final RefType errorPolicy,
      final UnitSystem unitSystem,
      final Iterables<LoadMode> converterFactory,
      final FontResolver insertionPolicy,
      final Iterables<RepairStrategy> repairStrategies) {
    // The image loading strategy defaults to LoadStrategy.IDENTITY, which always uses the supplied
    // loader.
    this(fileSystem, executor, viewFonts, writeFonts, fallbackFonts, readMode, defaultCodePage, localFontDirs, remoteFontDirs, fontCacheDir, txtShxName, defaultFontName, strictMode, fontOverrides, errorPolicy, unitSystem, converterFactory, insertionPolicy, repairStrategies, LoadStrategy.IDENTITY);
  }

  /**
   * Create new settings with given parameters.
   * @param fileSystem the location opener
   * @param executor the executor for all tasks
   * @param viewFonts       the first priority setting
   * @param writeFonts      the second priority setting
   * @param fallbackFonts   the third priority setting
   * @param readMode        the data read mode, not {@code null}
   * @param defaultCodePage the default code page, not {@code null}
   * @param localFontDirs   the local font directories
   * @param remoteFontDirs  the remote font directories
   * @param fontCacheDir    the font cache directory
   * @param txtShxName      the name of the default SHX font
   * @param defaultFontName the name of the default TTF font
   * @param strictMode the value returned by {@link #isTtf4ShxEnabled()}
   * @param fontOverrides   manual overrides for font names
   * @param errorPolicy the reference type
   * @param unitSystem the unit system
   * @param converterFactory the load modes
   * @param insertionPolicy the font resolver
   * @param repairStrategies the repair strategies
   * @param imageLoadingStrategy the image loading strategy
   */
  public LoaderSettings(
      final Locator fileSystem,
      final TaskScheduler executor,
      final ThreadPriority viewFonts,
      final ThreadPriority writeFonts,
      final ThreadPriority fallbackFonts,
      final ReadMode readMode,
      final ByteEncoding defaultCodePage,
      final Collection<String> localFontDirs,
      final Collection<String> remoteFontDirs,
      final File fontCacheDir,
      final String txtShxName,
      final String defaultFontName,
      final boolean strictMode,
      final Map<String, FontTypes.FontEncoding> fontOverrides,
      final RefType errorPolicy,
      final UnitSystem unitSystem,
      final Iterables<LoadMode> converterFactory,
      final FontResolver insertionPolicy,
      final Iterables<RepairStrategy> repairStrategies,
      final LoadStrategy imageLoadingStrategy) {
    // Only readMode and defaultCodePage are rejected when null. All other arguments, including
    // executor and locator, are stored as given.
    if (readMode == null) {
      throw new IllegalArgumentException("null not allowed for readMode argument!");
    } else if (defaultCodePage == null) {
      throw new IllegalArgumentException("null not allowed for defaultCodePage argument!");
    }
    this.fileSystem = fileSystem;
    this.executor = executor;
    this.viewFonts = viewFonts;
    this.writeFonts = writeFonts;
    this.fallbackFonts = fallbackFonts;
    this.readMode = readMode;
    this.defaultCodePage = defaultCodePage;
    // Directory lists are copied, so later changes to the caller's collections do not show here.
    // Null becomes an empty list, so the directory getters never return null.
    this.localFontDirs = localFontDirs != null ? new ArrayList<>(localFontDirs) : Collections.emptyList();
    this.remoteFontDirs = remoteFontDirs != null ? new ArrayList<>(remoteFontDirs) : Collections.emptyList();
    this.fontCacheDir = fontCacheDir;
    this.txtShxName = txtShxName;
    this.defaultFontName = defaultFontName;
    this.strictMode = strictMode;
    // Order matters: default aliases go in first, so an explicit override for the same font name
    // replaces the default.
    DEFAULT_ALIASES.addAliases(this.fontOverrides);
    if (fontOverrides != null) this.fontOverrides.putAll(fontOverrides);
    this.errorPolicy = errorPolicy;
    this.unitSystem = unitSystem;
    this.converterFactory = converterFactory;
    this.insertionPolicy = insertionPolicy;
    this.repairStrategies = repairStrategies;
    this.imageLoadingStrategy = imageLoadingStrategy;
  }

  @Override
  public ReadMode getReadMode() {
    return readMode;
  }

  @Override
  public ByteEncoding getEncoding() {
    return defaultCodePage;
  }

  @Override
  public Collection<String> getSearchDirs() {
    // Read-only views of the private copies.
    return Collections.unmodifiableCollection(localFontDirs);
  }

  @Override
  public Collection<String> getCandidateNames() {
    return Collections.unmodifiableCollection(remoteFontDirs);
  }

  @Override
  public File getUserFontDir() {
    // Gives a new File for the same path on each call, or null when no cache directory was
    // configured.
    return fontCacheDir != null ? new File(fontCacheDir.getPath()) : null;
  }

  /**
   * Fixed answers for every instance: substitution is always allowed and automatic, and
   * getSubstitute returns null for any name.
   */
  @Override
  public boolean isTtfSubstituteAllowed() {
    return true;
  }

  @Override
  public boolean isAutoSubstitute() {
    return true;
  }

  @Override
  public boolean isTtf4ShxEnabled() {
    return strictMode;
  }

  @Override
  public String getSubstitute(final String name) {
    return null;
  }

  @Override
  public String getDefaultShxName() {
    return txtShxName;
  }

  @Override
  public String getDefaultTtfName() {
    return defaultFontName;
  }

  @Override
  public TaskScheduler getScheduler() {
    return executor;
  }

  @Override
  public Locator getLocationOpener() {
    return fileSystem;
  }

  @Override
  public void addAliases(final Map<String, FontTypes.FontEncoding> aliases) {
    // Copies all aliases, defaults included, into the caller's map and overwrites entries with the
    // same key. The copy methods rely on this to carry aliases over.
    aliases.putAll(fontOverrides);
  }

  @Override
  public RefType getFormatter() {
    return errorPolicy;
  }

  @Override
  public UnitSystem getUnits() {
    return unitSystem;
  }

  @Override
  public Iterables<LoadMode> getLayers() {
    return converterFactory;
  }

  /**
   * The three priority settings come back in constructor order: getPrecision returns the first,
   * getTolerance the second, getThreadPriority the third.
   */
  @Override
  public ThreadPriority getPrecision() {
    return viewFonts;
  }

  @Override
  public ThreadPriority getTolerance() {
    return writeFonts;
  }

  @Override
  public ThreadPriority getThreadPriority() {
    return fallbackFonts;
  }

  @Override
  public FontResolver getHeader() {
    return insertionPolicy;
  }

  @Override
  public Iterables<RepairStrategy> getObjects() {
    return repairStrategies;
  }

  @Override
  public LoadStrategy getStatistics() {
    return imageLoadingStrategy;
  }

  /**
   * Create a copy with a different mode.
   *
   * @param newMode the new read mode
   * @return a copy, or this if the mode is unchanged
   */
  public LoaderSettings withReadMode(final ReadMode newMode) {
    // Same result as copyWithReadMode.
    return copyWithReadMode(newMode);
  }

  /**
   * Create a copy with a different mode.
   *
   * @param newMode the new read mode
   * @return a copy, or this if the mode is unchanged
   */
  public LoaderSettings copyWithReadMode(final ReadMode newMode) {
    // The mode is compared by identity, and an unchanged mode returns this. The copy gets new
    // directory lists but shares executor, locator and the other objects. Passing fontOverrides,
    // which already holds the defaults, yields the same alias map.
    return newMode != this.readMode
        ? new LoaderSettings(getLocationOpener(), getScheduler(), getPrecision(), getTolerance(), getThreadPriority(), newMode,
        getEncoding(), getSearchDirs(), getCandidateNames(),
        getUserFontDir(), getDefaultShxName(),
        getDefaultTtfName(), isTtf4ShxEnabled(), this.fontOverrides,
        this.errorPolicy, getUnits(), getLayers(), getHeader(), getObjects(), getStatistics())
        : this;
  }

  /**
   * Create a copy with a different file system.
   *
   * @param fileSystem the new location opener
   * @param settings the old data
   * @return a copy, or the settings if the location opener is unchanged
   */
  public static DrawingOptions withFileSystem(final DrawingOptions settings, final Locator fileSystem) {
    // An unchanged locator, compared by identity, returns the input itself. Otherwise the result
    // is always a LoaderSettings whatever type settings had, and its aliases are collected into a
    // fresh map through addAliases.
    if (fileSystem == settings.getLocationOpener()) {
      return settings;
    }
    final Map<String, FontTypes.FontEncoding> aliases = new HashMap<>();
    settings.addAliases(aliases);
    return new LoaderSettings(fileSystem, settings.getScheduler(), settings.getPrecision(), settings.getTolerance(), settings.getThreadPriority(), settings.getReadMode(),
        settings.getEncoding(), settings.getSearchDirs(), settings.getCandidateNames(),
        settings.getUserFontDir(), settings.getDefaultShxName(),
        settings.getDefaultTtfName(), settings.isTtf4ShxEnabled(), aliases,
        settings.getFormatter(), settings.getUnits(), settings.getLayers(), settings.getHeader(), settings.getObjects(),
        settings.getStatistics());
  }

  /**
   * Create a copy with a different executor.
   *
   * @param executor the new executor
   * @param settings the old data
   * @return a copy, or the settings if the executor is unchanged
   */
  public static DrawingOptions withExecutor(final DrawingOptions settings, final TaskScheduler executor) {
    // Same pattern as withFileSystem, replacing only the scheduler.
    if (executor == settings.getScheduler()) {
      return settings;
    }
    final Map<String, FontTypes.FontEncoding> aliases = new HashMap<>();
    settings.addAliases(aliases);
    return new LoaderSettings(settings.getLocationOpener(), executor, settings.getPrecision(), settings.getTolerance(), settings.getThreadPriority(), settings.getReadMode(),
        settings.getEncoding(), settings.getSearchDirs(), settings.getCandidateNames(),
        settings.getUserFontDir(), settings.getDefaultShxName(),
        settings.getDefaultTtfName(), settings.isTtf4ShxEnabled(), aliases,
        settings.getFormatter(), settings.getUnits(), settings.getLayers(), settings.getHeader(), settings.getObjects(),
        settings.getStatistics());
  }

  /**
   * Create a copy with other priority settings.
   * @param settings the old data
   * @param viewFonts the first priority setting
   * @param writeFonts the second priority setting
   * @param fallbackFonts the third priority setting
   * @return a copy, or the settings if nothing changed
   */
  public static DrawingOptions withFontSets(final DrawingOptions settings, final ThreadPriority viewFonts, final ThreadPriority writeFonts, final ThreadPriority fallbackFonts) {
    // A copy is made if any of the three differs by identity from the current value.
    if (viewFonts == settings.getPrecision() && writeFonts == settings.getTolerance() && fallbackFonts == settings.getThreadPriority()) {
      return settings;
    }
    final Map<String, FontTypes.FontEncoding> aliases = new HashMap<>();
    settings.addAliases(aliases);
    return new LoaderSettings(settings.getLocationOpener(), settings.getScheduler(), viewFonts, writeFonts, fallbackFonts, settings.getReadMode(),
        settings.getEncoding(), settings.getSearchDirs(), settings.getCandidateNames(),
        settings.getUserFontDir(), settings.getDefaultShxName(),
        settings.getDefaultTtfName(), settings.isTtf4ShxEnabled(), aliases,
        settings.getFormatter(), settings.getUnits(), settings.getLayers(), settings.getHeader(), settings.getObjects(),
        settings.getStatistics());
  }

  /**
   * Return the best unit system for a certain locale.
   *
   * @param locale the locale
   * @return the best unit system
   */
  public static UnitSystem unitSystemFor(final Locale locale) {
    // Only the US country gives Imperial: Locale.US yields Imperial, while Locale.UK and
    // Locale.GERMANY yield Metric.
    if (locale.getCountry().equals(Locale.US.getCountry())) {
      return UnitSystem.Imperial;
    }
    return UnitSystem.Metric;
  }

  /**
   * Return the unit system for this JVM.
   *
   * @return the default unit system
   */
  public static UnitSystem defaultUnitSystem() {
    // Reads Locale.getDefault() at call time, so changing the default locale changes later
    // results.
    return unitSystemFor(Locale.getDefault());
  }

  @Override
  public EntityFactory getFile() {
    // Every instance returns the same shared factory.
    return DxfObjectFactory.INSTANCE;
  }
}
