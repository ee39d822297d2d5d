package de.torrino.util;

import java.awt.EventQueue;
import java.util.function.Consumer;

/**
 * Work that runs in a background thread; afterwards its callback and finish handler are called on
 * the AWT event thread, where {@link #rethrowError()} tells whether the work failed.
 */
public abstract class BackgroundTask implements Runnable {

    private final Callback callback;
    /**
     * Set the handler before the task runs; it is read on the event thread after the work.
     */
    private Consumer<BackgroundTask> finishHandler;
    /**
     * Volatile because it is written on the worker thread and read on the event thread.
     */
    private volatile Throwable error;

    /** A task without callback. */
    protected BackgroundTask() {
        this(null);
    }

    /** A task that tells the callback when it has run. */
    protected BackgroundTask(Callback callback) {
        this.callback = callback;
    }

    /** The work to do in the background. */
    protected abstract void execute() throws Exception;

    /** Sets the handler called on the AWT event thread after the work. */
    public void setFinishHandler(Consumer<BackgroundTask> handler) {
        this.finishHandler = handler;
    }

    /** Throws what the work threw, if anything. */
    public void rethrowError() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    /** Readies the results for use: throws what the work threw, if anything. */
    public void prepare() throws Throwable {
        rethrowError();
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable t) {
            error = t;
        }
        // The callback runs before the finish handler, both on the event thread, even when the
        // work failed.
        EventQueue.invokeLater(() -> {
            if (callback != null) {
                callback.knockedOff(this);
            }
            if (finishHandler != null) {
                finishHandler.accept(this);
            }
        });
    }
}
