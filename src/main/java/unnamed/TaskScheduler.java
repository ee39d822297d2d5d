package unnamed;

/**
 * <p>TaskScheduler interface.</p>
 */
public interface TaskScheduler {

	/**
	 * Runs each task synchronously in the calling thread, so nothing is ever queued and there is
	 * nothing to remove.
	 */
	public static final TaskScheduler IMMEDIATE = new TaskScheduler() {
		@Override
		public long submit(ThreadPriority priority, Object mark, Runnable task) {
			task.run();
			// Returns -1 instead of a sequence number because no task is ever queued.
			return -1L;
		}

		@Override
		public long submitGuarded(ThreadPriority priority, TaskLifecycle lifecycle, Runnable task) {
			// The lifecycle callbacks are called in the same order as in the pooled executor, and
			// onEnd still runs if the task throws.
			lifecycle.onQueued();
			lifecycle.onStart();

			try {
				task.run();
			} finally {
				lifecycle.onEnd();
			}

			return 0L;
		}

		@Override
		public int removeByMark(Object mark) {
			return -1;
		}

		@Override
		public boolean removeBySequence(long sequenceNumber) {
			return false;
		}
	};

	/**
	 * <p>submit.</p>
	 *
	 * @param priority a {@link unnamed.ThreadPriority} object.
	 * @param mark     a {@link java.lang.Object} object.
	 * @param task     a {@link java.lang.Runnable} object.
	 * @return a long.
	 */
	public long submit(ThreadPriority priority, Object mark, Runnable task);

	/**
	 * <p>submitGuarded.</p>
	 *
	 * @param priority  a {@link unnamed.ThreadPriority} object.
	 * @param lifecycle a {@link unnamed.TaskLifecycle} object.
	 * @param task      a {@link java.lang.Runnable} object.
	 * @return a long.
	 */
	public long submitGuarded(ThreadPriority priority, TaskLifecycle lifecycle, Runnable task);

	/**
	 * <p>removeByMark.</p>
	 *
	 * @param mark a {@link java.lang.Object} object.
	 * @return a int.
	 */
	public int removeByMark(Object mark);

	/**
	 * <p>removeBySequence.</p>
	 *
	 * @param sequenceNumber a long.
	 * @return a boolean.
	 */
	public boolean removeBySequence(long sequenceNumber);

}
