/*
 * Resolves an external drawing reference to a local file or a remote stream, and schedules the
 * load of that drawing. load() does its work only while the state is Unknown. It tries the path as
 * an absolute file, then relative to the owner's directory, then as name and extension variants;
 * for remote locations it opens streams relative to the owner's file name. A source that is found
 * becomes a FutureTask submitted to the context's scheduler, and that task moves the state through
 * Loading to Loaded or Error. Listeners hear every state change and are dropped once the state is
 * settled.
 */
package de.torrino.cad;

import de.torrino.ac.database.ReadErrorData;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.LocationInfo;
import de.torrino.util.io.Locator;
import de.torrino.util.io.Locator.MatchMode;
import de.torrino.util.io.Locator.Visibility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import unnamed.AtomicCounter;
import unnamed.Counter;
import unnamed.Lists;

final class ExternalReferenceImpl extends DocumentHandle
{
  /**
   * Matches a leading drive letter, e.g. "C:/d/a.dwg" after backslashes are turned into slashes.
   */
  private final Pattern drivePathPattern = Pattern.compile("^[A-Za-z]:.*");
  private final String path;
  private final String relativePath;
  private String realPath;
  private final Drawing owner;
  private Iterables<LoadMode> loadMode = LoadMode.ALL;
  /**
   * setHidden increments this counter and setLocked decrements it.
   */
  private final Counter loadLock = new AtomicCounter();
  /**
   * isOpen reports whether this count is nonzero, and isModified does the same for resolvingRefs.
   */
  private final Counter loadingRefs = new AtomicCounter();
  private final Counter resolvingRefs = new AtomicCounter();
  /**
   * Read and written only under this object's lock, so state changes from the loader thread are
   * seen by callers of getState.
   */
  private LoadState loadState;
  private Future<Drawing> externalDrawingFuture;
  private Drawing externalDrawing;
  private Throwable loadError;
  private final List<StateListener> loadStateListeners = Lists.wrap(new LinkedList<>());
  private final List<ProxyTask> dependents = Lists.wrap(new LinkedList<>());

  ExternalReferenceImpl(Drawing drawing, String pathString, String relativePath)
  {
    owner = drawing;
    loadState = LoadState.Unknown;
    this.path = pathString;
    this.relativePath = relativePath;
  }

  @Override
  void bindTo(ProxyTask dependent)
  {
    dependents.add(dependent);
  }

  @Override
  void setHidden(boolean isRecursive)
  {
    loadLock.increment();
  }

  @Override
  void setLocked(boolean isRecursive)
  {
    loadLock.decrement();
  }

  @Override
  public String getName()
  {
    return path;
  }

  @Override
  public boolean isOpen()
  {
    return loadingRefs.get() != 0;
  }

  @Override
  public boolean isModified()
  {
    return resolvingRefs.get() != 0;
  }

  /**
   * Listeners are called while the lock is held. Once a settled state is reached the list is
   * emptied, and addListener refuses new entries, so no listener hears about a later change.
   */
  private synchronized void setLoadState(LoadState state)
  {
    LoadState oldState = loadState;
    loadState = state;
    loadStateListeners.forEach(listener -> listener.loadStateChanged(this, oldState, state));
    if (loadState.isSettled()) {
      loadStateListeners.clear();
    }
  }

  @Override
  public boolean addListener(StateListener listener)
  {
    // A true result means the listener was not registered because the state is already final, so
    // the caller must read getState itself; false means the listener will be called later.
    synchronized (this) {
      if (loadState.isSettled()) {
        return true;
      }
      loadStateListeners.add(listener);
      return false;
    }
  }

  @Override
  public synchronized LoadState getState()
  {
    return loadState;
  }

  @Override
  public Drawing getContext()
  {
    return owner;
  }

  @Override
  public String getPath()
  {
    return relativePath;
  }

  @Override
  public synchronized String getDisplayName()
  {
    if (realPath == null) {
      throw new IllegalStateException("Real path not available for load state " + loadState);
    }
    return realPath;
  }

  /**
   * Runs on the loader thread and stores the drawing before switching to Loaded, so a listener
   * reacting to Loaded can already call getContent.
   */
  private synchronized Drawing finishLoad(Drawing drawing)
  {
    this.externalDrawing = drawing;
    setLoadState(LoadState.Loaded);
    return drawing;
  }

  /**
   * Stores the error before switching to Error, so a listener reacting to Error can already call
   * getError.
   */
  private synchronized void failLoad(Throwable tb)
  {
    this.loadError = tb;
    setLoadState(LoadState.Error);
  }

