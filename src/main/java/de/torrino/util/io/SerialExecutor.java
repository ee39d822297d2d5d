/*
 * Gives each task a rising sequence number and a caller-given mark, queues it, and keeps at most
 * one drain task submitted to the delegate, so tasks run one at a time in submission order. The
 * running flag, guarded by the queue's lock, tells submit whether a drain is already pending or
 * active. Queued tasks can be removed until drain takes them.
 */
package de.torrino.util.io;

import de.torrino.util.debug.Debug;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import unnamed.TaskLifecycle;
import unnamed.TaskScheduler;
import unnamed.ThreadPriority;

/**
 * Scheduler that runs its tasks one after the other, in the order they were submitted, on the
 * threads of another scheduler.
 */
public class SerialExecutor implements TaskScheduler {

    /** A queued task. */
    private static final class Entry {
        final long sequence;
        final Object mark;
        final Runnable task;

        Entry(long sequence, Object mark, Runnable task) {
            this.sequence = sequence;
            this.mark = mark;
            this.task = task;
        }
    }

    private final TaskScheduler delegate;
    private final Deque<Entry> queue = new ArrayDeque<>();
    private long nextSequence;
    private boolean running;

    /** Runs the tasks on the threads of the delegate. */
    public SerialExecutor(TaskScheduler delegate) {
        this.delegate = delegate;
    }

    @Override
    public long submit(ThreadPriority priority, Object mark, Runnable task) {
        Entry e;
        synchronized (queue) {
            e = new Entry(nextSequence++, mark, task);
            queue.addLast(e);
            // A pending or active drain will reach this entry, so no second drain is submitted.
            if (running) {
                return e.sequence;
            }
            running = true;
        }
        // Submitted outside the lock, with this executor as the delegate's mark.
        delegate.submit(priority, this, this::drain);
        return e.sequence;
    }

    @Override
    public long submitGuarded(ThreadPriority priority, TaskLifecycle lifecycle, Runnable task) {
        lifecycle.onQueued();
        // The lifecycle is the mark, so removeByMark(lifecycle) drops this task; onEnd runs even
        // when the task throws.
        return submit(priority, lifecycle, () -> {
            lifecycle.onStart();
            try {
                task.run();
            } finally {
                lifecycle.onEnd();
            }
        });
    }

    @Override
    public int removeByMark(Object mark) {
        int removed = 0;
        synchronized (queue) {
            for (Iterator<Entry> it = queue.iterator(); it.hasNext(); ) {
                // Marks match by identity, not equals.
                if (it.next().mark == mark) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    @Override
    public boolean removeBySequence(long sequenceNumber) {
        synchronized (queue) {
            return queue.removeIf(e -> e.sequence == sequenceNumber);
        }
    }

    /** Runs the queued tasks until the queue is empty. */
    private void drain() {
        while (true) {
            Entry e;
            synchronized (queue) {
                e = queue.pollFirst();
                if (e == null) {
                    // Clearing the flag under the same lock as the empty poll means a concurrent
                    // submit either lands before the poll or starts a new drain.
                    running = false;
                    return;
                }
            }
            try {
                e.task.run();
            } catch (RuntimeException ex) {
                // A failing task is logged and the loop goes on with the next one.
                Debug.error(ex);
            } catch (Error err) {
                synchronized (queue) {
                    // Resetting the flag lets the next submit start a new drain for the entries
                    // still queued.
                    running = false;
                }
                throw err;
            }
        }
    }
}
