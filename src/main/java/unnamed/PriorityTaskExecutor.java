/*
 * Runs submitted tasks on a ThreadPoolExecutor whose work queue is a priority queue owned by this
 * class. Waiting tasks are taken highest priority first and, within one priority, in submission
 * order. Each submission gets the next number from a shared counter, which is returned and lets
 * removeBySequence cancel that task later; removeByMark cancels by mark instead. Both removals
 * iterate the same queue the pool takes from, so they reach only tasks that have not started.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements {@link unnamed.TaskScheduler} on a thread pool whose queue orders tasks by priority, then by submission order.
 */
public class PriorityTaskExecutor implements TaskScheduler {

	private final ThreadPoolExecutor executor;
	/**
	 * Starts at Long.MIN_VALUE so the whole long range counts upward; later submissions get larger
	 * numbers and sort after earlier ones of equal priority.
	 */
	private final AtomicLong sequence = new AtomicLong(Long.MIN_VALUE);
	private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();

	/**
	 * <p>Constructor for PriorityTaskExecutor.</p>
	 *
	 * @param corePoolSize    a int.
	 * @param maximumPoolSize a int.
	 * @param keepAliveTime   a long.
	 * @param unit            a {@link java.util.concurrent.TimeUnit} object.
	 * @param threadFactory   a {@link java.util.concurrent.ThreadFactory} object.
	 * @param handler         a {@link java.util.concurrent.RejectedExecutionHandler} object.
	 */
	public PriorityTaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		// The raw cast lets the queue of PriorityTask serve as the pool's Runnable queue. While
		// fewer than corePoolSize threads run, ThreadPoolExecutor starts a thread with the task
		// directly, so that task skips the queue and its ordering.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, (BlockingQueue) queue, threadFactory, handler);
	}

	/** {@inheritDoc} */
	@Override
	public long submit(ThreadPriority priority, Object mark, Runnable task) {
		long seq = sequence.getAndIncrement();
		executor.execute(new PriorityTask(priority, mark, null, seq, task));
		return seq;
	}

	/** {@inheritDoc} */
	@Override
	public long submitGuarded(ThreadPriority priority, TaskLifecycle lifecycle, Runnable task) {
		long seq = sequence.getAndIncrement();
		// The lifecycle doubles as the task's mark, so removeByMark(lifecycle) cancels it; a
		// cancelled task has had onQueued but never gets onStart or onEnd.
		executor.execute(new PriorityTask(priority, lifecycle, lifecycle, seq, task));
		return seq;
	}

	/** {@inheritDoc} */
	@Override
	public int removeByMark(Object mark) {
		int res = 0;
		Iterator<PriorityTask> i = queue.iterator();
		while (i.hasNext()) {
			if (i.next().matchesMark(mark)) {
				i.remove();
				res++;
			}
		}
		return res;
	}

	/** {@inheritDoc} */
	@Override
	public boolean removeBySequence(long sequenceNumber) {
		Iterator<PriorityTask> i = queue.iterator();
		while (i.hasNext()) {
			if (i.next().sequenceNumber == sequenceNumber) {
				i.remove();
				return true;
			}
		}
		return false;
	}

	private static final class PriorityTask implements Comparable, Runnable {

		private final ThreadPriority priority;
		private final long sequenceNumber;
		private final Runnable task;
		private final Object mark;
		private final TaskLifecycle lifecycle;

		PriorityTask(ThreadPriority priority, Object mark, TaskLifecycle lifecycle, long sequenceNumber, Runnable task) {
			this.priority = priority;
			this.mark = mark;
			this.lifecycle = lifecycle;
			this.sequenceNumber = sequenceNumber;
			this.task = task;
			if (lifecycle != null) {
				lifecycle.onQueued();
			}
		}

		boolean matchesMark(Object other) {
			// equals is called on the argument, so a null mark passed to removeByMark throws
			// NullPointerException.
			return other.equals(mark);
		}

		@Override
		public void run() {
			if (lifecycle != null) {
				lifecycle.onStart();
				try {
					task.run();
				} finally {
					lifecycle.onEnd();
				}
			} else {
				task.run();
			}
		}

		public int comparePriority(PriorityTask other) {
			// The operands are swapped, so the constant that comes later in ThreadPriority's
			// declaration order sorts first, because the queue's head is its smallest element.
			int pr = other.priority.compareTo(priority);
			if (pr != 0) {
				return pr;
			} else {
				return Long.compare(sequenceNumber, other.sequenceNumber);
			}
		}

		@Override
		public String toString() {
			return "PriorityTask{" +
					"priority=" + priority +
					", sequenceNumber=" + sequenceNumber +
					", mark=" + mark +
					", task=" + task +
					'}';
		}

		@Override
		public int compareTo(Object o) {
			return comparePriority((PriorityTask) o);
		}
	}

}