  private synchronized FutureTask<Drawing> startFileLoad(String path, final DrawingOptions ctx, final DocumentLoader format, final ReadErrorData readErrorData)
  {
    // realPath is set when the load is scheduled, not when it finishes, so getDisplayName works
    // from this point on.
    this.realPath = path;

    // Schedule loading the external drawing
    FutureTask<Drawing> loadFuture = new FutureTask<Drawing>(() -> {
      try {
        setLoadState(LoadState.Loading);
        return finishLoad(format.load(path, ctx, owner.subLogger(path), readErrorData, owner));
      }
      catch (Throwable throwable) {
        failLoad(throwable);
        throw throwable;
      }
    });
    return loadFuture;
  }

  /**
   * The stream is opened now, while the load is scheduled. If opening fails, the IOException
   * reaches load(), which counts that candidate as a miss and tries the next.
   */
  private synchronized FutureTask<Drawing> startStreamLoad(LocationInfo source, final DrawingOptions ctx, final DocumentLoader format, final ReadErrorData readErrorData) throws IOException
  {
    this.realPath = source.describe();
    final InputStream stream = source.openStream();

    // Schedule loading the external drawing
    return new FutureTask<Drawing>(() -> {
      try {
        setLoadState(LoadState.Loading);
        return finishLoad(format.loadFromStream(stream, source, ctx, owner.subLogger(realPath), readErrorData, owner));
      }
      catch (Throwable throwable) {
        failLoad(throwable);
        throw throwable;
      } finally {
        // Closes the stream on success and on failure alike, after failLoad has recorded any error
        // and it has been rethrown to the Future.
        stream.close();
      }
    });
  }

  @Override
  public synchronized Future<Drawing> loadAsync()
  {
    if (externalDrawingFuture == null) {
      throw new IllegalStateException("External drawing not available for load state " + loadState);
    }
    return externalDrawingFuture;
  }

  @Override
  public synchronized Drawing getContent()
  {
    if (externalDrawing == null) {
      throw new IllegalStateException("External drawing not available for load state " + loadState);
    }
    return externalDrawing;
  }

  @Override
  public synchronized Throwable getError()
  {
    if (loadError == null) {
      throw new IllegalStateException("Load error not available for load state " + loadState);
    }
    return loadError;
  }

