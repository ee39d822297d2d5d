package unnamed;

/**
 * <p>TaskLifecycle interface.</p>
 */
public interface TaskLifecycle {

	/**
	 * <p>onQueued.</p>
	 * <p>
	 * Called in the thread that calls {@link unnamed.TaskScheduler#submitGuarded(unnamed.ThreadPriority, unnamed.TaskLifecycle, Runnable)}.
	 */
	public void onQueued();

	/**
	 * <p>onStart.</p>
	 * <p>
	 * Called in the executor thread before {@link java.lang.Runnable#run()}.
	 */
	public void onStart();

	/**
	 * <p>onEnd.</p>
	 * <p>
	 * Called in the executor thread after {@link java.lang.Runnable#run()} (and even if it has thrown a {@link java.lang.Throwable}).
	 */
	public void onEnd();

}
