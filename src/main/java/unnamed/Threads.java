package unnamed;

import de.torrino.util.ImageUtils;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility methods concerning threads
 */
public final class Threads {
  /**
   * The maximum number of threads, at least 1.
   */
  public static final int MAX_THREADS = Math.max(1, ImageUtils.getIntProperty("caff.exec.maxthreads", Integer.MAX_VALUE));


  /**
   * Computes the number of threads from the number of available processors,
   * the targeted CPU utilization and the ratio between waiting and computing time.
   *
   * @param cpuUtilizationFactor an estimate of the fraction of CPU time to be used; from 0.0 to 1.0
   * @param waitToComputeRatio the ratio between the expected waiting time to compute time; from 0.0 (only compute) to 1.0 (only wait)
   * @param maxThreads the maximum number of threads to create
   * @return the number of threads (at least 1, at most <code>maxThreads</code>)
   */
  public static int computeThreadCount(final double cpuUtilizationFactor, final double waitToComputeRatio, final int maxThreads) {
    if (cpuUtilizationFactor < 0 || cpuUtilizationFactor > 1) {
      throw new IllegalArgumentException(
          "cpuUtilizationFactor has to be between 0.0 (no CPU usage) and 1.0 (exclusive CPU usage), but is " + cpuUtilizationFactor); // NON-NLS
    }
    if (waitToComputeRatio < 0 || waitToComputeRatio > 1) {
      throw new IllegalArgumentException(
          "waitToComputeRatio has to be between 0.0 (no waiting, only computing) and 1.0 (no computing, only waiting), but is " + waitToComputeRatio); // NON-NLS
    }
    if (maxThreads < 1) {
      throw new IllegalArgumentException(
          "maxThreads has to be at least 1 (although that does not make much sense), but is " + maxThreads); // NON-NLS
    }

    // Example: 8 processors, factor 0.5, ratio 1.0 gives round(8 * 0.5 * 2) = 8 threads, then
    // clamped to 1..maxThreads.
    return Math.min(maxThreads, Math.max(1, (int)Math.round(Runtime.getRuntime().availableProcessors() * cpuUtilizationFactor * (1 + waitToComputeRatio))));
  }

  /**
   * Returns a factory to be used with a thread pool. It will use the given ClassLoader
   * for the newly created threads.
   *
   * @param name the name for the thread pool; this will be part of the thread's name
   * @param loader the thread context ClassLoader to use for the threads
   * @return a thread factory which uses the given ClassLoader, not <code>null</code>
   */
  public static ThreadFactory newThreadFactory(final String name, final ClassLoader loader) {
    return new PrivilegedThreadFactory(name, loader);
  }

  /**
   * Thread factory which runs its threads with the given context class loader
   * and the access control context of its creator.
   */
  static class PrivilegedThreadFactory extends DefaultThreadFactory {
    private final AccessControlContext accessControlContext;
    private final ClassLoader contextClassLoader;

    public PrivilegedThreadFactory(final String name, final ClassLoader classLoader) {
      super(name);
      // Fails early in the creating thread if it may not set context class loaders, rather than in
      // each worker.
      SecurityManager securityManager = System.getSecurityManager();
      if (securityManager != null) {
        securityManager.checkPermission(new RuntimePermission("setContextClassLoader")); // NON-NLS
      }
      // Captured at creation so that workers run with the creator's access rights, not those of
      // whoever submits tasks.
      accessControlContext = AccessController.getContext();
      contextClassLoader = classLoader;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
      return super.newThread(
          () -> AccessController.doPrivileged(
              (PrivilegedAction<Void>)() -> {
                // Set inside the privileged block, before the task, so the task sees the given
                // loader.
                Thread.currentThread().setContextClassLoader(contextClassLoader);
                runnable.run();
                return null;
              }
              , accessControlContext));
    }
  }

  /**
   * Thread factory creating non-daemon threads of normal priority with numbered names.
   */
  static class DefaultThreadFactory implements ThreadFactory {
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    DefaultThreadFactory(final String name) {
      SecurityManager securityManager = System.getSecurityManager();
      // Same group choice as the JDK default factory.
      group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
      // Example name: "pool-3-thread-1"; the pool number is shared across all factories.
      namePrefix = name + "-" + POOL_NUMBER.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(final Runnable runnable) {
      Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0L);
      // Threads inherit daemon state and priority from their creator; both are reset so workers
      // are uniform.
      if (thread.isDaemon()) thread.setDaemon(false);
      if (thread.getPriority() != Thread.NORM_PRIORITY) thread.setPriority(Thread.NORM_PRIORITY);
      return thread;
    }
  }
}