  /**
   * Resolve (and schedule for loading) this external drawing reference.
   *
   * @param format the file format
   * @param ctx the load context
   * @param readErrorData the read error data
   */
  @Override
  synchronized void load(final DocumentLoader format, final DrawingOptions ctx, final ReadErrorData readErrorData)
  {
    // Only the first call resolves the reference; later calls return at once and never schedule a
    // second load.
    if (loadState != LoadState.Unknown) {
      return;
    }
    setLoadState(LoadState.Resolving);

    final Locator fileSystem = ctx.getLocationOpener();
    Visibility locationType = owner.getLocationType();

    // Try to load the external drawing
    FutureTask<Drawing> loadFuture = null;

    // Only if the host file system supports local paths
    if (locationType.isLocal()) {

      File filePath;

      // First completely normalize the path
      filePath = new File(File.separatorChar == '\\' ? relativePath : relativePath.replace('\\', File.separatorChar));
      // On platforms where backslash is not the separator, backslashes become the platform
      // separator, e.g. "sub\a.dwg" becomes "sub/a.dwg" on Unix. Only an absolute path that exists
      // is loaded directly.
      if (filePath.isAbsolute() && filePath.exists()) {
        loadFuture = startFileLoad(filePath.getPath(), ctx, format, readErrorData);
      }
      else {
        // Second try to extract the path of the host file (this drawing)
        String parentPath = owner.getLocation().describe();
        // A host without a describable location makes the reference Unavailable at once, which
        // also skips the remote search.
        if (parentPath == null) {
          setLoadState(LoadState.Unavailable);
          return;
        }
        try {
          File fileToWorkFrom = new File(parentPath);
          if (fileToWorkFrom.exists()) {
            final File hostDir = fileToWorkFrom.getParentFile();
            // Resolves the path against the host's directory, e.g. host "/p/h.dwg" with
            // "sub/a.dwg" gives "/p/sub/a.dwg".
            filePath = new File(hostDir, filePath.getPath());
            if (filePath.exists()) {
              loadFuture = startFileLoad(filePath.getPath(), ctx, format, readErrorData);
            }
            else if (hostDir.exists()) {
              // Try all combinations

              // - Find Filename
              int pos = relativePath.lastIndexOf('\\');
              // Splits only on backslash, e.g. "x\y\A.DWG" gives "A.DWG".
              String fileName = pos >= 0 ? relativePath.substring(pos + 1) : relativePath;

              // - Generate possible [DWG|DXF] extensions for this filename
              String tmp = fileName.toLowerCase();
              String baseName, ext[];
              // The extension check ignores case. The reference's own extension is tried first,
              // then the other one. A name with neither extension tries ".dwg" then ".dxf"
              // appended to the whole name.
              if (tmp.endsWith(".dwg")) {
                baseName = fileName.substring(0, fileName.length() - 4);
                ext = new String[] { ".dwg", ".dxf" };
              }
              else if (tmp.endsWith(".dxf")) {
                baseName = fileName.substring(0, fileName.length() - 4);
                ext = new String[] { ".dxf", ".dwg" };
              }
              else {
                baseName = fileName;
                ext = new String[] { ".dwg", ".dxf" };
              }

              // - Get possible characters for replacing unknown backslash path-separators inside the xref-path
              String repl = File.separator;

              // - Check for each possibility if it exists, the first match wins
              loop:
              for (String anExt : ext) {
                // The first candidate that exists is scheduled, and break loop leaves both loops.
                for (String name : Drawing.candidateNames(baseName, anExt, repl, fileSystem)) {
                  filePath = new File(hostDir, name);
                  if (filePath.exists()) {
                    loadFuture = startFileLoad(filePath.getPath(), ctx, format, readErrorData);
                    break loop;
                  }
                }
              }
            }
          }
        }
        catch (SecurityException securityException) {
          // local access not allowed, ignored
        }
      }
    }

    // The remote search runs only when the local search scheduled nothing.
    if (loadFuture == null && locationType.isRemote()) {
      // Try to apply stream from different sources
      String parentPath = owner.getFileName();
      if (parentPath == null) {
        setLoadState(LoadState.Unavailable);
        return;
      }
      final int posOfLastSlashInParentFileName = parentPath.lastIndexOf('/');

      // A slash is needed past index 0. Without one, nothing is tried here and the reference ends
      // Unavailable.
      if (posOfLastSlashInParentFileName > 0) {
        // The host drawing has a slash in it, its location is a "directory"
        final String parentFileName = parentPath.substring(0, posOfLastSlashInParentFileName + 1);

        // Try the xref as is
        String filePath = relativePath.replace('\\', '/');

        // Remove a leading drive letter
        if (drivePathPattern.matcher(filePath).matches()) {
          // Drops the drive letter, so "C:/d/a.dwg" becomes "/d/a.dwg"; that path starts with "/"
          // and so skips the direct attempt below.
          filePath = filePath.substring(2);
        }
        if (!filePath.startsWith("/")) {
          try {
            // The direct attempt matches names regardless of case, while the pattern attempts
            // below use MatchMode.Strict.
            loadFuture = startStreamLoad(fileSystem.open(parentFileName + filePath, MatchMode.NameCaseInsensitive, locationType), ctx, format, readErrorData);
          }
          catch (IOException e) {
            Debug.warn(e);
          }
        }

        if (loadFuture == null) {
          // Still no success, try the patterns

          // - Find Filename
          int pos = relativePath.lastIndexOf('/');
          // Splits on forward slash in the unconverted relativePath, unlike the local branch,
          // which splits on backslash.
          String fileName = pos >= 0 ? relativePath.substring(pos + 1) : relativePath;

          // - Generate possible [DWG|DXF] extensions for this filename
          String tmp = fileName.toLowerCase();
          String baseName, ext[];
          if (tmp.endsWith(".dwg")) {
            baseName = fileName.substring(0, fileName.length() - 4);
            ext = new String[] { ".dwg", ".dxf" };
          }
          else if (tmp.endsWith(".dxf")) {
            baseName = fileName.substring(0, fileName.length() - 4);
            ext = new String[] { ".dxf", ".dwg" };
          }
          else {
            baseName = fileName;
            ext = new String[] { ".dwg", ".dxf" };
          }

          // - Get possible characters for replacing unknown backslash path-separators inside the xref-path
          String repl = File.separator;

          // - Check for each possibility if it exists, the first match wins
          loop:
          for (String anExt : ext) {
            for (String name : Drawing.candidateNames(baseName, anExt, repl, fileSystem)) {
              try {
                // A failed open is logged and the next candidate is tried; the first successful
                // open ends both loops.
                loadFuture = startStreamLoad(fileSystem.open(parentFileName + name, MatchMode.Strict, locationType), ctx, format, readErrorData);
                break loop;
              }
              catch (IOException e) {
                Debug.warn(e);
              }
            }
          }
        }
      }
    }

    // Nothing was scheduled: the owner gets the "warnXrefNotFound" warning, and the Unavailable
    // state settles, so all listeners are released.
    if (loadFuture == null) {
      // Tried all possibilities, but external drawing could not be located
      owner.warnFormat("warnXrefNotFound", relativePath);
      setLoadState(LoadState.Unavailable);
    }
    else {
      // The future is stored before it is submitted, so loadAsync returns it even before the task
      // starts running.
      externalDrawingFuture = loadFuture;
      ctx.getScheduler().submit(ctx.getThreadPriority(), owner.getRoot(), loadFuture);
    }
  }

  /**
   * Return a string representation of this xRef
   *
   * @return the <var>relativePath</var>
   */
  @Override
  public String toString()
  {
    // Returns the relative path, while getName returns the path given to the constructor as
    // pathString.
    return relativePath;
  }
}
