package unnamed;

import de.torrino.util.BackgroundTask;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs background tasks one after the other on a single daemon thread. Each task carries a mark,
 * so all waiting tasks of one owner can be dropped at once.
 */
public class BackgroundTaskQueue {
    private final LinkedList<Object[]> pending = new LinkedList<>();
    private final String name;
    private Thread worker;

    /**
     * Creates an empty queue whose thread has the given name.
     */
    public BackgroundTaskQueue(String name) {
        this.name = name;
    }

    /**
     * Queues a task.
     *
     * @param mark the owner of the task, used by {@link #removeByMark}
     * @param task the task to run
     */
    public synchronized void add(Object mark, BackgroundTask task) {
        pending.add(new Object[]{mark, task});
        if (worker == null) {
            worker = new Thread(this::work, name);
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    /**
     * Drops the waiting tasks of an owner; a task already running is not stopped.
     *
     * @return the number of dropped tasks
     */
    public synchronized int removeByMark(Object mark) {
        int removed = 0;
        for (final Iterator<Object[]> it = pending.iterator(); it.hasNext(); ) {
            if (it.next()[0] == mark) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private void work() {
        while (true) {
            final BackgroundTask task;
            synchronized (this) {
                while (pending.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        worker = null;
                        return;
                    }
                }
                task = (BackgroundTask) pending.removeFirst()[1];
            }
            task.run();
        }
    }
}
